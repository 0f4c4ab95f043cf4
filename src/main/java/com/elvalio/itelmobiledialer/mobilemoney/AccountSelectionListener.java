/*
 * Loads account types for the service type at the chosen position whenever the user picks an
 * entry, but skips one selection while the fragment is restoring its state.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

final class AccountSelectionListener implements AdapterView.OnItemSelectedListener {
    final MoneyTransferInputFragment fragment;

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        MoneyTransferInputFragment fragment = this.fragment;
        if (!fragment.restoringSelection) {
            fragment.loadAccountTypes(fragment.serviceTypes.get(position));
        }
        // The flag is cleared after every event, so a restored selection is skipped only once.
        fragment.restoringSelection = false;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    AccountSelectionListener(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }
}
