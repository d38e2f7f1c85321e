/*
 * Borderless dialog fragment that shows the loading side of a card until showStatus flips it to a
 * result side. The result side holds a message and the signed-in user's name and profile image,
 * and the dialog closes itself three seconds later. onAttach loads the user preferences and
 * dismisses at once when no user is signed in. onViewCreated keeps the root and card views that
 * showStatus needs, so showStatus does nothing before the view exists.
 */
package com.zendalix.enjoin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import app.data.UserPrefs;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.customview.FlipAnimation;

import de.hdodenhof.circleimageview.CircleImageView;

public class DialogCardStatus extends DialogFragment
{
    private CardView cardView;
    private RelativeLayout resultView;
    private RelativeLayout loadingView;
    private UserPrefs userProfile;
    private View rootView;

    public final void showStatus(final String text) {
        // Returns silently when called before onViewCreated or after detach, because the views or
        // resources would be missing.
        if (rootView == null || this.getActivity() == null) {
            return;
        }
        final FlipAnimation flipAnimation = new FlipAnimation(loadingView, resultView);
        // userProfile is null only if onAttach got a null context; then there is no flip and no
        // auto-close, and only the tap-to-close below is set.
        if (userProfile != null) {
            final TextView textView = rootView.findViewById(R.id.dialog_card_status_message);
            textView.setText(text);
            textView.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(this.getResources(), R.drawable.icon_confirmpopup, null), null, null, null);
            final TextView textView2 = rootView.findViewById(R.id.dialog_card_status_profilename);
            // The full name needs both parts non-blank after trimming; a first name with a blank
            // last name falls back to the username.
            if (userProfile.getFirstname() != null && !userProfile.getFirstname().trim().equals("") && userProfile.getLastname() != null && !userProfile.getLastname().trim().equals("")) {
                textView2.setText(userProfile.getFirstname() + " " + userProfile.getLastname());
            }
            else {
                textView2.setText(userProfile.getUsername());
            }
            final CircleImageView circleImageView = rootView.findViewById(R.id.dialog_card_status_profileimage);
            final Bitmap bitmap = userProfile.getProfileImage();
            if (bitmap != null) {
                circleImageView.setImageBitmap(bitmap);
            }
            // The Handler uses the calling thread's looper, and DismissRunnable checks isAdded so
            // a dialog that is already closed is not dismissed again.
            new Handler().postDelayed(new DismissRunnable(this), 3000L);
            // onViewCreated turns cancelling off, so back presses and outside taps cannot close
            // the dialog until this point.
            this.setCancelable(true);
            cardView.startAnimation(flipAnimation);
        }
        rootView.setOnClickListener(new CloseClickListener(this));
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        // Because the assignment sits inside the condition, userProfile is set for every non-null
        // context.
        if (context != null && !(userProfile = new UserPrefs(context)).isUserLogin()) {
            this.dismiss();
        }
    }

    @Override
    public final Dialog onCreateDialog(final Bundle bundle) {
        final Dialog onCreateDialog = super.onCreateDialog(bundle);
        // The transparent window background lets only the card's own shape show.
        onCreateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Feature 1 is Window.FEATURE_NO_TITLE, which removes the title bar; it has to be
        // requested before the content is set.
        onCreateDialog.getWindow().requestFeature(1);
        return onCreateDialog;
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(R.layout.dialog_card_status, viewGroup, false);
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    @Override
    public final void onViewCreated(final View rootView, final Bundle bundle) {
        super.onViewCreated(rootView, bundle);
        this.setCancelable(false);
        this.rootView = rootView;
        cardView = rootView.findViewById(R.id.dialog_card_status_cardview);
        resultView = rootView.findViewById(R.id.dialog_card_status_result);
        loadingView = rootView.findViewById(R.id.dialog_card_status_loading);
    }

    public interface OnDismissListener
    {
        void onDismiss();
    }
}
