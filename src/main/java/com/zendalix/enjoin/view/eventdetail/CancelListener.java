/*
 * Dialog button listener that cancels its dialog; the questionnaire's leave-confirmation dialogs
 * use it for Cancel.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
