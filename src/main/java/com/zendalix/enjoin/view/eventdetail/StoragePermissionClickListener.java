/*
 * Click handler that calls the host activity's saveImage once write access to external storage is
 * granted. Without the grant, it requests the permission. When
 * shouldShowRequestPermissionRationale returns false it first shows a dialog with OK and Cancel,
 * and when it returns true it requests at once. The grant result arrives in the activity's
 * permission callback with request code 1003, and this class does not save after the request
 * itself.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zendalix.enjoin.R;

final class StoragePermissionClickListener implements View.OnClickListener {
    final ImageTarget host;

    StoragePermissionClickListener(ImageTarget imageTarget) {
        this.host = imageTarget;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Checked on every click, since the grant can be revoked at any time.
        if (ContextCompat.checkSelfPermission(this.host.activity.getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this.host.activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.host.activity, R.style.AlertDialogcustom);
                builder.setMessage(this.host.activity.getString(R.string.alertdialog_access_storage_permission_request));
                builder.setPositiveButton(this.host.activity.getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        // OK starts the same request as the direct path below, with the same
                        // request code.
                        ActivityCompat.requestPermissions(StoragePermissionClickListener.this.host.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1003);
                    }
                });
                // A null listener makes Cancel only dismiss the dialog, with no request sent.
                builder.setNegativeButton(this.host.activity.getString(R.string.action_cancel), null);
                builder.create().show();
                return;
            }
            ActivityCompat.requestPermissions(this.host.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1003);
            return;
        }
        // Reached only when the permission is already granted.
        this.host.activity.saveImage();
    }
}
