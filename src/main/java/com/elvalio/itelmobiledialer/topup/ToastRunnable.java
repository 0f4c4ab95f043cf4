/*
 * Shows the not-connected-to-server toast over the confirm screen. It is posted to that activity's
 * handler, so the toast is made on the main thread.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialerplus.R;

final class ToastRunnable implements Runnable {
	final ConfirmClickListener	owner;
	
	ToastRunnable(ConfirmClickListener owner) {
		this.owner = owner;
	}
	
	public final void run() {
		Toast.makeText(owner.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
	}
}
