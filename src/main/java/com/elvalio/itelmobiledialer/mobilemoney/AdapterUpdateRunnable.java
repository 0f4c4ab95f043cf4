/*
 * Rebuilds the owning fragment's history list from a fresh transaction cursor; the status receiver
 * posts it to a Handler once the updated statuses are written to the database.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import app.dialer.db.CallLogDatabase;

final class AdapterUpdateRunnable implements Runnable {
    final MoneyTransferLogFragment owner;

    @Override
    public final void run() {
        MoneyTransferLogFragment mtlf;
        MoneyTransferLogFragment.HistoryAdapter adptr = ((mtlf = owner)).new HistoryAdapter(
                CallLogDatabase.getInstance(mtlf.getActivity()).getTransactionCursor());
        mtlf.historyList.setAdapter(adptr);

    }

    AdapterUpdateRunnable(MoneyTransferLogFragment frag) {
        super();
        owner = frag;
    }
}
