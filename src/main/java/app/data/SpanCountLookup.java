/*
 * Base SpanSizeLookup that keeps the grid's span count for subclasses; they still implement
 * getSpanSize.
 */
package app.data;

import androidx.recyclerview.widget.GridLayoutManager;

public abstract class SpanCountLookup extends GridLayoutManager.SpanSizeLookup {
  private int spanCount;

  protected SpanCountLookup(final int spanCount) {
    this.spanCount = spanCount;
  }

  protected final int getSpanCount() {
    return spanCount;
  }
}
