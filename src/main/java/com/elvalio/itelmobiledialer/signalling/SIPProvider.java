package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.newMessaging.MessageProcessor;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.itelmobiledialer.util.NetworkUtils;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.itelmobiledialer.util.Sha1Util;
import com.elvalio.mobiledialerplus.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import app.dialer.db.CallLogDatabase;
import app.dialer.db.LogEntry;
import dispatch.PacketSink;
import dispatch.ReceiverCallback;
import receiver.UdpReceiverThread;

/**
 * The signalling engine that DialerService starts: fetches the operator's settings (StunManager), then registers
 * with the switch over UDP (RegistrationThread) and handles the switch's replies.
 */
public class SIPProvider implements PacketSink, ReceiverCallback {
    public static volatile boolean registered = false;
    public static volatile boolean registrationActive = false;
    public static volatile boolean registrationPaused = false;
    public static volatile boolean registrationStatus = false;
    public static volatile boolean imRegistered = false;
    public static volatile boolean active = false;
    public static volatile boolean sipReady = false;
    public static volatile boolean rateQueryEnabled = false;
    public static volatile boolean pauseDisabled = false;
    public static volatile boolean signupByImeiSms = false;
    public static volatile boolean P2 = false;
    public static volatile boolean signallingDomainMx = false;
    public static volatile boolean useAlternateCodec = false;
    public static volatile CallState callState = CallState.READY;
    public static volatile String balance = "";
    public static volatile String currency = "";
    public static volatile InetSocketAddress smsServer;
    public static volatile InetSocketAddress serverAddress;
    public static volatile ByteArray localIp = new ByteArray();

    public DialerService service;
    public StunManager stunManager;
    public CallLogDatabase database;
    public int callType;
    public int registerRetryCount;
    public boolean gsmCallActive;
    public volatile boolean suspended;
    public int framingMode;
    public InetSocketAddress signalingAddress;
    public DatagramSocket signalingSocket;
    public ByteArray userName = new ByteArray(), password = new ByteArray(), operatorCode = new ByteArray(),
            displayName = new ByteArray(), imei = new ByteArray();
    public AudioRouter audioRouter = new AudioRouter();
    public CallMedia callMedia = new CallMedia();
    private RegistrationThread registrationThread;
    private UdpReceiverThread receiverThread;
    private InCallRetransmissionThread retransmission;
    private MessageProcessor messageProcessor;
    private BuddyListSender buddyListSender;
    private SmsSender smsSender = new SmsSender(this);
    private final Random random = new Random();
    private String registerCallId = "", fromTag = "";
    private int cseq, registerCSeq, rateCSeq, signupCSeq, pinCheckCSeq;
    private String pinCheckUser = "", pinCheckPass = "";
    // The current call: its Call-ID, the other party, and for an incoming one the INVITE that rings.
    private String callId = "", callNumber = "", callToTag = "";
    private ByteArray ringingInvite;
    private boolean incomingCall;
    private int callCSeq;
    private long callStartedAt, connectedAt;
    private Timer durationTimer;

    public SIPProvider(DialerService service) {
        this.service = service;
    }

    public static StunInfo getConfig() {
        return StunManager.getStunInfo();
    }

    public static StunInfo getStunInfo() {
        return StunManager.getStunInfo();
    }

    public static StunInfo getConfiguration() {
        return StunManager.getStunInfo();
    }

    public static StunInfo getInstance() {
        return StunManager.getStunInfo();
    }

    public static StunInfo U() {
        return StunManager.getStunInfo();
    }

    public static boolean isRooted() {
        return false;
    }

    public static boolean isSecureSignalling() {
        return false;
    }

    public static String getVersion() {
        return DialerService.versionName;
    }

    /**
     * Starts anew: stops what an earlier start left running, then fetches the operator's settings; StunManager
     * opens the signalling and starts registration when they arrive.
     */
    public void start() {
        stopTimers();
        closeSockets();
        registered = false;
        active = true;
        registrationPaused = false;
        database = CallLogDatabase.getInstance(service);
        operatorCode = new ByteArray(service.getOperatorCode());
        userName = new ByteArray(service.getUsername());
        password = new ByteArray(service.getPassword());
        localIp = new ByteArray(NetworkUtils.getLocalIpAddress());
        registerCallId = System.currentTimeMillis() + "@" + localIp;
        fromTag = "111" + random.nextInt(Integer.MAX_VALUE);
        stunManager = new StunManager(this);
        stunManager.start();
    }

    void openSignalling() {
        StunInfo info = getStunInfo();
        rateQueryEnabled = info.RATE;
        signalingAddress = new InetSocketAddress(info.SWITCH_IP.toString(), info.SWITCH_PORT);
        try {
            // The SMS server: its own address when the settings give one, else the switch's.
            serverAddress = smsServer = new InetSocketAddress(info.smsServerIP == 0 ? InetAddress.getByName(info.SWITCH_IP.toString())
                    : InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(info.smsServerIP).array()), info.smsServerPort);
            signalingSocket = new DatagramSocket();
        } catch (Exception e) {
            e.printStackTrace();
        }
        receiverThread = new UdpReceiverThread(this, this, this, null);
        receiverThread.setSocket(signalingSocket);
        receiverThread.start();
        messageProcessor = new MessageProcessor(service, this);
        messageProcessor.start();
        buddyListSender = new BuddyListSender(this);
        buddyListSender.start();
        sipReady = true;
    }

    private void closeSockets() {
        if (stunManager != null) {
            stunManager.stop();
        }
        if (receiverThread != null) {
            receiverThread.shutdown();
        }
        if (retransmission != null) {
            retransmission.shutdown();
            retransmission = null;
        }
        if (messageProcessor != null) {
            messageProcessor.stopProcessing();
        }
        if (buddyListSender != null) {
            buddyListSender.halt();
        }
        signalingSocket = null;
    }

    /**
     * Only false is used: unregisters (expiry 0), stops the registration thread and closes the sockets.
     */
    public void setActive(boolean active) {
        SIPProvider.active = active;
        if (!active) {
            stopTimers();
            sendRegister(0);
            closeSockets();
            registered = registrationActive = registrationStatus = sipReady = false;
        }
    }

    public boolean isRunning() {
        return active;
    }

    /**
     * A new RegistrationThread registers within 2 s with the credentials saved then; none starts while
     * registration is paused.
     */
    public void restartRegistration() {
        stopTimers();
        registered = false;
        registerRetryCount = 0;
        if (active && !registrationPaused) {
            registrationThread = new RegistrationThread(this, service.getUsername());
            registrationThread.start();
        }
    }

    public void pauseRegistration() {
        registrationPaused = true;
        if (registrationThread != null) {
            registrationThread.pause();
        }
    }

    public void resumeRegistration() {
        registrationPaused = false;
        if (registrationThread != null) {
            registrationThread.unpause();
        }
    }

    public boolean isRegistrationPaused() {
        return registrationPaused;
    }

    public boolean canResumeRegistration() {
        return registrationThread != null && registrationThread.isAlive();
    }

    public void stopTimers() {
        if (registrationThread != null) {
            registrationThread.shutdown();
        }
    }

    /**
     * Sends REGISTER (expiry 60 registers, 0 unregisters) with the credentials of the last register(); the
     * reply is matched by its CSeq.
     */
    public synchronized void sendRegister(int expiry) {
        if (signalingSocket != null) {
            registerCSeq = ++cseq;
            sendSignalingPacket(signalingAddress, buildRequest("REGISTER", registerCallId, registerCSeq, "Authorization: "
                    + Sha1Util.hash(registerCallId + userName + password) + "\r\nExpires: " + expiry + "\r\n", ""));
        }
    }

    /**
     * RegistrationThread's register: takes the saved credentials; registerRetryCount stays above 0 until the
     * switch answers, so the thread resends every 2 s.
     */
    public void register(int expiry) {
        userName = new ByteArray(service.getUsername());
        password = new ByteArray(service.getPassword());
        registerRetryCount++;
        sendRegister(expiry);
    }

    private ByteArray buildRequest(String method, String callId, int seq, String headers, String body) {
        return buildRequest(method, null, callId, seq, headers, body);
    }

    /**
     * A request to the switch; one for another party (to) names it in the request URI and in To.
     */
    private ByteArray buildRequest(String method, String to, String callId, int seq, String headers, String body) {
        String host = getStunInfo().SWITCH_IP.toString(), user = "<sip:" + userName + "@" + host + ">";
        ByteArray branch = new ByteArray("z9hG4bK21584");
        appendRandomSuffix(branch);
        return new ByteArray(method + " sip:" + (to == null ? "" : to + "@") + host + " SIP/2.0\r\nVia: SIP/2.0/UDP " + localIp + ":"
                + signalingSocket.getLocalPort() + ";branch=" + branch + "\r\nFrom: " + user + ";tag=" + fromTag + "\r\nTo: "
                + (to == null ? user : "<sip:" + to + "@" + host + ">") + "\r\nCall-ID: " + callId
                + "\r\nCSeq: " + seq + " " + method + "\r\nX-Operator: " + operatorCode + "\r\n" + headers
                + "Content-Length: " + body.getBytes().length + "\r\n\r\n" + body);
    }

    @Override
    public void onPacket(DatagramPacket packet) {
        ByteArray data = new ByteArray(packet.getLength());
        data.copy(Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength()));
        handleIncomingPacket(data);
    }

    @Override
    public void onSuspended() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The SMS server's replies, replies to the last REGISTER and the last rate query, chat; other replies and
     * the switch's requests belong to calls.
     */
    public void handleIncomingPacket(ByteArray packet) {
        // The SMS server's replies are binary: 1025 (04 01) sent, 1026 (04 02) not sent.
        if (packet.length > 1 && packet.charAt(0) == 4 && (packet.charAt(1) == 1 || packet.charAt(1) == 2)) {
            smsSender.handleSmsReply(packet);
            if (packet.charAt(1) == 1) {
                service.onSmsAck();
            }
            return;
        }
        ByteArray value = new ByteArray(100);
        packet.getStrValueUptoSlashR("CSeq: ", value, 100);
        if (value.toString().equals(registerCSeq + " REGISTER")) {
            onRegisterReply(packet);
        } else if (value.toString().equals(rateCSeq + " INFO") && packet.iTelStrstr("SIP/2.0 200") == 0) {
            value.reset();
            packet.getStrValueUptoSlashR("X-Rate: ", value, 30);
            service.updateRateDuration(value.toString());
        } else if (value.toString().equals(signupCSeq + " INFO")) {
            onSignupReply(packet);
        } else if (value.toString().equals(pinCheckCSeq + " INFO")) {
            service.onPinValidityChecked(pinCheckUser, pinCheckPass, packet.iTelStrstr("SIP/2.0 200") == 0);
        } else if (onImPacket(packet, value.toString())) {
            return;
        } else if (packet.iTelStrstr("SIP/2.0 ") == 0) {
            onCallReply(packet, value.toString());
        } else {
            onCallRequest(packet);
        }
    }

    private static String header(ByteArray packet, String name) {
        ByteArray value = new ByteArray(300);
        packet.getStrValueUptoSlashR(name, value, 300);
        return value.toString();
    }

    /** The user part of a From or To value such as {@code <sip:user@host>;tag=1}. */
    private static String user(String address) {
        return address.substring(address.indexOf(':') + 1, Math.max(address.indexOf(':') + 1, address.indexOf('@')));
    }

    /** A reply to a request of the switch; a To without a tag gets the call's. */
    private ByteArray reply(ByteArray request, String status) {
        String to = header(request, "To: ");
        return new ByteArray("SIP/2.0 " + status + "\r\nVia: " + header(request, "Via: ") + "\r\nFrom: " + header(request, "From: ")
                + "\r\nTo: " + to + (to.contains("tag=") ? "" : ";tag=" + callToTag) + "\r\nCall-ID: " + header(request, "Call-ID: ")
                + "\r\nCSeq: " + header(request, "CSeq: ") + "\r\nContent-Length: 0\r\n\r\n");
    }

    private InCallRetransmissionThread retransmission() {
        if (retransmission == null) {
            retransmission = new InCallRetransmissionThread(this);
        }
        return retransmission;
    }

    /**
     * Replies to our INVITE (1xx ringing, 2xx answered, anything else ends the call with its reason phrase)
     * and to our BYE or CANCEL.
     */
    private synchronized void onCallReply(ByteArray packet, String cseq) {
        if (cseq.endsWith(" BYE") || cseq.endsWith(" CANCEL")) {
            retransmission().resetIfState(InCallRetransmissionThread.State.DISCONNECT);
            return;
        }
        if (incomingCall || !cseq.equals(callCSeq + " INVITE") || !header(packet, "Call-ID: ").equals(callId)) {
            return;
        }
        String reply = packet.toString();
        int code = Integer.parseInt(reply.substring(8, 11));
        retransmission().resetIfState(InCallRetransmissionThread.State.INVITE);
        if (code < 200) {
            if (code > 100 && callState == CallState.INITIATING) {
                callState = CallState._183_PROGRESS;
                service.updateCallStatus(callNumber, service.getStatusText(8));
            }
            return;
        }
        sendSignalingPacket(signalingAddress, buildRequest("ACK", callNumber, callId, callCSeq, "", ""));
        if (code < 300) {
            if (callState != CallState._200_OK) {
                onConnected();
            }
        } else {
            if (code == 403) {
                service.showCallLimitDialog(reply);
            }
            endCall(reply.substring(12, reply.indexOf("\r\n")), 0);
        }
    }

    /**
     * The switch's requests: INVITE rings (or gets 486 during a call), ACK confirms our answer, CANCEL stops
     * the ringing (a missed call), BYE ends the call.
     */
    private synchronized void onCallRequest(ByteArray packet) {
        String id = header(packet, "Call-ID: ");
        if (packet.iTelStrstr("INVITE ") == 0) {
            if (id.equals(callId)) {
                return;
            }
            if (callState != CallState.READY) {
                sendSignalingPacket(signalingAddress, reply(packet, "486 Busy Here"));
                return;
            }
            ringingInvite = new ByteArray(packet);
            callId = id;
            callNumber = user(header(packet, "From: "));
            callToTag = "111" + random.nextInt(Integer.MAX_VALUE);
            callType = header(packet, "X-Call-Type: ").equals("1") ? 1 : 0;
            incomingCall = true;
            callStartedAt = System.currentTimeMillis();
            callState = CallState._183_PROGRESS;
            sendSignalingPacket(signalingAddress, reply(packet, "180 Ringing"));
            service.showCallScreen("incoming", callNumber);
        } else if (!id.equals(callId)) {
            return;
        } else if (packet.iTelStrstr("ACK ") == 0) {
            retransmission().resetIfState(InCallRetransmissionThread.State.ACCEPT);
        } else if (packet.iTelStrstr("CANCEL ") == 0) {
            sendSignalingPacket(signalingAddress, reply(packet, "200 OK"));
            sendSignalingPacket(signalingAddress, reply(ringingInvite, "487 Request Terminated"));
            endCall(null, 2);
        } else if (packet.iTelStrstr("BYE ") == 0) {
            sendSignalingPacket(signalingAddress, reply(packet, "200 OK"));
            endCall(null, incomingCall ? 1 : 0);
        }
    }

    /** Connected: the status, the video accept, and the duration shown every second. */
    private void onConnected() {
        callState = CallState._200_OK;
        connectedAt = System.currentTimeMillis();
        service.stopDialogue();
        NotificationHelper.getInstance(service).cancelIncomingCallNotification();
        service.updateCallStatus(callNumber, service.getStatusText(4));
        if (callType == 1) {
            service.sendVideoAccept(callType);
        }
        durationTimer = new Timer("CallDuration", true);
        durationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long seconds = (System.currentTimeMillis() - connectedAt) / 1000;
                service.updateDisplayDuration(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            }
        }, 0, 1000);
    }

    /**
     * Ends the current call: one call-log row (type 0 outgoing, 1 incoming, 2 missed; duration in seconds
     * from the answer), the status text if one is given, and the call screen and notifications closed.
     */
    private void endCall(String status, int type) {
        if (callState == CallState.READY) {
            return;
        }
        if (durationTimer != null) {
            durationTimer.cancel();
        }
        LogEntry entry = new LogEntry();
        entry.number = callNumber;
        entry.type = (short) type;
        entry.time = callStartedAt;
        entry.duration = callState == CallState._200_OK ? (System.currentTimeMillis() - connectedAt) / 1000 : 0;
        callState = CallState.READY;
        incomingCall = false;
        callId = "";
        audioRouter.stopSpeaker();
        audioRouter.stopBluetooth();
        callMedia.unmute();
        database.saveEntry(entry);
        if (status != null) {
            service.updateCallStatus(entry.number, status);
        }
        service.stopDialogue();
        service.onCallFinished();
        if (type == 2) {
            NotificationHelper.getInstance(service).showMissedCallNotification(entry.number);
        }
    }

    /**
     * 200 with Expires 0 means unregistered. 403 stops the registration thread until restartRegistration and
     * shows the switch's reason.
     */
    private void onRegisterReply(ByteArray packet) {
        ByteArray value = new ByteArray(100);
        if (packet.iTelStrstr("SIP/2.0 200") == 0) {
            packet.getStrValueUptoSlashR("Expires: ", value, 10);
            registered = registrationActive = registrationStatus = imRegistered = !value.toString().equals("0");
            registerRetryCount = 0;
            if (registered) {
                value.reset();
                packet.getStrValueUptoSlashR("X-Balance: ", value, 30);
                balance = value.toString();
                value.reset();
                packet.getStrValueUptoSlashR("X-Currency: ", value, 10);
                currency = value.toString();
            }
            service.setRegistrationStatus(registered);
            service.updateDisplayStatus(service.getStatusText(registered ? 3 : 2));
            service.updateBalance(registered ? service.getStatusText(21) + balance + " " + currency : "");
        } else if (packet.iTelStrstr("SIP/2.0 403") == 0) {
            registered = registrationActive = registrationStatus = false;
            if (registrationThread != null) {
                registrationThread.pause();
            }
            service.setRegistrationStatus(false);
            service.updateDisplayStatus(service.getStatusText(7));
            service.showRegistrationError(packet);
        }
    }

    public void sendHeartbeat() {
    }

    /**
     * 0 idle, 1 an incoming call rings, 2 our INVITE is out, 3 the far end rings, 4 connected.
     */
    public int getCallStatus() {
        if (callState == CallState.READY) {
            return 0;
        }
        if (incomingCall && callState == CallState._183_PROGRESS) {
            return 1;
        }
        return callState.ordinal() + 1;
    }

    /**
     * Sends INVITE (resent until the switch answers) with the call type, 1 for video.
     */
    public synchronized void makeCall(ByteArray number) {
        if (!registered || callState != CallState.READY) {
            service.updateCallStatus(number.toString(), service.getStatusText(2));
            service.onCallFinished();
            return;
        }
        callNumber = number.toString();
        callId = System.currentTimeMillis() + "" + random.nextInt(Integer.MAX_VALUE) + "@" + localIp;
        callCSeq = ++cseq;
        incomingCall = false;
        callStartedAt = System.currentTimeMillis();
        callState = CallState.INITIATING;
        retransmission().startRetransmit(buildRequest("INVITE", callNumber, callId, callCSeq, "X-Call-Type: " + callType + "\r\n", ""),
                InCallRetransmissionThread.State.INVITE);
    }

    /** Answers the ringing call with 200 OK, resent until the switch's ACK. */
    public synchronized void acceptCall() {
        if (incomingCall && callState == CallState._183_PROGRESS) {
            retransmission().startRetransmit(reply(ringingInvite, "200 OK"), InCallRetransmissionThread.State.ACCEPT);
            onConnected();
        }
    }

    /**
     * Rejects a ringing call (603 Decline), cancels our unanswered INVITE, or hangs up (BYE).
     */
    public synchronized void rejectCall() {
        if (callState == CallState.READY) {
            service.onCallFinished();
        } else if (incomingCall && callState != CallState._200_OK) {
            sendSignalingPacket(signalingAddress, reply(ringingInvite, "603 Decline"));
            endCall(null, 1);
        } else {
            boolean connected = callState == CallState._200_OK;
            retransmission().startRetransmit(buildRequest(connected ? "BYE" : "CANCEL", callNumber, callId, connected ? ++cseq : callCSeq,
                    "", ""), InCallRetransmissionThread.State.DISCONNECT);
            endCall(null, incomingCall ? 1 : 0);
        }
    }

    public void sendSignalingPacket(InetSocketAddress address, ByteArray packet) {
        sendPacket(signalingSocket, packet, address);
    }

    /** The switch did not answer six sends: the call ends. */
    public synchronized void onRetransmissionFailed() {
        endCall(service.getString(R.string.not_connected_to_server), incomingCall ? 1 : 0);
    }

    public void sendPacket(DatagramSocket socket, ByteArray packet, InetSocketAddress address) {
        try {
            socket.send(new DatagramPacket(packet.arr, packet.offset, packet.length, address));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** To the SMS server (serverAddress), from the signalling socket, so the reply comes back with the switch's. */
    public void sendSms(String number, String text) {
        smsSender.sendSms(number, text);
    }

    /**
     * To the operator's sign-up server (AUTOSIGNUP_IP/PORT): 100 asks for an account for the phone number (the
     * saved username) and the IMEI, 101 verifies the PIN, 102 asks for the PIN by a voice call.
     */
    public synchronized void sendSignupRequest(int type, String pin) {
        StunInfo info = getStunInfo();
        if (signalingSocket != null && !info.isAutoSignupIpInvalid()) {
            userName = new ByteArray(service.getUsername());
            signupCSeq = ++cseq;
            sendSignalingPacket(new InetSocketAddress(info.AUTOSIGNUP_IP.toString(), info.AUTOSIGNUP_PORT), buildRequest("INFO", null,
                    System.currentTimeMillis() + "" + userName + "@" + localIp, signupCSeq, "Subject: signup\r\nX-Signup: " + type
                            + "\r\nX-IMEI: " + DurationFormatter.getImei(service) + "\r\n" + (pin == null ? "" : "X-PIN: " + pin + "\r\n"), ""));
        }
    }

    /**
     * 200 to 100 or 102: the account is made and its PIN is on the way (X-Username, X-Phone, X-PIN); 200 to 101:
     * signed up; a refusal of 101 is a wrong PIN, one of 100 or 102 carries the reason.
     */
    private void onSignupReply(ByteArray packet) {
        boolean verify = header(packet, "X-Signup: ").equals("101");
        if (packet.iTelStrstr("SIP/2.0 200") != 0) {
            if (verify) {
                service.onSignupFailed();
            } else {
                service.onSignupError(header(packet, "text=").replace("\"", ""));
            }
        } else if (verify) {
            service.onSignupSuccess();
        } else {
            service.onSmsAck();
            service.onSignupPinReceived(header(packet, "X-Username: "), header(packet, "X-Phone: "), header(packet, "X-PIN: "));
        }
    }

    /**
     * Asks the switch for the rate of the dialled number (INFO, Subject: rate); the reply goes to
     * updateRateDuration.
     */
    public synchronized void queryRateDuration(String number) {
        if (registered) {
            rateCSeq = ++cseq;
            sendSignalingPacket(signalingAddress, buildRequest("INFO", System.currentTimeMillis() + userName.toString(), rateCSeq,
                    "Subject: rate\r\n", number));
        }
    }

    /** Whether an account (its PIN) and password are valid at the switch; the answer goes to onPinValidityChecked. */
    public synchronized void checkPinValidity(String pin, String pass) {
        if (signalingSocket != null) {
            pinCheckCSeq = ++cseq;
            pinCheckUser = pin;
            pinCheckPass = pass;
            String callId = System.currentTimeMillis() + "" + random.nextInt(Integer.MAX_VALUE) + "@" + localIp;
            sendSignalingPacket(signalingAddress, buildRequest("INFO", null, callId, pinCheckCSeq, "Subject: pincheck\r\nX-PIN: " + pin
                    + "\r\nAuthorization: " + Sha1Util.hash(callId + pin + pass) + "\r\n", ""));
        }
    }

    /**
     * Chat and group packets go to the MessageProcessor, which matches them to its queue by Call-ID: MESSAGE
     * (chat), SUBSCRIBE and NOTIFY carrying X-GroupAction (groups), their replies, and ACK outside a call. A
     * NOTIFY without it is a friend's presence; replies to presence (Call-ID "presence...") need nothing, and
     * a 200 to the buddy list (Call-ID "buddylist<seq>@...") takes that item off its queue.
     */
    private boolean onImPacket(ByteArray packet, String cseq) {
        String id = header(packet, "Call-ID: "), method = cseq.substring(cseq.indexOf(' ') + 1);
        boolean reply = packet.iTelStrstr("SIP/2.0 ") == 0, group = packet.iTelStrstr("X-GroupAction: ") != -1;
        Message.MessageType type;
        if (id.startsWith("buddylist")) {
            if (packet.iTelStrstr("SIP/2.0 200") == 0 && buddyListSender != null) {
                buddyListSender.removeItem(Integer.parseInt(id.substring(9, id.indexOf('@'))));
            }
            return true;
        } else if (reply && id.startsWith("presence")) {
            return true;
        } else if (reply && (method.equals("MESSAGE") || method.equals("SUBSCRIBE") || method.equals("NOTIFY"))) {
            int code = Integer.parseInt(packet.toString().substring(8, 11));
            type = code == 100 ? Message.MessageType.IM_100_TRYING
                    : code < 300 ? Message.MessageType.IM_200_OK_RECV : Message.MessageType.IM_404_NOT_FOUND;
        } else if (reply) {
            return false;
        } else if (method.equals("MESSAGE")) {
            type = Message.MessageType.IM_RECEIVE;
        } else if (method.equals("ACK") && !id.equals(callId)) {
            type = Message.MessageType.IM_ACK_RECV;
        } else if (method.equals("SUBSCRIBE") && group) {
            type = Message.MessageType.IM_GROUP_SUBSCRIBE_RECV;
        } else if (method.equals("NOTIFY") && group) {
            type = Message.MessageType.IM_GROUP_UPDATE_RECV;
        } else if (method.equals("NOTIFY")) {
            onPresence(packet);
            return true;
        } else {
            return false;
        }
        Message.MessageStatus status = group ? Message.MessageStatus.valueOf(header(packet, "X-GroupAction: ")) : null;
        messageProcessor.processReceived(packet, Integer.parseInt(cseq.substring(0, cseq.indexOf(' '))), type, status);
        return true;
    }

    /** A friend's presence (X-Status available, busy, away or closed, and X-Note) goes to IM friends. */
    private void onPresence(ByteArray packet) {
        String number = user(header(packet, "From: ")), status = header(packet, "X-Status: ");
        sendSignalingPacket(signalingAddress, reply(packet, "200 OK"));
        service.addChatRecipient(number);
        database.updatePresence(number, status.equals("available") ? 1 : status.equals("busy") ? 2 : status.equals("away") ? 3 : 4,
                header(packet, "X-Note: "));
    }

    public void sendMessage(String to, String text, boolean group) {
        messageProcessor.sendChunkedMessage(to, text, group);
    }

    /**
     * Sends what the MessageProcessor queued, by its type: a chat MESSAGE (with Timestamp, X-GroupID and
     * X-iTelMultiPartIM), its ACK, a group SUBSCRIBE or NOTIFY, or the 200 OK for the switch's request.
     */
    public void sendMessage(Message message) {
        String group = message.getGroupId().length() == 0 ? "" : "X-GroupID: " + message.getGroupId() + "\r\n";
        String groupRequest = "X-GroupAction: " + message.getMsgStatus() + "\r\n" + group + "Subject: " + message.getGroupName()
                + "\r\nX-Members: " + (message.getGroupMembers() == null ? "" : message.getGroupMembers()) + "\r\n";
        switch (message.msgType) {
            case IM_SEND:
                sendImPacket(message, "MESSAGE", null, "Timestamp: " + message.getTimeStamp() + "\r\n" + group
                        + (message.multiPart ? "X-iTelMultiPartIM: " + message.multiPartNumber + "\r\n" : ""), message.getMsgContent());
                break;
            case IM_ACK_SEND:
                sendImPacket(message, "ACK", null, "", "");
                break;
            case IM_RECEIVE:
                sendImPacket(message, "MESSAGE", "200 OK", "", "");
                break;
            case IM_GROUP_SUBSCRIBE_SEND:
                sendImPacket(message, "SUBSCRIBE", null, groupRequest, "");
                break;
            case IM_GROUP_SUBSCRIBE_RECV:
                sendImPacket(message, "SUBSCRIBE", "200 OK", "", "");
                break;
            case IM_GROUP_UPDATE_SEND:
                sendImPacket(message, "NOTIFY", null, groupRequest, "");
                break;
            case IM_GROUP_UPDATE_RECV:
                sendImPacket(message, "NOTIFY", "200 OK", "", "");
                break;
            default:
                break;
        }
    }

    /** A request to the message's user, or (with a status) the reply to the switch's request. */
    private synchronized void sendImPacket(Message m, String method, String status, String headers, String body) {
        if (signalingSocket == null) {
            return;
        }
        String host = getStunInfo().SWITCH_IP.toString();
        sendSignalingPacket(signalingAddress, new ByteArray((status == null ? method + " sip:" + m.getUser() + "@" + host + " SIP/2.0" : "SIP/2.0 " + status)
                + "\r\nVia: SIP/2.0/UDP " + localIp + ":" + signalingSocket.getLocalPort() + ";branch=" + m.getBranch()
                + "\r\nFrom: <sip:" + m.getFromUser() + "@" + host + ">;tag=" + m.getFromTag() + "\r\nTo: <sip:" + m.getUser() + "@" + host
                + ">" + (m.getToTag().length() == 0 ? "" : ";tag=" + m.getToTag()) + "\r\nCall-ID: " + m.getCallID() + "\r\nCSeq: "
                + m.getSequenceNumber() + " " + method + "\r\n" + headers + "Content-Length: " + body.getBytes().length + "\r\n\r\n" + body));
    }

    /** Members are numbers joined by commas; the switch adds the creator. */
    public void createGroup(String members, String name) {
        String groupId = getUsername() + System.currentTimeMillis();
        messageProcessor.sendMessage(groupId, name, groupId, members, Message.MessageStatus.IM_GROUP_CREATE, Message.MessageType.IM_GROUP_SUBSCRIBE_SEND);
    }

    public void changeGroupName(String groupId, String name) {
        messageProcessor.sendMessage(groupId, name, groupId, "", Message.MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE,
                Message.MessageType.IM_GROUP_UPDATE_SEND);
    }

    public void addGroupMember(String groupId, String members) {
        messageProcessor.sendMessage(groupId, database.getGroupName(groupId), groupId, members, Message.MessageStatus.IM_GROUP_UPDATE_ADD,
                Message.MessageType.IM_GROUP_UPDATE_SEND);
    }

    /** Removing oneself is leaving the group. */
    public void removeGroupMember(String groupId, String members) {
        messageProcessor.sendMessage(groupId, database.getGroupName(groupId), groupId, members, Message.MessageStatus.IM_GROUP_UPDATE_REMOVE,
                Message.MessageType.IM_GROUP_UPDATE_SEND);
    }

    /** Asks the switch for a group's name, members and creator. */
    public void subscribeGroup(String groupId) {
        messageProcessor.sendMessage(groupId, "", groupId, "", Message.MessageStatus.IM_GROUP_QUERY, Message.MessageType.IM_GROUP_SUBSCRIBE_SEND);
    }

    private synchronized void sendPresenceRequest(String method, String to, String headers, String body) {
        if (signalingSocket != null) {
            sendSignalingPacket(signalingAddress, buildRequest(method, to, "presence" + System.currentTimeMillis() + "@" + localIp, ++cseq,
                    headers, body));
        }
    }

    /** Our status (available, busy, away or closed) and note, for the friends who follow it. */
    public void publishPresence(String status, String note) {
        sendPresenceRequest("PUBLISH", null, "Event: presence\r\nX-Status: " + status + "\r\nX-Note: " + note + "\r\n", "");
    }

    /** The switch answers with each friend's presence (NOTIFY). */
    public void requestPresence() {
        sendPresenceRequest("SUBSCRIBE", null, "Event: presence\r\n", "");
    }

    /** Follows (0) or stops following (1) a number's presence. */
    public void sendSubscription(int action, String number) {
        sendPresenceRequest("SUBSCRIBE", number, "Event: presence\r\nExpires: " + (action == 0 ? 3600 : 0) + "\r\n", "");
    }

    /** One buddy-list item (action 0 add, 1 delete; "*" resets the list), until the switch's reply. */
    public synchronized void sendBuddyUpdate(int action, int seq, String payload) {
        if (signalingSocket != null) {
            sendSignalingPacket(signalingAddress, buildRequest("PUBLISH", null, "buddylist" + seq + "@" + localIp, ++cseq,
                    "Event: buddylist\r\nX-Action: " + action + "\r\n", payload));
        }
    }

    public String getUsername() {
        return userName.toString();
    }

    public String getToTag() {
        return "";
    }

    public void appendRandomSuffix(ByteArray buffer) {
        buffer.append(Integer.toString(random.nextInt(Integer.MAX_VALUE)));
    }

    /** Someone chatted with becomes an IM friend whose presence is followed. */
    private void addFriend(String number) {
        if (!database.hasSubscription(number)) {
            service.addChatRecipient(number);
            sendSubscription(0, number);
        }
    }

    public void onOutgoingMessage(Message message, String text) {
        service.saveOutgoingMessage(message, text);
        if (message.getGroupId().length() == 0) {
            addFriend(message.getUser());
        }
    }

    public void onIncomingMessage(Message message, String localIdentity) {
        service.receivedChatMessage(message, localIdentity);
        if (message.getGroupId().length() == 0) {
            addFriend(message.getFromUser());
        }
    }

    /** Delivery state of a sent message: 100 pending, 200 delivered, 404 failed. */
    public void updateMessageStatus(String callId, short status, boolean group) {
        service.updateMessageStatus(callId, status, group ? "group" : "");
    }

    public void onGroupCreated(String creator, String callId, String groupId, String name, String members, int first) {
        service.onGroupCreated(creator, callId, groupId, name, members, first);
    }

    private String name(String number) {
        String name = ContactNameResolver.getContactName(service, number);
        return name == null ? number : name;
    }

    /** A line in the group's chat saying who (the message's sender: "you" or someone) did what. */
    private void addGroupEvent(Message message, int byMe, int bySomeone, String... names) {
        boolean mine = message.getFromUser().equals(getUsername());
        ArrayList<Object> args = new ArrayList<Object>();
        if (!mine) {
            args.add(name(message.getFromUser()));
        }
        for (String number : names) {
            args.add(name(number));
        }
        database.addGroupEvent(message.getCallID(), message.getGroupId(),
                String.format(service.getStatusText(mine ? byMe : bySomeone), args.toArray()));
    }

    public void onGroupSubjectChanged(Message message) {
        String groupId = message.getGroupId();
        database.updateGroup(groupId, groupId, message.getGroupName(), database.getManageMembersFlag(groupId), database.getSendMessagesFlag(groupId));
        addGroupEvent(message, 13, 14, message.getGroupName());
        service.onGroupNameUpdated(groupId);
    }

    public void onGroupMembersAdded(Message message) {
        String groupId = message.getGroupId();
        ArrayList<String> members = new ArrayList<String>(Arrays.asList(database.getGroupMembers(groupId)));
        for (String member : message.getGroupMembers().split(",")) {
            if (!members.contains(member) && !member.equals(getUsername())) {
                members.add(member);
            }
            addGroupEvent(message, 15, 12, member);
        }
        database.createGroup(groupId, database.getGroupName(groupId), TextUtils.join(",", members),
                database.getManageMembersFlag(groupId));
        service.onGroupMembersUpdated(groupId);
    }

    /** Members removed; when we are among them (we left, or were removed), the group is left. */
    public void onGroupMembersRemoved(Message message) {
        String groupId = message.getGroupId();
        ArrayList<String> members = new ArrayList<String>(Arrays.asList(database.getGroupMembers(groupId)));
        for (String member : message.getGroupMembers().split(",")) {
            members.remove(member);
            if (member.equals(getUsername())) {
                onGroupLeft(message);
                return;
            }
            if (member.equals(message.getFromUser())) {
                addGroupEvent(message, 17, 18);
            } else {
                addGroupEvent(message, 19, 20, member);
            }
        }
        database.createGroup(groupId, database.getGroupName(groupId), TextUtils.join(",", members),
                database.getManageMembersFlag(groupId));
        service.onGroupMembersUpdated(groupId);
    }

    public void onGroupInfoReceived(String groupId, String name, String members, int isCreator) {
        database.createGroup(groupId, name, members, isCreator);
        service.onGroupInfoUpdated(groupId, groupId, name, isCreator, 1);
    }

    /** We left the group, or someone removed us: we may no longer send to it. */
    public void onGroupLeft(Message message) {
        String groupId = message.getGroupId();
        database.updateGroup(groupId, groupId, database.getGroupName(groupId), 0, 0);
        addGroupEvent(message, 11, 16);
        service.onGroupLeft(groupId);
    }

    private AudioManager audioManager() {
        return (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    /** The call's audio route, through the platform's AudioManager. */
    public final class AudioRouter {
        public void startBluetooth() {
            audioManager().startBluetoothSco();
            audioManager().setBluetoothScoOn(true);
        }

        public void stopBluetooth() {
            audioManager().setBluetoothScoOn(false);
            audioManager().stopBluetoothSco();
        }

        public void startSpeaker() {
            audioManager().setSpeakerphoneOn(true);
        }

        public void stopSpeaker() {
            audioManager().setSpeakerphoneOn(false);
        }
    }

    /** The microphone's mute, and DTMF digits sent on the call's signalling (INFO). */
    public final class CallMedia {
        public void mute() {
            audioManager().setMicrophoneMute(true);
        }

        public void unmute() {
            audioManager().setMicrophoneMute(false);
        }

        public void sendDtmf(char digit) {
            synchronized (SIPProvider.this) {
                if (callState == CallState._200_OK) {
                    sendSignalingPacket(signalingAddress, buildRequest("INFO", callNumber, callId, ++cseq,
                            "Content-Type: application/dtmf-relay\r\n", "Signal=" + digit + "\r\n"));
                }
            }
        }
    }
}
