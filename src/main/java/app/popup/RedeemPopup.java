/*
 * Shows the dialogs for redeeming a promotion on the given activity. showRedeemCode fetches the
 * user's code for a promotion in the background and, when it arrives, shows it in a dialog whose
 * "use" button calls useCode, which reports that code back to the server. A network failure in
 * either request shows a connection toast, while an error answer from the server shows nothing.
 * showFreeCode sends no request and only shows a fixed note.
 */
package app.popup;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.data.ApiCallback;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.PromotionCode;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Redeem popup of a promotion: the user's redeem code of an "R" promotion (marked used on "Use
 * code"), or the note of a free "F" promotion.
 */
public class RedeemPopup {
    /**
     * Hosts the dialogs and toasts and is the context passed to every API call and ApiCallback.
     */
    private final FragmentActivity activity;

    public RedeemPopup(FragmentActivity activity) {
        this.activity = activity;
    }

    public void showRedeemCode(final String promotionId) {
        app.data.AppHelpers.eventApi(activity).getPromotionCode(promotionId)
                .enqueue(new ApiCallback<PromotionCode>(activity) {
                    @Override
                    public void onApiSuccess(Response<PromotionCode> response) {
                        final PromotionCode code = response.body();
                        // Stops when there is no body or no code, or when the activity is already
                        // finishing, so no dialog is opened on a screen that is closing.
                        if (code == null || code.getCode() == null || activity.isFinishing()) {
                            return;
                        }
                        new AlertDialog.Builder(activity, R.style.AlertDialogcustom)
                                .setTitle(R.string.dialog_redeem_code_title)
                                .setMessage(code.getCode())
                                .setPositiveButton(R.string.action_use_code, (dialog, which) -> useCode(promotionId, code.getCode()))
                                .setNegativeButton(R.string.action_cancel, null)
                                .show();
                    }

                    // An error answer leaves the user with no dialog and no message.
                    @Override
                    public void onApiError(Response<PromotionCode> response) {
                    }

                    @Override
                    public void onFailure(Call<PromotionCode> call, Throwable t) {
                        Toast.makeText(activity, R.string.toast_internet_connection_problem, Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void useCode(String promotionId, String code) {
        // Runs only from the dialog's positive button and reports this promotion's code as used.
        app.data.AppHelpers.eventApi(activity).pushPromotionCode(promotionId, code)
                .enqueue(new ApiCallback<ResponseBody>(activity) {
                    @Override
                    public void onApiSuccess(Response<ResponseBody> response) {
                        Toast.makeText(activity, R.string.toast_redeem_code_used, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onApiError(Response<ResponseBody> response) {
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Toast.makeText(activity, R.string.toast_internet_connection_problem, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * No server request is made here.
     */
    public void showFreeCode() {
        new AlertDialog.Builder(activity, R.style.AlertDialogcustom)
                .setMessage(R.string.dialog_show_this_to_staff)
                .setPositiveButton(R.string.action_ok, null)
                .show();
    }
}
