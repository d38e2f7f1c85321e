package app.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps in an explore group grid: the first `fullWidthItems` items fill the row, the others are
 * laid out in `spanCount` columns. Gaps go between the columns, at the outer edges and under rows.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int spanCount;
    private final int fullWidthItems;

    public GridSpacingItemDecoration(int spacing, int spanCount, int fullWidthItems) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.fullWidthItems = fullWidthItems;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Without an adapter position, outRect is left as it came.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // max keeps a zero spanCount from dividing by zero.
        int columns = position < fullWidthItems ? 1 : Math.max(spanCount, 1);
        int column = position < fullWidthItems ? 0 : (position - fullWidthItems) % columns;
        // With spacing 12 and 3 columns, left/right are 12/4, 8/8 and 4/12, so every gap adds up
        // to 12.
        outRect.left = spacing - column * spacing / columns;
        outRect.right = (column + 1) * spacing / columns;
        // Only the very first item gets a top gap; the others in the first row do not.
        if (position == 0) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
