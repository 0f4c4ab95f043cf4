/*
 * Shows a short connection-closed toast on the bank list task's activity; as a Runnable it can be
 * posted from background work to the UI thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialerplus.R;

final class ConnectionClosedToastTask implements Runnable {

	final MoneyTransferActivity.BankListTask owner;

	ConnectionClosedToastTask(final MoneyTransferActivity.BankListTask owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		Toast.makeText(owner.activity, R.string.connection_closed_alert,
				Toast.LENGTH_SHORT).show();
	}
}
