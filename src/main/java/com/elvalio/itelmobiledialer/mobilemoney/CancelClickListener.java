/*
 * Despite its name, it hides the input fragment's soft keyboard and then starts a contact pick
 * through the shared ContactPicker, passing the fragment and the value 12321.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactPicker;

final class CancelClickListener implements View.OnClickListener {
    final MoneyTransferInputFragment fragment;

    @Override
    public void onClick(View view) {
        MoneyTransferInputFragment fragment = this.fragment;

        MoneyTransferInputFragment.hideKeyboard(fragment);
        ContactPicker.getInstance().pickContact(fragment, 12321);
    }

    CancelClickListener(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }
}
