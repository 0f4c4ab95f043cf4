/*
 * Runnable that shows a short connection-closed toast on the activity of the fragment held by the
 * given AmountRequestTask, so it can be posted to a Handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialerplus.R;

final class ConnectionErrorToast implements Runnable{
	final MoneyTransferInputFragment.AmountRequestTask task;
	
	ConnectionErrorToast(MoneyTransferInputFragment.AmountRequestTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		Toast.makeText(task.fragment.getActivity(), R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
	}
}
