/*
 * Shows a long not-connected toast on the AmountButtonClickListener's activity; it is posted to
 * the activity handler when the amount request cannot connect.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialerplus.R;

final class AmountConnectFailedRunnable implements Runnable {
	final AmountButtonClickListener owner;

	AmountConnectFailedRunnable(AmountButtonClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Toast.makeText(owner.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
	}

}
