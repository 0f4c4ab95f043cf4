package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.mobiledialerplus.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import broadcast.LocalBroadcaster;

/**
 * The call screen: shows the other party, the call's status and duration, and passes the call
 * controls (accept, end, mute, speaker, Bluetooth, voice gain, DTMF) to the dialer service by local
 * broadcast.
 */
public class CallFrameGUIActivity extends Activity {
    /**
     * True while the call screen is shown; RootActivity then brings it back to the front.
     */
    public static boolean active;

    InterstitialAd interstitialAd;
    int adLoadAttempts;
    final Handler handler = new Handler(Looper.getMainLooper());
    ImageView dialpadButton;
    CompoundButton drawerToggle;
    View dialpadView;

    private TextView nameView;
    private TextView statusView;
    private TextView durationView;
    private Button acceptButton;
    private View gainPanel;
    private AdView adView;
    private String number;

    private final BroadcastReceiver dialerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            if (extras.containsKey("display_status")) {
                statusView.setText(extras.getString("display_status"));
            } else if (extras.containsKey("display_duration")) {
                durationView.setText(extras.getString("display_duration"));
            } else if (extras.containsKey("stop_dialogue")) {
                acceptButton.setVisibility(View.GONE);
            } else if (extras.containsKey("call_finish")) {
                closeAfterStatus();
            }
        }
    };

    /** The last status stays on screen for a moment before the screen closes. */
    private void closeAfterStatus() {
        active = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callframe);
        nameView = (TextView) findViewById(R.id.call_name);
        statusView = (TextView) findViewById(R.id.call_status);
        durationView = (TextView) findViewById(R.id.call_duration);
        acceptButton = (Button) findViewById(R.id.call_accept);
        gainPanel = findViewById(R.id.call_gain_panel);
        dialpadButton = (ImageView) findViewById(R.id.call_dialpad_button);
        drawerToggle = (CompoundButton) findViewById(R.id.call_drawer_toggle);
        dialpadView = findViewById(R.id.call_dtmf_pad);
        SeekBar orgGainBar = (SeekBar) findViewById(R.id.call_org_gain);
        SeekBar terGainBar = (SeekBar) findViewById(R.id.call_ter_gain);
        final MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) findViewById(R.id.call_drawer);

        active = true;
        LocalBroadcaster.getInstance(this).registerReceiver(dialerReceiver,
                new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
        handleIntent(getIntent());

        // The bars are set from the stored gains before their listeners are attached.
        updateSeekBar(this, orgGainBar);
        updateGainLabel(this, orgGainBar, SIPProvider.getInstance().orgVoiceGain);
        updateSeekBar(this, terGainBar);
        updateGainLabel(this, terGainBar, SIPProvider.getInstance().terVoiceGain);
        orgGainBar.setOnSeekBarChangeListener(new OrgVoiceGainSeekListener(this));
        terGainBar.setOnSeekBarChangeListener(new TerVoiceGainSeekListener(this));

        ((CompoundButton) findViewById(R.id.call_mute)).setOnCheckedChangeListener(new CallFrameMuteSwitchListener(this));
        ((CompoundButton) findViewById(R.id.call_speaker)).setOnCheckedChangeListener(new CallFrameSpeakerSwitchListener(this));
        ((CompoundButton) findViewById(R.id.call_bluetooth)).setOnCheckedChangeListener(new CallFrameSwitchListener(this));
        ((CompoundButton) findViewById(R.id.call_option)).setOnCheckedChangeListener(new CallFrameOptionSwitchListener(this));

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToDialer("acceptcall", number);
                acceptButton.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.call_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToDialer("rejectcall", number);
            }
        });

        drawer.setOnDrawerOpenListener(new DialpadDrawerListener(this));
        drawer.setOnDrawerCloseListener(new DtmfDrawerListener(this));
        dialpadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.toggle();
            }
        });
        drawerToggle.setOnClickListener(new DrawerClickListener(this));

        if (SIPProvider.getConfig().enableAdMobAd) {
            MobileAds.initialize(this, new MobileAdsInitListener(this));
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.admob_ad_unit_banner_callframe));
            adView.setAdSize(AdSize.BANNER);
            adView.setAdListener(new CallFrameAdListener(this));
            ((LinearLayout) findViewById(R.id.adContainer)).addView(adView);
            loadAdmobAds(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        active = false;
        LocalBroadcaster.getInstance(this).unregisterReceiver(dialerReceiver);
        super.onDestroy();
    }

    /**
     * Reads the call from the dialer service's or prompt's extras, and the notification actions.
     */
    private void handleIntent(Intent intent) {
        String number = intent.getStringExtra("number");
        if (number != null) {
            this.number = number;
            boolean incoming = "incoming".equals(intent.getStringExtra("from_dialer"));
            String name = ContactNameResolver.getContactName(this, number);
            nameView.setText(name != null ? name : number);
            statusView.setText(incoming ? R.string.incoming_call : R.string.call_progressing);
            // What the call came to before this screen was up.
            if (DialerService.callStatus != null) {
                statusView.setText(DialerService.callStatus);
            }
            if (DialerService.callFinished) {
                closeAfterStatus();
            }
            // A call already accepted in the incoming-call prompt needs no accept button.
            boolean fromDialogue = intent.getBooleanExtra("fromDialogue", false);
            acceptButton.setVisibility(incoming && !fromDialogue ? View.VISIBLE : View.GONE);
        }
        String incomingCall = intent.getStringExtra("app.intent.incoming_call");
        if ("accept".equals(incomingCall)) {
            sendToDialer("from_call", "accept");
            acceptButton.setVisibility(View.GONE);
        } else if ("dismiss".equals(incomingCall)) {
            sendToDialer("from_call", "reject");
        }
        if ("dismiss".equals(intent.getStringExtra("app.intent.running_call"))) {
            sendToDialer("from_call", "reject");
        }
    }

    private void sendToDialer(String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra(key, value);
        LocalBroadcaster.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sends the pressed DTMF pad button's digit; set by android:onClick in the layout.
     */
    public void onDtmfClick(View view) {
        sendToDialer("send_dtmf", ((Button) view).getText().toString());
    }

    static void loadAdmobAds(CallFrameGUIActivity activity) {
        activity.adLoadAttempts++;
        activity.adView.loadAd(new AdRequest.Builder().build());
    }

    static void onMuteChanged(CallFrameGUIActivity activity, boolean on) {
        activity.sendToDialer("from_call", on ? "start_mute" : "stop_mute");
    }

    static void onSpeakerChanged(CallFrameGUIActivity activity, boolean on) {
        activity.sendToDialer("from_call", on ? "start_speaker" : "stop_speaker");
    }

    /**
     * The switch routes the call's audio to Bluetooth.
     */
    static void onSwitchChanged(CallFrameGUIActivity activity, boolean on) {
        activity.sendToDialer("from_call", on ? "start_bluetooth" : "stop_bluetooth");
    }

    /**
     * The option shows or hides the voice-gain panel.
     */
    void onOptionChanged(boolean on) {
        sendToDialer("from_call", on ? "start_sound" : "stop_sound");
        gainPanel.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the bar to its stored gain; the progress is the gain minus one.
     */
    static void updateSeekBar(CallFrameGUIActivity activity, SeekBar seekBar) {
        int gain = seekBar.getId() == R.id.call_org_gain
                ? SIPProvider.getInstance().orgVoiceGain : SIPProvider.getInstance().terVoiceGain;
        seekBar.setProgress(gain - 1);
    }

    static void updateGainLabel(CallFrameGUIActivity activity, SeekBar seekBar, int gain) {
        int labelId = seekBar.getId() == R.id.call_org_gain ? R.id.call_org_gain_label : R.id.call_ter_gain_label;
        ((TextView) activity.findViewById(labelId)).setText(String.valueOf(gain));
    }
}
