/*
 * Handles a click on one call-log row by dialing that row's number through the fragment. When the
 * stored number is "unknown" in any letter case, it dials whatever text the row's name view is
 * showing instead.
 */
package app.calllog;

import android.view.View;

final class CallBackClickListener implements View.OnClickListener {
    final CallLogFragment2.CallLogAdapter adapter;
    final String number;
    final CallLogFragment2.ViewHolder holder;

    CallBackClickListener(CallLogFragment2.CallLogAdapter adapter, String number, CallLogFragment2.ViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        String number = this.number;
        CallLogFragment2 fragment;
        if(number.equalsIgnoreCase("unknown")) {
            fragment = this.adapter.fragment;
            // NameLookupTask puts the number in this view when it finds no contact name.
            number = this.holder.nameText.getText().toString();
        }
        else {
            fragment = this.adapter.fragment;
        }
        CallLogFragment2.dialFromLog(fragment, number);
    }
}
