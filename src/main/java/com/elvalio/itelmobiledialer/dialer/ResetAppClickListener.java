package com.elvalio.itelmobiledialer.dialer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

final class ResetAppClickListener implements DialogInterface.OnClickListener {
    final RootActivity activity;

    ResetAppClickListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i8) {
        StringBuilder sb;
        // Eight file slots per code: slot 0 has no suffix and slots 1 to 7 get _N. With op_code 12
        // the names run from STUN_INFO_P12 and STUN_INFO_P12_1 through STUN_INFO_P12_7.
        for (int i9 = 0; i9 < 8; i9++) {
            RootActivity rootActivity = this.activity;
            StringBuilder sb2 = new StringBuilder("STUN_INFO_P");
            sb2.append(rootActivity.preferences.getString("op_code", ""));
            String str = "";
            if (i9 == 0) {
                sb = new StringBuilder();
            } else {
                sb = new StringBuilder("_");
                sb.append(i9);
            }
            sb.append(str);
            sb2.append(sb.toString());
            String sb3 = sb2.toString();
            // deleteFile returns false when a file is absent, so a missing slot is only logged as
            // false.
            Log.e("RootActivity", "Changing opcode. deleting old file: " + sb3 + " Status: " + rootActivity.deleteFile(sb3));
            StringBuilder sb4 = new StringBuilder("STUN_INFO_P");
            // An empty last_op_code gives the names STUN_INFO_P, STUN_INFO_P_1 and so on.
            sb4.append(rootActivity.preferences.getString("last_op_code", ""));
            if (i9 == 0) {
                str = new StringBuilder().toString();
            } else {
                StringBuilder sb5 = new StringBuilder("_");
                sb5.append(i9);
                str = sb5.toString();
            }
            sb4.append(str);
            String sb6 = sb4.toString();
            StringBuilder sb7 = new StringBuilder("Changing opcode. deleting old file Last opcode: ");
            sb7.append(sb6);
            sb7.append(" Status: ");
            sb7.append(rootActivity.deleteFile(sb6));
            Log.e("RootActivity", sb7.toString());
        }
        SIPProvider.getInstance().reset();
        // FLAG_CANCEL_CURRENT replaces any pending relaunch that uses the same request code. An
        // RTC alarm does not wake a sleeping device, so the relaunch can come later than one
        // second.
        this.activity.finish();
        // Relaunch the root activity one second after finishing
        // Request code 123456 identifies this PendingIntent.
        PendingIntent relaunchIntent = PendingIntent.getActivity(this.activity, 123456, new Intent(this.activity, RootActivity.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        ((AlarmManager) this.activity.getSystemService("alarm")).set(AlarmManager.RTC, System.currentTimeMillis() + 1000, relaunchIntent);
    }
}
