/*
 * Shows category buttons in centred rows, with text size scaled by how many booths use each
 * category. setCategoryList stores the list and rebuilds the layout. setBoothList counts booths
 * per category in the background and rebuilds on the main thread. rebuildLayout fills rows
 * greedily: each row starts with the first unplaced category, then keeps adding the widest
 * unplaced button that still fits the remaining width. categorySelection maps each category to
 * true while it still waits to be placed. A click sends the category id to the listener.
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.Category;
import com.zendalix.enjoin.model.EventBooth;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectBoothCategoryLayout extends LinearLayout {
    private Context context;
    private ArrayList<Category> categories = new ArrayList<Category>();
    private ArrayList<Integer> categoryCounts = new ArrayList<Integer>();
    private int maxBoothCount;
    private HashMap categorySelection = new HashMap();
    private OnBoothCategoryListClickListener categoryClickListener;

    public SelectBoothCategoryLayout(Context context) {
        super(context);
        init(context);
    }

    public SelectBoothCategoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectBoothCategoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.select_booth_category, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setBoothList(final ArrayList<EventBooth> list) {
        // A snapshot of the categories at call time, and the counts are indexed by its positions.
        final ArrayList<Category> categoryList = new ArrayList<Category>(categories);
        new AsyncTask() {
            private ArrayList<Integer> newCounts = new ArrayList<Integer>();
            private int newMax;

            @Override
            protected Object doInBackground(Object[] params) {
                ArrayList<EventBooth> boothList = (ArrayList<EventBooth>) params[0];
                newMax = 0;
                newCounts.clear();
                // Each category's count is how many category entries across all booths carry its
                // id. Example: two booths tagged with category A give A a count of 2.
                for (int i = 0; i < categoryList.size(); i++) {
                    newCounts.add(i, 0);
                    for (int j = 0; j < boothList.size(); j++) {
                        for (int k = 0; k < boothList.get(j).getCategories().size(); k++) {
                            if (boothList.get(j).getCategories().get(k).getId().equals(categoryList.get(i).getId())) {
                                int newCount = newCounts.get(i) + 1;
                                newCounts.set(i, newCount);
                                if (newCount > newMax)
                                    newMax = newCount;
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object object) {
                super.onPostExecute((Void) object);
                // Assigned on the main thread, together with the maximum, just before the rebuild
                // that reads them.
                categoryCounts = newCounts;
                maxBoothCount = newMax;
                rebuildLayout();
            }
        }.execute(list);
    }

    private void setButtonTextSize(Button button, int categoryIndex) {
        double ratio = 0.0f;
        if (maxBoothCount > 0 && categoryCounts.size() > categoryIndex)
            ratio = (double) categoryCounts.get(categoryIndex) / (double) maxBoothCount;
        // Size is ceil(10 × count/max) + 14 sp, so 14 to 24. Example: 3 of max 8 gives ceil(3.75)
        // + 14 = 18 sp. With no counts, the size is 14.
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (Math.ceil(10 * ratio) + 14));
    }

    private int addCategoryButton(LinearLayout layout, int categoryIndex) {
        Button newButton = new Button(context);
        newButton.setText(categories.get(categoryIndex).getName());
        newButton.setTextColor(ContextCompat.getColorStateList(context, R.color.bookmark_text_selector));
        newButton.setBackgroundResource(R.drawable.bookmark_button_selector);
        newButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryClickListener.onBoothCategoryListClicked(v, categories.get(categoryIndex).getId());
            }
        });
        setButtonTextSize(newButton, categoryIndex);
        layout.addView(newButton);
        // Unspecified measure specs give the button's natural width, which is returned so the
        // caller can reduce the space left in the row.
        newButton.measure(0, 0);
        // Marks the category as placed so later searches skip it.
        categorySelection.put(categories.get(categoryIndex), false);
        return newButton.getMeasuredWidth();
    }

    private void rebuildLayout() {
        removeAllViews();
        int showCategoryIndex = 0;
        int totalWidth = getWidth();

        categorySelection.clear();
        for (int i = 0; i < categories.size(); i++)
            categorySelection.put(categories.get(i), true);

        // Each pass adds a row, and the loop ends after a pass finds no pending category.
        while (showCategoryIndex >= 0) {
            LinearLayout newRow = new LinearLayout(context);
            newRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            newRow.setOrientation(HORIZONTAL);
            newRow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            addView(newRow);

            // Start the row with the first category that has not been placed yet
            showCategoryIndex = 0;
            for (; showCategoryIndex < categories.size(); showCategoryIndex++) {
                if ((Boolean) categorySelection.get(categories.get(showCategoryIndex)))
                    break;
            }
            if (showCategoryIndex >= categories.size()) {
                showCategoryIndex = -1;
            }

            int availableWidth;
            if (showCategoryIndex >= 0) {
                // The first button goes in even if it is wider than the row, which guarantees
                // progress.
                availableWidth = totalWidth - addCategoryButton(newRow, showCategoryIndex);
            } else {
                availableWidth = totalWidth;
            }

            // Fill the row with the widest remaining categories that still fit
            int nextCategoryIndex = 0;

            // Each pass measures a temporary button for every pending category and picks the
            // widest that fits, with the earlier index winning ties. Example: 300 px left and
            // widths 120, 200 and 350 pick 200, leaving 100, into which 120 does not fit.
            while (nextCategoryIndex >= 0) {
                nextCategoryIndex = -1;
                int maxWidth = 0;
                for (int i = 0; i < categories.size(); i++) {
                    if ((Boolean) categorySelection.get(categories.get(i))) {
                        Button chkButton = new Button(context);
                        chkButton.setText(categories.get(i).getName());
                        chkButton.setTextColor(ContextCompat.getColorStateList(context, R.color.bookmark_text_selector));
                        chkButton.setBackgroundResource(R.drawable.bookmark_button_selector);
                        setButtonTextSize(chkButton, i);
                        chkButton.measure(0, 0);
                        if (chkButton.getMeasuredWidth() > maxWidth && availableWidth >= chkButton.getMeasuredWidth()) {
                            maxWidth = chkButton.getMeasuredWidth();
                            nextCategoryIndex = i;
                        }
                    }
                }
                if (nextCategoryIndex >= 0) {
                    availableWidth -= addCategoryButton(newRow, nextCategoryIndex);
                }
            }
        }
        requestLayout();
    }

    public void setCategoryList(ArrayList<Category> categories) {
        // Keeps the caller's list itself rather than a copy.
        this.categories = categories;
        rebuildLayout();
    }

    /**
     * Must be set before any button is clicked, because the click handler calls it directly.
     */
    public void setOnCategoryListClickListener(OnBoothCategoryListClickListener listener) {
        categoryClickListener = listener;
    }

    public interface OnBoothCategoryListClickListener {
        void onBoothCategoryListClicked(View v, String id);
    }
}
