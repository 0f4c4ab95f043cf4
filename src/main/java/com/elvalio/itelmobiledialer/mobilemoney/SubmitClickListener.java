/*
 * Validates the transfer form on submit, then either starts the next network step or shows a
 * single error. It copies the account number, the amount text and the notification number from the
 * fields into the fragment. Input is valid only when the transaction type list is not empty, the
 * account number is not empty and the amount parses to a non-zero number. Valid input starts
 * AmountRequestTask on a live connection or InitSessionTask otherwise; invalid input highlights
 * the first failing field and shows its message through showErrorDialog.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

import com.elvalio.mobiledialerplus.R;

final class SubmitClickListener implements View.OnClickListener {
    final MoneyTransferInputFragment fragment;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        MoneyTransferInputFragment moneyTransferInputFragment = this.fragment;
        boolean isZeroAmount = false;
        // An empty transaction type list makes the form invalid from the start, whatever the
        // fields hold.
        boolean isValid = moneyTransferInputFragment.transactionTypes.size() != 0;
        moneyTransferInputFragment.accountNumber = moneyTransferInputFragment.transactionNumberField.getText().toString();
        if (moneyTransferInputFragment.accountNumber.length() == 0) {
            isValid = false;
        }
        // Here confirmationCode holds the amount text, not a code.
        moneyTransferInputFragment.confirmationCode = moneyTransferInputFragment.amountField.getText().toString();
        if (moneyTransferInputFragment.confirmationCode.length() == 0) {
            isValid = false;
        } else {
            // transactionTypeIndex: 0 = zero amount, 1 = usable amount, -1 = not a number
            try {
                // Float.parseFloat trims surrounding spaces. "0.00" gives 0.0f and counts as zero,
                // "12.5" is usable, and "abc" throws and lands in the catch.
                if (Float.parseFloat(moneyTransferInputFragment.confirmationCode) == 0.0f) {
                    isZeroAmount = true;
                }
                isValid = isValid && !isZeroAmount;
                if (isZeroAmount) {
                    moneyTransferInputFragment.transactionTypeIndex = 0;
                } else {
                    moneyTransferInputFragment.transactionTypeIndex = 1;
                }
            } catch (NumberFormatException e) {
                moneyTransferInputFragment.transactionTypeIndex = -1;
                isValid = false;
            }
        }
        // The notification number is stored but never checked, so it may be empty.
        moneyTransferInputFragment.notificationNumber = moneyTransferInputFragment.notificationNumberField.getText().toString();
        if (isValid) {
            // When there is no connection, InitSessionTask runs in place of AmountRequestTask.
            if (MoneyTransferActivity.mobileMoneyClient.isConnected()) {
                moneyTransferInputFragment.new AmountRequestTask().execute(new Void[0]);
                return;
            } else {
                moneyTransferInputFragment.new InitSessionTask().execute(new Void[0]);
                return;
            }
        }

        // Despite its name, this holds the string resource id of the message to show, not a type
        // index.
        int transactionTypeIndex;

        // Checks run in the same order as the validation above, so only the first failure is
        // reported. Each branch resets the other fields' backgrounds, which clears highlights left
        // by an earlier submit, and it focuses the failing field.
        if (moneyTransferInputFragment.transactionTypes.size() == 0) {
            moneyTransferInputFragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background_error);
            moneyTransferInputFragment.transactionTypeSpinner.requestFocus();
            moneyTransferInputFragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background);
            moneyTransferInputFragment.amountField.setBackgroundResource(R.drawable.edit_text_background);
            transactionTypeIndex = R.string.not_available;
        } else if (moneyTransferInputFragment.accountNumber.length() == 0) {
            moneyTransferInputFragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background);
            moneyTransferInputFragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background_error);
            moneyTransferInputFragment.accountNumberHolder.requestFocus();
            moneyTransferInputFragment.amountField.setBackgroundResource(R.drawable.edit_text_background);
            transactionTypeIndex = R.string.give_account_number;
        } else if (moneyTransferInputFragment.confirmationCode.length() == 0) {
            moneyTransferInputFragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background);
            moneyTransferInputFragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background);
            moneyTransferInputFragment.amountField.setBackgroundResource(R.drawable.edit_text_background_error);
            moneyTransferInputFragment.amountField.requestFocus();
            transactionTypeIndex = R.string.give_amount;
        } else {
            // Only a non-empty amount reaches this branch, so the index was set during this click
            // and is not stale.
            transactionTypeIndex = moneyTransferInputFragment.transactionTypeIndex;
            if (transactionTypeIndex == 0) {
                moneyTransferInputFragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background);
                moneyTransferInputFragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background);
                moneyTransferInputFragment.amountField.setBackgroundResource(R.drawable.edit_text_background_error);
                moneyTransferInputFragment.amountField.requestFocus();
                transactionTypeIndex = R.string.zero_amount_alert;
            } else if (transactionTypeIndex == -1) {
                moneyTransferInputFragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background);
                moneyTransferInputFragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background);
                moneyTransferInputFragment.amountField.setBackgroundResource(R.drawable.edit_text_background_error);
                moneyTransferInputFragment.amountField.requestFocus();
                transactionTypeIndex = R.string.invalid_amount;
            } else {
                return;
            }
        }
        MoneyTransferInputFragment.showErrorDialog(moneyTransferInputFragment, moneyTransferInputFragment.getString(transactionTypeIndex));
    }

    SubmitClickListener(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }
}
