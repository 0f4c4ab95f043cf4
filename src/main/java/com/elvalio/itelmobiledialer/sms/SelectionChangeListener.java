/*
 * Checkbox handler on history rows that keeps the activity's selectedNumbers in step with each
 * row's checkbox, unchecking select-all whenever one row is deselected.
 */
package com.elvalio.itelmobiledialer.sms;

import android.view.View;
import android.widget.CompoundButton;

import com.elvalio.itelmobiledialer.sms.SMSHistoryFragmentActivity.HistoryAdapter;
import com.elvalio.itelmobiledialer.sms.SMSHistoryFragmentActivity.ViewHolder;

final class SelectionChangeListener implements CompoundButton.OnCheckedChangeListener {
    final HistoryAdapter holder;

    SelectionChangeListener(HistoryAdapter holder) {
        this.holder = holder;
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The row's ViewHolder is read from the checkbox's grandparent, so the checkbox must sit
        // exactly two levels below the tagged row view.
        View view = (View) buttonView.getParent().getParent();
        ViewHolder holder = (ViewHolder) view.getTag();
        if (this.holder.activity.selectedNumbers.contains(holder.number) && !isChecked) {
            this.holder.activity.selectedNumbers.remove(holder.number);
            if (this.holder.activity.selectAllCheckBox.isChecked()) {
                this.holder.activity.selectAllCheckBox.setChecked(false);
            }
        } else if (!this.holder.activity.selectedNumbers.contains(holder.number) && isChecked) {
            // The contains check keeps this path from adding a number that is already selected.
            this.holder.activity.selectedNumbers.add(holder.number);
        }

    }
}
