/*
 * Dialog button handler that asks the given fragment to open the stored URI with a generic view
 * intent.
 */
package app.events;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenUriListener implements DialogInterface.OnClickListener {
    final ProfileFragment fragment;
    /**
     * Target passed to ACTION_VIEW; the system picks whichever app handles this URI.
     */
    final Uri uri;

    OpenUriListener(ProfileFragment fragment, Uri uri) {
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, this.uri));
    }
}
