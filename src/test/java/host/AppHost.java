package host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.StartUpActivtiy;
import com.elvalio.itelmobiledialer.service.CommonDataLoaderService;
import com.elvalio.itelmobiledialer.service.ContactsSyncAdapterService;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.service.fcm.ReveFirebaseMessagingService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.StandInContacts;
import standin.StandInMoneyServer;
import standin.StandInPictureServer;
import standin.StandInSwitch;
import standin.StandInTopUpServer;

/**
 * Does the host's part for the program under Robolectric: registers the stand-in Contacts
 * provider, runs the stand-in switch and picture server on free loopback ports, points the app's
 * settings at them, starts the launcher as a new user would (permissions granted), follows the
 * activities and services the app starts, and stops the service when the app asks for that.
 * Tests using it need the shadows in {@link #SHADOWS}.
 */
public final class AppHost {
    public static final Class<?>[] SHADOWS = {RealTabHost.class, RealTabSpec.class, NoSandbox.class,
            RealParent.class, RealTabActivity.class};
    static final String[] PERMISSIONS = {"android.permission.GET_ACCOUNTS",
            "android.permission.RECEIVE_BOOT_COMPLETED", "android.permission.ACCESS_WIFI_STATE",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.READ_PHONE_STATE",
            "android.permission.CALL_PHONE", "android.permission.RECORD_AUDIO",
            "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
            "android.permission.POST_NOTIFICATIONS"};

    public final Application app = RuntimeEnvironment.getApplication();
    public StandInSwitch standIn;
    public StandInPictureServer pictureServer;
    public StandInTopUpServer topUpServer;
    public StandInMoneyServer moneyServer;
    public ActivityController<RootActivity> root;
    public ServiceController<DialerService> service;
    private ServiceController<CommonDataLoaderService> contactsService;

    /** Starts the switch and writes the given settings; a null value is left unset. */
    public AppHost(String opCode, String username, String password) throws Exception {
        // A new process: the dialer's contact lists start empty.
        DialerService.contactNames = null;
        DialerService.lastContacts = new ArrayList<>();
        Robolectric.setupContentProvider(StandInContacts.class, "com.android.contacts;contacts");
        standIn = new StandInSwitch("stubs/standin/switch-data.txt");
        int port = standIn.start();
        pictureServer = new StandInPictureServer("stubs/standin/switch-data.txt");
        standIn.addSetting("profilePictureBaseUrl", pictureServer.start());
        moneyServer = new StandInMoneyServer("stubs/standin/money-data.txt", "stubs/standin/switch-data.txt");
        standIn.addSetting("moneyTransferIP", "127.0.0.1");
        standIn.addSetting("moneyTransferPort", String.valueOf(moneyServer.start()));
        topUpServer = new StandInTopUpServer("stubs/standin/topup-data.txt", "stubs/standin/switch-data.txt");
        topUpServer.start(standIn.smsPort());
        android.content.SharedPreferences.Editor prefs = app.getSharedPreferences("MobileDialer", 0).edit()
                .putString("switch_ip", "127.0.0.1").putString("switch_port", String.valueOf(port));
        if (opCode != null) prefs.putString("op_code", opCode);
        if (username != null) prefs.putString("username", username).putString("password", password);
        prefs.commit();
    }

    /** Launcher, permissions, then the root screen and the services it starts. */
    public RootActivity launch() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        RootActivity.splashPending = true;
        Robolectric.buildActivity(StartUpActivtiy.class).setup();
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        root = Robolectric.buildActivity(RootActivity.class, next).setup();
        startServices();
        return root.get();
    }

    /**
     * Creates the services the app asked for (or starts the running one again), and destroys the
     * dialer service it stopped.
     */
    public void startServices() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(DialerService.class.getName()) && service == null) {
                service = Robolectric.buildService(DialerService.class, started).create().startCommand(0, 1);
            } else if (started.getComponent().getClassName().equals(DialerService.class.getName())) {
                service.withIntent(started).startCommand(0, 2);
            } else if (started.getComponent().getClassName().equals(CommonDataLoaderService.class.getName()) && contactsService == null) {
                contactsService = Robolectric.buildService(CommonDataLoaderService.class, started).create().startCommand(0, 1);
            }
        }
        Intent stopped = root == null ? null : shadowOf(root.get()).getNextStoppedService();
        if (stopped != null && service != null && stopped.getComponent().getClassName().equals(DialerService.class.getName())) {
            service.destroy();
            service = null;
        }
    }

    /** Runs the main looper and the host's part until the condition holds (at most 15 s). */
    public boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            startServices();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Waits for the app to start an activity the test wants (others it started are passed over). */
    public Intent nextStarted(Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            while ((found[0] = shadowOf(app).getNextStartedActivity()) != null) {
                if (wanted.test(found[0])) return true;
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the app to start the given activity and runs it, as the platform would. */
    public <T extends Activity> T started(Class<T> type) {
        Intent intent = nextStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
        return intent == null ? null : Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The phone network's part: delivers the SMS the operator sent to this phone, as the platform's SMS_RECEIVED. */
    public void deliverSms() {
        String[] sms;
        while ((sms = standIn.smsToPhones.poll()) != null) {
            app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu(sms[0], sms[2])})
                    .putExtra("format", "3gpp"));
        }
    }

    /** A GSM SMS-DELIVER PDU from a numeric sender, its text in UCS-2. */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(from.length());
        pdu.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0); // protocol
        pdu.write(0x08); // UCS-2
        pdu.write(new byte[7], 0, 7); // time stamp
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /** Runs the contacts sync as the platform does, for an account of the app's own type. */
    public void syncContacts(String accountName) {
        ContactsSyncAdapterService sync = Robolectric.buildService(ContactsSyncAdapterService.class).create().get();
        sync.new SyncAdapter(sync).onPerformSync(new Account(accountName, "com.elvalio.mobiledialerplus"), new Bundle(),
                ContactsContract.AUTHORITY, null, new SyncResult());
    }

    /** Firebase Messaging's part: hands a data message from the push server to the app's messaging service. */
    public void push(Map<String, String> data) {
        Bundle extras = new Bundle();
        extras.putString("from", "push-server");
        for (Map.Entry<String, String> entry : data.entrySet()) extras.putString(entry.getKey(), entry.getValue());
        Robolectric.buildService(ReveFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(extras));
    }

    /** Firebase Messaging's part: hands the app's messaging service a new registration token. */
    public void newToken(String token) {
        Robolectric.buildService(ReveFirebaseMessagingService.class).create().get().onNewToken(token);
    }

    /** Signed in at the switch and in the app, with the dial pad up. */
    public boolean signedIn(String user) {
        return standIn.isRegistered(user) && SIPProvider.registered && currentTab() instanceof ITelMobileDialerGUI;
    }

    public Activity currentTab() {
        return root.get().getCurrentActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends what is still running, so the next test starts clean. */
    public void stop() {
        if (root != null && !root.get().isDestroyed()) root.destroy();
        if (service != null) service.destroy();
        service = null;
        // The service signs out on a thread of its own; the engine's state is static.
        waitFor(() -> !SIPProvider.registered && !SIPProvider.sipReady);
        standIn.stop();
        pictureServer.stop();
        topUpServer.stop();
        moneyServer.stop();
    }
}
