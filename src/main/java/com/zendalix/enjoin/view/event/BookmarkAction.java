/*
 * Toggles the event's bookmark on a debounced click. For a logged-in user it bookmarks or
 * unbookmarks, based on the loaded item's current flag. Otherwise it shows a login prompt. Nothing
 * happens while the fragment is detached or its activity is finishing.
 */
package com.zendalix.enjoin.view.event;

import app.data.DebouncedClickListener;
import app.data.UserPrefs;

import com.zendalix.enjoin.R;

import dialog.LoginPromptDialog;

final class BookmarkAction extends DebouncedClickListener {
    final EventDashboardFragment fragment;
    final String eventId;

    BookmarkAction(EventDashboardFragment eventDashboardFragment, String eventId) {
        super();
        this.fragment = eventDashboardFragment;
        this.eventId = eventId;
    }

    @Override
    public final void onDebouncedClick() {
        // getActivity() is used right below, so the fragment must be attached and its activity
        // still running.
        if (this.fragment.isAdded() && !this.fragment.getActivity().isFinishing()) {
            if (new UserPrefs(this.fragment.getActivity()).isUserLogin()) {
                if (this.fragment.dashboardItem == null) {
                    return;
                }
                // Any open card status dialog is dismissed before the bookmark state changes.
                if (this.fragment.isAdded() && this.fragment.cardStatusDialog != null) {
                    this.fragment.cardStatusDialog.dismiss();
                }
                // The current flag picks the action, so a second click undoes the first.
                if (!this.fragment.dashboardItem.is_bookmarked()) {
                    EventDashboardFragment.bookmarkEvent(fragment, eventId);
                } else {
                    EventDashboardFragment.unbookmarkEvent(fragment, eventId);
                }
            } else if (this.fragment.isAdded() && !this.fragment.getActivity().isFinishing()) {
                // The two strings give the login prompt its source label and message for this
                // feature.
                LoginPromptDialog dialog = LoginPromptDialog.newInstance(this.fragment.getString(R.string.source_save_event), this.fragment.getString(R.string.dialog_want_to_bookmark_your_favourite_event));
                dialog.show(this.fragment.getActivity().getSupportFragmentManager(), dialog.getTag());
            }
        }
    }
}
