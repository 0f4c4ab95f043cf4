/*
 * Records which contacts are ticked in the invite list. Each checkbox change is mapped to its
 * row's contact id, which is then added to or removed from the adapter's shared checkedIds
 * collection.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.CompoundButton;

final class ContactCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final InviteFriendsActivity.ContactsAdapter holder;

    ContactCheckedListener(InviteFriendsActivity.ContactsAdapter holder) {
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The row view that carries the ContactRowHolder tag sits two levels above the checkbox,
        // so this cast depends on that layout nesting.
        final View parent = (View) buttonView.getParent().getParent();
        final InviteFriendsActivity.ContactRowHolder viewHolder = (InviteFriendsActivity.ContactRowHolder) parent.getTag();

        // Both branches check membership first, so the same state reported twice neither
        // duplicates nor removes an id.
        if (holder.checkedIds.contains(viewHolder.contactId) && !isChecked) {
            holder.checkedIds.remove(viewHolder.contactId);
        }
        else if (!holder.checkedIds.contains(viewHolder.contactId) && isChecked) {
            holder.checkedIds.add(viewHolder.contactId);
        }
    }
}
