package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the operator's switch and its settings ("STUN") server, on 127.0.0.1, for tests on this machine. It
 * answers over UDP what SIPProvider and StunManager speak: "STUN <operatorCode>" with the operator's settings (Base64 of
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
 */
public final class StandInSwitch {
    private final Map<String, String> operators = new HashMap<>();
    private final Map<String, String[]> accounts = new HashMap<>();
    private final TreeMap<String, String> rates = new TreeMap<>();
    private final Map<String, SocketAddress> registered = new ConcurrentHashMap<>();
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "StandInSwitchPhone");
        thread.setDaemon(true);
        return thread;
    });
    /** What the switch received of calls, in order. */
    public final List<String> events = new CopyOnWriteArrayList<>();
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
            }
        }
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts answering; returns the port (the app's switch_port). */
    public int start() {
        Thread thread = new Thread(this::serve, "StandInSwitch");
        thread.setDaemon(true);
        thread.start();
        return socket.getLocalPort();
    }

    public boolean isRegistered(String user) {
        return registered.containsKey(user);
    }

    public void stop() {
        socket.close();
        timer.shutdownNow();
    }

    /** Rings the registered account "to" with a call from "from"; returns the call's Call-ID. */
    public String ring(String from, String to) throws Exception {
        String host = socket.getLocalAddress().getHostAddress(), id = "ring" + System.nanoTime() + "@" + host;
        String invite = "INVITE sip:" + to + "@" + host + " SIP/2.0\r\nVia: SIP/2.0/UDP " + host + ":" + socket.getLocalPort()
                + ";branch=z9hG4bK" + System.nanoTime() + "\r\nFrom: <sip:" + from + "@" + host + ">;tag=" + System.nanoTime()
                + "\r\nTo: <sip:" + to + "@" + host + ">\r\nCall-ID: " + id + "\r\nCSeq: 1 INVITE\r\nContent-Length: 0\r\n\r\n";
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

    private void send(String message, SocketAddress to) throws Exception {
        byte[] data = message.getBytes();
        socket.send(new DatagramPacket(data, data.length, to));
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
        return call(request, user, sender);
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
        if (message.startsWith("BYE ") || message.startsWith("CANCEL ") || message.matches("SIP/2.0 [3-6].*")) {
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
