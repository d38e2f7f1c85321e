/*
 * Dialog button listener that cancels the dialog it was clicked in, whatever the button id.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.content.DialogInterface;

final class CancelBackListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
