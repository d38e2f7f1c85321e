package decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of event rows: 8 dp on the sides and under each row, and 8 dp above the first one.
 */
public class EventItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public EventItemDecoration(Context context) {
        // 8 dp in pixels, e.g. density 2.75 gives 22 px.
        spacing = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        // Only the first row gets a top gap, so rows stay 8 dp apart rather than 16.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = spacing;
        }
    }
}
