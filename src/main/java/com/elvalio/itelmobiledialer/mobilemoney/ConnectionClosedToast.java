/*
 * Shows a short connection-closed toast on the activity that hosts the transfer-sending fragment;
 * as a Runnable it can be posted to the UI thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialerplus.R;

final class ConnectionClosedToast implements Runnable {

	final MoneyTransferConfirmFragment.SendTransferTask owner;

	ConnectionClosedToast(final MoneyTransferConfirmFragment.SendTransferTask owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		Toast.makeText(owner.fragment.getActivity(),
				R.string.connection_closed_alert, Toast.LENGTH_SHORT)
				.show();
	}
}
