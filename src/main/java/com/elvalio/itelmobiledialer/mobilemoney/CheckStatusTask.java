/*
 * Background task that asks the mobile money server for the status of the given transaction ids,
 * connecting the shared client first if it is offline. It only writes the request; the client's
 * reader thread reads the reply, parses it and broadcasts it. A shared progress dialog is shown
 * before the work and closed here whenever no request goes out.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.elvalio.mobiledialerplus.R;

import java.net.Socket;

final class CheckStatusTask extends AsyncTask {

	final MoneyTransferActivity activity;

	final String[] transactionIds;

	@Override
	protected final Object doInBackground(final Object[] objects) {
		final String[] identifiers = ((String[]) objects);

		if (!MoneyTransferActivity.mobileMoneyClient.isConnected()) {
			MoneyTransferActivity.mobileMoneyClient.connect();
		}

		if (MoneyTransferActivity.mobileMoneyClient.isConnected()) {
			// With no ids there is nothing to ask, so the dialog is closed rather than left
			// waiting for a reply.
			if (transactionIds.length > 0) {
				final Socket socket = MoneyTransferActivity.mobileMoneyClient.getSocket();
				Log.v("LogMobileMoney", "sendCheckMobileMoneyStatusRequest:");
				MobileMoneyProtocol.writeData(socket,
						MobileMoneyProtocol.checkStatusPacket(transactionIds,
								MobileMoneyClient.userName,
								MobileMoneyClient.password,
								MobileMoneyProtocol.nonce));
			} else {
				MobileMoneyClient.progressDialog.dismiss();
			}
		} else {
			// doInBackground runs off the UI thread, so the failure toast is posted through the
			// activity's handler.
			MobileMoneyClient.progressDialog.dismiss();
			activity.handler.post(new UpdateFailedToastTask(this));
		}

		return null;
	}

	CheckStatusTask(final MoneyTransferActivity activity,
			final String[] transactionIds) {
		super();
		this.activity = activity;
		this.transactionIds = transactionIds;
	}

	@Override
	protected final void onPreExecute() {
		// A dialog that is already showing is reused; otherwise the shared dialog is replaced by a
		// newly shown one.
		if (!MobileMoneyClient.progressDialog.isShowing()) {
			MobileMoneyClient.progressDialog.dismiss();
			MobileMoneyClient.progressDialog = ProgressDialog.show(activity,
					activity.getString(R.string.getting_data),
					activity.getString(R.string.please_wait));
		}
		MobileMoneyClient.progressDialog.setCancelable(true);
	}
}
