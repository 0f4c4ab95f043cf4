/*
 * Click handler for the select-all checkbox that rebuilds the activity's selectedNumbers from its
 * cursor, then redraws the list through notifyDataSetChanged.
 */
package com.elvalio.itelmobiledialer.sms;

import android.view.View;

final class SelectAllListener implements View.OnClickListener {
    final SMSHistoryFragmentActivity activity;

    SelectAllListener(SMSHistoryFragmentActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (this.activity.selectAllCheckBox.isChecked()) {
            this.activity.selectAllCheckBox.setChecked(true);
            // The set is cleared first and filled from row 0 for count rows, which assumes count
            // does not exceed the cursor's rows; the cursor ends back on its first row.
            this.activity.cursor.moveToFirst();
            this.activity.selectedNumbers.clear();

            for (int i = 0; i < this.activity.count; ++i) {
                this.activity.selectedNumbers.add(this.activity.cursor.getString(this.activity.cursor.getColumnIndex("number")));
                this.activity.cursor.moveToNext();
            }

            this.activity.cursor.moveToFirst();
        } else {
            this.activity.selectAllCheckBox.setChecked(false);
            this.activity.selectedNumbers.clear();
        }

        this.activity.adapter.notifyDataSetChanged();
    }
}
