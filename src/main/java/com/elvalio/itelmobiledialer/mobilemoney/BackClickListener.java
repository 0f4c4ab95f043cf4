/*
 * Forwards a click on the confirmation screen's back control to the host activity's back handling,
 * just as a system back press would.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

	final MoneyTransferConfirmFragment fragment;

	BackClickListener(final MoneyTransferConfirmFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(@SuppressWarnings("unused") final View v) {
		fragment.getActivity().onBackPressed();
	}
}
