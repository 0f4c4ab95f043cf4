/*
 * A help screen that shows the static balance text and registration icon, then loads the bundled
 * help.html from the app's assets into a WebView.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialerplus.R;

public class HelpActivity extends Activity
{
    private WebView webView;

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.help);

        // Update balance
        ((TextView) findViewById(R.id.info)).setText(ITelMobileDialerGUI.balanceText);
        // Update the registration image
        int resId = R.drawable.inactive;
        // The active icon is shown only while SIPProvider reports registered; both values are read
        // once here and are not refreshed.
        if (SIPProvider.registered)
            resId = R.drawable.active;
        ((ImageView) findViewById(R.id.registration_status)).setBackgroundResource(resId);

        webView = (WebView) findViewById(R.id.help_content);
        webView.loadUrl("file:///android_asset/help.html");
    }

    @Override
    protected void onResume()
    {
        // Only passes to the base class.
        super.onResume();
    }
}
