/*
 * Sends the confirmed top-up request to the server. On each click an AsyncTask replaces the shared
 * progress dialog on the UI thread. It then works off the UI thread: it connects the shared
 * TopUpEngine if needed, and it either posts a not-connected toast or writes one request packet to
 * the engine's socket. It reads the user's choices from the activity's package-private fields and
 * the engine's earlier results.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import protocol.ByteReader;
import protocol.ProtocolUtil;

import com.elvalio.mobiledialerplus.R;

import java.net.Socket;

final class ConfirmClickListener implements View.OnClickListener {
	final ConfirmTopUpActivity	activity;
	
	ConfirmClickListener(ConfirmTopUpActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		AsyncTask<String, Void, Object> task = new AsyncTask<String, Void, Object>() {

			@Override
			protected void onPreExecute() {
				// TopUpEngine.progressDialog is one static slot, so the dialog left by the
				// previous step is dismissed before a new one takes its place. Otherwise the old
				// dialog would be left on screen with nothing holding it.
				TopUpEngine.progressDialog.dismiss();
				TopUpEngine.progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait));
				TopUpEngine.progressDialog.setCancelable(true);
			}
			
			@Override
			protected Object doInBackground(String... params) {
				// Connecting is a network call, so it runs here on the background thread. The
				// second isConnected check decides the outcome after the attempt.
				if(!activity.engine.isConnected()) activity.engine.connect();
				
				if(!activity.engine.isConnected()) {
					TopUpEngine.progressDialog.dismiss();
					// A Toast must be made on the main thread, so it goes through the activity's
					// handler, which was created in onCreate.
					activity.handler.post(new ToastRunnable(ConfirmClickListener.this));
				} else {
					Socket socket = activity.engine.getSocket();
					// operatorIndex is the index into operatorList.operators that the activity
					// received in its intent. The id sent is the one stored on that operator
					// entry.
					int operatorId = activity.engine.operatorList.operators.get(activity.operatorIndex).getId();
					String mobile = activity.mobileNumber;
					String amount = activity.engine.amountResult.topUpAmount;
					String accountId = TopUpEngine.accountId;
					// The authentication hash covers the password from countryList, then
					// accountId, then accountKey, joined in that order before hashing.
					String authenticationHashCode = ProtocolUtil.hash(activity.engine.countryList.password + TopUpEngine.accountId + TopUpEngine.accountKey);
					
					Log.v("TopUpEngine", "sendDialerTopupRequest ");
					// Fields are written in order between begin and build. Each one carries its
					// own numeric tag.
					ByteReader packet = new ByteReader(269);
					packet.begin();
					packet.writeInt(802, operatorId);
					packet.writeString(773, mobile);
					packet.writeString(774, amount);
					packet.writeString(769, accountId);
					packet.writeString(770, authenticationHashCode);
					try {
						socket.getOutputStream().write(packet.build());
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("TopUpEngine", "while writing socket closed!!");
					}
				}
				// No reply is read here. ConfirmTopUpActivity's topUpReceiver reacts to a TOP_UP
				// broadcast and reads engine.topUpResult.
				return null;
			}
			
		};
		task.execute(new String[]{""});
	}
	
}
