/*
 * Keeps the fragment's selectedIds in step with a row's checkbox. It adds the row id when the box
 * is checked and the id is absent, and removes it when the box is unchecked and the id is present.
 * On a removal it also unchecks select-all, so that box no longer marks every row as chosen.
 */
package app.calllog;

import android.view.View;
import android.widget.CompoundButton;

final class SelectionChangeListener implements CompoundButton.OnCheckedChangeListener {
    final CallLogFragment.CallLogAdapter adapter;

    SelectionChangeListener(CallLogFragment.CallLogAdapter callLogAdapter) {
        this.adapter = callLogAdapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // The checkbox must sit two levels below the row's root view, which holds the ViewHolder
        // as its tag.
        CallLogFragment.ViewHolder viewHolder = (CallLogFragment.ViewHolder) ((View) compoundButton.getParent().getParent()).getTag();
        if (this.adapter.fragment.selectedIds.contains(viewHolder.id) && !z) {
            // Long.valueOf makes this the remove(Object) overload, removing the id itself and not
            // the element at that index.
            adapter.fragment.selectedIds.remove(Long.valueOf(viewHolder.id));
            if (adapter.fragment.selectAllBox.isChecked()) {
                adapter.fragment.selectAllBox.setChecked(false);
            }
        } else if (!this.adapter.fragment.selectedIds.contains(viewHolder.id) && z) {
            this.adapter.fragment.selectedIds.add(Long.valueOf(viewHolder.id));
        }
    }
}
