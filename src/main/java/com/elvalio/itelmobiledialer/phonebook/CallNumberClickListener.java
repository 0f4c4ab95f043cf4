package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

/**
 * Calls the number in the row's id view, trimmed, through the outer contact fragment.
 */
final class CallNumberClickListener implements View.OnClickListener {

    final ContactViewFragment.ContactAdapter fragment;
    final ContactViewFragment.ContactViewHolder holder;

    CallNumberClickListener(ContactViewFragment.ContactAdapter fragment, ContactViewFragment.ContactViewHolder holder) {
        this.fragment = fragment;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        fragment.outerFragment.getNumberAndCall(holder.idView.getText().toString().trim());
    }
}
