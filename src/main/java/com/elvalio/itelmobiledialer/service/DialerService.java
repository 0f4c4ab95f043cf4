/*
 * Runs as a long-lived Android service that owns the SIPProvider and connects it to the app's
 * screens, the native phone and system events. Screens send requests as local broadcasts to
 * dialerGuiReceiver, which picks one action per intent and turns it into a call, SMS, group chat,
 * presence, audio or registration step on sipProvider. The public update, on and show methods
 * store results in CallLogDatabase and pass them on as local broadcasts, notifications or new
 * activities. Blocking work runs on a background HandlerThread, a four-thread executor or
 * short-lived threads, so the main thread is not held. Registration starts through
 * restartSipProvider, is paused three minutes after the screen turns off by an alarm that restarts
 * this service, and resumes when the screen turns on or a push arrives. Many fields are static, so
 * activities and SIPProvider can read call and registration state without a reference to the
 * service.
 */
package com.elvalio.itelmobiledialer.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivity;
import com.elvalio.itelmobiledialer.dialogues.DialogActivity;
import com.elvalio.itelmobiledialer.dialogues.OutgoingCallDialogue;
import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.NewSMSActivity;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.itelmobiledialer.util.ListMultiMap;
import com.elvalio.itelmobiledialer.util.NetworkUtils;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.itelmobiledialer.util.NumberFormatter;
import com.elvalio.mobiledialerplus.R;

import broadcast.LocalBroadcaster;
import app.dialer.db.CallLogDatabase;
import app.dialer.db.LogEntry;
import app.dialer.db.MessageEntry;
import push.PushRegistrar;
import app.codec.VideoCodecConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DialerService extends Service {
    /**
     * Filled from the package manager in onCreate. It stays null if the lookup throws
     * NameNotFoundException.
     */
    public static String versionName;

    /** The current call's last status and whether it has ended, for a call screen that opens after them. */
    public static volatile String callStatus;
    public static volatile boolean callFinished;

    /**
     * Cleared in onDestroy. restartSipProvider lets a restart go ahead while this is true, even
     * when no network is reported.
     */
    public static volatile boolean isRunning = false;

    /**
     * Assigned early in onCreate and nulled in onDestroy. ServiceHandler and the contact sync read
     * it, so work that runs after destruction gets null here.
     */
    static DialerService instance;

    /**
     * Built in onCreate on a background-priority HandlerThread. Everything posted here runs one at
     * a time, in order, on that single thread. This includes signup requests, presence publishing,
     * pausing, push handling and toasts, so none of them overlap. onDestroy quits its looper.
     */
    private ServiceHandler handler = null;
    private final LocalBinder binder = new LocalBinder();

    public volatile boolean started = false;

    /**
     * Registered for LISTEN_CALL_STATE in onCreate and switched to LISTEN_NONE in onDestroy.
     */
    private CallStateListener phoneStateListener = new CallStateListener();

    /**
     * A single instance shared by every restart. restartSipProvider runs it on a fresh thread each
     * time, so sipProvider is created on that thread and not on the main thread.
     */
    private RegistrationRunnable registrationTask = new RegistrationRunnable();

    public enum DialerType {
        EXPRESS_GOLD,
        EXPRESS_PLATINUM,
        LITE_GOLD,
        LITE_PLATINUM,
        PLUS_GOLD,
        PLUS_PLATINUM,
        SILVER_GOLD,
        TEST,
        AIRTEL
    }

    public static DialerType dialerType = DialerType.PLUS_GOLD;

    public enum Dialer {
        EXPRESS,
        LITE,
        PLUS,
        SILVER
    }

    public static Dialer dialer = Dialer.PLUS;

    private SharedPreferences prefs;

    /**
     * Read by networkChangeReceiver. A value of -1 makes it ignore local IP changes.
     */
    public static volatile int connectionState = 0;

    /**
     * Reset in onCreate. onStunProcessed sets it once it has handled a missing username or
     * password, so SignupActivity opens at most once per service start.
     */
    public static boolean signupStarted = false;
    /**
     * Follows the native telephony state through CallStateListener: true while ringing or off
     * hook, false once idle.
     */
    public static boolean callInProgress = false;
    /**
     * Set by OutgoingCallFlagReceiver. newOutgoingCallReceiver then lets the next native outgoing
     * call through unchanged and clears this flag again.
     */
    static boolean suppressOutgoingCall = false;
    /**
     * ContactLoadTask calls notify on this object after it has filled contactNames and
     * lastContacts, so one thread waiting on it can then read both.
     */
    public static Object contactsLock = new Object();
    /**
     * Maps a number made only of digits to contact display names. ContactLoadTask replaces the
     * whole map, and the contact sync in contactObserver edits it in place. It is null until the
     * first load finishes.
     */
    public static volatile ListMultiMap<String, String> contactNames;
    public static volatile List<String> lastContacts = new ArrayList<String>();
    /**
     * Cleared by startCallThrough so the native call it places is not caught again by
     * newOutgoingCallReceiver and looped back into this dialer; the receiver sets it again once it
     * has let that call through.
     */
    public static boolean outgoingCallAllowed = true;
    /**
     * Created lazily by RegistrationRunnable. Many paths check it for null because it exists only
     * after registrationTask has run at least once.
     */
    protected SIPProvider sipProvider;
    /**
     * alarmIntent is a service PendingIntent that carries the STOP_REGISTRATION_AND_UNPUBLISH
     * extra. Scheduling and cancelling use the same object, so at most one pause is pending at a
     * time.
     */
    private AlarmManager alarmManager = null;
    private PendingIntent alarmIntent = null;
    private NotificationHelper notificationHelper;
    /**
     * The CallLogDatabase singleton. It stores chat messages, groups, group events, subscriptions
     * and recipients.
     */
    private CallLogDatabase chatStore;
    /**
     * Both locks are acquired in onCreate and held for the whole life of the service. onDestroy
     * releases each one only if it is still held.
     */
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock cpuWakeLock;
    /**
     * Runs register and unregister requests off the receiver's thread. It is shut down in
     * onDestroy, so an execute call after that throws RejectedExecutionException.
     */
    private ExecutorService executor;

    /**
     * Checks run in a fixed order and each one ends the method early. Unregistered shows a toast.
     * No provider or no SMS server returns silently. An SMS server port of 0 shows
     * sms_missing_prompt. Only when all checks pass does NewSMSActivity open, with the number in
     * the "to1" extra.
     */
    static void startSmsActivity(DialerService service, String number) {
        if (!SIPProvider.registered) {
            Toast.makeText(service, R.string.dialer_not_registered, Toast.LENGTH_LONG).show();
            return;
        }
        if (service.sipProvider == null || SIPProvider.smsServer == null) {
            return;
        }

        if (SIPProvider.smsServer.getPort() == 0) {
            Toast.makeText(service, service.getText(R.string.sms_missing_prompt), Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(service, NewSMSActivity.class);
        intent.putExtra("to1", number);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }

    /**
     * Always shows at least one toast. It shows dialer_not_registered when not registered,
     * otherwise im_not_available. A configuration with IM turned off adds an im_not_available
     * toast before that.
     */
    static void showChatUnavailable(DialerService service) {
        if (!SIPProvider.getConfig().IM) {
            Toast.makeText(service, R.string.im_not_available, Toast.LENGTH_LONG).show();
        }
        if (!SIPProvider.registered) {
            Toast.makeText(service, R.string.dialer_not_registered, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(service, R.string.im_not_available, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Set by setOperatorName and sent to the splash screen by sendOperator.
     */
    private String operatorName;

    public void sendOperator() {
        // The website extra is always sent as null.
        Intent intentToSplashActivity = new Intent("splash_intent");
        intentToSplashActivity.putExtra("operator_name", operatorName);
        intentToSplashActivity.putExtra("operator_website", (String) null);
        LocalBroadcaster.getInstance(DialerService.this)
                .sendBroadcast(intentToSplashActivity);
    }

    /**
     * Asks the splash screen for the operator through an empty "get_operator" extra.
     * restartSipProvider uses this instead of registering when no operator code is stored.
     */
    public void getOperator() {
        broadcastSplash("get_operator");
    }

    /**
     * The broadcast helpers each send one local broadcast on a fixed action with a single extra.
     * Receivers tell requests apart by which extra key is present, not by its value, which is
     * often empty.
     */
    private void broadcastDialer(String action, String value) {
        Intent intent = new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra(action, value);
        LocalBroadcaster.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastMessage(String action, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra(action, value);
        LocalBroadcaster.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastSplash(String action) {
        Intent intent = new Intent("splash_intent").putExtra(action, "");
        LocalBroadcaster.getInstance(this).sendBroadcast(intent);
    }

    private void updateDialPadIntentFilter(String action, String status) {
        Intent intent = new Intent("com.elvalio.dialer.dialpad_intent_filter").putExtra(action, status);
        LocalBroadcaster.getInstance(DialerService.this).sendBroadcast(intent);
    }

    private void updateSignupRequest(String action, String status) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.signupintent").putExtra(action, status);
        LocalBroadcaster.getInstance(DialerService.this).sendBroadcast(intent);
    }

    public void resetDialPad() {
        updateDialPadIntentFilter("com.elvalio.itelmobiledialer.message.reset_text", "");
    }

    /**
     * Appends the currency unless the text already contains "Balance" (case-sensitive) or no
     * currency is known. For example, "12.50" with currency "USD" becomes "12.50 USD", while
     * "Balance: 12.50" is sent as it is.
     */
    public void updateBalance(String balance) {
        if (!balance.contains("Balance") && !TextUtils.isEmpty(SIPProvider.currency)) {
            balance += " " + SIPProvider.currency;
        }

        updateDialPadIntentFilter("com.elvalio.itelmobiledialer.message.update_balance", balance);
        Log.d("DialerService", "called update blance: " + balance);
    }

    /**
     * Sets the call type before routing so the provider knows whether a video call is wanted. A
     * call status of 0 places a new outgoing call through placeCall. A status of 1 hands the
     * request to a new CallAcceptThread. Any other status does nothing. With no provider the
     * status stays 0, so the request goes to placeCall. Exceptions are only printed.
     */
    static void startCall(DialerService service, final String remoteParty, final int callType) {
        try {
            int registrationStatus = 0;
            if (service.sipProvider != null) {
                registrationStatus = service.sipProvider.getCallStatus();
                service.sipProvider.callType = callType;
            }
            switch (registrationStatus) {
                case 0:
                    service.placeCall(remoteParty);
                    break;
                case 1:
                    new CallAcceptThread(service).start();
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs CallRejectThread on its own thread, so the caller's thread is not blocked.
     */
    static void rejectCall(DialerService service) {
        new CallRejectThread(service).start();
    }

    public void updateNumber(String number) {
        updateDialPadIntentFilter("com.elvalio.itelmobiledialer.message.update_number", number);
    }

    public void clearNumber() {
        updateDialPadIntentFilter("com.elvalio.itelmobiledialer.message.update_number", "");
    }

    public void updateDisplayStatus(String status) {
        updateDialPadIntentFilter("com.elvalio.itelmobiledialer.message.update_display_status", status);
    }

    public void updateInfo() {
        updateDialPadIntentFilter("com.elvalio.itelmobiledialer.message.update_info", "");
    }

    public void setOperatorName(String name) {
        operatorName = name;
        updateDialPadIntentFilter("com.elvalio.itelmobiledialer.message.update_operator_name", name);
    }

    public void updateOperatorWebsite() {
        updateDialPadIntentFilter("com.elvalio.itelmobiledialer.message.update_operator_website", "");
    }

    public void updateDisplayDuration(String duration) {
        broadcastDialer("display_duration", duration);
    }

    /**
     * The ongoing-call notification is replaced only when the status equals the localized
     * call_progressing or connected text exactly. Callers must pass those resource strings and not
     * other wording.
     */
    public void updateCallStatus(String number, String status) {
        callStatus = status;
        broadcastDialer("display_status", status);
        if (status.equals(getString(R.string.call_progressing))
                || status.equals(getString(R.string.connected))) {
            (notificationHelper = NotificationHelper.getInstance(this)).cancelOngoingCallNotification();
            notificationHelper.showOngoingCallNotification(number);
        }
    }

    public void sendVideoAccept(int callType) {
        broadcastDialer("video_accept", "" + callType);
    }

    public void stopDialogue() {
        broadcastDialer("stop_dialogue", "");
    }

    /**
     * Unlike the other dial pad updates, this sends a boolean extra, not a string.
     */
    public void setRegistrationStatus(boolean registered) {
        Intent intent = new Intent("com.elvalio.dialer.dialpad_intent_filter");
        intent.putExtra("com.elvalio.itelmobiledialer.message.update_registration_image", registered);
        LocalBroadcaster.getInstance(DialerService.this)
                .sendBroadcast(intent);
    }

    /**
     * Reacts only to CONNECTIVITY_ACTION. It reads the current local IP and acts only when the IP
     * differs from SIPProvider.localIp and is not loopback. When connectionState is -1 it does
     * nothing. Otherwise it starts two threads, ConnectivityCheck and NetworkChangeTask. Both are
     * given this receiver as `this`, not the service.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ByteArray newIP = new ByteArray(NetworkUtils.getLocalIpAddress());
                Log.w("DialerService", "networkChangeReceiver: oldIP: " + SIPProvider.localIp + " newIP: " + newIP);
                if (!newIP.equals(SIPProvider.localIp) && !newIP.toString().equals("127.0.0.1")) {
                    if (connectionState == -1)
                        return;

                    new Thread(new ConnectivityCheck(DialerService.this, new NetworkChangeCallback(this))).start();
                    new Thread(new NetworkChangeTask(this)).start();
                }
            }
        }
    };

    /**
     * If the message belongs to a group this store does not know yet, the group is created and the
     * provider subscribes to it before the message is stored. The entry is saved as incoming, with
     * messageType 1 and deliveryStatus 0. Its notification field holds the local identity, and an
     * empty group ID selects the one-to-one table.
     */
    public void receivedChatMessage(Message message, String localIdentity) {
        if (message.getGroupId().length() != 0) {
            if (!chatStore.groupExists(message.getGroupId())) {
                message.getCallID();
                chatStore.createGroup(message.getGroupId(), message.getGroupName(), message.getGroupMembers(), 0);
                sipProvider.subscribeGroup(message.getGroupId());
            }
        }

        MessageEntry messageEntry = new MessageEntry();
        messageEntry.messageContent = message.getMsgContent().toString();
        messageEntry.number = message.getFromUser().toString();
        messageEntry.rowId = 200;
        messageEntry.date = message.getTimeStamp();
        messageEntry.messageType = 1;
        messageEntry.callerId = message.getGroupId();
        messageEntry.deliveryStatus = 0;
        messageEntry.notification = localIdentity;
        if (message.getGroupId().length() == 0) {
            chatStore.insertMessage(messageEntry);
        } else {
            chatStore.insertGroupMessage(messageEntry);
        }

        // The notification is shown later on the handler thread, through the single shared
        // pendingNotification, whose two fields are filled just before posting.
        broadcastSplash("show_tab_notification");
        pendingNotification.callerName = messageEntry.number;
        pendingNotification.messageText = messageEntry.messageContent;
        handler.post(pendingNotification);
    }

    /**
     * Handles one request per intent. The branches test extra keys in a fixed order, and the first
     * key found wins. Intents without extras are ignored. Several branches use sipProvider without
     * a null check, so they depend on registration having created it.
     */
    private BroadcastReceiver dialerGuiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("requesttype")) {
                    String type = extras.getString("requesttype");
                    if (type == null) {
                        return;
                    }

                    // The three requesttype values each post a runnable that sends a signup
                    // request with its own code to the handler thread. Any other value is ignored.
                    if (type.equalsIgnoreCase("signup")) {
                        handler.post(signupRunnable);
                    } else if (type.equalsIgnoreCase("voicecall")) {
                        handler.post(voiceCallRunnable);
                    } else if (type.equalsIgnoreCase("pinverification")) {
                        handler.post(pinVerificationRunnable);
                    }
                } else if (extras.containsKey("shownumber")) {
                    String number = extras.getString("shownumber");
                    updateNumber(number);
                } else if (extras.containsKey("startcall")) {
                    String number = extras.getString("startcall");
                    startCall(DialerService.this, number, 0);
                } else if (extras.containsKey("startvideocall")) {
                    String number = extras.getString("startvideocall");
                    startCall(DialerService.this, number, 1);
                } else if (extras.containsKey("callivr")) {
                    // An extension that is not configured, with length 0, makes the request do
                    // nothing. The same check applies to voicemail and support.
                    if (SIPProvider.getConfig().IVR_EXTENSION.length == 0)
                        return;
                    String number = SIPProvider.getConfig().IVR_EXTENSION.toString();
                    startCall(DialerService.this, number, 0);
                } else if (extras.containsKey("callvoicemail")) {
                    if (SIPProvider.getConfig().VOICE_MAIL_EXTENSION.length == 0)
                        return;
                    String number = SIPProvider.getConfig().VOICE_MAIL_EXTENSION.toString();
                    startCall(DialerService.this, number, 0);
                } else if (extras.containsKey("callsupport")) {
                    if (SIPProvider.getConfig().SUPPORT_EXTENSION.length == 0)
                        return;
                    String number = SIPProvider.getConfig().SUPPORT_EXTENSION.toString();
                    startCall(DialerService.this, number, 0);
                } else if (extras.containsKey("acceptcall")) {
                    // Accepting passes an empty number and the provider's current call type.
                    // startCall then routes by call status, so an accept only has effect while a
                    // call status of 1 is reported.
                    startCall(DialerService.this, "", sipProvider.callType);
                } else if (extras.containsKey("rejectcall")) {
                    rejectCall(DialerService.this);
                } else if (extras.containsKey("sendsms")) {
                    // The same content is sent once to each recipient. Nothing is sent without a
                    // provider, without registration or without a "to1" array. Each number is
                    // normalised first. For example, "+0044123" loses "+" and then "00" to become
                    // "44123". A number such as "0123456" has its trunk "0" replaced by the
                    // country code of the user's own number.
                    String[] toCheck = extras.getStringArray("to1");
                    String content = extras.getString("compose");
                    if (sipProvider == null) {
                        return;
                    }
                    if (!SIPProvider.registered) {
                        return;
                    }
                    if (toCheck == null) {
                        return;
                    }
                    for (int i = 0; i < toCheck.length; i++) {
                        String number = toCheck[i];
                        String ownNumber = getLocalUser();
                        Log.i("MobileDialer", "Number to call: " + number);
                        if (number.startsWith("+")) {
                            Log.i("MobileDialer", "Number to call starts with: +");
                            number = number.substring(1);
                        }
                        if (number.startsWith("00")) {
                            Log.i("MobileDialer", "Number to call starts with: 00");
                            number = number.substring(2);
                        } else if (number.startsWith("0")) {
                            // Replace the trunk prefix with the country code of the own number
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                            String countryCode;
                            try {
                                // The own number is parsed with an empty region, so libphonenumber
                                // needs it in international form. A missing "+" is added first. If
                                // parsing still fails, the country code is empty and "0123456" is
                                // sent as "123456".
                                if (!ownNumber.startsWith("+")) {
                                    ownNumber = "+".concat(ownNumber);
                                }
                                countryCode = "" + phoneUtil.parse(ownNumber, "").getCountryCode();
                            } catch (NumberParseException e) {
                                Log.e("MobileDialer", "NumberParseException was thrown: " + e.toString());
                                countryCode = "";
                            }
                            Log.i("MobileDialer", "Number to call starts with: 0 appending country code: " + countryCode);
                            // With an own number of "441234567890", the country code is 44 and
                            // "0123456" becomes "44123456".
                            number = countryCode + number.substring(1);
                        }
                        sipProvider.sendSms(number, content);
                    }
                } else if (extras.containsKey("startsms")) {
                    String number = extras.getString("startsms");
                    startSmsActivity(DialerService.this, number);
                } else if (extras.containsKey("creategroup")) {
                    // Expects an array of at least two strings and passes the first and second to
                    // the provider in order. No checks are made.
                    String[] parameters = extras.getStringArray("creategroup");
                    sipProvider.createGroup(parameters[0], parameters[1]);
                } else if (extras.containsKey("startims")) {
                    extras.getString("startims");
                    showChatUnavailable(DialerService.this);
                } else if (extras.containsKey("outgoingmessage")) {
                    String[] parameters = extras.getStringArray("outgoingmessage");
                    // Requires a non-empty first element. The final false sends a one-to-one
                    // message, and the next branch passes true for a group.
                    if (parameters != null) if (parameters[0] != null) if (parameters[0].length() != 0) {
                        sipProvider.sendMessage(parameters[0], parameters[1], false);
                    }
                } else if (extras.containsKey("outgoinggroupmessage")) {
                    String[] parameters = extras.getStringArray("outgoinggroupmessage");
                    if (parameters != null) if (parameters[0] != null) if (parameters[0].length() != 0) {
                        sipProvider.sendMessage(parameters[0], parameters[1], true);
                    }
                } else if (extras.containsKey("changegroupname")) {
                    String[] parameters = extras.getStringArray("changegroupname");
                    if (parameters != null && parameters[0] != null && parameters[0].length() != 0)
                        sipProvider.changeGroupName(parameters[0], parameters[1]);
                } else if (extras.containsKey("addgroupmember")) {
                    String[] parameters = extras.getStringArray("addgroupmember");
                    if (parameters != null && parameters[0] != null && parameters[0].length() != 0)
                        sipProvider.addGroupMember(parameters[0], parameters[1]);
                } else if (extras.containsKey("removegroupmember")) {
                    String[] parameters = extras.getStringArray("removegroupmember");
                    if (parameters != null && parameters[0] != null && parameters[0].length() != 0)
                        sipProvider.removeGroupMember(parameters[0], parameters[1]);
                } else if (extras.containsKey("leavegroup")) {
                    // Leaving a group is handled as removing the local user, read from the
                    // "username" preference, from that group.
                    String[] parameters = {extras.getString("leavegroup"), getLocalUser()};
                    sipProvider.removeGroupMember(parameters[0], parameters[1]);
                } else if (extras.containsKey("changestatus")) {
                    if (sipProvider == null) {
                        return;
                    }
                    if (!SIPProvider.registered) {
                        return;
                    }
                    // The presence update runs on the handler thread, and only while registered.
                    handler.post(statusRunnable);
                } else if (extras.containsKey("get_rate_duration")) {
                    String number = extras.getString("get_rate_duration");
                    if (number != null) {
                        getRateDuration(number);
                    }
                } else if (extras.containsKey("from_call")) {
                    // Routes in-call controls from the call screen to the provider's audio router
                    // and media. Accept and reject reuse the same paths as the acceptcall and
                    // rejectcall keys.
                    String operation = extras.getString("from_call");
                    if ("accept".equals(operation)) {
                        startCall(DialerService.this, "", sipProvider.callType);
                    } else if ("reject".equals(operation)) {
                        rejectCall(DialerService.this);
                    } else if ("start_bluetooth".equals(operation)) {
                        sipProvider.audioRouter.startBluetooth();
                    } else if ("stop_bluetooth".equals(operation)) {
                        sipProvider.audioRouter.stopBluetooth();
                    } else if ("start_speaker".equals(operation)) {
                        sipProvider.audioRouter.startSpeaker();
                    } else if ("stop_speaker".equals(operation)) {
                        sipProvider.audioRouter.stopSpeaker();
                    } else if ("start_mute".equals(operation)) {
                        sipProvider.callMedia.mute();
                    } else if ("stop_mute".equals(operation)) {
                        sipProvider.callMedia.unmute();
                    } else if ("start_sound".equals(operation)) {
                        sipProvider.audioRouter.getClass();
                    } else if ("stop_sound".equals(operation)) {
                        sipProvider.audioRouter.getClass();
                    }
                } else if (extras.containsKey("send_dtmf")) {
                    String digit = extras.getString("send_dtmf");
                    // Only the first character of the extra is sent as a DTMF tone, so a longer
                    // string needs one request per digit.
                    sipProvider.callMedia.sendDtmf(digit.charAt(0));
                    Log.d("DTMF", "digit Service: " + digit.charAt(0));
                } else if (extras.containsKey("restart_sip_provider")) {
                    restartSipProvider();
                } else if (extras.containsKey("start_registration")) {
                    sipRestart();
                } else if (extras.containsKey("pauseRegistrationAndSendStunRequest")) {
                    pauseRegistrationAndSendStunRequest();
                } else if (extras.containsKey("send_register")) {
                    // Registration requests run on the executor so the network exchange does not
                    // block the receiver. Register passes 60 and unregister passes 0 to
                    // sendRegister.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (sipProvider != null) {
                                sipProvider.sendRegister(60);
                            }
                        }
                    });
                } else if (extras.containsKey("send_unregister")) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (sipProvider != null) {
                                sipProvider.sendRegister(0);
                            }
                        }
                    });
                } else if (extras.containsKey("GET_REGISTRATION_STATUS")) {
                    // Replays the current registration state, balance and status text so a screen
                    // that has just opened catches up. If STUN processing has already finished,
                    // onStunProcessed runs again, which resends the operator and the
                    // stun-processed broadcast.
                    String register = "";
                    if (SIPProvider.registered) {
                        register = getString(R.string.balance_colon) + SIPProvider.balance + " " + SIPProvider.currency;
                    }
                    updateBalance(register);
                    setRegistrationStatus(SIPProvider.registered);

                    if (SIPProvider.registered) {
                        updateDisplayStatus(getString(R.string.registered));
                    } else {
                        updateDisplayStatus(getString(R.string.registering));
                    }
                    if (stunProcessed) {
                        onStunProcessed();
                    }
                } else if (extras.containsKey("CHECK_PIN_VALIDITY")) {
                    // The username is read from the "PIN" extra and the password from "pass".
                    // Nothing happens without a provider.
                    String username = extras.getString("PIN");
                    String password = extras.getString("pass");
                    if (sipProvider != null) {
                        sipProvider.checkPinValidity(username, password);
                    }
                }
            }
        }
    };
    /**
     * Registered in onCreate for the app's own outgoing-call action. It only sets
     * suppressOutgoingCall.
     */
    BroadcastReceiver outgoingCallReceiver = new OutgoingCallFlagReceiver();
    /**
     * One LogEntry shared by every call-through. It is filled when the call is requested and saved
     * when the delayed dial runs.
     */
    private LogEntry callThroughState = new LogEntry();
    Runnable signupRunnable = new Runnable() {
        public void run() {
            sipProvider.sendSignupRequest(100, null);
        }
    };
    Runnable pinVerificationRunnable = new Runnable() {
        public void run() {
            // Sends the pin stored as TEMP_PIN by onSignupPinReceived, or an empty string if none
            // has arrived yet.
            sipProvider.sendSignupRequest(101, prefs.getString("TEMP_PIN", ""));
        }
    };
    Runnable voiceCallRunnable = new Runnable() {
        public void run() {
            sipProvider.sendSignupRequest(102, null);
        }
    };
    /**
     * Publishes the saved presence status and note. An empty note is replaced by a default for the
     * three known statuses. For example, "busy" becomes "Busy". An unknown status keeps the empty
     * note.
     */
    Runnable statusRunnable = new Runnable() {
        public void run() {
            String status = prefs.getString("presence_status", "available");
            String message = prefs.getString("presence_note", "");
            if (message.length() == 0) {
                switch (status) {
                    case "available":
                        message = "Available";
                        break;
                    case "busy":
                        message = "Busy";
                        break;
                    case "away":
                        message = "Away";
                        break;
                }
            }
            sipProvider.publishPresence(status, message);
        }
    };
    /**
     * Works only while the native-dialer integration preference is set to yes, which is the
     * default. When the call is not suppressed and is allowed, setResultData(null) cancels the
     * native outgoing call, and OutgoingCallDialogue opens with the number instead. Otherwise the
     * call goes ahead, and both flags are reset for the next call. For example, startCallThrough
     * clears outgoingCallAllowed, so its own ACTION_CALL reaches the else branch and passes
     * through.
     */
    private BroadcastReceiver newOutgoingCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (prefs.getInt("integratewithdialer", R.id.integrate_native_yes) == R.id.integrate_native_yes) {
                if (!suppressOutgoingCall && outgoingCallAllowed) {
                    String number = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
                    setResultData(null);

                    Intent intent2 = new Intent(context, OutgoingCallDialogue.class);
                    intent2.putExtra("phonenumber", number);
                    updateNumber(number);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                } else {
                    suppressOutgoingCall = false;
                    outgoingCallAllowed = true;
                }
            }
        }
    };
    /**
     * On device shutdown, pending database work is flushed and the provider is deactivated.
     */
    private BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                shutdownSip();
        }
    };

    /**
     * Chooses between a VoIP call and a native call-through. With a network, call-through off and
     * VoIP on, VoIP is used. With call-through on, the call goes through the native dialer when
     * the provider exists but is unregistered, or when there is no network. In every other case
     * Wi-Fi and mobile preferences decide. Some combinations place no call at all. For example,
     * call-through on, registered, Wi-Fi not connected and mobile not connected.
     */
    private void placeCall(String number) {
        if ((NetworkUtils.isNetworkAvailable(DialerService.this) && (SIPProvider.getConfig().CALLTHROUGH == false) && SIPProvider.getConfig().VOIP)) {
            startVoipCall(number);
        } else if (SIPProvider.getConfig().CALLTHROUGH) {
            // With no provider yet and a network available, this test fails, so the preference
            // branch below decides.
            if ((sipProvider != null && !SIPProvider.registered) || !NetworkUtils.isNetworkAvailable(DialerService.this)) {
                startCallThrough(number);
            } else {
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                boolean wifi = false;
                if (mWifi != null && mWifi.isConnected()) {
                    wifi = true;
                }

                // This branch is entered unless Wi-Fi is connected and the Wi-Fi preference is
                // VoIP, which goes straight to startVoipCall at the end.
                if (!wifi || prefs.getInt("wifion", R.id.wifi_on_voip)
                        != R.id.wifi_on_voip) {
                    ConnectivityManager connManager1 = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi1 = connManager1.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    wifi = false;
                    if (mWifi1 != null && mWifi1.isConnected()) {
                        wifi = true;
                    }

                    // Connected Wi-Fi with the Wi-Fi preference set to call-through forces a
                    // native call, whatever the mobile preference is.
                    if (wifi && prefs.getInt("wifion", R.id.wifi_on_voip)
                            == R.id.wifi_on_call_through) {
                        startCallThrough(number);
                    } else {
                        ConnectivityManager connManager0 = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        NetworkInfo mMobile = connManager0.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                        boolean mobile = false;

                        if (mMobile != null && mMobile.isConnected()) {
                            mobile = true;
                        }

                        // Mobile data connected with the mobile preference set to VoIP goes to
                        // startVoipCall. Any other mobile state is checked below.
                        if (!mobile || prefs.getInt("gon",
                                R.id.g_on_voip) != R.id.g_on_voip) {
                            ConnectivityManager connManager11 = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                            NetworkInfo mMobile1 = connManager11.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                            mobile = false;

                            if (mMobile1 != null && mMobile1.isConnected()) {
                                mobile = true;
                            }

                            // Only connected mobile data with the mobile preference set to
                            // call-through dials natively. Otherwise no call is placed.
                            if (mobile && prefs.getInt("gon",
                                    R.id.g_on_voip) == R.id.g_on_call_through) {
                                startCallThrough(number);
                            }
                        } else {
                            startVoipCall(number);
                        }
                    }

                } else {
                    startVoipCall(number);
                }

            }

        }
    }

    /**
     * Does nothing unless call-through is configured. The log entry keeps the number as typed,
     * because NumberFormatter rewrites it only afterwards for the tel: URI. Clearing
     * outgoingCallAllowed makes newOutgoingCallReceiver let this dial through instead of catching
     * it.
     */
    private void startCallThrough(String number) {
        if (!SIPProvider.getConfig().CALLTHROUGH) {
            return;
        }

        callThroughState.number = number;
        callThroughState.time = System.currentTimeMillis();
        callThroughState.type = 3;
        outgoingCallAllowed = false;
        final Intent intent = new Intent(android.content.Intent.ACTION_CALL);
        number = NumberFormatter.formatForCallThrough(number, prefs);
        intent.setData(Uri.parse("tel:" + number));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The dial and the log entry both run 300 ms later on the handler thread. Without the
        // CALL_PHONE permission, both are skipped without any message.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ContextCompat.checkSelfPermission(DialerService.this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED)
                    return;

                DialerService.this.startActivity(intent);
                CallLogDatabase.getInstance(DialerService.this).saveEntry(callThroughState);
            }
        }, 300);
    }

    /**
     * The call screen opens first, on the caller's thread, and only when a provider exists.
     * makeCall then runs on a new thread so signalling does not block the caller.
     */
    private void startVoipCall(final String number) {
        Log.i("MobileDialer", number);
        if (sipProvider != null)
            showCallScreen("outgoing", number);
        new Thread() {
            public void run() {
                if (sipProvider != null) {
                    sipProvider.makeCall(new ByteArray(number));
                }
            }
        }.start();
    }

    /**
     * Clears callStatus and callFinished before the screen starts, so it does not show the
     * previous call's state. homekeyexit is written with commit, which finishes before the
     * activity launches. "incoming" shows the incoming-call notification. Any other value replaces
     * the ongoing-call notification.
     */
    public void showCallScreen(String from_dialer, String number) {
            Intent i = new Intent(this, CallFrameGUIActivity.class);
            i.putExtra("from_dialer", from_dialer);
            i.putExtra("number", number);
            i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callStatus = null;
            callFinished = false;
            prefs.edit().putBoolean("homekeyexit", false).commit();
            startActivity(i);
            if (from_dialer.equals("incoming")) {
                notificationHelper = NotificationHelper.getInstance(this);
                notificationHelper.showIncomingCallNotification(number);
            } else {
                notificationHelper = NotificationHelper.getInstance(this);
                notificationHelper.cancelOngoingCallNotification();
                notificationHelper.showOngoingCallNotification(number);
            }
    }

    /**
     * Cancels all notifications and sets callFinished, so a call screen opened after the end can
     * still see it. Then it tells open screens through a "call_finish" broadcast.
     */
    public void onCallFinished() {
        notificationHelper = NotificationHelper.getInstance(this);
        if (notificationHelper != null) {
            notificationHelper.cancelAll();
            notificationHelper.cancelOngoingCallNotification();
        }
        callFinished = true;
        broadcastDialer("call_finish", "Call End");
    }

    /**
     * Flushes and then closes the database singleton on the calling thread. setActive(false) runs
     * on a separate thread so the caller is not blocked by signalling.
     */
    private void shutdownSip() {
        CallLogDatabase.getInstance(this).flushPending();

        CallLogDatabase.getInstance(this).close();

        new Thread() {
            @Override
            public void run() {
                if(sipProvider!=null){
                    sipProvider.setActive(false);
                }
            }
        }.start();

    }

    /**
     * Screen on cancels any pending pause. It then resumes a paused registration the provider
     * allows to resume, or restarts the provider when there is none or it is not running. Screen
     * off schedules a pause three minutes later.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                Log.d("DialerService", "Screen is ON: android.intent.action.SCREEN_ON");
                if (alarmManager != null) {
                    alarmManager.cancel(alarmIntent);
                }
                if (sipProvider != null && sipProvider.isRegistrationPaused() && sipProvider.canResumeRegistration()) {
                    Log.i("DialerService", "screenOnOffReceiver resuming registration");
                    sipProvider.resumeRegistration();
                } else if (sipProvider == null || !sipProvider.isRunning()) {
                    Log.i("DialerService", "screenOnOffReceiver restarting SIPProvider");
                    restartSipProvider();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d("DialerService", "Screen is OFF: android.intent.action.SCREEN_OFF");
                schedulePauseRegistration();
            }
        }
    };

    /**
     * Setup order matters. instance is set before chatStore is fetched with it. The handler and
     * prefs exist before any receiver that posts to the handler or reads prefs is registered. The
     * ConnectivityCheck thread starts first, before any of these.
     */
    @Override
    public void onCreate() {
        started = false;
        new Thread(new ConnectivityCheck(DialerService.this, new ServiceStartCallback(DialerService.this))).start();
        pushRegistrar = new PushRegistrar(this);
        signupStarted = false;
        notificationHelper = NotificationHelper.getInstance(this);
        notificationHelper.startForegroundNotification(this);
        instance = this;
        // Created before the receivers are registered, because the register and unregister
        // branches of dialerGuiReceiver submit work to it.
        executor = Executors.newFixedThreadPool(4);
        try {
            versionName = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        }   catch (PackageManager.NameNotFoundException e ) {
            e.printStackTrace();
        }

        chatStore = CallLogDatabase.getInstance(instance);

        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new ServiceHandler(thread.getLooper());

        prefs = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        new ContactLoadTask().execute();
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, DialerService.class);
        intent.putExtra(STOP_REGISTRATION_AND_UNPUBLISH, "");
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code. The
        // stored object is the one both schedulePauseRegistration and the screen-on path cancel.
        alarmIntent = PendingIntent.getService(this, 9478, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        LocalBroadcaster.getInstance(DialerService.this).registerReceiver(dialerGuiReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        // NEW_OUTGOING_CALL is an ordered broadcast, so newOutgoingCallReceiver can cancel the
        // native call by changing its result data.
        registerReceiver(newOutgoingCallReceiver, new IntentFilter("android.intent.action.NEW_OUTGOING_CALL"));
        registerReceiver(outgoingCallReceiver, new IntentFilter("com.elvalio.itelmobiledialer.outgoingcall"));
        registerReceiver(shutdownReceiver, new IntentFilter("android.intent.action.ACTION_SHUTDOWN"));
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);
        // Watches the whole contacts tree, including descendants, so edits to a single contact's
        // numbers also trigger the subscription sync.
        getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, intentFilter);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        try {
            // A partial wake lock keeps the CPU running with the screen off. A failure here is
            // only logged, and cpuWakeLock may then stay null, which onDestroy handles.
            cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "service:");
            cpuWakeLock.acquire();
        } catch (Exception e) {
            Log.e("MobileDialer", "CpuLock: ", e);
        }
        try {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "MobileDialer");
            wifiLock.acquire();
        } catch (Exception e) {
            Log.e("MobileDialer", "WifiLock: ", e);
        }

        // Database preparation and flushing run on their own thread, so onCreate returns without
        // waiting for them.
        new Thread(new Runnable() {
            public void run() {
                chatStore.prepare();
                chatStore.flushPending();
            }
        }).start();

        // codecChecked is true only on devices VideoCodecConfig reports as supported, and only
        // those start codec detection.
        if(VideoCodecConfig.isDeviceSupported()){
            VideoCodecConfig.codecChecked = true;
            VideoCodecConfig.startDetection(prefs);
        } else {
            VideoCodecConfig.codecChecked = false;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Marks the splash screen as pending so the next launch shows it again.
        RootActivity.splashPending = true;
        isRunning = false;
        notificationHelper = NotificationHelper.getInstance(this);
        if (null != notificationHelper) {
            notificationHelper.cancelAll();
            notificationHelper.cancelOngoingCallNotification();
        }
        stopForeground(true);
        instance = null;
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Every receiver and observer registered in onCreate is removed here. unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered.
        LocalBroadcaster.getInstance(this).unregisterReceiver(dialerGuiReceiver);
        unregisterReceiver(networkChangeReceiver);
        unregisterReceiver(newOutgoingCallReceiver);
        unregisterReceiver(shutdownReceiver);
        unregisterReceiver(outgoingCallReceiver);
        unregisterReceiver(screenReceiver);
        getApplicationContext().getContentResolver().unregisterContentObserver(contactObserver);
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (cpuWakeLock != null && cpuWakeLock.isHeld()) {
            cpuWakeLock.release();
        }
        shutdownSip();
        executor.shutdown();
        // quitSafely lets messages that are already due run, then stops the looper. Runnables
        // posted with a delay, such as a pending call-through dial, are dropped.
        handler.getLooper().quitSafely();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        System.out.println("onTaskRemoved called");
        super.onTaskRemoved(intent);
        shutdownSip();
        stopSelf();
    }

    /**
     * Static, so it holds no reference to the service. It reads DialerService.instance for each
     * message. Callers get a message from obtainMessage, set what and, for the number, obj, and
     * pass it to sendHandlerMessage. Codes 1 and 15 go through startCall for voice and video.
     * Codes 13 and 14 skip placeCall's routing and force VoIP or call-through.
     */
    private static final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            DialerService service = DialerService.instance;
            switch (msg.what) {
                case 1:
                    DialerService.startCall(service, (String) msg.obj, 0);
                    break;
                case 2:
                    DialerService.startSmsActivity(service, (String) msg.obj);
                    break;
                case 3:
                    DialerService.showChatUnavailable(service);
                    break;
                case 7:
                    if (service != null) {
                        service.stopSelf();
                        Log.i("MobileDialer", "service stopped");
                    }
                    break;
                case 10:
                    DialerService.rejectCall(service);
                    break;
                case 11:
                    service.sipRestart();
                    break;
                case 12:
                    break;
                case 13:
                    service.startVoipCall((String) msg.obj);
                    break;
                case 14:
                    service.startCallThrough((String) msg.obj);
                    break;
                case 15:
                    DialerService.startCall(service, (String) msg.obj, 1);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }

        }
    }

    /**
     * Creates the provider only the first time and calls start on every run. It runs on the thread
     * restartSipProvider starts.
     */
    public final class RegistrationRunnable implements Runnable {
        public void run() {
            if (sipProvider == null) {
                sipProvider = new SIPProvider(DialerService.this);
            }
            sipProvider.start();
        }
    }

    public final class LocalBinder extends Binder {
    }

    /**
     * Extra key that marks the alarm's intent, so onStartCommand can tell a scheduled pause from
     * other starts.
     */
    private final static String STOP_REGISTRATION_AND_UNPUBLISH = "stop_registration_and_unpublish";

    private void pauseRegistrationAndSendStunRequest() {
        // The STUN request runs on its own thread.
        new Thread(new StunRequestTask(DialerService.this)).start();
    }

    /**
     * Does nothing without a provider or while SIPProvider.pauseDisabled is set. Otherwise it
     * pauses registration, unregisters with sendRegister(0), stops the provider's timers and
     * clears the registration display. After a 500 ms wait it clears both static registration
     * flags. It then tells the splash and message screens to exit and, after 250 ms more, stops
     * the service. The sleeps block the calling thread, so it is run on the handler thread.
     */
    static void pauseRegistration(DialerService service) {
        if (service.sipProvider != null && !SIPProvider.pauseDisabled) {
            Log.d("DialerService", "Pausing registration...");
            service.sipProvider.pauseRegistration();
            service.sipProvider.sendRegister(0);
            service.sipProvider.stopTimers();
            service.setRegistrationStatus(false);
            service.updateDisplayStatus(service.getStatusText(2));
            service.updateBalance("");
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SIPProvider.registered = false;
            SIPProvider.registrationActive = false;
            Intent intent_splash = new Intent("splash_intent").putExtra("exit", "exit");
            LocalBroadcaster.getInstance(service).sendBroadcast(intent_splash);
            Intent intent_mess = new Intent("com.elvalio.itelmobiledialer.messageintent");
            intent_mess.putExtra("exit", "exit");
            LocalBroadcaster.getInstance(service).sendBroadcast(intent_mess);
            try {
                Thread.sleep(250);
            } catch (Exception e) {
                e.printStackTrace();
            }
            service.stopSelf();
        }
    }

    /**
     * Both extra-driven actions are posted to the handler thread, so the blocking pause and the
     * push handling never run on the main thread. Every start, including one with no extras, also
     * checks the screen and schedules a pause if it is off. START_STICKY lets the system restart
     * the service with a null intent, which the first check allows for.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            if (intent.hasExtra(STOP_REGISTRATION_AND_UNPUBLISH)) {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            Log.i("DialerService", "PauseRegistration pausing registration now...");
                            DialerService.pauseRegistration(DialerService.this);
                            if (alarmManager != null) {
                                alarmManager.cancel(alarmIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            if (intent.hasExtra("got_push")) {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                            // A screen-dim wake lock is held while the push is handled and
                            // released at the end of the runnable.
                            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "GCM:");
                            wl.acquire();
                            // A registration is sent only when the configured switch address and
                            // port are valid. The provider is then resumed or restarted by the
                            // same rules as the screen-on path.
                            if (sipProvider != null && !SIPProvider.getConfig().isSwitchIpIntAndPortInvalid()) {
                                Log.i("DialerService", "GOT_PUSH sending registration");
                                sipProvider.sendRegister(60);
                            }
                            if (sipProvider != null && sipProvider.isRegistrationPaused() && sipProvider.canResumeRegistration()) {
                                Log.i("DialerService", "GOT_PUSH resuming registration");
                                sipProvider.resumeRegistration();
                            } else if (sipProvider == null || !sipProvider.isRunning()) {
                                Log.i("DialerService", "GOT_PUSH restarting SIPProvider");
                                restartSipProvider();
                            }
                            wl.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        boolean screenIsOn = false;
        // From API level 20, the screen counts as on when any display is not in STATE_OFF. Older
        // versions use PowerManager.isScreenOn.
        if (Build.VERSION.SDK_INT >= 20) {
            DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    screenIsOn = true;
                    break;
                }
            }
        } else {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            screenIsOn = powerManager.isScreenOn();
        }
        if (!screenIsOn) {
            Log.d("DialerService", "Screen is off. scheduling PauseRegistration");
            schedulePauseRegistration();
        }

        return START_STICKY;
    }

    /**
     * Created in onCreate, so applyPushPreferences and setPushEnabled need the service to be
     * created first.
     */
    private PushRegistrar pushRegistrar;

    public void applyPushPreferences() {
        pushRegistrar.start();
    }

    public void setPushEnabled(boolean enabled) {
        pushRegistrar.setEnabled(enabled);
    }

    /**
     * Tracks native calls. callInProgress is true in any state other than idle. gsmCallActive
     * changes only while SIPProvider.callState is CallState._200_OK. Going off hook then sets it,
     * and returning to idle clears it.
     */
    private final class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                callInProgress = false;
            } else {
                callInProgress = true;
            }
            if (state == TelephonyManager.CALL_STATE_OFFHOOK && sipProvider != null
                    && SIPProvider.callState == CallState._200_OK) {
                sipProvider.gsmCallActive = true;
            } else if (state == TelephonyManager.CALL_STATE_IDLE && sipProvider != null
                    && SIPProvider.callState == CallState._200_OK) {
                sipProvider.gsmCallActive = false;
            }
        }
    }

    /**
     * Loads the contact name map and the recent-contact list off the main thread. The
     * doInBackground result is unused, and the pre- and post-execute steps add nothing.
     */
    private final class ContactLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(Void... params) {
            Context context = DialerService.this;
            ListMultiMap<String, String> names = new ListMultiMap<String, String>();
            if (context != null && context.getContentResolver() != null) {
                Cursor cursor = context.getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                if (cursor != null) {
                    // "data1" and "display_name" are the Phone number and display name columns.
                    // Each number is reduced to digits, for example "+1 (555) 010-2030" becomes
                    // "15550102030". Rows with no digits are skipped, and each number and name
                    // pair goes to ListMultiMap.put.
                    int numberIndex = cursor.getColumnIndex("data1");
                    int nameIndex = cursor.getColumnIndex("display_name");
                    while (cursor.moveToNext()) {
                        String number = cursor.getString(numberIndex);
                        String digits = "";
                        if (number != null) {
                            digits = cursor.getString(numberIndex).replaceAll("\\D", "");
                        }
                        if (digits.length() > 0) {
                            names.put(digits, cursor.getString(nameIndex));
                        }
                    }
                    cursor.close();
                }
            }
            contactNames = names;
            // lastContacts is read back as a serialized list from the private file
            // LAST_CONTACT.txt. Any failure, such as the file not existing yet, leaves an empty
            // list instead.
            try {
                ObjectInputStream stream = new ObjectInputStream(openFileInput("LAST_CONTACT.txt"));
                lastContacts = (List<String>) stream.readObject();
                stream.close();
            } catch (IOException e) {
                lastContacts = new ArrayList<String>();
            } catch (Exception e) {
                lastContacts = new ArrayList<String>();
            }
            try {
                // Wakes one thread waiting on contactsLock, once both contactNames and
                // lastContacts are set.
                synchronized (contactsLock) {
                    contactsLock.notify();
                }
            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Cancels any pending pause before setting a new one, so each call moves the pause to 180000
     * ms, three minutes, from now. The alarm uses elapsed realtime with wakeup, so it fires during
     * sleep. It starts the service with STOP_REGISTRATION_AND_UNPUBLISH, which runs
     * pauseRegistration.
     */
    public void schedulePauseRegistration() {
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
            Log.d("AlarmManager", "Registration cancelled");
        }
        if (alarmManager != null) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 180000, alarmIntent);
            Log.d("DialerService", "PauseRegistration scheduled");
        }
    }

    public int getSignallingSolution() {
        return prefs.getInt("sig_sol", 0);
    }

    /**
     * Also copies the saved MX flag into SIPProvider.signallingDomainMx as a side effect. The
     * default is the first configured signalling domain, or an empty string when none is
     * configured. On any exception the same default is returned without reading prefs.
     */
    public String getSignallingDomain() {
        try {
            SIPProvider.signallingDomainMx = prefs.getBoolean("sig_domain_dns_type_mx", false);
            return prefs.getString("sig_domain", SIPProvider.getConfig().duSignallingDomain.size() > 0 ? SIPProvider.getConfig().duSignallingDomain.get(0) : "");
        } catch (Exception e) {
            e.printStackTrace();
            return SIPProvider.getConfig().duSignallingDomain.size() > 0 ? SIPProvider.getConfig().duSignallingDomain.get(0) : "";
        }
    }

    public String getGcmRegistrationId() {
        return prefs.getString("gcm_registration_id", "");
    }

    public int getSwitchPort() {
        // The port is stored as a string, so a non-numeric stored value makes this throw
        // NumberFormatException.
        return Integer.parseInt(prefs.getString("switch_port", "0"));
    }

    public String getUsername() {
        return prefs.getString("username", "");
    }

    /**
     * Reads the same "username" key as getUsername.
     */
    public String getLocalUser() {
        return prefs.getString("username", "");
    }

    public String getSwitchIp() {
        return prefs.getString("switch_ip", "0.0.0.0");
    }

    public byte[] getIvr() {
        // Converts with the platform default charset. An unset IVR gives an empty array.
        return prefs.getString("ivr", "").getBytes();
    }

    public String getPassword() {
        return prefs.getString("password", "");
    }

    /**
     * May be called before onCreate has set prefs, so it loads them on demand. The result always
     * starts with "P". An unset code gives "P", length 1, which restartSipProvider treats as no
     * code.
     */
    public String getOperatorCode() {
        if (prefs == null) {
            prefs = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        }
        return "P" + prefs.getString("op_code", "");
    }

    /**
     * Write-once: an existing non-empty access string is never overwritten.
     */
    public void saveAccess(String signup_string) {
        if (prefs.getString("access", "").length() == 0) {
            prefs.edit().putString("access", signup_string).commit();
        }
    }

    public int getVersionCode() {
        return prefs.getInt("version_code", 0);
    }

    public void saveVersionCode() {
        prefs.edit().putInt("version_code", 6000070).commit();
    }

    /**
     * Saves the domain together with the current MX flag, so getSignallingDomain restores both.
     */
    public void saveSignallingDomain(String domain) {
        prefs.edit().putString("sig_domain", domain).putBoolean("sig_domain_dns_type_mx", SIPProvider.signallingDomainMx).commit();
    }

    public void saveSignallingSolution(int state) {
        prefs.edit().putInt("sig_sol", state).commit();
    }

    /**
     * Once set, a GET_REGISTRATION_STATUS request replays onStunProcessed for screens that open
     * later.
     */
    boolean stunProcessed = false;

    public void onStunProcessed() {
        String username = getLocalUser();
        String password = getPassword();
        // The single & evaluates both sides, which gives the same result here as &&. When the
        // username or password is missing and signup has not started, SignupActivity opens only if
        // auto-provisioning and VoIP are both configured. Registration is paused and signupStarted
        // is set either way, and sipProvider must exist for that pause.
        if ((username == null || username.length() == 0 || password == null || password.length() == 0) & !signupStarted) {
            if (SIPProvider.getConfig().AUTO_PROVISION && SIPProvider.getConfig().VOIP) {
                Intent intent = new Intent(this, SignupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            signupStarted = true;
            sipProvider.pauseRegistration();
        }
        sendOperator();
        broadcastDialer("broadcast_message_stun_processed", "");
        stunProcessed = true;
    }

    /**
     * Maps status codes 1 to 27 to localized text. Any other code gives an empty string.
     * pauseRegistration uses code 2.
     */
    public String getStatusText(int code) {
        switch (code) {
            case 1:
                return getString(R.string.registering);
            case 2:
                return getString(R.string.unregistered);
            case 3:
                return getString(R.string.registered);
            case 4:
                return getString(R.string.connected);
            case 5:
                return getString(R.string.invalid_code);
            case 6:
                return getString(R.string.incoming_call);
            case 7:
                return getString(R.string.invalid_login);
            case 8:
                return getString(R.string.call_progressing);
            case 9:
                return getString(R.string.group_has_been_created);
            case 10:
                return getString(R.string.someone_has_added_you_to_this_group);
            case 11:
                return getString(R.string.you_have_left_the_group);
            case 12:
                return getString(R.string.someone_has_added_someone_to_group);
            case 13:
                return getString(R.string.you_have_changed_group_name);
            case 14:
                return getString(R.string.someone_has_changed_group_name);
            case 15:
                return getString(R.string.you_have_added_someone_to_this_group);
            case 16:
                return getString(R.string.someone_has_removed_you_from_the_group);
            case 17:
                return getString(R.string.you_left_the_group);
            case 18:
                return getString(R.string.someone_left_group);
            case 19:
                return getString(R.string.you_have_removed_someone_from_group);
            case 20:
                return getString(R.string.someone_has_removed_someone_from_the_group);
            case 21:
                return getString(R.string.balance_colon);
            case 22:
                return getString(R.string.opcode);
            case 23:
                return getString(R.string.someone_has_added_someone_to_group_notification);
            case 24:
                return getString(R.string.someone_has_removed_you_from_the_group_notification);
            case 25:
                return getString(R.string.someone_left_group_notification);
            case 26:
                return getString(R.string.someone_has_removed_someone_from_the_group_notification);
            case 27:
                return getString(R.string.initializing);
            default:
                return "";
        }
    }

    public void showToast(final String text) {
        // The toast is shown from the handler thread, which has a Looper, so callers on any thread
        // can use this method.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DialerService.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Updates the stored status first, then tells the message screen to reload through a
     * "changestatus" flag.
     */
    public void updateMessageStatus(String groupId, int status, String text) {
        chatStore.updateMessageStatus(groupId, status, text);
        Intent intentToMessageActivity = new Intent("com.elvalio.itelmobiledialer.messageintent");
        intentToMessageActivity.putExtra("changestatus", true);
        LocalBroadcaster.getInstance(this).sendBroadcast(intentToMessageActivity);
    }

    public void onGroupJoined(String groupId) {
        broadcastMessage("group_joined", groupId);
    }

    public void onGroupLeft(String groupId) {
        broadcastMessage("group_left", groupId);
    }

    public void onGroupMembersUpdated(String groupId) {
        broadcastMessage("update_group_members", groupId);
    }

    public void onGroupNameUpdated(String groupId) {
        broadcastMessage("update_group_name", groupId);
    }

    /**
     * Ignores empty recipients and the local user's own number.
     */
    public void addChatRecipient(String recipient) {
        if (recipient.length() > 0)
            if (!recipient.equals(getLocalUser())) {
                chatStore.addRecipient(recipient);
            }
    }

    /**
     * Tells the message screen first, then stores the group and a group event. A group created by
     * the local user records a_group_has_been_created. For a group created by anyone else, the
     * creator's contact name is used when found, or the raw identifier otherwise, in both the
     * stored event and the notification text.
     */
    public void onGroupCreated(String creator, String callId, String groupId, String groupName, String groupMembers, int firstGroup) {
        Intent intentToMessageActivity = new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra("com.elvalio.itelmobiledialer.message.group_created", groupId);
        LocalBroadcaster.getInstance(this).sendBroadcast(intentToMessageActivity);
        chatStore.createGroup(groupId, groupName, groupMembers, firstGroup);
        String message;
        String displayName = creator;
        if (creator.equals(getLocalUser())) {
            chatStore.addGroupEvent(callId, groupId, getString(R.string.a_group_has_been_created));
            message = getString(R.string.a_group_has_been_created);
        } else {
            String userName = ContactNameResolver.getContactName(this, creator);
            if (userName != null) {
                displayName = userName;
            }
            String event = String.format(getString(R.string.someone_has_added_you_to_this_group), displayName);
            chatStore.addGroupEvent(callId, groupId, event);
            message = String.format(getString(R.string.someone_has_added_you_to_the_group), displayName, groupName);
        }
        showMessageNotification(displayName, message);

    }

    /**
     * Tells the message screen and then stores the new name and flags.
     */
    public void onGroupInfoUpdated(String callId, String groupId, String groupDisplayName, int firstGroup, int joined) {
        Intent intentToMessageActivity = new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra("update_group_info", callId);
        LocalBroadcaster.getInstance(this).sendBroadcast(intentToMessageActivity);
        chatStore.updateGroup(callId, groupId, groupDisplayName, firstGroup, joined);
    }

    /**
     * Stored as outgoing, with messageType 0 and deliveryStatus 1, in contrast to incoming
     * messages in receivedChatMessage. Here the notification field holds the message's call ID,
     * not the local identity. An empty group ID selects the one-to-one table.
     */
    public void saveOutgoingMessage(Message message, String content) {
        MessageEntry messageEntry = new MessageEntry();
        messageEntry.messageContent = content;
        messageEntry.number = message.getUser();
        messageEntry.date = message.getTimeStamp();
        messageEntry.messageType = 0;
        messageEntry.deliveryStatus = 1;
        messageEntry.rowId = -1;
        messageEntry.notification = message.getCallID();
        messageEntry.callerId = message.getGroupId();
        if (message.getGroupId().length() != 0) {
            chatStore.insertGroupMessage(messageEntry);
        } else {
            chatStore.insertMessage(messageEntry);
        }

    }

    /**
     * A single reused instance. receivedChatMessage overwrites its two fields before each post.
     */
    PendingNotification pendingNotification = new PendingNotification();

    final class PendingNotification implements Runnable {
        String callerName;
        String messageText;

        @Override
        public void run() {
            showMessageNotification(callerName, messageText);
        }
    }

    public void showMessageNotification(String name, String message)
    {
        notificationHelper = NotificationHelper.getInstance(this);
        notificationHelper.showNewMessageNotification(name, message);
    }

    /**
     * The recharge screen gets the result straight away. The rest runs on the handler thread. A
     * valid pin for a number different from the stored username replaces the saved username and
     * password and shows a toast. A valid pin for the same number changes nothing. An invalid pin
     * only shows a toast.
     */
    public void onPinValidityChecked(final String phone, final String password, final boolean valid) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.recharge");
        intent.putExtra("CHECK_PIN_VALIDITY", valid);
        LocalBroadcaster.getInstance(this).sendBroadcast(intent);
        handler.post(() -> {
            if (valid) {
                if (!getLocalUser().equals(phone)) {
                    Toast.makeText(DialerService.this, "Your pin is successfully changed.", Toast.LENGTH_LONG).show();
                    prefs.edit().putString("username", phone).putString("password", password).commit();
                }
            } else {
                Toast.makeText(DialerService.this, "Pin information is not valid. Please check.", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void updateRateDuration(String rateDuration) {
        updateDialPadIntentFilter("rate_duration", rateDuration);
    }

    public void getRateDuration(final String number) {
        // Does nothing unless rate queries are enabled. The query itself runs on the handler
        // thread.
        if (SIPProvider.rateQueryEnabled) {
            handler.post(new Runnable() {
                public void run() {
                  sipProvider.queryRateDuration(number);
                }
            });
        }
    }

    /**
     * Created with a null Handler, so onChange runs on whatever thread delivers the notification.
     * The actual sync is posted to the handler thread. It runs only while IM is on, or while no
     * configuration exists, and only when a provider is registered.
     */
    private final ContentObserver contactObserver = new ContentObserver(null) {
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (SIPProvider.getConfig() == null || SIPProvider.getConfig().IM) {

                if (sipProvider != null && SIPProvider.registered) {
                    lastContactChange = System.currentTimeMillis();
                    // Throttled, not deferred. A change less than 2000 ms after the last sync
                    // started is dropped. For example, changes at 0, 1500 and 2500 ms after a sync
                    // trigger syncs only at the first and third. The first change always syncs,
                    // because lastContactSync starts at 0.
                    if (lastContactChange - lastContactSync > contactSyncDelay) {
                        handler.post(new Runnable() {
                            public void run() {
                                Context context = DialerService.instance;
                                List<String> list1 = new ArrayList<String>();
                                if (context != null && context.getContentResolver() != null) {
                                    Cursor cursor = context.getContentResolver()
                                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                                    if (cursor != null) {
                                        int columnIndex = cursor.getColumnIndex("data1");
                                        while (cursor.moveToNext()) {
                                            list1.add(cursor.getString(columnIndex).replaceAll("\\D", ""));
                                        }
                                        cursor.close();
                                    }
                                }
                                // Compares the current digit-only numbers with the keys of
                                // contactNames. For example, keys {A, B} against current numbers
                                // [B, C] unsubscribes A, with code 1, and subscribes C, with code
                                // 0. Both are mirrored into contactNames and lastContacts.
                                List<String> list2 = new ArrayList<String>(list1);

                                Set<String> set = contactNames.keySet();
                                List<String> list = new ArrayList<String>(set);

                                // Contacts that were removed get unsubscribed
                                list.removeAll(list2);

                                for (int i = 0; i < list.size(); i++) {
                                    contactNames.remove((String) list.get(i));
                                    lastContacts.remove(list.get(i));
                                    sipProvider.sendSubscription(1, (String) list.get(i));
                                    if (chatStore.hasSubscription((String) list.get(i))) {
                                        chatStore.removeSubscription((String) list.get(i));
                                        Log.i("morgan", "morgan testing sending unsubsribe" + (String) list.get(i));

                                    }
                                }

                                // Contacts that were added get subscribed
                                list2.removeAll(contactNames.keySet());

                                for (int i = 0; i < list2.size(); i++) {
                                    contactNames.put((String) list2.get(i), ContactNameResolver.getContactName(DialerService.this, (String) list2.get(i)));
                                    lastContacts.add((String) list2.get(i));
                                    sipProvider.sendSubscription(0, (String) list2.get(i));
                                    Log.i("morgan", "morgan testing sending subscribe" + (String) list2.get(i));
                                }
                                // Refreshes the store's contacts only after both the removal and
                                // addition loops have run.
                                chatStore.refreshContacts();
                            }
                        });
                        lastContactSync = System.currentTimeMillis();
                    }
                }

            }
        }
    };
    /**
     * Both values are in milliseconds from System.currentTimeMillis and are used only by the
     * contactObserver throttle.
     */
    long lastContactChange = 0;
    long lastContactSync = 0;
    long contactSyncDelay = 2000;

    /**
     * Reads the registration failure reason. When the text contains "Reason: ", the value after
     * "text=" up to the line end is used. Otherwise the value after "RSN=" is used. One leading
     * and one trailing double quote are removed, so "\"Account blocked\"" becomes Account blocked.
     * The error dialog opens only when something was extracted.
     */
    public void showRegistrationError(ByteArray nonListenFixedString) {

        String string = "";
        ByteArray tempArray = new ByteArray(400);

        String rnStringInNonListenFixed = "Reason: ";
        if (nonListenFixedString.iTelStrstr(rnStringInNonListenFixed) > 0) {
            nonListenFixedString.getStrValueUptoSlashR("text=", tempArray, 300);
        } else {
            rnStringInNonListenFixed = "RSN=";
            if (nonListenFixedString.iTelStrstr(rnStringInNonListenFixed) > 0) {
                nonListenFixedString.getStrValueUptoSlashR("RSN=", tempArray, 300);
            }
        }
        if (!tempArray.isEmpty()) {
            string = tempArray.toString();
            if (string.startsWith("\""))
                string = string.substring(1);
            if (string.length() > 1 && string.endsWith("\""))
                string = string.substring(0, string.lastIndexOf("\""));
            Intent in = new Intent();
            in.setClass(this, DialogActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.putExtra("KEY_DIALOG_TYPE", DialogActivity.DialogType.SIP_REGISTRATION_ERROR_MSG);
            in.putExtra("KEY_DIALOG_MESSAGE", string);
            startActivity(in);
        }

    }

    /**
     * Uses the same extraction as showRegistrationError. The dialog opens only when the reason
     * contains "call limit", in any case, and shows the reason unchanged.
     */
    public void showCallLimitDialog(String nonListenFixedString) {

        ByteArray tempArray = new ByteArray(nonListenFixedString);
        ByteArray tempArray2 = new ByteArray(300);
        if (tempArray.iTelStrstr("Reason: ") > 0) {
            tempArray.getStrValueUptoSlashR("text=", tempArray2, 300);
        } else if (tempArray.iTelStrstr("RSN=") > 0) {
            tempArray.getStrValueUptoSlashR("RSN=", tempArray2, 300);
        }
        if (tempArray2.toString().toLowerCase().contains("call limit")) {
            Intent in = new Intent();
            in.setClass(this, DialogActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.putExtra("KEY_DIALOG_TYPE", DialogActivity.DialogType.CALL_LIMIT_EXCEED);
            in.putExtra("KEY_DIALOG_MESSAGE", tempArray2.toString());
            startActivity(in);
        }
    }

    /**
     * The signup screen tells outcomes apart by the value of "requesttype". Only onSignupError
     * uses the "failed" key, with the reason as its value.
     */
    public void onSmsAck() {
        updateSignupRequest("requesttype", "sms_ack");
    }

    /**
     * Username and phone are saved only when a username is given. The pin is always saved as
     * TEMP_PIN, for pin verification, and becomes the password in onSignupSuccess.
     */
    public void onSignupPinReceived(String username, String phone, String pin) {

        Log.d("DialerService", "onSignupPinReceived: USER: " + username + " PHONE: " + phone);

        if (username != null && username.length() != 0) {
            prefs.edit().putString("username", username).commit();
            prefs.edit().putString("phone", phone).commit();
        }
        prefs.edit().putString("TEMP_PIN", pin).commit();
    }

    /**
     * Copies TEMP_PIN into the password, or an empty string if no pin arrived, before reporting
     * success.
     */
    public void onSignupSuccess() {
        String pin = prefs.getString("TEMP_PIN", "");
        prefs.edit().putString("password", pin).commit();
        updateSignupRequest("requesttype", "success");
    }

    public void onSignupFailed() {
        updateSignupRequest("requesttype", "unsuccessful");
    }

    public void onSignupError(String reason) {
        updateSignupRequest("failed", reason);
    }

    /**
     * Clears the balance display first, then restarts registration on the existing provider.
     * Without a provider it does nothing more.
     */
    private void sipRestart() {
        updateBalance("");
        if (sipProvider != null) {
            sipProvider.restartRegistration();
        }
    }

    /**
     * Synchronized and debounced. A restart within 500 ms of the last registration start only
     * refreshes the timestamp. Without an operator code, the code is requested from the splash screen instead of
     * starting registration.
     */
    synchronized protected final void restartSipProvider() {
        // Goes ahead when isRunning is set or a network is reported. Otherwise it only tells the
        // splash screen. Each call within 500 ms of lastRestartTime pushes that time forward, so a
        // steady stream of restarts under 500 ms apart never starts one. For example, a start at
        // t=1000 followed by calls at 1300 and 1900 starts only at 1900. The timestamp is not
        // touched when the operator code is missing.
        if (isRunning || NetworkUtils.isNetworkAvailable(DialerService.this)) {
            if (System.currentTimeMillis() - lastRestartTime < 500) {
                lastRestartTime = System.currentTimeMillis();
            } else {
                String operatorCode = getOperatorCode();
                if (operatorCode.length() < 2) {
                    getOperator();
                } else {
                    lastRestartTime = System.currentTimeMillis();
                    new Thread(registrationTask).start();
                }
            }
        } else {
            broadcastSplash("newtork_unavialble");
        }
    }

    /**
     * Messages from here are meant for sendHandlerMessage, so they reach ServiceHandler on the
     * background thread.
     */
    public android.os.Message obtainMessage() {
        return handler.obtainMessage();
    }

    public void sendHandlerMessage(android.os.Message msg) {
        handler.sendMessage(msg);
    }

    /**
     * Read and written only inside the synchronized restartSipProvider.
     */
    long lastRestartTime = 0;

}
