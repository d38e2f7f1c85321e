/*
 * Handles the server reply to saving the user's chosen interests. Each of the three outcomes first
 * dismisses the progress dialog. On success it also stores the set in UserPrefs, posts an
 * InterestsUpdatedEvent on the default EventBus, shows a toast and finishes the host with
 * RESULT_OK. An API error or a network failure only re-enables the fragment's apply button so the
 * user can submit again.
 */
package app.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zendalix.enjoin.R;

import java.util.HashSet;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import app.data.ApiCallback;
import app.data.UserPrefs;

import org.greenrobot.eventbus.EventBus;

final class SaveInterestsCallback extends ApiCallback<ResponseBody> {
    /**
     * Raw Set of the interest ids that were sent; it is written to UserPrefs only after the server
     * accepts them.
     */
    final Set interests;
    final ProgressDialog dialog;
    final UserInterestFragment fragment;

    SaveInterestsCallback(UserInterestFragment fragment, FragmentActivity activity, ProgressDialog dialog, HashSet<String> set) {
        super(activity);
        this.fragment = fragment;
        this.dialog = dialog;
        this.interests = set;
    }

    @Override
    public void onApiSuccess(Response<ResponseBody> response) {
        try {
            // Any exception from dismissing is caught and dropped, so the steps below still run.
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        } catch (Exception e) {
            e.toString();
        }

        // The prefs write, event, toast and finish need an attached fragment; once detached, the
        // reply only closes the dialog.
        if (this.fragment.isAdded()) {
            (new UserPrefs(this.fragment.getActivity())).setInterest(this.interests);
            EventBus.getDefault().post(new UserInterestFragment.InterestsUpdatedEvent());
            Toast.makeText(this.fragment.getActivity(), this.fragment.getResources().getString(R.string.toast_update_success), Toast.LENGTH_SHORT).show();
            // The caller sees the save as successful.
            this.fragment.getActivity().setResult(Activity.RESULT_OK);
            this.fragment.getActivity().finish();
        }

    }

    @Override
    public void onApiError(Response<ResponseBody> response) {
        try {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        } catch (Exception e) {
            e.toString();
        }

        // Turns back on the button that the click handler disabled before sending.
        this.fragment.applyButton.setEnabled(true);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        try {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        } catch (Exception e) {
            e.toString();
        }

        this.fragment.applyButton.setEnabled(true);
    }
}
