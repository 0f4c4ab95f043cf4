/*
 * Steps the screen back. From step 1 it shows the country panel again, hides the operator and
 * top-up panels and re-enables country choice; from any other step it closes the activity.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;

final class BackButtonClickListener implements View.OnClickListener {
	final MobileTopUpActivity activity;

	BackButtonClickListener(MobileTopUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		if (activity.step == 1) {
			activity.countryPanel.setVisibility(View.VISIBLE);
			activity.operatorPanel.setVisibility(View.GONE);
			activity.topUpPanel.setVisibility(View.GONE);
			activity.countrySpinner.setEnabled(true);
			activity.step = 0;
		} else {
			activity.finish();
		}

	}
}
