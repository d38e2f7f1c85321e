/*
 * Retries the interest download for a UserInterestFragment by reaching its package-private
 * loadUserInterests and emptyView, so it must stay in that package.
 */
package app.ui.account;

import android.view.View;

// reloads the interests and hides the empty view
final class RetryClickListener implements View.OnClickListener {

    final UserInterestFragment callback;

    RetryClickListener(UserInterestFragment fragment){
        this.callback = fragment;
    }

    @Override
    public void onClick(View v) {
        callback.loadUserInterests();
        callback.emptyView.setVisibility(View.GONE);
    }
}
