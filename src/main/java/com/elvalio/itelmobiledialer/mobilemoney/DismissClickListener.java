/*
 * Dialog button listener that only closes the dialog, whichever button was pressed.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(final DialogInterface dialog,
			@SuppressWarnings("unused") final int which) {
		dialog.dismiss();
	}
}
