/*
 * Turns failed Retrofit responses into feedback for one activity, which is held by a weak
 * reference. handleError picks a message by HTTP status, parsing the JSON error body for a 400,
 * and posts showErrorDialog to the UI thread. A 401 instead attaches an UnauthorizedFragment
 * tagged "unauthorized". showErrorDialog builds one non-cancelable alert at a time, guarded by the
 * package-visible dialogShowing flag, and both dialog listeners report closure through the
 * optional OnErrorOccurListener. The no-argument constructor leaves the activity reference null,
 * so handleError then shows nothing.
 */
package com.zendalix.enjoin.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import auth.UnauthorizedFragment;

import util.ServerMessage;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.ApiError;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import retrofit2.Response;

public final class ErrorUtils {
    private AlertDialog alertDialog;
    /**
     * Each use rechecks get() for null and isFinishing(), because the weak reference does not keep
     * a finished activity from being collected.
     */
    private WeakReference<Activity> activityRef;
    private UnauthorizedFragment errorFragment;
    /**
     * Every branch overwrites this before posting except a 400 whose body gives no usable message,
     * which keeps the previous value (at first this default). The posted runnable reads the field
     * when it runs, not when it is posted.
     */
    private String errorMessage = "Unexpected error";
    /**
     * Package-visible so ErrorDialogClickListener can clear it; while it is true, showErrorDialog
     * ignores new errors.
     */
    boolean dialogShowing = false;

    public interface OnErrorOccurListener {
        void onCloseAlertDialog();
    }

    /**
     * Optional; when it is null, dialog closures go unreported.
     */
    OnErrorOccurListener listener;


    public ErrorUtils(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public ErrorUtils() {}

    public final void setListener(OnErrorOccurListener listener) {
        this.listener = listener;
    }

    /**
     * Does anything only while the activity is alive and no dialog is flagged as showing. If an
     * older dialog is still visible, it is dismissed first and the listener is told. The new
     * dialog has a single neutral OK button and setCancelable(false), so back presses do not close
     * it.
     */
    static void showErrorDialog(final ErrorUtils errorUtils, String errorMessage) {

        if (errorUtils.activityRef != null &&
                errorUtils.activityRef.get() != null &&
                !errorUtils.activityRef.get().isFinishing() &&
                !errorUtils.dialogShowing) {
            if (errorUtils.alertDialog != null && errorUtils
                    .alertDialog.isShowing()) {
                errorUtils.alertDialog.dismiss();
                if (errorUtils.listener != null) {
                    errorUtils.listener.onCloseAlertDialog();
                }
            }
            errorUtils.alertDialog = new AlertDialog.Builder(
                    new ContextThemeWrapper(errorUtils.activityRef.get(), R.style.AlertDialogcustom))
                    .setCancelable(false).setIcon(R.drawable.ic_launcher)
                    .setMessage(errorMessage).setNeutralButton(
                            errorUtils.activityRef.get().getResources().
                                    getString(R.string.action_ok),
                            new ErrorDialogClickListener(errorUtils)
                    ).create();
            errorUtils.alertDialog.setOnDismissListener(new ErrorDialogDismissListener(errorUtils));
            errorUtils.alertDialog.show();
            // Set only after show() succeeds; the OK handler in ErrorDialogClickListener clears it
            // again.
            errorUtils.dialogShowing = true;
        }
    }



    /**
     * Dispatches on status code: 400, 404, 503 and any other code of 300 or more show a dialog,
     * 401 adds the unauthorized fragment, and codes below 300 do nothing. Example: a 502 matches
     * none of the exact codes, reaches the >= 300 branch and shows error_unexpected_error.
     */
    public final void handleError(Response<?> response) {
        if (response.code() == 400) {
            if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                // parseApiError's catch never returns null, but Gson yields null for an empty
                // body, so the result is still checked.
                ApiError error = parseApiError(response);
                if (error != null) {
                    if (error.getMessage() != null && !error.getMessage().isEmpty()) {
                        String message = error.getMessage();
                        errorMessage = new ServerMessage(activityRef.get(), message).getMessage();
                    } else if (error.getError() != null && !error.getError().isEmpty()) {
                        // Only these two error codes map to local strings; any other value leaves
                        // errorMessage unchanged.
                        if (error.getError().equals("invalid_grant")) {
                            errorMessage = activityRef.get().getResources().getString(R.string.error_invalid_grant);
                        } else if (error.getError().equals("invalid_clientId")) {
                            errorMessage = activityRef.get().getResources().getString(R.string.error_invalid_clientid);
                        }
                    }
                }
                // runOnUiThread runs the task at once when already on the UI thread and otherwise
                // queues it, so the dialog is always built on the UI thread.
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog(ErrorUtils.this, errorMessage);
                    }
                });
            }
        } else if (response.code() == 401) {
            // A fresh fragment each time; it is added only if no fragment with the "unauthorized"
            // tag is already attached.
            errorFragment = new UnauthorizedFragment();
            if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                // An activity that is not an AppCompatActivity gets neither a fragment nor a
                // dialog for a 401.
                if (activityRef.get() instanceof AppCompatActivity) {
                    if (((AppCompatActivity) activityRef.get()).getSupportFragmentManager().findFragmentByTag("unauthorized") == null) {
                        FragmentTransaction transaction = ((AppCompatActivity) activityRef.get()).getSupportFragmentManager().beginTransaction();
                        transaction.add(errorFragment, "unauthorized");
                        // commitAllowingStateLoss lets the add go through even after the activity
                        // has saved its instance state.
                        transaction.commitAllowingStateLoss();
                    }
                }
            }
        } else if (response.code() == 404) {
            if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                errorMessage = activityRef.get().getResources().getString(R.string.error_request_not_found);
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog(ErrorUtils.this, errorMessage);
                    }
                });
            }
        } else if (response.code() == 503) {
            if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                errorMessage = activityRef.get().getResources().getString(R.string.error_service_unavailable);
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog(ErrorUtils.this, errorMessage);
                    }
                });
            }
        } else if (response.code() >= 300) {
            if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                errorMessage = activityRef.get().getResources().getString(R.string.error_unexpected_error);
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog(ErrorUtils.this, errorMessage);
                    }
                });
            }
        }

    }

    /**
     * Reads the error body through peek(), which leaves the buffered bytes unconsumed for any
     * later reader, then maps the JSON onto ApiError. Any failure, such as a null errorBody or
     * malformed JSON, returns an empty ApiError instead of throwing.
     */
    public static ApiError parseApiError(Response<?> response) {
        Gson gson = new Gson();
        try {
            String error = response.errorBody().source().peek().readUtf8();
            return gson.fromJson(error, ApiError.class);
        } catch (Exception e) {
            return new ApiError();
        }

    }

}
