/*
 * Adds one fixed gap before every item except the first: on the left in a horizontal list and on
 * top otherwise, so gaps sit only between items.
 */
package decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap between the items of a list, along its orientation (RecyclerView.HORIZONTAL or VERTICAL).
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int spacing;

    public SpacingItemDecoration(Context context, int orientation, float spacingDp) {
        this.orientation = orientation;
        // Converts dp to px and rounds: 8 dp at a density of 2.75 gives 22 px.
        this.spacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            // The first item gets no offset, so the list starts flush with its edge.
            return;
        }
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.left = spacing;
        } else {
            outRect.top = spacing;
        }
    }
}
