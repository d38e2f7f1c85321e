/*
 * Dialog click listener that requests READ_EXTERNAL_STORAGE for the host activity with request
 * code 13. This differs from the 14 used by PermissionRequestDialogListener, so the two results
 * can be told apart.
 */
package com.zendalix.enjoin.view.user;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

final class StoragePermissionDialogListener implements DialogInterface.OnClickListener {
    final EditProfileActivity activity;

    StoragePermissionDialogListener(EditProfileActivity editProfileActivity) {
        this.activity = editProfileActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 13);
    }
}
