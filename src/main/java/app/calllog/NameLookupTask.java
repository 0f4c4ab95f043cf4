/*
 * Fills a row's name and number views for one phone number. It resolves the contact name through
 * the fragment's activity and caches the result per number in the adapter.
 */
package app.calllog;

import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.mobiledialerplus.R;

final class NameLookupTask implements Runnable {
    final CallLogFragment2.CallLogAdapter adapter;
    final String number;
    final CallLogFragment2.ViewHolder holder;

    NameLookupTask(CallLogFragment2.CallLogAdapter adapter,  String number,  CallLogFragment2.ViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;

    }

    public final void run() {
        String name=null;
        CallLogFragment2.CallLogAdapter adapter = this.adapter;
        String number = this.number;
        CallLogFragment2.ViewHolder holder = this.holder;

        // Uses containsKey rather than a null check, so a number that resolved to no name stays
        // cached and is not resolved again.
        if(adapter.nameCache.containsKey(number) == false) {
            name = ContactNameResolver.getContactName(adapter.fragment.getActivity(), number);
            adapter.nameCache.put(number, name);
        }
        else {
            name = (String)adapter.nameCache.get(number);
        }

        // With no name, the number moves to the name line and the number line shows the "unknown"
        // string resource.
        if(name == null || name.equals("")) {
            holder.nameText.setText(number);
            holder.numberText.setText(adapter.fragment.getString(R.string.unknown));
        }
        else {
            holder.nameText.setText(name);
            holder.numberText.setText(number);
        }
    }
}
