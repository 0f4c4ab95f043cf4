/*
 * Shows a long update-failed toast on the status task's activity; CheckStatusTask posts it through
 * the handler when connecting fails.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialerplus.R;

final class UpdateFailedToastTask implements Runnable {

	final CheckStatusTask task;

	UpdateFailedToastTask(final CheckStatusTask task) {
		super();
		this.task = task;
	}

	@Override
	public final void run() {
		Toast.makeText(task.activity, R.string.update_failed_alert,
				Toast.LENGTH_LONG).show();
	}
}
