package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.mobiledialerplus.R;
import broadcast.LocalBroadcaster;

import java.util.Calendar;

public class AboutActivity extends Activity implements View.OnClickListener
{
    public void onUpdate(View view)
    {
        // When an update exists, the check is passed on as a local "splash_intent" broadcast with
        // a check_for_update extra; otherwise a long toast says that none is available.
        if (DurationFormatter.isUpdateAvailable())
        {
            Intent intent = new Intent("splash_intent").putExtra("check_for_update", "");
            LocalBroadcaster.getInstance(this).sendBroadcast(intent);
        }
        else
        {
            Toast toast = Toast.makeText(this, R.string.no_update_available, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private BroadcastReceiver balanceReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle bundle = intent.getExtras();
            if( bundle != null )
            {
                // Each broadcast updates at most one thing: if both extras are present, the
                // balance extra is used.
                if(bundle.containsKey("com.elvalio.itelmobiledialer.message.update_balance"))
                {
                    showBalance(bundle.getString("com.elvalio.itelmobiledialer.message.update_balance"));
                }
                else if(bundle.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image"))
                {
                    updateRegistrationStatus(bundle.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image"));
                }
            }
        }
    };

    /**
     * Created in onCreate on the main thread; showBalance and updateRegistrationStatus post
     * through it, so they must not be called before onCreate.
     */
    private Handler handler;


    public void showBalance(final String s)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ((TextView) findViewById(R.id.info)).setText(s);
            }
        });
    }

    public void updateRegistrationStatus(final boolean isRegistered)
    {
        // The drawable is chosen before posting, so only the resource id is passed into the
        // runnable.
        final int img = isRegistered ? R.drawable.active : R.drawable.inactive;
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ((ImageView)findViewById(R.id.registration_status)).setBackgroundResource(img);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        handler = new Handler();

        TextView aboutAppVersionTextView = (TextView) findViewById(R.id.aboutAppVersion);
        aboutAppVersionTextView.setText(getString(R.string.version_number, com.elvalio.itelmobiledialer.service.DialerService.versionName));

        TextView copyRightTextView = (TextView) findViewById(R.id.copyrightText);
        Integer year = Integer.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        copyRightTextView.setText(getString(R.string.copyright_text, year));

        ((ImageButton) findViewById(R.id.facebookpagelink_button)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.twitterpagelink_button)).setOnClickListener(this);

        // Registered before the initial values are shown below, so later broadcasts replace those
        // values.
        LocalBroadcaster.getInstance(this).registerReceiver(balanceReceiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter")
        );

        // Update balance
        showBalance(ITelMobileDialerGUI.balanceText);
        // Update the registration image
        updateRegistrationStatus(SIPProvider.registered);
        // INVISIBLE hides the icon but keeps its space in the layout.
        if(!SIPProvider.getConfiguration().VOIP){
            findViewById(R.id.registration_status).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy()
    {
        LocalBroadcaster.getInstance(this).unregisterReceiver(balanceReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        switch(v.getId())
        {
            case R.id.twitterpagelink_button:
            {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_page_link)));
                break;
            }
            case R.id.facebookpagelink_button:
            {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_page_link)));
                break;
            }
            default:
            {
                // Clicks from any other view start nothing.
                return;
            }
        }
        startActivity(intent);
    } // ↑ Opens a web browser with the relevant links
}
