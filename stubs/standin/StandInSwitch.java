package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the operator's switch and its settings ("STUN") server, on 127.0.0.1, for tests on this machine. It
 * answers over UDP what PROTOCOL.md describes: "STUN <operatorCode>" with the operator's settings (Base64 of
 * KEY=VALUE lines, SWITCH_IP/SWITCH_PORT/switchIPInt being its own address) or ERROR=reason; REGISTER with 200 OK
 * (Expires, X-Balance, X-Currency) or 403 Forbidden; INFO "Subject: rate" with X-Rate for the longest matching prefix
 * or "undefined". Its data file (see switch-data.txt) lists operators, accounts and rates.
 */
public final class StandInSwitch {
    private final Map<String, String> operators = new HashMap<>();
    private final Map<String, String[]> accounts = new HashMap<>();
    private final TreeMap<String, String> rates = new TreeMap<>();
    private final Set<String> registered = ConcurrentHashMap.newKeySet();
    private final DatagramSocket socket;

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
        return registered.contains(user);
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buffer = new byte[2000];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String reply = answer(new String(packet.getData(), 0, packet.getLength()));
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

    private String answer(String request) throws Exception {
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
                registered.add(user);
            }
            return reply(request, "200 OK", "Expires: " + expires + "\r\nX-Balance: " + account[1] + "\r\nX-Currency: " + account[2] + "\r\n");
        }
        if (request.startsWith("INFO ") && header(request, "Subject: ").equals("rate")) {
            if (!registered.contains(user)) {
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
        return null;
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
