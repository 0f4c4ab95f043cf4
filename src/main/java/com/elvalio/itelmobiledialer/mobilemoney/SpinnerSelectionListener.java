package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/**
 * Country selection. While restoringSelection is set, programmatic selection is ignored so
 * restoring state does not refire a service request.
 */
final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final MoneyTransferInputFragment fragment;

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        MoneyTransferInputFragment fragment = this.fragment;
        // This listener never clears restoringSelection; AccountSelectionListener does, so the
        // flag stays set until the account spinner fires.
        if (!fragment.restoringSelection) {
            fragment.countryIndex = position;
            MoneyTransferInputFragment.startServiceRequest(fragment, position);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    SpinnerSelectionListener(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }
}
