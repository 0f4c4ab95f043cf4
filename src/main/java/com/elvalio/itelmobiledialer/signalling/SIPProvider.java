package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.media.AudioManager;

import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.NetworkUtils;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.itelmobiledialer.util.Sha1Util;
import com.elvalio.mobiledialerplus.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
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
    private final Random random = new Random();
    private String registerCallId = "", fromTag = "";
    private int cseq, registerCSeq, rateCSeq;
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
        serverAddress = signalingAddress = new InetSocketAddress(info.SWITCH_IP.toString(), info.SWITCH_PORT);
        smsServer = new InetSocketAddress(info.SWITCH_IP.toString(), info.smsServerPort);
        try {
            signalingSocket = new DatagramSocket();
        } catch (Exception e) {
            e.printStackTrace();
        }
        receiverThread = new UdpReceiverThread(this, this, this, null);
        receiverThread.setSocket(signalingSocket);
        receiverThread.start();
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
     * Replies to the last REGISTER and the last rate query; other replies and the switch's requests belong to
     * calls.
     */
    public void handleIncomingPacket(ByteArray packet) {
        ByteArray value = new ByteArray(100);
        packet.getStrValueUptoSlashR("CSeq: ", value, 100);
        if (value.toString().equals(registerCSeq + " REGISTER")) {
            onRegisterReply(packet);
        } else if (value.toString().equals(rateCSeq + " INFO") && packet.iTelStrstr("SIP/2.0 200") == 0) {
            value.reset();
            packet.getStrValueUptoSlashR("X-Rate: ", value, 30);
            service.updateRateDuration(value.toString());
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
            registered = registrationActive = registrationStatus = !value.toString().equals("0");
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

    public void sendSms(String number, String text) {
    }

    public void sendSignupRequest(int type, String pin) {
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

    public void checkPinValidity(String pin, String pass) {
    }

    public void sendMessage(String to, String text, boolean group) {
    }

    public void sendMessage(Message message) {
    }

    public void createGroup(String name, String members) {
    }

    public void changeGroupName(String groupId, String name) {
    }

    public void addGroupMember(String groupId, String member) {
    }

    public void removeGroupMember(String groupId, String member) {
    }

    public void subscribeGroup(String groupId) {
    }

    public void publishPresence(String status, String note) {
    }

    public void requestPresence() {
    }

    public void sendSubscription(int action, String number) {
    }

    public void sendBuddyUpdate(int action, int seq, String payload) {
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

    public void onOutgoingMessage(Message message, String text) {
    }

    public void onIncomingMessage(Message message, String localIdentity) {
    }

    public void updateMessageStatus(String callId, short status, boolean group) {
    }

    public void onGroupCreated(String creator, String callId, String groupId, String name, String members, int first) {
    }

    public void onGroupSubjectChanged(Message message) {
    }

    public void onGroupMembersAdded(Message message) {
    }

    public void onGroupMembersRemoved(Message message) {
    }

    public void onGroupInfoReceived(String groupId, String name, String members, int isCreator) {
    }

    public void onGroupLeft(Message message) {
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
