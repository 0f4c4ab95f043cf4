/*
 * Clears the number field and then starts ContactPicker for the activity with request code 12321.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactPicker;

final class ClearButtonClickListener implements View.OnClickListener {
	final MobileTopUpActivity activity;

	ClearButtonClickListener(MobileTopUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.numberInput.setText("");
		ContactPicker.getInstance().pickContact(activity, 12321);
	}
}
