package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvalio.mobiledialerplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import host.NoSandbox;
import host.RealParent;
import host.RealTabActivity;
import host.RealTabHost;
import host.RealTabSpec;

/** The More page's about, update, help and invite, against the operator's settings of the stand-in switch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, NoSandbox.class, RealParent.class, RealTabActivity.class})
public class MorePageTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aboutOffersTheOperatorsUpdateAndHelpShowsItsPage() throws Exception {
        // An operator naming the app's own version offers no update; About and Options show the version.
        host = new AppHost("1234", "8801711000001", "secret1");
        host.standIn.addSetting("dialerVersion", "6.0.7");
        host.launch();
        assertTrue(host.waitFor(() -> host.signedIn("8801711000001")));
        TabHost tabs = host.root.get().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(3);
        assertEquals("6.0.7", ((TextView) host.currentTab().findViewById(R.id.version_no)).getText().toString());
        tabs.setCurrentTab(4);
        host.currentTab().findViewById(R.id.button_about).performClick();
        AboutActivity current = host.started(AboutActivity.class);
        assertEquals("Version 6.0.7", ((TextView) current.findViewById(R.id.aboutAppVersion)).getText().toString());
        current.onUpdate(null);
        assertEquals("No update available", ShadowToast.getTextOfLatestToast());
        host.stop();

        // One naming another version offers it.
        host = new AppHost("1234", "8801711000001", "secret1");
        host.launch();
        assertTrue(host.waitFor(() -> host.signedIn("8801711000001")));
        ((TabHost) host.root.get().findViewById(android.R.id.tabhost)).setCurrentTab(4);
        MorePageActivity more = (MorePageActivity) host.currentTab();

        more.findViewById(R.id.button_about).performClick();
        AboutActivity about = host.started(AboutActivity.class);
        about.onUpdate(null);
        AppHost.idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.update_button).performClick();
        Intent update = host.nextStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("http://127.0.0.1/mobiledialerplus.apk", update.getDataString());

        more.findViewById(R.id.button_help).performClick();
        HelpActivity help = host.started(HelpActivity.class);
        assertEquals("file:///android_asset/help.html", shadowOf((WebView) help.findViewById(R.id.help_content)).getLastLoadedUrl());

        more.findViewById(R.id.button_invite).performClick();
        Intent share = host.nextStarted(i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        assertEquals("Try Mobile Dialer Plus for low-cost calls.",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }
}
