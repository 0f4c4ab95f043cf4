/*
 * Dialog button listener that closes the dialog and, only when built with reload set, finishes the
 * transfer on the activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {

	final MoneyTransferActivity activity;

	final boolean reload;

	RetryClickListener(final MoneyTransferActivity activity,
			final boolean reload) {
		super();
		this.activity = activity;
		this.reload = reload;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			@SuppressWarnings("unused") final int which) {
		dialog.dismiss();
		if (reload) {
			activity.finishTransfer();
		}
	}
}
