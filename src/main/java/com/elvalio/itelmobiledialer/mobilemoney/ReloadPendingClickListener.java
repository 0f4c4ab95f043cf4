/*
 * Starts a status check for every pending transaction when the reload button is pressed. It uses
 * the same transferPending flag as the fragment's onResume, so a press while a check is running
 * does nothing.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

import app.dialer.db.CallLogDatabase;

final class ReloadPendingClickListener implements View.OnClickListener {
    final MoneyTransferLogFragment owner;

    @Override
    public void onClick(View v) {
        MoneyTransferLogFragment frag;
        String[] arr = CallLogDatabase
                .getInstance(((frag = owner).getActivity()))
                .getPendingTransactionIds();
        // With no pending ids, or with a check already running, the press has no effect; otherwise
        // the flag is set before the task is created.
        if ((arr.length > 0) && !MoneyTransferLogFragment.transferPending) {
            MoneyTransferLogFragment.transferPending = true;
            MoneyTransferActivity activity = (MoneyTransferActivity) frag.getActivity();
            new CheckStatusTask(activity, arr).execute(new String[]{""});
        }
    }

    ReloadPendingClickListener(MoneyTransferLogFragment frag) {
        owner = frag;
    }
}
