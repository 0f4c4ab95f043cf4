package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * New transfer button of the history page: logs in, which brings the country list, and opens the
 * input page.
 */
final class NewTransferClickListener implements View.OnClickListener {
	final MoneyTransferLogFragment fragment;

	NewTransferClickListener(MoneyTransferLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		MoneyTransferActivity activity = (MoneyTransferActivity) fragment.getActivity();
		activity.sendDialerLoginRequest();
		activity.showInputFragment();
	}
}
