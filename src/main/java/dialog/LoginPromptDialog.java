package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.view.user.LoginScreen;
import com.zendalix.enjoin.view.user.RegisterScreen;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells a guest that the feature needs an account and opens sign-in or sign-up. The dialog stays
 * while that screen is open; after a successful sign-in it posts a sticky ReloadEvent, so the
 * screens behind reload for the signed-in user, and closes.
 */
public class LoginPromptDialog extends DialogFragment implements View.OnClickListener {

    private static final int LOGIN = 1001;
    private static final int REGISTER = 1002;

    /** Posted (sticky) after a sign-in from this dialog. */
    public static class ReloadEvent {
        private final boolean reload;

        public ReloadEvent(boolean reload) {
            this.reload = reload;
        }

        public boolean shouldReload() {
            return reload;
        }
    }

    /** source: the analytics source passed to the sign-in screens; message may be null. */
    public static LoginPromptDialog newInstance(String source, String message) {
        LoginPromptDialog dialog = new LoginPromptDialog();
        Bundle args = new Bundle();
        args.putString("source", source);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null message leaves the title only. The negative button keeps the default listener and
        // closes the dialog; the other two get theirs in onStart.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.caption_please_sign_up_to_use_this_feature)
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.caption_sign_in, null)
                .setNeutralButton(R.string.caption_sign_up, null)
                .setNegativeButton(R.string.action_cancel, null)
                .create();
    }

    /**
     * The buttons exist only once the dialog is shown, which super.onStart() does; this runs again
     * each time the host comes back.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Own listeners, so the dialog is not dismissed while the sign-in screen is open.
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the positive and neutral buttons use this listener, so anything not positive means
        // sign-up.
        boolean login = view == ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        Intent intent = new Intent(getActivity(), login ? LoginScreen.class : RegisterScreen.class);
        intent.putExtra("source", getArguments().getString("source"));
        // Started from the fragment, so the result comes back to this dialog.
        startActivityForResult(intent, login ? LOGIN : REGISTER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from either screen counts as signed in; a cancelled one leaves the dialog
        // open.
        if (resultCode == Activity.RESULT_OK) {
            // Sticky, so screens that subscribe later still get it.
            EventBus.getDefault().postSticky(new ReloadEvent(true));
            // The result can arrive after the host saved its state, where a plain dismiss() would
            // throw.
            dismissAllowingStateLoss();
        }
    }
}
