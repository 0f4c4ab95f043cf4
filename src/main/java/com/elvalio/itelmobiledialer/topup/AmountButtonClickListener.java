/*
 * Handles the amount button. Once the activity's input check passes and an operator list has
 * arrived, it runs an AsyncTask that replaces the shared progress dialog, connects the engine if
 * needed and writes an amount request to the engine's socket. The request names the operator
 * matched by spinner text and the amount at the amount spinner's position in that operator's list.
 * The reply is not read here, because the engine's reader thread parses it. If the connection
 * fails, the dialog is closed and AmountConnectFailedRunnable is posted to the activity handler.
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

final class AmountButtonClickListener implements View.OnClickListener {
	final MobileTopUpActivity activity;

	AmountButtonClickListener(MobileTopUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.isInputValid()) {

			// Operator and amount ids are looked up in operatorList, so without a loaded list
			// nothing can be sent.
			if (activity.engine.operatorList == null) {
				Toast.makeText(activity, R.string.operator_not_loaded, Toast.LENGTH_SHORT).show();
				return;
			}


			new AsyncTask<String, Void, Void>()
			{

				@Override
				protected void onPreExecute()
				{
					// The static dialog is dismissed before a new one is shown so the previous
					// dialog does not stay on screen.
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
						// Counts the operators ahead of the first one whose name equals the
						// spinner text, so with operators A, B and C and B selected the index ends
						// at 1. The same index is then used in amountsByOperator.
						activity.selectedOperatorIndex = 0;
						for (TopUpItem item : activity.engine.operatorList.operators) {
							if (item.getName().equals(
									activity.operatorSpinner.getSelectedItem().toString())) {
								break;
							} else {
								activity.selectedOperatorIndex++;
							}
						}
						Socket aSktToServer = activity.engine.getSocket();
						String aSelectedNumber = activity.numberInput.getText().toString();
						int aOperatorId = activity.engine.operatorList.operators.get(activity.selectedOperatorIndex).getId();
						int aAmountId = activity.engine.operatorList.amountsByOperator
								.get(activity.selectedOperatorIndex).get(activity.amountSpinner.getSelectedItemPosition()).getId();
						String aAccountId = TopUpEngine.accountId;
						String aPassword = activity.engine.countryList.password;
						// The value hashed into the request is the country-list password followed
						// by the account id and key, the same order the engine uses for its login
						// reply.
						aPassword = aPassword + TopUpEngine.accountId + TopUpEngine.accountKey;

						Log.v("TopUpEngine", "sendTopupAmountRequest ");
						ByteReader writer = new ByteReader(268);
						writer.begin();
						writer.writeString(774, aSelectedNumber);
						writer.writeInt(802, aOperatorId);
						writer.writeInt(803, aAmountId);
						writer.writeString(769, aAccountId);
						writer.writeString(770, ProtocolUtil.hash(aPassword));

						try {
							aSktToServer.getOutputStream().write(writer.build());
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("TopUpEngine", "while writing socket closed!!");
						}
					} else {
						// The background thread cannot show a toast itself, so the failure message
						// is posted through the activity's handler.
						TopUpEngine.progressDialog.dismiss();

						activity.handler.post(new AmountConnectFailedRunnable(AmountButtonClickListener.this));
					}
					return null;
				}

			}.execute("");
		}

	}
}
