/*
 * Forwards clicks on the confirm screen's back button to its onBackPressed, so the button acts
 * like the system back key.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;

final class BackButtonListener implements View.OnClickListener {
	final ConfirmTopUpActivity	activity;
	
	BackButtonListener(ConfirmTopUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}

}
