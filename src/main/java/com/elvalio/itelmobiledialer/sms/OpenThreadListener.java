/*
 * Row click handler that opens ShowSMSDetailsActivity for one SMS, passing the number, message,
 * status and date captured when the listener was built.
 */
package com.elvalio.itelmobiledialer.sms;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.sms.SMSHistoryFragmentActivity.HistoryAdapter;

final class OpenThreadListener implements View.OnClickListener {
    final HistoryAdapter holder;
    final String number;
    final String message;
    final long status;
    final long date;

    OpenThreadListener(HistoryAdapter holder, String number, String message, long status, long date) {
        this.holder = holder;
        this.number = number;
        this.message = message;
        this.status = status;
        this.date = date;
    }

    public void onClick(View v) {
        // The adapter's activity is both the launching context and the caller of startActivity; of
        // these extras, the details screen's onCreate reads only number.
        Intent smsDetailsIntent = new Intent(this.holder.activity, ShowSMSDetailsActivity.class);
        smsDetailsIntent.putExtra("number", this.number);
        smsDetailsIntent.putExtra("message", this.message);
        smsDetailsIntent.putExtra("status", this.status);
        smsDetailsIntent.putExtra("date", this.date);
        this.holder.activity.startActivity(smsDetailsIntent);
    }
}
