/*
 * A broadcast receiver that starts RootActivity as a launcher start in a new task when the stored
 * "autostart" preference equals the auto_start_yes id.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elvalio.mobiledialerplus.R;

public class AutoStart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        int autostart_id = R.id.auto_start_yes;
        try {
            SharedPreferences mpref = context.getSharedPreferences("MobileDialer", android.content.Context.MODE_PRIVATE);
            // A missing preference reads as auto_start_no; a value that is not an int throws
            // ClassCastException, which leaves auto_start_yes, so the app starts.
            autostart_id = mpref.getInt("autostart", R.id.auto_start_no);
        } catch (ClassCastException e) {

        }
        if (R.id.auto_start_yes == autostart_id) {
            Intent startIntent = new Intent(context, RootActivity.class);
            startIntent.setAction(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Needed because the receiver's context is not an activity.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);
        }
    }

}
