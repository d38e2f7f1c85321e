/*
 * Dialog click listener that requests the listed runtime permissions for the host activity under
 * request code 14, so the answer arrives in its onRequestPermissionsResult. Each list element must
 * be a String, or the array copy throws ArrayStoreException.
 */
package com.zendalix.enjoin.view.user;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

final class PermissionRequestDialogListener implements DialogInterface.OnClickListener {
    final EditProfileActivity activity;
    final List permissions;

    PermissionRequestDialogListener(EditProfileActivity editProfileActivity, ArrayList permissions) {
        this.activity = editProfileActivity;
        this.permissions = permissions;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        List list = this.permissions;
        ActivityCompat.requestPermissions(this.activity, (String[]) list.toArray(new String[list.size()]), 14);
    }
}
