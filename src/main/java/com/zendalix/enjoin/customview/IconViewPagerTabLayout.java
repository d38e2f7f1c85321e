/*
 * Replaces the tabs that TabLayout builds from a ViewPager adapter with tabs that can carry icons,
 * one per page. The icon list is set through setTabsIconRes and read by position when
 * setupWithViewPager runs. Calling them in the other order leaves every tab as text only. Each
 * icon is tinted with the tab text colours, so it follows the same selected and unselected colours
 * as the titles.
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class IconViewPagerTabLayout extends TabLayout {
    /**
     * Drawable resource ids indexed by page position, where 0 means that page gets only a title.
     * When set, the list must hold at least as many entries as the adapter has pages, or get(i)
     * throws.
     */
    private ArrayList<Integer> tabIconResIds;

    public IconViewPagerTabLayout(Context context) {
        super(context);
    }

    public IconViewPagerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconViewPagerTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTabsIconRes(ArrayList<Integer> tabIconResIds) {
        this.tabIconResIds = tabIconResIds;
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
        // The base call has already made tabs from the page titles and linked them to the pager;
        // clearing them lets the loop below add its own tabs in page order.
        removeAllTabs();

        ColorStateList colorStateList = getTabTextColors();

        if (viewPager.getAdapter() != null) {
            int count = viewPager.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                if (tabIconResIds != null && tabIconResIds.get(i) != 0) {
                    Drawable drawable = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), tabIconResIds.get(i), null);
                    // If the resource can't be loaded, no tab is added for this page.
                    if (drawable != null) {
                        drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
                        androidx.core.graphics.drawable.DrawableCompat.setTintList(drawable, colorStateList);
                        TabLayout.Tab tab = newTab();
                        tab.setIcon(drawable);
                        tab.setText(viewPager.getAdapter().getPageTitle(i));
                        tab.setContentDescription(viewPager.getAdapter().getPageTitle(i));
                        addTab(tab);
                    }
                } else {
                    // Pages with no list, or with a 0 id, get a plain title tab with no content
                    // description set.
                    TabLayout.Tab tab = newTab();
                    tab.setText(viewPager.getAdapter().getPageTitle(i));
                    addTab(tab);
                }
            }
        }
    }
}
