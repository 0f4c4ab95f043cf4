/*
 * Shows a long not-connected toast on the activity held by the ActivityConnectTask; it is meant to
 * be posted to a handler so the toast runs on that handler's thread.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialerplus.R;

final class ActivityConnectFailedRunnable implements Runnable {
	final MobileTopUpActivity.ActivityConnectTask owner;

	ActivityConnectFailedRunnable(MobileTopUpActivity.ActivityConnectTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Toast.makeText(owner.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
	}
}
