/*
 * Click handler for a title's action label: each click passes the stored action string to
 * LinkOpener, built from the owning TitleView's context.
 */
package com.zendalix.enjoin.customview;

import android.view.View;

import app.data.LinkOpener;

final class ActionClickListener implements View.OnClickListener
{
    final TitleView titleView;
    final String action;

    ActionClickListener(final TitleView titleView, final String action) {
        this.titleView = titleView;
        this.action = action;
    }

    @Override
    public final void onClick(final View view) {
        new LinkOpener(titleView.getContext()).open(action);
    }
}
