/*
 * Moves the screen from country choice to operator choice and asks the server for that country's
 * operators. It requires a loaded, non-empty country list. It sets step 1, swaps the panels and
 * runs an AsyncTask that replaces the shared progress dialog, connects if needed and writes the
 * request. The reply is parsed later by the engine's reader thread.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialerplus.R;

import protocol.ByteReader;
import protocol.ProtocolUtil;

import java.net.Socket;

final class TopUpButtonClickListener implements View.OnClickListener {
	final MobileTopUpActivity activity;

	TopUpButtonClickListener(MobileTopUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		// The country id is taken by spinner position from countryList, so an empty or missing
		// list cannot give one.
		if ((activity.engine.countryList != null) && (activity.engine.countryList.countries.size() != 0)) {
			activity.step = 1;
			activity.operatorSpinner.requestFocus();
			activity.countryPanel.setVisibility(View.GONE);
			activity.operatorPanel.setVisibility(View.VISIBLE);
			activity.topUpPanel.setVisibility(View.VISIBLE);

			new AsyncTask<String, Void, Void>()
			{

				@Override
				protected void onPreExecute()
				{
					TopUpEngine.progressDialog.dismiss();
					TopUpEngine.progressDialog = ProgressDialog.show(activity, "",
							activity.getString(R.string.please_wait));
					TopUpEngine.progressDialog.setCancelable(true);
				}

				@Override
				protected Void doInBackground(String... params)
				{
					if (!activity.engine.isConnected()) {
						activity.engine.connect();
					}

					if (activity.engine.isConnected()) {
						Socket aSktToServer = activity.engine.getSocket();
						String aPassword = activity.engine.countryList.password;
						String aAccountId = TopUpEngine.accountId;
						String accountKey = TopUpEngine.accountKey;
						// The hashed value is the country-list password followed by the account id
						// and key, the same order used for the amount request and the login reply.
						String aDecryptedPass = aPassword + aAccountId + accountKey;
						// The spinner position indexes countryList.countries directly, because the
						// spinner shows the countries in list order.
						int aCountryId = activity.engine.countryList.countries.get(activity.countrySpinner
								.getSelectedItemPosition()).getId();
						String accountId = TopUpEngine.accountId;

						// Send Operator List Request
						Log.v("TopUpEngine", "sendTopupOperatorListRequest ");
						ByteReader writer = new ByteReader(267);
						writer.begin();
						writer.writeString(769, accountId);
						writer.writeString(770,
								ProtocolUtil.hash(aDecryptedPass));
						writer.writeInt(799, aCountryId);

						try {
							aSktToServer.getOutputStream().write(writer.build());
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("Socket closed", "while writing socket closed!!");
						}
					} else {
						// Connection failure closes the dialog and posts the toast through the
						// activity handler, since this code runs on the background thread.
						TopUpEngine.progressDialog.dismiss();
						activity.handler.post(new OperatorConnectFailedRunnable(TopUpButtonClickListener.this));
					}
					return null;
				}

			}.execute("");

			// This runs right after execute returns, before the request is sent, so the country
			// cannot change while the operator step is shown; BackButtonClickListener re-enables
			// it.
			activity.countrySpinner.setEnabled(false);
		} else {
			Toast.makeText(activity, R.string.country_not_loaded_please_restart,
					Toast.LENGTH_SHORT).show();
		}
	}
}
