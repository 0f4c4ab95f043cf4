/*
 * Confirmation dialog listener that closes the dialog, then restarts after a lost connection or
 * ends the transfer.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

final class ExitDialogClickListener
		implements DialogInterface.OnClickListener {

	final MoneyTransferConfirmFragment fragment;

	final boolean reload;

	ExitDialogClickListener(final MoneyTransferConfirmFragment fragment,
							final boolean reload) {
		super();
		this.fragment = fragment;
		this.reload = reload;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			@SuppressWarnings("unused") final int which) {
		dialog.dismiss();
		// The cast requires the fragment to be attached to a MoneyTransferActivity.
		if (reload)
			((MoneyTransferActivity) fragment.getActivity()).handleConnectionLost();
		else
			((MoneyTransferActivity) fragment.getActivity()).finishTransfer();
	}
}
