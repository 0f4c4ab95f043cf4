/*
 * Dials the number of a tapped call-log row through CallLogFragment.callNumber. bindView gives
 * each row one of these with the stored number and the row's ViewHolder. When the stored number is
 * "unknown" in any letter case, it dials whatever text the name view shows instead.
 */
package app.calllog;

import android.view.View;

final class NumberClickListener implements View.OnClickListener {
    final CallLogFragment.CallLogAdapter adapter;
    final String number;
    final CallLogFragment.ViewHolder holder;

    NumberClickListener(CallLogFragment.CallLogAdapter callLogAdapter, String str, CallLogFragment.ViewHolder viewHolder) {
        this.adapter = callLogAdapter;
        this.number = str;
        this.holder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        String str = this.number;
        CallLogFragment callLogFragment;
        if (this.number.equalsIgnoreCase("unknown")) {
            callLogFragment = this.adapter.fragment;
            str = this.holder.nameView.getText().toString();
        } else {
            callLogFragment = this.adapter.fragment;
        }
        CallLogFragment.callNumber(callLogFragment, str);
    }
}
