/*
 * Runnable that fills a history row's name and number fields for one phone number, memoizing
 * lookups in the adapter's contactNames map so later rows for the same number reuse the first
 * result.
 */
package com.elvalio.itelmobiledialer.sms;

import com.elvalio.itelmobiledialer.sms.SMSHistoryFragmentActivity.HistoryAdapter;
import com.elvalio.itelmobiledialer.sms.SMSHistoryFragmentActivity.ViewHolder;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.mobiledialerplus.R;

final class ContactNameUpdater implements Runnable {
    final HistoryAdapter holder;
    final String number;
    final ViewHolder viewHolder;

    ContactNameUpdater(HistoryAdapter holder, String number, ViewHolder viewHolder) {
        this.holder = holder;
        this.number = number;
        this.viewHolder = viewHolder;
    }

    public final void run() {
        String contactName;
        // A number already present as a key skips ContactNameResolver, whatever value was stored
        // for it.
        if (!this.holder.contactNames.containsKey(this.number)) {
            contactName = ContactNameResolver.getContactName(this.holder.activity, this.number);
            this.holder.contactNames.put(this.number, contactName);
        } else {
            contactName = (String) this.holder.contactNames.get(this.number);
        }

        // Null and empty names both fall back: the number moves into the name field and the
        // unknown label goes below it.
        if (contactName != null && !contactName.equals("")) {
            this.viewHolder.nameText.setText(contactName);
            this.viewHolder.numberText.setText(this.number);
        } else {
            this.viewHolder.nameText.setText(this.number);
            this.viewHolder.numberText.setText(R.string.unknown);
        }

    }
}
