package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Queue;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the operator's switch and its settings ("STUN") server, on 127.0.0.1, for tests on this machine. It
 * answers over UDP what the README's "Stand-ins" section describes: "STUN <operatorCode>" with the operator's settings (Base64 of
 * KEY=VALUE lines, SWITCH_IP/SWITCH_PORT/switchIPInt being its own address) or ERROR=reason; REGISTER with 200 OK
 * (Expires, X-Balance, X-Currency) or 403 Forbidden; INFO "Subject: rate" with X-Rate for the longest matching prefix
 * or "undefined". Its data file (see switch-data.txt) lists operators, accounts and rates.
 * <p>
 * Calls: an INVITE from a registered account gets 100 Trying, then goes to the callee. A callee that is another
 * registered account gets the INVITE, and every later message of that Call-ID is passed between the two. An account
 * marked as a stand-in phone is played by the switch: "answers" rings (180) and answers (200) after a second,
 * "busy" answers 486 Busy Here after a second, "noanswer" rings and gives up after three seconds with 480 No Answer. An unknown
 * callee gets 404, an account that is not registered 480. ring() calls a registered account from any number and
 * cancel() stops such a call before it is answered. Every call message it receives is written to {@link #events}
 * (its first line; a DTMF digit as "DTMF 5").
 * <p>
 * Chat: a MESSAGE to a registered account is passed on like a call (100 Trying, the reply and the ACK go between
 * the two); one to an account that is not registered is taken for it (100, 200); one to an unknown number gets 404.
 * Groups ({@link #groups}): SUBSCRIBE with X-GroupAction IM_GROUP_CREATE makes one (X-GroupID, Subject, X-Members
 * and the creator), IM_GROUP_QUERY answers with them; NOTIFY IM_GROUP_UPDATE_SUBJECT_CHANGE, _ADD and _REMOVE
 * change it. The other registered members get each change (NOTIFY), added ones the group (SUBSCRIBE
 * IM_GROUP_CREATE), removed ones IM_GROUP_LEAVE, and a MESSAGE to the group. Presence: PUBLISH Event: presence
 * (X-Status, X-Note) is kept and sent as NOTIFY to the accounts that follow it, by their buddy list (PUBLISH
 * Event: buddylist, "Name"&lt;number&gt;; entries, X-Action 0 add or 1 delete, "*" the start of a sync) or SUBSCRIBE Event:
 * presence (Expires 0 stops); a SUBSCRIBE to oneself asks for all. sendMessage() and setPresence() play an
 * account. The chat events are written to {@link #events} as "MESSAGE from>to: text", "PRESENCE user status note"
 * and "&lt;method&gt; &lt;X-GroupAction&gt; &lt;group&gt;".
 * <p>
 * SMS: a second UDP socket is the operator's SMS server (smsServerIP/smsServerPort in the settings of operators with
 * SMS=1). It reads SmsSender's packet (01 01, length, then TLVs of type, length and value: 0x0104 operator, 0x0105
 * user, 0x0107 password, 0x0106 sender, 0x0102 destination, 0x0103 text), checks operator, user and password (when
 * sent), and answers 1025 with the destination (TLV 258), or 1026 when the check fails or the data file refuses the
 * destination ("sms-refused &lt;number&gt;"). Each SMS is written to {@link #events} as "SMS sender&gt;destination: text".
 * <p>
 * Sign-up (operators with AUTO_PROVISION=1 get AUTOSIGNUP_IP/PORT, this socket): INFO "Subject: signup" with X-Signup
 * 100 makes a PIN for the phone number (the request's user) and sends it by SMS ({@link #smsToPhones}, from the sender
 * of the data file's "signup &lt;balance&gt; &lt;currency&gt; &lt;sender&gt;" line), 102 by a voice call (recorded as
 * "PIN CALL"); both answer X-Username, X-Phone and X-PIN. 101 with the right X-PIN makes the account, with the PIN as
 * its password; a wrong PIN or a barred number ("signup-barred &lt;number&gt;") gets 403. INFO "Subject: pincheck"
 * answers 200 when X-PIN is an account and Authorization its SHA-1 as for REGISTER, else 403.
 */
public final class StandInSwitch {
    private final Map<String, String> operators = new HashMap<>();
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    private final TreeMap<String, String> rates = new TreeMap<>();
    private final Set<String> smsRefused = ConcurrentHashMap.newKeySet();
    private final Set<String> signupBarred = ConcurrentHashMap.newKeySet();
    // A new account's balance, currency, and the sender of the PIN SMS.
    private String[] signup = {"0.00", "USD", ""};
    // Sign-up PINs made, by phone number (a repeated 101 with it is answered again).
    private final Map<String, String> pins = new ConcurrentHashMap<>();
    /** SMS the operator sent to phones ({sender, phone, text}), for the phone network (the host) to deliver. */
    public final Queue<String[]> smsToPhones = new ConcurrentLinkedQueue<>();
    private final DatagramSocket smsSocket;
    private final Map<String, SocketAddress> registered = new ConcurrentHashMap<>();
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    private final List<String> addedSettings = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "StandInSwitchPhone");
        thread.setDaemon(true);
        return thread;
    });
    /** What the switch received of calls and chat, in order. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** The groups by id. */
    public final Map<String, Group> groups = new ConcurrentHashMap<>();
    private final Map<String, String[]> presence = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> follows = new ConcurrentHashMap<>();
    // Chat requests already answered (Call-ID and CSeq), with their answer, for the client's resends.
    private final Map<String, String> answered = new ConcurrentHashMap<>();
    // Call-IDs of the MESSAGEs the switch sent, until it has acknowledged the 200.
    private final Set<String> sent = ConcurrentHashMap.newKeySet();

    /** A group: its name, its creator and its members (the creator among them). */
    public static final class Group {
        public volatile String name;
        public final String creator;
        public final List<String> members = new CopyOnWriteArrayList<>();

        Group(String name, String creator) {
            this.name = name;
            this.creator = creator;
        }
    }
    private final DatagramSocket socket;

    /** One call: its INVITE and the two ends' addresses; null is an end the switch plays. */
    private static final class Call {
        final String invite;
        final SocketAddress caller, callee;
        volatile boolean ended;

        Call(String invite, SocketAddress caller, SocketAddress callee) {
            this.invite = invite;
            this.caller = caller;
            this.callee = callee;
        }
    }

    /** Reads the data file and binds a free port on 127.0.0.1. */
    public StandInSwitch(String dataFile) throws Exception {
        for (String line : Files.readAllLines(Paths.get(dataFile))) {
            String[] f = line.trim().split(" ", 3);
            if (f[0].equals("operator")) {
                operators.put(f[1], f[2]);
            } else if (f[0].equals("account")) {
                accounts.put(f[1], f[2].split(" "));
            } else if (f[0].equals("rate")) {
                rates.put(f[1], f[2]);
            } else if (f[0].equals("sms-refused")) {
                smsRefused.add(f[1]);
            } else if (f[0].equals("signup")) {
                signup = (f[1] + " " + f[2]).split(" ");
            } else if (f[0].equals("signup-barred")) {
                signupBarred.add(f[1]);
            }
        }
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        smsSocket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts answering; returns the port (the app's switch_port). */
    public int start() {
        Thread thread = new Thread(this::serve, "StandInSwitch");
        thread.setDaemon(true);
        thread.start();
        Thread sms = new Thread(this::serveSms, "StandInSmsServer");
        sms.setDaemon(true);
        sms.start();
        return socket.getLocalPort();
    }

    /** The SMS server's port (smsServerPort). */
    public int smsPort() {
        return smsSocket.getLocalPort();
    }

    public boolean isRegistered(String user) {
        return registered.containsKey(user);
    }

    /** Adds a setting (a StunInfo field) sent with every operator's settings. */
    public void addSetting(String key, String value) {
        addedSettings.add(key + "=" + value);
    }

    public void stop() {
        socket.close();
        smsSocket.close();
        timer.shutdownNow();
    }

    /** Rings the registered account "to" with a call from "from"; returns the call's Call-ID. */
    public String ring(String from, String to) throws Exception {
        String id = "ring" + System.nanoTime() + "@standin", invite = request("INVITE", from, to, id, "", "");
        Call call = new Call(invite, null, registered.get(to));
        calls.put(id, call);
        send(invite, call.callee);
        return id;
    }

    /** Cancels a call that ring() started and that was not answered yet. */
    public void cancel(String callId) throws Exception {
        Call call = calls.get(callId);
        send(call.invite.replace("INVITE", "CANCEL"), call.callee);
    }

    /** Sends a chat message from an account to a registered one, in parts of 425 characters as the app sends. */
    public void sendMessage(String from, String to, String text) throws Exception {
        long timestamp = System.currentTimeMillis();
        int parts = (text.length() + 424) / 425;
        for (int i = 0; i < parts; i++) {
            String id = "im" + System.nanoTime() + "@standin";
            sent.add(id);
            send(request("MESSAGE", from, to, id, "Timestamp: " + timestamp + "\r\n" + (parts > 1 ? "X-iTelMultiPartIM: " + (i + 1) + "/" + parts + "\r\n" : ""),
                    text.substring(i * 425, Math.min(text.length(), i * 425 + 425))), registered.get(to));
        }
    }

    /** The numbers whose presence an account follows. */
    public Set<String> followed(String user) {
        return follows.getOrDefault(user, Set.of());
    }

    /** An account's status (available, busy, away or closed) and note, sent to those who follow it. */
    public void setPresence(String user, String status, String note) throws Exception {
        presence.put(user, new String[]{status, note});
        for (Map.Entry<String, Set<String>> follower : follows.entrySet()) {
            if (follower.getValue().contains(user) && registered.containsKey(follower.getKey())) {
                notifyPresence(user, follower.getKey());
            }
        }
    }

    private void notifyPresence(String user, String to) throws Exception {
        String[] state = presence.get(user);
        if (state != null && registered.containsKey(to)) {
            send(request("NOTIFY", user, to, "notify" + System.nanoTime() + "@standin", "Event: presence\r\nX-Status: " + state[0]
                    + "\r\nX-Note: " + state[1] + "\r\n", ""), registered.get(to));
        }
    }

    /** A request of the switch's own, or of an account it plays. */
    private String request(String method, String from, String to, String callId, String headers, String body) {
        String host = socket.getLocalAddress().getHostAddress();
        return method + " sip:" + to + "@" + host + " SIP/2.0\r\nVia: SIP/2.0/UDP " + host + ":" + socket.getLocalPort() + ";branch=z9hG4bK"
                + System.nanoTime() + "\r\nFrom: <sip:" + from + "@" + host + ">;tag=" + System.nanoTime() + "\r\nTo: <sip:" + to + "@" + host
                + ">\r\nCall-ID: " + callId + "\r\nCSeq: 1 " + method + "\r\n" + headers + "Content-Length: " + body.getBytes().length
                + "\r\n\r\n" + body;
    }

    private void send(String message, SocketAddress to) throws Exception {
        byte[] data = message.getBytes();
        socket.send(new DatagramPacket(data, data.length, to));
    }

    private void serveSms() {
        byte[] buffer = new byte[2000];
        while (!smsSocket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                smsSocket.receive(packet);
                Map<Integer, String> fields = new HashMap<>();
                ByteBuffer data = ByteBuffer.wrap(packet.getData(), 4, packet.getLength() - 4);
                while (data.remaining() >= 4) {
                    int type = data.getShort(), length = data.getShort();
                    byte[] value = new byte[length];
                    data.get(value);
                    fields.put(type, new String(value));
                }
                String destination = fields.getOrDefault(0x0102, ""), operator = fields.getOrDefault(0x0104, "");
                String[] account = accounts.get(fields.getOrDefault(0x0105, ""));
                boolean sent = operators.containsKey(operator.replaceFirst("^P", "")) && account != null
                        && (!fields.containsKey(0x0107) || account[0].equals(fields.get(0x0107))) && !smsRefused.contains(destination);
                events.add("SMS " + fields.get(0x0106) + ">" + destination + ": " + fields.get(0x0103));
                ByteBuffer reply = ByteBuffer.allocate(6 + destination.getBytes().length).putShort((short) (sent ? 1025 : 1026))
                        .putShort((short) 258).putShort((short) destination.getBytes().length).put(destination.getBytes());
                smsSocket.send(new DatagramPacket(reply.array(), reply.capacity(), packet.getSocketAddress()));
            } catch (Exception e) {
                if (!smsSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve() {
        byte[] buffer = new byte[2000];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String reply = answer(new String(packet.getData(), 0, packet.getLength()), packet.getSocketAddress());
                if (reply != null) {
                    byte[] data = reply.getBytes();
                    socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                }
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String answer(String request, SocketAddress sender) throws Exception {
        if (request.startsWith("STUN ")) {
            return Base64.getEncoder().encodeToString(settings(request.substring(6, request.indexOf("\r\n"))).getBytes());
        }
        String from = header(request, "From: "), user = from.substring(from.indexOf(':') + 1, from.indexOf('@'));
        String[] account = accounts.get(user);
        if (request.startsWith("REGISTER ")) {
            if (account == null || !sha1(header(request, "Call-ID: ") + user + account[0]).equals(header(request, "Authorization: "))) {
                return reply(request, "403 Forbidden", "Reason: SIP;cause=403;text=\"" + (account == null ? "Unknown user" : "Wrong password") + "\"\r\n");
            }
            String expires = header(request, "Expires: ");
            if (expires.equals("0")) {
                registered.remove(user);
            } else {
                registered.put(user, sender);
            }
            return reply(request, "200 OK", "Expires: " + expires + "\r\nX-Balance: " + account[1] + "\r\nX-Currency: " + account[2] + "\r\n");
        }
        if (request.startsWith("INFO ") && header(request, "Subject: ").equals("signup")) {
            return signUp(request, user);
        }
        if (request.startsWith("INFO ") && header(request, "Subject: ").equals("pincheck")) {
            String[] checked = accounts.get(header(request, "X-PIN: "));
            return reply(request, checked != null && sha1(header(request, "Call-ID: ") + header(request, "X-PIN: ") + checked[0])
                    .equals(header(request, "Authorization: ")) ? "200 OK" : "403 Forbidden", "");
        }
        if (request.startsWith("INFO ") && header(request, "Subject: ").equals("rate")) {
            if (!registered.containsKey(user)) {
                return reply(request, "403 Forbidden", "Reason: SIP;cause=403;text=\"Not registered\"\r\n");
            }
            String number = request.substring(request.indexOf("\r\n\r\n") + 4).replaceFirst("^(\\+|00)", ""), rate = "undefined";
            // Sorted keys: of the prefixes a number starts with, the longest comes last.
            for (Map.Entry<String, String> entry : rates.entrySet()) {
                if (number.startsWith(entry.getKey())) {
                    rate = entry.getValue();
                }
            }
            return reply(request, "200 OK", "X-Rate: " + rate + "\r\n");
        }
        String method = header(request, "CSeq: ").replaceFirst("^\\d+ ", "");
        if (!calls.containsKey(header(request, "Call-ID: ")) && Arrays.asList("MESSAGE", "SUBSCRIBE", "NOTIFY", "PUBLISH").contains(method)) {
            return chat(request, method, user, sender);
        }
        return call(request, user, sender);
    }

    /**
     * Sign-up of a phone number (the request's user): 100 or 102 makes a PIN and sends it by SMS (100) or by a voice
     * call (102, only recorded), and answers with it; 101 with the right PIN makes the account (password: the PIN).
     */
    private String signUp(String request, String phone) {
        String type = header(request, "X-Signup: "), echo = "X-Signup: " + type + "\r\n";
        if (type.equals("101")) {
            String pin = pins.get(phone);
            if (pin == null || !pin.equals(header(request, "X-PIN: "))) {
                return reply(request, "403 Forbidden", echo + "Reason: SIP;cause=403;text=\"Wrong PIN\"\r\n");
            }
            accounts.putIfAbsent(phone, new String[]{pin, signup[0], signup[1]});
            return reply(request, "200 OK", echo);
        }
        if (signupBarred.contains(phone)) {
            return reply(request, "403 Forbidden", echo + "Reason: SIP;cause=403;text=\"Number barred\"\r\n");
        }
        String pin = pins.get(phone);
        if (pin == null) {
            pins.put(phone, pin = String.format("%04d", new Random().nextInt(10000)));
            events.add((type.equals("102") ? "PIN CALL " : "PIN SMS ") + phone);
            if (!type.equals("102")) {
                smsToPhones.add(new String[]{signup[2], phone, pin});
            }
        }
        return reply(request, "200 OK", echo + "X-Username: " + phone + "\r\nX-Phone: " + phone + "\r\nX-PIN: " + pin + "\r\n");
    }

    private String chat(String message, String method, String user, SocketAddress sender) throws Exception {
        String id = header(message, "Call-ID: ");
        if (message.startsWith("SIP/2.0 ")) {
            // A client's reply to the switch's MESSAGE: acknowledged, which stops its resends.
            if (message.startsWith("SIP/2.0 200") && sent.remove(id)) {
                send(message.replaceFirst("^SIP/2.0 200 OK", "ACK sip:standin SIP/2.0").replace(" MESSAGE\r\n", " ACK\r\n"), sender);
            }
            return null;
        }
        String key = id + header(message, "CSeq: "), done = answered.get(key);
        if (done != null) {
            return done;
        }
        if (!registered.containsKey(user)) {
            return reply(message, "403 Forbidden", "Reason: SIP;cause=403;text=\"Not registered\"\r\n");
        }
        String to = header(message, "To: ");
        to = to.substring(to.indexOf(':') + 1, to.indexOf('@'));
        String answer = "200 OK", extra = "", action = header(message, "X-GroupAction: ");
        if (method.equals("MESSAGE")) {
            String text = message.substring(message.indexOf("\r\n\r\n") + 4);
            events.add("MESSAGE " + user + ">" + to + ": " + text);
            Group group = groups.get(to);
            if (group == null && registered.containsKey(to)) {
                calls.put(id, new Call(message, sender, registered.get(to)));
                send(reply(message, "100 Trying", ""), sender);
                send(message, registered.get(to));
                return null;
            }
            send(reply(message, "100 Trying", ""), sender);
            if (group == null && !accounts.containsKey(to)) {
                answer = "404 Not Found";
            } else if (group != null) {
                for (String member : group.members) {
                    if (!member.equals(user) && registered.containsKey(member)) {
                        String copy = id + "." + member;
                        sent.add(copy);
                        send(message.replaceFirst("^MESSAGE sip:[^@]*@", "MESSAGE sip:" + member + "@").replace("To: <sip:" + to + "@", "To: <sip:" + member + "@")
                                .replace("Call-ID: " + id, "Call-ID: " + copy), registered.get(member));
                    }
                }
            }
        } else if (method.equals("PUBLISH") && header(message, "Event: ").equals("buddylist")) {
            Set<String> followed = follows.computeIfAbsent(user, u -> ConcurrentHashMap.newKeySet());
            String payload = message.substring(message.indexOf("\r\n\r\n") + 4);
            if (payload.equals("*")) {
                // The start of a sync: additions and deletions follow.
            } else if (header(message, "X-Action: ").equals("1")) {
                followed.remove(payload);
            } else {
                for (String entry : payload.split(";")) {
                    String number = entry.substring(entry.indexOf('<') + 1, entry.indexOf('>'));
                    followed.add(number);
                    notifyPresence(number, user);
                }
            }
        } else if (method.equals("PUBLISH")) {
            events.add("PRESENCE " + user + " " + header(message, "X-Status: ") + " " + header(message, "X-Note: "));
            setPresence(user, header(message, "X-Status: "), header(message, "X-Note: "));
        } else if (action.isEmpty()) {
            // SUBSCRIBE Event: presence: to oneself for all followed, else to follow one (Expires 0 stops).
            Set<String> followed = follows.computeIfAbsent(user, u -> ConcurrentHashMap.newKeySet());
            if (header(message, "Expires: ").equals("0")) {
                followed.remove(to);
            } else if (!to.equals(user)) {
                followed.add(to);
            }
            for (String number : to.equals(user) ? followed : Set.of(to)) {
                notifyPresence(number, user);
            }
        } else {
            String groupId = header(message, "X-GroupID: ");
            events.add(method + " " + action + " " + groupId);
            Group group = groups.get(groupId);
            List<String> members = header(message, "X-Members: ").isEmpty() ? List.of() : Arrays.asList(header(message, "X-Members: ").split(","));
            if (action.equals("IM_GROUP_CREATE")) {
                group = new Group(header(message, "Subject: "), user);
                group.members.add(user);
                group.members.addAll(members);
                groups.put(groupId, group);
                for (String member : members) {
                    tellGroup(group, groupId, member, user, "SUBSCRIBE", "IM_GROUP_CREATE", except(group.members, member));
                }
            } else if (group == null || !group.members.contains(user)) {
                answer = "404 Not Found";
            } else if (action.equals("IM_GROUP_QUERY")) {
                extra = "Subject: " + group.name + "\r\nX-Members: " + except(group.members, user) + "\r\nX-GroupCreator: " + group.creator + "\r\n";
            } else {
                List<String> before = new ArrayList<>(group.members);
                if (action.equals("IM_GROUP_UPDATE_SUBJECT_CHANGE")) {
                    group.name = header(message, "Subject: ");
                } else if (action.equals("IM_GROUP_UPDATE_ADD")) {
                    for (String member : members) {
                        if (!group.members.contains(member)) {
                            group.members.add(member);
                            tellGroup(group, groupId, member, user, "SUBSCRIBE", "IM_GROUP_CREATE", except(group.members, member));
                        }
                    }
                } else {
                    group.members.removeAll(members);
                    for (String member : members) {
                        if (!member.equals(user)) {
                            tellGroup(group, groupId, member, user, "SUBSCRIBE", "IM_GROUP_LEAVE", "");
                        }
                    }
                }
                for (String member : before) {
                    if (!member.equals(user) && group.members.contains(member) && !members.contains(member)) {
                        tellGroup(group, groupId, member, user, "NOTIFY", action, String.join(",", members));
                    }
                }
            }
        }
        String reply = reply(message, answer, extra);
        answered.put(key, reply);
        return reply;
    }

    /** A group request from the switch, on behalf of "from", to a registered member. */
    private void tellGroup(Group group, String groupId, String member, String from, String method, String action, String members) throws Exception {
        if (registered.containsKey(member)) {
            send(request(method, from, member, "group" + System.nanoTime() + "@standin", "X-GroupAction: " + action + "\r\nX-GroupID: "
                    + groupId + "\r\nSubject: " + group.name + "\r\nX-Members: " + members + "\r\n", ""), registered.get(member));
        }
    }

    private static String except(List<String> members, String member) {
        List<String> others = new ArrayList<>(members);
        others.remove(member);
        return String.join(",", others);
    }

    private String call(String message, String user, SocketAddress sender) throws Exception {
        String id = header(message, "Call-ID: ");
        boolean dtmf = message.startsWith("INFO ") && header(message, "Content-Type: ").equals("application/dtmf-relay");
        events.add(dtmf ? "DTMF " + message.substring(message.indexOf("Signal=") + 7).trim() : message.substring(0, message.indexOf("\r\n")));
        Call call = calls.get(id);
        if (message.startsWith("INVITE ") && call == null) {
            if (!registered.containsKey(user)) {
                return reply(message, "403 Forbidden", "Reason: SIP;cause=403;text=\"Not registered\"\r\n");
            }
            String callee = header(message, "To: ");
            callee = callee.substring(callee.indexOf(':') + 1, callee.indexOf('@'));
            String[] account = accounts.get(callee);
            String phone = account == null || account.length < 4 ? "" : account[3];
            call = new Call(message, sender, registered.get(callee));
            send(reply(message, "100 Trying", ""), sender);
            if (phone.isEmpty()) {
                if (call.callee == null) {
                    return reply(message, account == null ? "404 Not Found" : "480 Temporarily Unavailable", "");
                }
                calls.put(id, call);
                send(message, call.callee);
                return null;
            }
            calls.put(id, call);
            if (!phone.equals("busy")) {
                send(reply(message, "180 Ringing", ""), sender);
            }
            Call ringing = call;
            timer.schedule(() -> {
                if (!ringing.ended) {
                    if (!phone.equals("answers")) {
                        calls.remove(id);
                    }
                    send(reply(message, phone.equals("answers") ? "200 OK" : phone.equals("busy") ? "486 Busy Here" : "480 No Answer", ""), sender);
                }
                return null;
            }, phone.equals("noanswer") ? 3 : 1, TimeUnit.SECONDS);
            return null;
        }
        if (call == null) {
            return null;
        }
        SocketAddress other = sender.equals(call.caller) ? call.callee : call.caller;
        if (message.startsWith("BYE ") || message.startsWith("CANCEL ") || message.matches("SIP/2.0 [3-6].*")
                || message.startsWith("ACK ") && call.invite.startsWith("MESSAGE ")) {
            call.ended = true;
            calls.remove(id);
        }
        if (other != null) {
            send(message, other);
            return null;
        }
        // The other end is the switch's own.
        if (message.startsWith("CANCEL ")) {
            send(reply(call.invite, "487 Request Terminated", ""), sender);
        } else if (message.startsWith("SIP/2.0 200") && header(message, "CSeq: ").endsWith("INVITE")) {
            send(call.invite.replace("INVITE", "ACK"), sender);
        }
        return message.startsWith("BYE ") || message.startsWith("CANCEL ") || message.startsWith("INFO ") ? reply(message, "200 OK", "") : null;
    }

    /** The settings of an operator (the request names it "P" + op code), one KEY=VALUE per line. */
    private String settings(String opCode) {
        String settings = operators.get(opCode);
        if (settings == null) {
            return "ERROR=Unknown operator code " + opCode + "\r\n";
        }
        StringBuilder lines = new StringBuilder("SWITCH_IP=" + socket.getLocalAddress().getHostAddress() + "\r\nSWITCH_PORT="
                + socket.getLocalPort() + "\r\nswitchIPInt=" + ByteBuffer.wrap(socket.getLocalAddress().getAddress()).getInt() + "\r\n");
        for (String setting : settings.split(";")) {
            lines.append(setting.trim()).append("\r\n");
        }
        if (settings.contains("AUTO_PROVISION=1")) {
            lines.append("AUTOSIGNUP_IP=" + socket.getLocalAddress().getHostAddress() + "\r\nAUTOSIGNUP_PORT=" + socket.getLocalPort() + "\r\n");
        }
        if (settings.contains("SMS=1")) {
            lines.append("smsServerIP=" + ByteBuffer.wrap(smsSocket.getLocalAddress().getAddress()).getInt() + "\r\nsmsServerPort="
                    + smsSocket.getLocalPort() + "\r\n");
        }
        addedSettings.forEach(setting -> lines.append(setting).append("\r\n"));
        return lines.toString();
    }

    private static String reply(String request, String status, String headers) {
        return "SIP/2.0 " + status + "\r\nVia: " + header(request, "Via: ") + "\r\nFrom: " + header(request, "From: ") + "\r\nTo: "
                + header(request, "To: ") + "\r\nCall-ID: " + header(request, "Call-ID: ") + "\r\nCSeq: " + header(request, "CSeq: ")
                + "\r\n" + headers + "Content-Length: 0\r\n\r\n";
    }

    private static String header(String request, String name) {
        int start = request.indexOf("\r\n" + name);
        return start < 0 ? "" : request.substring(start + 2 + name.length(), request.indexOf("\r\n", start + 2));
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes())) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
