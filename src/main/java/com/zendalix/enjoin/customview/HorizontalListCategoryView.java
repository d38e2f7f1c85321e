/*
 * Inflates a fixed layout with a horizontal scroll row and a button into this RelativeLayout, then
 * looks up those two children so the public methods can act on them. Scroll requests on this view
 * are passed to the inner scroll view. Clicks on the button go to the listener given to
 * setOnAddListCategoryClickListener. A category item listener can also be stored.
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.zendalix.enjoin.R;

public class HorizontalListCategoryView extends RelativeLayout {
    private View rootView;
    private HorizontalScrollView scrollView;
    private TintImageView categoryButton;
    private OnCategoryItemClick categoryItemClickListener;

    public HorizontalListCategoryView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root with attach set to true adds the layout's children straight
        // into this view, and the returned root is this view itself, so later lookups search its
        // children.
        rootView = inflater.inflate(R.layout.view_horizontal_list_category, this, true);
        // The framework calls onFinishInflate only after inflating a view from XML, so a view
        // built in code calls it here; without it scrollView and categoryButton stay null.
        onFinishInflate();
    }

    public HorizontalListCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Here onFinishInflate is left to the framework, which calls it once this view's XML tag
        // has been inflated.
        rootView = inflater.inflate(R.layout.view_horizontal_list_category, this, true);
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();

        scrollView = (HorizontalScrollView) rootView.findViewById(R.id
                .horizontal_list_category_scrollview);
        categoryButton = (TintImageView) rootView.findViewById(R.id
                .horizontal_list_category_button);
        categoryButton.setColorFilter(androidx.core.content.ContextCompat.getColorStateList(getContext(), R.color
                .tint_event_search_filter_item_selector));
    }

    @Override
    public final void scrollTo(int x, int y) {
        scrollView.scrollTo(x, y);
    }

    public void setClickCategory(String tagId) {

    }

    public void setOnAddListCategoryClickListener(View.OnClickListener listener) {
        categoryButton.setOnClickListener(listener);
    }

    public void setOnCategoryItemClick(OnCategoryItemClick listener) {
        categoryItemClickListener = listener;
    }

    /**
     * Callback for a tapped category item, carrying the tapped view and the item's id and label.
     */
    public interface OnCategoryItemClick {

        public void onItemClick(View v, String id, String label);
    }
}
