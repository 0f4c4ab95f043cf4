/*
 * Fills a row's name and number views from the handler queue, looking the number up once and
 * caching the result in the adapter's nameCache.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactNameResolver;

final class ContactNameRunnable implements Runnable {
    final CallLogDetailsActivity.CallLogAdapter adapter;
    final String number;
    final CallLogDetailsActivity.ViewHolder holder;

    ContactNameRunnable(CallLogDetailsActivity.CallLogAdapter callLogAdapter, String string, CallLogDetailsActivity.ViewHolder viewHolder) {
        this.adapter = callLogAdapter;
        this.number = string;
        this.holder = viewHolder;
    }

    @Override
    public final void run() {
        // A cached null is reused too, since containsKey is true after the first lookup stores
        // whatever the resolver returned.
        if (adapter.nameCache.containsKey(this.number)) {
            this.adapter.cachedName = (String) this.adapter.nameCache.get(this.number);
        } else {
            adapter.cachedName = ContactNameResolver.getContactName(this.adapter.activity, this.number);
            this.adapter.nameCache.put(this.number, this.adapter.cachedName);
        }
        // Without a name, the number is shown in the name view as well.
        if (this.adapter.cachedName == null || this.adapter.cachedName.equals("")) {
            this.holder.nameView.setText(this.number);
        } else {
            this.holder.nameView.setText(this.adapter.cachedName);
        }
        this.holder.numberView.setText(this.number);
    }
}
