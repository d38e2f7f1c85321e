package app.data;

import androidx.recyclerview.widget.GridLayoutManager;

public class SpanCountLookup extends GridLayoutManager.c_2 {
  private int spanCount;

  protected SpanCountLookup(final int spanCount) {
    this.spanCount = spanCount;
  }

  protected final int getSpanCount() {
    return spanCount;
  }
}
