/*
 * Shows a long not-connected toast on the TopUpButtonClickListener's activity; it is posted when
 * the operator list request cannot connect.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialerplus.R;

final class OperatorConnectFailedRunnable implements Runnable {
	final TopUpButtonClickListener owner;

	OperatorConnectFailedRunnable(TopUpButtonClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Toast.makeText(owner.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
	}

}
