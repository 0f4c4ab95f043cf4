/*
 * Shows the dialer's five-tab main screen and links the UI to the background DialerService.
 * onCreate starts and binds the service, starts CommonDataLoaderService and registers a local
 * receiver on "splash_intent". It then shows a splash layout until the first "operator_name"
 * broadcast clears the static splashPending flag and initUi builds the tabs. After that, the
 * receiver and the public methods turn commands into dialogs, tab switches, or Message objects
 * handed to the service's handler. Local broadcasts on the dialer GUI action carry requests to the
 * dialpad. Because splashPending is static, a later instance in the same process skips the splash
 * and builds the UI at once.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.protocol.domain.GPSTracker;
import com.elvalio.itelmobiledialer.service.CommonDataLoaderService;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.service.DialerServiceConnector;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.topup.TopUpEngine;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.mobiledialerplus.R;
import app.dialer.db.CallLogDatabase;
import listeners.OpCodeSaveListener;

import java.util.Locale;

public class RootActivity extends TabActivity {
    /**
     * Both are replaced on every onCreate and are reachable by any class through RootActivity.
     */
    public static GPSTracker gpsTracker;
    public static Geocoder geocoder;
    /**
     * Static, so it is shared by every instance in the process; once cleared it stays false and
     * later "operator_name" broadcasts are ignored.
     */
    public static boolean splashPending = true;
    /**
     * Assigned in initUi from SIPProvider.getStunInfo().
     */
    static StunInfo stunInfo;
    /**
     * Created while the activity is constructed, so it posts to the main looper; used to defer
     * dialogs and the delayed finish in exitApp.
     */
    Handler handler = new Handler();
    TabHost tabHost;
    /**
     * Only set in addTab for a tab whose title equals "im"; while it is null,
     * updateNotificationBadge changes nothing.
     */
    TextView notificationBadge;
    SharedPreferences preferences;
    private String operatorName;
    private Intent serviceIntent;
    private DialerServiceConnector dialerServiceConnector = null;
    /**
     * One reusable runnable that postNetworkDialog posts to the handler.
     */
    private NetworkDialogTask networkDialogTask = new NetworkDialogTask();
    private OperatorCodeDialogTask operatorCodeDialogTask;
    private TextView infoView;
    private ImageView registrationIcon;
    /**
     * Kept so showRootedDialog does not stack a second dialog while one is still showing.
     */
    private AlertDialog rootedDialog = null;
    /**
     * Set when the user is sent to Wi-Fi settings; onResume consumes it to broadcast a SIP
     * provider restart once on return.
     */
    boolean needsResumeRefresh = false;
    /**
     * Starts at 2, the dialpad tab that initUi selects; TabTouchListener overwrites it with the
     * current tab after every touch.
     */
    int lastTabIndex = 2;
    /**
     * Dispatches on the first matching extra key in a fixed order, so only one action runs per
     * intent. For example, a bundle holding both "get_operator" and "exit" only shows the operator
     * prompt.
     */
    BroadcastReceiver commandReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                RootActivity activity = RootActivity.this;
                if (bundle.containsKey("operator_name")) {
                    if (RootActivity.splashPending) {
                        RootActivity.splashPending = false;
                        activity.operatorName = intent.getExtras().getString("operator_name");
                        // Replaces the splash layout set in onCreate with the tabbed layout.
                        initUi();
                    }
                } else if (bundle.containsKey("get_operator")) {
                    activity.showOperatorCodePrompt();
                } else if(bundle.containsKey("newtork_unavialble")){
                    postNetworkDialog(activity);
                } else if(bundle.containsKey("exit")){
                    exitApp();
                } else if(bundle.containsKey("show_tab_notification")){
                    updateNotificationBadge();
                } else if(bundle.containsKey("check_for_update")){
                    showUpdateDialog(1);
                } else if(bundle.containsKey("root_dialog")){
                    if(SIPProvider.isRooted()) {
                        showRootedDialog(activity);
                    }
                }
            }
        }
    };

    /**
     * Builds the tabbed layout and checks the stored credentials. It reads preferences, so it must
     * run after onCreate has assigned them. Missing credentials open Options with request code
     * 100010, and the automatic update prompt may appear at the end.
     */
    private void initUi(){
        setContentView(R.layout.root);
        registrationIcon = (ImageView) findViewById(R.id.registration_status);
        if(!SIPProvider.getStunInfo().VOIP) {
            // INVISIBLE rather than GONE, so the icon's space in the layout is kept when VOIP is
            // off.
            registrationIcon.setVisibility(View.INVISIBLE);
        }
        infoView = (TextView) findViewById(R.id.info);

        // Initializing TabHost
        stunInfo = SIPProvider.getStunInfo();
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        // Tab positions are fixed by the order of the addTab calls: 0 recent, 1 contacts, 2
        // dialpad, 3 settings, 4 more. selectDialpadTab, openTopUp, onNewIntent and
        // TabTouchListener depend on these indexes.
        TabSpec tabSpecs[] = new TabSpec[5];

        tabSpecs[0] = tabHost.newTabSpec("tide1");
        tabSpecs[1] = tabHost.newTabSpec("tid2");
        tabSpecs[2] = tabHost.newTabSpec("tid3");
        tabSpecs[3] = tabHost.newTabSpec("tid4");
        tabSpecs[4] = tabHost.newTabSpec("tid5");

        Resources resources = getResources();

        addTab(tabSpecs[0], getString(R.string.recent), resources.getDrawable(R.drawable.tab_history_icon_selector), new Intent(this, CallLogActivity.class));
        addTab(tabSpecs[1], getString(R.string.contacts), resources.getDrawable(R.drawable.tab_contacts_icon_selector), new Intent(this, PhoneBookContainerActivity.class));
        addTab(tabSpecs[2], getString(R.string.dialpad), resources.getDrawable(R.drawable.tab_dialpad_icon_selector), new Intent(this, ITelMobileDialerGUI.class));
        addTab(tabSpecs[3], getString(R.string.settings), resources.getDrawable(R.drawable.tab_setting_icon_selector), new Intent(this, Options.class));
        addTab(tabSpecs[4], getString(R.string.more), resources.getDrawable(R.drawable.tab_more_icon_selector), new Intent(this, MorePageActivity.class));

        selectDialpadTab();

        String userName = preferences.getString("username", "");
        String password = preferences.getString("password", "");
        String did = preferences.getString("PIN", "");
        String vchPass = preferences.getString("pass", "");

        // Only matters when auto-provisioning is off. For example, username "alice" with an empty
        // password makes this true.
        boolean invalidProvisionedCredential = !stunInfo.AUTO_PROVISION
                && (userName.length() == 0 || password.length() == 0);
        // DID type 1 needs only the PIN, and type 2 needs both the PIN and "pass"; any other type
        // never fails here. For example, CALLTHROUGH with type 2, PIN "1234" and pass "" makes
        // this true.
        boolean didCredentialInvalid = stunInfo.CALLTHROUGH
                && ((stunInfo.DID_AUTHENTICATION_TYPE == 1 && did.length() == 0)
                || (stunInfo.DID_AUTHENTICATION_TYPE == 2 && (did
                .length() == 0 || vchPass.length() == 0)));

        if (invalidProvisionedCredential || didCredentialInvalid) {
            Intent optionsActivity = new Intent(this, Options.class);
            // The result comes back to onActivityResult under 100010.
            startActivityForResult(optionsActivity, 100010);
        }

        updateNotificationBadge();

        TabWidget tabWidget = tabHost.getTabWidget();
        // Only the contacts tab (index 1) gets the listener; it returns false, so normal tab
        // switching still happens.
        tabWidget.getChildAt(1).setOnTouchListener(new TabTouchListener());

        // Prompt state 0 keeps the "don't ask again" box visible; the preference defaults to true,
        // so the prompt shows until the user ticks that box.
        if(DurationFormatter.isNetworkAvailable()) {
            if(preferences.getBoolean("check_update_automatically", true)) {
                showUpdateDialog(0);
            }
        }

    }

    /**
     * The extra's key names the action and its value carries the number, e.g. key "startcall" with
     * the dialled number.
     */
    private void forwardToSend(String menuitem, String number) {
        Intent intent = new Intent();
        intent.setAction("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(menuitem, number);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Copies the bound service's SIP username and password and the SIP server host and port into
     * TopUpEngine, then shows the "more" tab (index 4). Any exception while configuring is only
     * printed; the tab still switches.
     */
    public final void openTopUp() {

        selectDialpadTab();

        DialerService realService = dialerServiceConnector.getService();
        try {
            String savedSipId = realService.getUsername();
            String sipPass = realService.getPassword();
            String serverName = SIPProvider.serverAddress.getAddress().getHostAddress();
            int serverPort = SIPProvider.serverAddress.getPort();
            TopUpEngine.configure(serverPort, savedSipId, sipPass, serverName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tabHost.setCurrentTab(4);
    }

    /**
     * Reads the unread count from CallLogDatabase. A count of 3 shows the text "3", and a count of
     * 0 hides the badge.
     */
    public final void updateNotificationBadge() {
        CallLogDatabase db = CallLogDatabase.getInstance(this);
        int unreadCount = db.getUnreadCount();
        if (notificationBadge != null && unreadCount != 0) {
            notificationBadge.setVisibility(View.VISIBLE);
            notificationBadge.setText("" + unreadCount);
        } else if (notificationBadge != null) {
            notificationBadge.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only the Options request (100010) is handled. RESULT_OK sends message code 11 to the
        // service. A cancel with a missing username or password opens dialog 100011; DID fields
        // are not rechecked here.
        switch (requestCode) {
            case 100010:
                if (resultCode == RESULT_OK) {

                    Message extraInfo = dialerServiceConnector.getService().obtainMessage();
                    extraInfo.what = 11;
                    dialerServiceConnector.getService().sendHandlerMessage(extraInfo);

                } else {
                    if (resultCode == RESULT_CANCELED) {
                        if (preferences.getString("username", "").length() == 0
                                || preferences.getString("password", "").length() == 0) {
                            showDialog(100011);
                        }
                    }
                }
                break;

        }

    }

    /**
     * Uses Activity's managed dialogs, which call this once per id and reuse the result on later
     * showDialog calls. Ids: 100011 empty credentials, 100 operator code, 100012 operator-code
     * notice, 12 no network.
     */
    @Override
    protected final Dialog onCreateDialog(final int id) {

        switch (id) {
            case 100011:
                AlertDialog alert = new AlertDialog.Builder(this).setTitle(R.string.empty_credential_title)
                        .setIcon(R.drawable.icon).setMessage(R.string.empty_credential_alert)
                        .setPositiveButton(R.string.yes_button, new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int which) {
                                Intent optionsActivity = new Intent(RootActivity.this, Options.class);
                                startActivityForResult(optionsActivity, 100010);
                            }
                        }).setNegativeButton(R.string.no_button, new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int which) {
                                RootActivity.this.finish();
                            }
                        }).setOnCancelListener(new OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                RootActivity.this.finish();
                            }
                        }).create();
                return alert;
            case 100:

                // Builds the operator-code entry dialog; saving is handled by OpCodeSaveListener
                // and cancelling by RootCancelListener.
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.customview, null);

                AlertDialog opCodeDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.operator_code)).setView(layout)
                        .create();

                final EditText PinEdit2 = (EditText) layout.findViewById(R.id.editTextOperatorCode);
                // The field is configured only when the layout contains it.
                if (PinEdit2 != null) {
                    PinEdit2.setInputType(InputType.TYPE_CLASS_NUMBER);
                    PinEdit2.setBackground(null);
                    PinEdit2.setHint(R.string.operator_code_hint);
                }


                Button saveButton = (Button) layout.findViewById(R.id.buttonOk);

                saveButton.setOnClickListener(new OpCodeSaveListener(this, PinEdit2, opCodeDialog));

                opCodeDialog.setOnCancelListener(new RootCancelListener(this));
                opCodeDialog.show();

                return opCodeDialog;
            // An acknowledgement only: the OK handler does nothing and the dialog cannot be
            // cancelled.
            case 100012:
                AlertDialog opcodeChangeAlert = new AlertDialog.Builder(this).setTitle(R.string.opcode_changed_title)
                        .setIcon(R.drawable.icon).setMessage(R.string.opcode_changed_alert)
                        .setPositiveButton(R.string.ok_button, new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int which) {
                            }
                        }).setCancelable(false).create();
                return opcodeChangeAlert;
            case 12:
                // "Connect" opens Wi-Fi settings; "work offline" and a cancel both stop the bound
                // service.
                AlertDialog networkAlertDlg = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
                        .setMessage(R.string.network_dialog_content).setTitle(R.string.network_dialog_title)
                        .setPositiveButton(R.string.network_dialog_connect, new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                Intent intentSetting = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intentSetting);
                                // restart the SIP provider once the user comes back
                                needsResumeRefresh = true;
                            }
                        }).setNegativeButton(R.string.network_dialog_work_offlie, new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int which) {
                                dialerServiceConnector.getService().stopSelf();
                            }
                        }).setOnCancelListener(new OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface arg0) {
                                dialerServiceConnector.getService().stopSelf();
                            }
                        }).create();

                return networkAlertDlg;
            default:
                break;
        }

        return null;
    }

    /**
     * Runs three independent steps. First, an ACTION_VIEW with contact data forwards a call or IM
     * to the dialpad, depending on the row's MIME type. Second, the "hi" and "missed" extras
     * switch tabs. Third, outside the INITIATING and READY call states, an active call screen is
     * brought back to the front.
     */
    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            Log.d("DATA", intent.getDataString());
            Uri contactData = intent.getData();
            ContactNameResolver.ContactInfo c = null;
            if (contactData != null) {
                try {
                    ContactNameResolver.ContactInfo info = new ContactNameResolver.ContactInfo();
                    // Reads only the first row of the given URI, taking columns by name from the
                    // contacts Data table; the variable contactId actually holds the MIME type.
                    Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                        String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                        String summery = cursor.getString(cursor.getColumnIndex("data2"));
                        String details = cursor.getString(cursor.getColumnIndex("data3"));
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                        info.mimeType = contactId;
                        info.number = phoneNumber;
                        info.displayName = name;
                        info.summary = summery;
                        info.details = details;
                    }
                    cursor.close();
                    // If the cursor has no rows, info keeps its null fields and nothing is
                    // forwarded below. Any exception leaves c null, which skips forwarding.
                    c = info;
                } catch (Exception e) {
                }

            }

            if (c != null) {
                Log.d("DATA", "name: " + c.displayName + "number: " + c.number + "mimetype: " + c.mimeType + "summery: " + c.summary + "details: " + c.details);
                if (c.mimeType != null) {
                    // The app's own MIME types are compared case-insensitively: the call type
                    // sends "startcall" and the IM type sends "startims".
                    if (c.mimeType.equalsIgnoreCase("vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_call")) {
                        forwardToSend("startcall", c.number);

                    } else if (c.mimeType.equalsIgnoreCase("vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_im")) {
                        forwardToSend("startims", c.number);
                    }
                }
            }
        }

        Bundle b = intent.getExtras();

        if (b != null) {
            // "hi" wins over "missed": "hi" opens settings (tab 3) and "missed" opens recent calls
            // (tab 0).
            if (b.containsKey("hi")) {
                tabHost.setCurrentTab(3);
            } else if (b.containsKey("missed")) {
                tabHost.setCurrentTab(0);

            }
        }

        // In the INITIATING and READY states nothing is resumed.
        if (SIPProvider.callState == CallState.INITIATING || SIPProvider.callState == CallState.READY) {
        } else {
            if (CallFrameGUIActivity.active) {/*
														 * Resume the
														 * activity
														 */
                Intent resumeIntent = new Intent(this, CallFrameGUIActivity.class);

                resumeIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(resumeIntent);
            }
        }

    }

    /**
     * Inflates the indicator with the tab widget as its layout parent without attaching it;
     * tabHost.addTab attaches it.
     */
    private void addTab(final TabSpec tabSpec, final String title, final Drawable icon, final Intent intent) {
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
        final TextView titleText = (TextView) tabIndicator.findViewById(R.id.title);
        titleText.setText(title);
        final ImageView iconView = (ImageView) tabIndicator.findViewById(R.id.icon);
        iconView.setImageDrawable(icon);
        iconView.setScaleType(ScaleType.FIT_CENTER);
        if (title.equals("im")) {
            notificationBadge = (TextView) tabIndicator.findViewById(R.id.notification);
        }
        tabSpec.setIndicator(tabIndicator);
        tabSpec.setContent(intent);
        tabHost.addTab(tabSpec);
    }

    /**
     * State 0 is the automatic check from initUi and state 1 the requested check from the
     * "check_for_update" broadcast, which hides the "don't ask again" box.
     */
    private void showUpdateDialog(int state) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater mInflater = this.getLayoutInflater();
        View pView = mInflater.inflate(R.layout.dialogue_update_dialer, null);
        alertDialog.setView(pView);
        final Button updateButton = (Button) pView.findViewById(R.id.update_button);
        final Button dontUpdateButton = (Button) pView.findViewById(R.id.dont_update_button);
        final CheckBox dontAskAgain = (CheckBox) pView.findViewById(R.id.dont_ask_again_button);
        if(state == 1) {
            dontAskAgain.setVisibility(View.GONE);
        }
        final AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        // An application window type attached to this activity, so showing it needs no overlay
        // permission.
        dialog.getWindow().setType(LayoutParams.TYPE_APPLICATION);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent testIntent = new Intent(Intent.ACTION_VIEW);
                // Opens the StunInfo autoUpdateUrl with whatever app handles ACTION_VIEW for it.
                testIntent.setData(Uri.parse(SIPProvider.getStunInfo().autoUpdateUrl.toString()));
                startActivity(testIntent);
                dialog.dismiss();
            }
        });

        dontUpdateButton.setOnClickListener(new DismissDialogListener(dialog));
        dontAskAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored value is inverted: ticking the box stores false, which turns off the
                // automatic prompt in initUi.
                preferences.edit().putBoolean("check_update_automatically", !isChecked).commit();
            }
        });
        dialog.show();
    }

    /**
     * Synchronized on the activity. Only the presence of the "restart_sip_provider" key carries
     * meaning; its value is an empty string.
     */
    final synchronized void sendRestartSipProvider() {
        Intent intent = new Intent();
        intent.setAction("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("restart_sip_provider", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final void selectDialpadTab() {
        tabHost.setCurrentTab(2);
    }

    /**
     * Relies on getCurrentActivity returning the dialpad's ITelMobileDialerGUI right after tab 2
     * is selected; the cast needs that tab to be current.
     */
    public final void dialNumber(String number) {
        selectDialpadTab();
        ITelMobileDialerGUI guiActivity = (ITelMobileDialerGUI) this.getCurrentActivity();
        guiActivity.setNumber(number);
    }

    /**
     * Preferences are loaded first because initUi reads them. The service is started before
     * binding, so it runs independently of the binding. The receiver is registered before the
     * splash appears, since LocalBroadcastManager does not queue broadcasts sent earlier.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);

        // "first_launch" defaults to true when it has never been stored.
        ITelMobileDialerGUI.initialized = preferences.getBoolean("first_launch", true);

        gpsTracker = new GPSTracker(this);
        geocoder = new Geocoder(this, Locale.getDefault());
        serviceIntent = new Intent(this, DialerService.class);
        startService(serviceIntent);
        dialerServiceConnector = new DialerServiceConnector(this);
        dialerServiceConnector.bind();
        startService(new Intent(this, CommonDataLoaderService.class));

        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, new IntentFilter("splash_intent"));

        String opCode = preferences.getString("op_code", "");

        // The bundled default code from resources is written only when none is stored, so a code
        // saved by the user is kept.
        if (opCode.length() == 0) {
            preferences.edit().putString("op_code", getString(R.string.opcode)).commit();
        }

        operatorCodeDialogTask = new OperatorCodeDialogTask();

        if (splashPending) {
            setContentView(R.layout.splash);
        } else {
            initUi();
        }
    }

    @Override
    protected final void onDestroy() {
        // Unregisters, unbinds and stops the service, so the dialer service does not keep running
        // after this activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        dialerServiceConnector.unbind();
        stopService(serviceIntent);
        super.onDestroy();
    }

    @Override
    protected final void onResume() {
        Log.d("RootActivit3", "onResume");
        super.onResume();
        if (needsResumeRefresh) {
            sendRestartSipProvider();
            // Cleared after sending, so each return from Wi-Fi settings triggers one restart.
            needsResumeRefresh = false;
        }

    }

    @Override
    protected final void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * The service is unbound and stopped at once, and the activity finishes 1000 ms later through
     * the handler.
     */
    public final void exitApp() {
        dialerServiceConnector.unbind();
        stopService(serviceIntent);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RootActivity.this.finish();
            }
        }, 1000L);
    }

    public final void showOperatorCodePrompt() {
        // Posting defers showDialog(100) to a later turn of the main loop rather than running it
        // inside the broadcast callback.
        handler.post(operatorCodeDialogTask);
    }

    /**
     * Stores the typed code even when it is empty, broadcasts a SIP provider restart, then closes
     * the dialog.
     */
    public static void saveOpCode(RootActivity activity, EditText editText, AlertDialog opCodeDialog) {
        String operatorCode = editText.getText().toString();
        activity.preferences.edit().putString("op_code", operatorCode).commit();
        activity.sendRestartSipProvider();
        opCodeDialog.dismiss();
    }

    /**
     * Sets the same flag as the network dialog's connect button, so onResume restarts the SIP
     * provider.
     */
    static void onWifiSettingsOpened(RootActivity activity) {
        activity.needsResumeRefresh = true;
    }

    public final String getOperatorName() {
        return operatorName;
    }

    public final void forwardToService(String url) {
        // The rate request is silently dropped until SIPProvider.sipReady is true.
        if(SIPProvider.sipReady) {
            DialerService realService = dialerServiceConnector.getService();
            realService.getRateDuration(url);
        }
    }

    /**
     * Switches to the dialpad, then sends message code 12 to the service's handler.
     */
    public final void requestNetworkDialog() {
        selectDialpadTab();
        Message extraInfo = dialerServiceConnector.getService().obtainMessage();
        extraInfo.what = 12;
        dialerServiceConnector.getService().sendHandlerMessage(extraInfo);
    }

    public final void requestRegistrationRefresh() {
        // Sends message code 10 to the service's handler.
        Message extraInfo = dialerServiceConnector.getService().obtainMessage();
        extraInfo.what = 10;
        dialerServiceConnector.getService().sendHandlerMessage(extraInfo);
    }

    /**
     * General form of the senders above: the caller chooses the code, and the body travels as the
     * message object.
     */
    public final void sendServiceMessage(int what, String body) {
        Message message = dialerServiceConnector.getService().obtainMessage();
        message.what = what;
        message.obj = body;
        dialerServiceConnector.getService().sendHandlerMessage(message);
    }

    public final void setInfoText(String infoText) {
        // infoView exists only after initUi, so calls made during the splash are ignored;
        // setRegistrationStatus below follows the same rule.
        if (infoView != null) {
            infoView.setText(infoText);
        }
    }

    public final void setRegistrationStatus(boolean status) {
        int registrationIconResource = status ? R.drawable.active : R.drawable.inactive;
        if (registrationIcon != null) {
            registrationIcon.setBackgroundResource(registrationIconResource);
        }
    }

    /**
     * Runs showDialog(12) when posted by postNetworkDialog.
     */
    private final class NetworkDialogTask implements Runnable {
        private NetworkDialogTask() {
        }

        @Override
        public void run() {
            showDialog(12);
        }
    }

    private final class OperatorCodeDialogTask implements Runnable {

        private OperatorCodeDialogTask() {
        }

        @Override
        public void run() {
            showDialog(100);
        }
    }

    /**
     * A new dialog is built only when none is showing. It cannot be cancelled, and OK finishes the
     * activity.
     */
    static void showRootedDialog(final RootActivity activity) {
        if(activity.rootedDialog == null || !activity.rootedDialog.isShowing()){
            activity.rootedDialog = new AlertDialog.Builder(activity).setTitle("Device Rooted!!!")
                    .setIcon(R.drawable.icon).setMessage("Your device is rooted. This app will not work in a rooted device from your network. Please try from wifi or mobile data.")
                    .setPositiveButton(R.string.ok_button, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int which) {
                            activity.finish();
                        }
                    }).setCancelable(false).create();

            activity.rootedDialog.show();
        }
    }

    static void postNetworkDialog(RootActivity activity) {
        activity.handler.post(activity.networkDialogTask);
    }

    /**
     * Reacts only when the contacts tab is tapped while it is already current. Example: with
     * contacts showing, ACTION_DOWN sets lastTabIndex to 1, and ACTION_UP then sees 1 and posts
     * the refresh. Coming from the dialpad, DOWN sets 2, so UP posts nothing.
     */
    private final class TabTouchListener implements OnTouchListener {
        public TabTouchListener(){
        }
        @Override
        public final boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (lastTabIndex == 1) {
                    handler.post(new PhoneBookRefreshTask(this));
                }
            }
            lastTabIndex = tabHost.getCurrentTab();
            return false;
        }

        private final class PhoneBookRefreshTask implements Runnable {
            public PhoneBookRefreshTask(TabTouchListener tabTouchListener) {
            }

            @Override
            public void run() {
                // Checked again when the task runs, because the current tab may have changed after
                // the task was posted.
                if (RootActivity.this.getCurrentActivity() instanceof PhoneBookContainerActivity) {
                    ((PhoneBookContainerActivity) RootActivity.this.getCurrentActivity()).dismissOptionsOrGoBack();
                }
            }
        }
    }

    /**
     * Closes the update dialog when "don't update" is pressed.
     */
    private static final class DismissDialogListener implements View.OnClickListener {
        private DismissDialogListener(final AlertDialog dialog){
            this.dialog = dialog;
        }

        private final AlertDialog dialog;
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }
}
