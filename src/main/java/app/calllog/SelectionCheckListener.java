/*
 * Keeps the fragment's selectedIds in step with a row's checkbox. It finds the row through the
 * ViewHolder tagged on the checkbox's grandparent view.
 */
package app.calllog;

import android.view.View;
import android.widget.CompoundButton;

final class SelectionCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CallLogFragment2.CallLogAdapter adapter;

    SelectionCheckListener(CallLogFragment2.CallLogAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Expects the checkbox to sit two levels below the tagged row view.
        CallLogFragment2.ViewHolder holder = (CallLogFragment2.ViewHolder)((View)buttonView.getParent().getParent()).getTag();
        if(adapter.fragment.selectedIds.contains(holder.callId) && isChecked == false) {
            // Long.valueOf selects remove(Object), so the id itself is removed rather than the
            // element at that index. Unticking any row also clears select-all.
            adapter.fragment.selectedIds.remove(Long.valueOf(holder.callId));
            if(adapter.fragment.selectAllCheckBox.isChecked() == true){
                adapter.fragment.selectAllCheckBox.setChecked(false);
            }
        }
        else if(adapter.fragment.selectedIds.contains(holder.callId) == false && isChecked == true) {
            // Ticking adds an id only when it is absent, so this path adds no duplicates.
            adapter.fragment.selectedIds.add(Long.valueOf(holder.callId));
        }
    }
}
