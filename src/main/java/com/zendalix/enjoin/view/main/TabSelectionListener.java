/*
 * Keeps the main screen in step with its TabLayout. Selecting a tab moves the ViewPager, sets the
 * toolbar title from tabTitles and tints the icon; unselecting restores the normal tint;
 * reselecting expands the app bar. Reselecting the first tab also posts MainScreen.EmptyMarker on
 * the default EventBus, and ExploreFragment.onEvent answers it by scrolling its list to the top.
 */
package com.zendalix.enjoin.view.main;

import android.graphics.PorterDuff;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zendalix.enjoin.R;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;

final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    final MainScreen activity;

    TabSelectionListener(MainScreen activity) {
        this.activity = activity;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        int tabIconColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.tablayout_normal);
        // Every tab needs an icon, because getIcon() is used here without a null check.
        tab.getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (tab.getPosition() == 0) {
            EventBus.getDefault().post(new MainScreen.EmptyMarker());
        }
        if (activity.appBarLayout != null)
            activity.appBarLayout.setExpanded(true);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        activity.viewPager.setCurrentItem(tab.getPosition());
        // The title and the selected tint are both skipped when the activity has no toolbar, so
        // the icon keeps whatever tint it had.
        if (activity.toolbar != null) {
            TextView textTitle = activity.toolbar.findViewById(R.id.toolbar_title);
            textTitle.setText(activity.tabTitles.get(tab.getPosition()));
            int tabIconColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.tablayout_selected);
            tab.getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
        }
    }
}
