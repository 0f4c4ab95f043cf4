/*
 * Shows the connection-closed alert as a message dialog on the login task's activity; as a
 * Runnable it can be posted to the UI thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.mobiledialerplus.R;

final class ConnectionClosedDialogToast implements Runnable {

	final MoneyTransferActivity.LoginTask owner;

	ConnectionClosedDialogToast(final MoneyTransferActivity.LoginTask owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		MoneyTransferActivity.showMessageDialog(owner.activity,
				owner.activity.getString(R.string.connection_closed_alert));
	}
}
