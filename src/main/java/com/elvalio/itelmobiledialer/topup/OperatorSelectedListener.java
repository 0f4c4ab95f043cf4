/*
 * Passes each operator spinner selection, as the selected item's text, to the activity's static
 * setSelectedOperator. An empty selection is ignored.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;
import android.widget.AdapterView;

final class OperatorSelectedListener implements AdapterView.OnItemSelectedListener {
	final MobileTopUpActivity activity;

	OperatorSelectedListener(MobileTopUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		MobileTopUpActivity.setSelectedOperator(activity, activity.operatorSpinner.getSelectedItem().toString());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
