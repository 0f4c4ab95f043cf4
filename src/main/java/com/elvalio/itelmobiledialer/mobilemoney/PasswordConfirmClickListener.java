/*
 * Handles the confirm button of the password dialog. When the client is connected and the typed
 * password matches the one stored in preferences, it shows a progress dialog, marks a transaction
 * in progress, sets a one-minute timeout and starts SendTransferTask. A wrong password keeps the
 * dialog open and shows an error; without a connection the dialog closes and a not-connected
 * message is shown.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.elvalio.mobiledialerplus.R;

final class PasswordConfirmClickListener
		implements View.OnClickListener {

	final MoneyTransferConfirmFragment fragment;

	@Override
	public void onClick(@SuppressWarnings("unused") final View v) {
		if (MoneyTransferActivity.mobileMoneyClient.isConnected()) {

			final SharedPreferences mPrefs = fragment
					.getActivity().getSharedPreferences("MobileDialer",
							Context.MODE_PRIVATE);

			final String storedPassword = mPrefs.getString("password", "");
			// An empty stored password never matches, so no transfer can start until a password
			// has been saved.
			if (!storedPassword.isEmpty()
					&& fragment.confirmationPassword.getText().toString().equals(storedPassword)) {
				fragment.passwordDialog.dismiss();

				final String sendingMoney = fragment
						.getString(R.string.your_transaction_is_processing);
				MoneyTransferConfirmFragment.progressDialog =
						ProgressDialog.show(fragment.getActivity(), "", "", true);
				MoneyTransferConfirmFragment.progressDialog
						.setMessage(sendingMoney);
				MoneyTransferActivity.transactionInProgress = true;

				// give up waiting for the transfer response after a minute
				fragment.handler.postDelayed(new Runnable() {

					@Override
					public final void run() {
						// If something has already dismissed the dialog, the timeout does nothing;
						// otherwise it tells the user to check the status later and drops the
						// connection.
						if (MoneyTransferConfirmFragment.progressDialog != null
								&& MoneyTransferConfirmFragment.progressDialog
										.isShowing()) {
							MoneyTransferConfirmFragment.progressDialog
									.dismiss();
							MoneyTransferConfirmFragment.showMessageDialog(
									PasswordConfirmClickListener.this.fragment,
									fragment.getString(
											R.string.your_transaction_is_processing_check_status_later),
									false);
							MoneyTransferActivity.transactionInProgress = false;

							MobileMoneyClient
									.getInstance(fragment.getActivity())
									.closeConnection();
						}
					}
				}, 60000);

				fragment.new SendTransferTask()
						.execute();
			} else {
				fragment.errorMessageHolder
						.setText(R.string.password_is_not_correct);
				fragment.confirmationPassword.setBackgroundResource(
						R.drawable.edit_text_background_error);
			}
		} else {
			fragment.passwordDialog.dismiss();
			MoneyTransferConfirmFragment.showMessageDialog(fragment, fragment.
					getString(R.string.not_connected_to_server), true);
		}
	}

	PasswordConfirmClickListener(final MoneyTransferConfirmFragment fragment) {
		super();
		this.fragment = fragment;
	}
}
