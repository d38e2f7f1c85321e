/*
 * Title-less dialog that explains a permission before the user is asked for it. The title and
 * message come from the "title" and "message" argument strings. The yes button calls the listener
 * set through setOnTryPermissionListener and then closes; the no button only closes.
 */
package com.zendalix.enjoin.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zendalix.enjoin.R;

public class DialogEducateForGrantPermission extends DialogFragment
{
    private OnTryPermissionListener permissionListener;
    private String title;
    private String message;

    public final void setOnTryPermissionListener(final OnTryPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle bundle) {
        final Dialog onCreateDialog = super.onCreateDialog(bundle);
        // No title bar (feature 1, FEATURE_NO_TITLE) is requested here, before the window content
        // exists; the window rejects the request after that point.
        onCreateDialog.getWindow().requestFeature(1);
        return onCreateDialog;
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(R.layout.dialog_educate_grant_permission, viewGroup, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        final Bundle arguments = this.getArguments();
        // With no arguments or a missing key, the field stays as it was, and a null field leaves
        // the layout's own text in place.
        if (arguments != null) {
            title = arguments.getString("title");
            message = arguments.getString("message");
        }
        final TextView textView = view.findViewById(R.id.educate_grant_permission_title);
        if (title != null) {
            textView.setText(title);
        }
        final TextView textView2 = view.findViewById(R.id.educate_grant_permission_message);
        if (message != null) {
            textView2.setText(message);
        }
        final Button button = view.findViewById(R.id.educate_grant_permission_yes);
        final Button button2 = view.findViewById(R.id.educate_grant_permission_no);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // The listener is not kept when the dialog is recreated; without it the tap only
                // closes the dialog.
                if (permissionListener != null) {
                    permissionListener.onClick(view);
                }
                dismiss();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // Closes without calling the listener.
                dismiss();
            }
        });
    }

    public interface OnTryPermissionListener
    {
        void onClick(final View p0);
    }
}
