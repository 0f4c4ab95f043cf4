/*
 * Hides the input fragment's soft keyboard and then starts a contact pick through the shared
 * ContactPicker. It does the same as CancelClickListener except that it passes 12323 instead of
 * 12321.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactPicker;

final class ConfirmActionClickListener implements View.OnClickListener {
    final MoneyTransferInputFragment fragment;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        MoneyTransferInputFragment moneyTransferInputFragment = this.fragment;

        MoneyTransferInputFragment.hideKeyboard(moneyTransferInputFragment);
        ContactPicker.getInstance().pickContact(moneyTransferInputFragment, 12323);
    }

    ConfirmActionClickListener(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }
}
