/*
 * Saves a brochure page image when tapped, but only once write-external-storage permission is
 * granted. Without it the method asks for the permission with request code 1003 and returns
 * without saving. In one branch a custom dialog explains the request first. When the permission is
 * already held, BrochurePageFragment.saveImage runs straight away.
 */
package app.booth;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zendalix.enjoin.R;

final class StoragePermissionClickListener implements View.OnClickListener {
    final ImageLoadListener target;

    StoragePermissionClickListener(ImageLoadListener target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        BrochurePageFragment page = target.fragment;

        if (ContextCompat.checkSelfPermission(page.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // The custom dialog appears only when the system reports that no rationale is needed.
            // When it reports one, the code falls through to the direct system request below.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(page.getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(page.getActivity(), R.style.AlertDialogcustom);
                builder.setMessage(page.getString(R.string.alertdialog_access_storage_permission_request));
                builder.setPositiveButton(page.getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The OK handler runs later, so it checks again that the fragment is
                        // attached and the activity is not finishing before it requests the
                        // permission.
                        if (page.isAdded() && !page.getActivity().isFinishing()) {
                            ActivityCompat.requestPermissions(page.getActivity(),
                                    new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1003);
                        }
                    }
                });
                // Cancel just closes the dialog; no permission request is made and nothing is
                // saved.
                builder.setNegativeButton(page.getString(R.string.action_cancel), null);
                builder.create().show();
                return;

            }

            // Both request paths use code 1003, so the grant result arrives under the same code
            // whichever way it was asked. The image is not saved on this tap.
            ActivityCompat.requestPermissions(page.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1003
            );
            return;
        }
        // Reached only when the permission is already granted.
        BrochurePageFragment.saveImage(page);
    }
}
