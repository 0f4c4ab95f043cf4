/*
 * Shows the splash layout, stores an operator code, username and password in the "MobileDialer"
 * preferences, and then starts DialerService. While the activity lives, it listens for local
 * "splash_intent" broadcasts through a SplashScreenReceiver. restartSipProvider asks for a SIP
 * restart over a local broadcast, and postSplashRunnable hands the runnable built in onCreate to
 * the handler. Dialog id 100 asks for an operator code in a numeric field.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.mobiledialerplus.R;

public class SplashScreen extends Activity
{

    SplashCallback callback;
    private SplashRunnable splashRunnable;
    Handler handler;
    SharedPreferences preferences;
    BroadcastReceiver splashReceiver;

    public SplashScreen()
    {
        callback = new SplashCallback(this, (byte) 0);
        // The no-argument Handler binds to the looper of the thread that builds the activity, so
        // posted runnables run on that thread.
        handler = new Handler();
        splashReceiver = new SplashScreenReceiver(this);
    }

    /**
     * Synchronized on this activity, so concurrent callers send their broadcasts one at a time.
     */
    final synchronized void restartSipProvider()
    {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("restart_sip_provider", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final void postSplashRunnable()
    {
        // splashRunnable is only assigned in onCreate, so this must not be called before onCreate
        // has run.
        handler.post(splashRunnable);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("MobileDialer", 0);

        // commit() writes synchronously, so the values are on disk before the service is started
        // on the next line.
        preferences.edit().putString("op_code", "81725").putString("username", "8801000000000").putString("password", "PASSWORD_PLACEHOLDER").commit();
        startService(new Intent(this, DialerService.class));
        setContentView(R.layout.splash);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver, new IntentFilter("splash_intent"));

        splashRunnable = new SplashRunnable(this, (byte) 0);
    }

    protected Dialog onCreateDialog(int id)
    {
        AlertDialog dialog = null;
        switch(id)
        {
        // Only id 100 builds a dialog; every other id returns null.
        case 100:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.icon).setTitle(R.string.operator_code);
            final EditText customOperatorCodeEditText = new EditText(this);
            // The number input type lets only numeric operator codes be typed.
            customOperatorCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            customOperatorCodeEditText.setHint(R.string.operator_code_hint);
            builder.setPositiveButton(17039370, new OperatorCodeClickListener(this, customOperatorCodeEditText));
            builder.setOnCancelListener(new OperatorCodeCancelListener(this));
            dialog = builder.create();
            // setView is called after create() so the field can be given 10-pixel spacing on each
            // side.
            dialog.setView(customOperatorCodeEditText, 10, 10, 10, 10);
            break;

        default:
            dialog = null;
            break;
        }
        return dialog;
    }

    protected void onDestroy()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
        super.onDestroy();
    }

    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
        ActivityTracker.onUserLeaveHint();
    }
}
