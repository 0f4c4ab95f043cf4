package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialerplus.R;

import protocol.ByteReader;
import protocol.ProtocolUtil;

/**
 * Asks the top-up server for the status of the log's pending top-ups (type 270, one 784 field per
 * id); the answer comes back as the TOP_UP_CHECK_STATUS broadcast, whose receiver closes the
 * progress dialog.
 */
final class CheckStatusTask extends AsyncTask<String, Void, Void> {
	final TopUpLogReportActivity activity;

	CheckStatusTask(TopUpLogReportActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		TopUpEngine.progressDialog.dismiss();
		TopUpEngine.progressDialog = ProgressDialog.show(activity, "",
				activity.getString(R.string.please_wait));
		TopUpEngine.progressDialog.setCancelable(true);
	}

	@Override
	protected Void doInBackground(String... params) {
		if (!activity.engine.isConnected()) {
			activity.engine.connect();
		}

		if (!activity.engine.isConnected()) {
			TopUpEngine.progressDialog.dismiss();
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
				}
			});
			return null;
		}

		Log.v("TopUpEngine", "sendCheckTopupStatusRequest ");
		ByteReader writer = new ByteReader(270);
		writer.begin();
		writer.writeString(769, TopUpEngine.accountId);
		writer.writeString(770, ProtocolUtil.hash(activity.engine.challengePassword
				+ TopUpEngine.accountId + TopUpEngine.accountKey));
		for (String topUpId : activity.pendingTopUps) {
			writer.writeString(784, topUpId);
		}
		try {
			activity.engine.getSocket().getOutputStream().write(writer.build());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TopUpEngine", "while writing socket closed!!");
		}
		return null;
	}
}
