/*
 * Shows a short connection-closed toast on the amount task's activity; as a Runnable it can be
 * posted from background work to the UI thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialerplus.R;

final class ConnectionClosedToastRunnable implements Runnable {

	final MoneyTransferActivity.AmountTask owner;

	ConnectionClosedToastRunnable(final MoneyTransferActivity.AmountTask owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		Toast.makeText(owner.activity, R.string.connection_closed_alert,
				Toast.LENGTH_SHORT).show();
	}
}
