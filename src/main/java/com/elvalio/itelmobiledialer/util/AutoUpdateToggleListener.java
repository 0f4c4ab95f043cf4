/*
 * Checkbox listener that writes the automatic update check setting into the "MobileDialer" shared
 * preferences each time the toggle changes.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

final class AutoUpdateToggleListener implements CompoundButton.OnCheckedChangeListener {
    final Activity activity;

    AutoUpdateToggleListener(Activity activity) {
        this.activity = activity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // The stored value is the inverse of the checked state, so a checked toggle saves false.
        boolean z2 = !z;
        SharedPreferences.Editor edit = this.activity.getSharedPreferences("MobileDialer", 0).edit();
        edit.putBoolean("check_update_automatically", z2);
        edit.commit();
    }
}
