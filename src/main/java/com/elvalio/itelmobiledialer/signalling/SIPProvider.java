package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.NetworkUtils;
import com.elvalio.itelmobiledialer.util.Sha1Util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Random;

import app.dialer.db.CallLogDatabase;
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
    private final Random random = new Random();
    private String registerCallId = "", fromTag = "";
    private int cseq, registerCSeq, rateCSeq;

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
        String host = getStunInfo().SWITCH_IP.toString(), user = "<sip:" + userName + "@" + host + ">";
        ByteArray branch = new ByteArray("z9hG4bK21584");
        appendRandomSuffix(branch);
        return new ByteArray(method + " sip:" + host + " SIP/2.0\r\nVia: SIP/2.0/UDP " + localIp + ":" + signalingSocket.getLocalPort()
                + ";branch=" + branch + "\r\nFrom: " + user + ";tag=" + fromTag + "\r\nTo: " + user + "\r\nCall-ID: " + callId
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
     * Replies to the last REGISTER and the last rate query; anything else is left for later.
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

    public int getCallStatus() {
        return 0;
    }

    public void makeCall(ByteArray number) {
    }

    public void acceptCall() {
    }

    public void rejectCall() {
    }

    public void sendSignalingPacket(InetSocketAddress address, ByteArray packet) {
        sendPacket(signalingSocket, packet, address);
    }

    public void onRetransmissionFailed() {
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

    public static final class AudioRouter {
        public void startBluetooth() {
        }

        public void stopBluetooth() {
        }

        public void startSpeaker() {
        }

        public void stopSpeaker() {
        }
    }

    public static final class CallMedia {
        public void mute() {
        }

        public void unmute() {
        }

        public void sendDtmf(char digit) {
        }
    }
}
