/*
 * Opens the password dialog when the server connection is up; otherwise it shows a not-connected
 * message.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

import com.elvalio.mobiledialerplus.R;

final class ShowPasswordDialogClickListener implements View.OnClickListener {

	final MoneyTransferConfirmFragment fragment;

	ShowPasswordDialogClickListener(final MoneyTransferConfirmFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(@SuppressWarnings("unused") final View v) {
		if (MoneyTransferActivity.mobileMoneyClient.isConnected()) {
			fragment.passwordDialog.show();
			// The field, the error text and the background are reset each time the dialog opens,
			// so a previous wrong attempt does not carry over.
			fragment.confirmationPassword.setText("");
			fragment.errorMessageHolder.setText("");
			fragment.confirmationPassword
					.setBackgroundResource(R.drawable.edit_text_background);
		} else {
			MoneyTransferConfirmFragment.showMessageDialog(fragment,
					fragment.getString(R.string.not_connected_to_server), true);
		}
	}
}
