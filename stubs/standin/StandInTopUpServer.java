package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the operator's top-up server (the peer of TopUpEngine, which connects to SIPProvider.serverAddress, the
 * SMS server's address from the operator's settings), over TCP on 127.0.0.1, for tests on this machine. Frames are a
 * u16 type, a u16 body length and the body's fields (u16 tag, u16 length, value; numbers sent as u16, id and name
 * values as a u16 id followed by the name).
 * <p>
 * On a new connection it sends the login challenge 271 {770 nonce}. The client's 527 {770 hash} must be the hex SHA-1
 * of nonce + user + password for one of its accounts (passwords from switch-data.txt), else it answers 514 and closes
 * the connection. Requests that come before the login are answered after it. Then, for that account:
 * 266 (country list) gets 522 {770 session password, 775 id+name...}; 267 {799 country} gets 523 {776 currency,
 * 772 operator id+name, then 787 amount id+amount for each of its amounts}; 268 {774 number, 802 operator, 803 amount}
 * gets the quote 524 {800 balance, 795 message, 778 cost, 774 amount, 804 account currency}; 269 {802 operator,
 * 773 number, 774 amount} gets 525 {784 top-up id, 791 status, 798 status type, 795 message}: a number the data file
 * refuses, or an amount it does not have, gets status 0 (failed); otherwise the cost comes off the account's balance,
 * the answer is 2 (pending) and the top-up counts as done (1) from then on; 270 {784 id...} gets 526 with
 * {784, 791, 798, 795} for each of the account's top-ups asked for. 528 ends the session, any other type closes
 * the connection. The hashes (770) the requests carry are not checked. Logins and top-ups are written to {@link #events}.
 */
public final class StandInTopUpServer {
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, BigDecimal> balances = new ConcurrentHashMap<>();
    private final Map<String, String> currencies = new HashMap<>();
    // id -> {currency, name}
    private final Map<Integer, String[]> countries = new TreeMap<>();
    // {country id, operator id, name}
    private final List<String[]> operators = new ArrayList<>();
    // {operator id, amount id, amount, cost}
    private final List<String[]> amounts = new ArrayList<>();
    private final Set<String> refused = new HashSet<>();
    // id -> {user, status}
    private final Map<String, String[]> topUps = new ConcurrentHashMap<>();
    private final List<Socket> connections = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1001);
    private final SecureRandom random = new SecureRandom();
    private ServerSocket server;
    /** "LOGIN user", "LOGIN refused" and "TOPUP id user>number amount pending|failed", in order. */
    public final List<String> events = new CopyOnWriteArrayList<>();

    /** Reads its data file and the accounts' passwords from the switch's. */
    public StandInTopUpServer(String dataFile, String switchDataFile) throws Exception {
        for (String line : Files.readAllLines(Paths.get(switchDataFile))) {
            String[] f = line.trim().split(" ");
            if (f[0].equals("account")) {
                passwords.put(f[1], f[2]);
            }
        }
        for (String line : Files.readAllLines(Paths.get(dataFile))) {
            String[] f = line.trim().split(" ", 4);
            if (f[0].equals("account")) {
                balances.put(f[1], new BigDecimal(f[2]));
                currencies.put(f[1], f[3]);
            } else if (f[0].equals("country")) {
                countries.put(Integer.valueOf(f[1]), new String[]{f[2], f[3]});
            } else if (f[0].equals("operator")) {
                operators.add(new String[]{f[1], f[2], f[3]});
            } else if (f[0].equals("amount")) {
                amounts.add(line.trim().substring(7).split(" "));
            } else if (f[0].equals("refused")) {
                refused.add(f[1]);
            }
        }
    }

    /** Listens on 127.0.0.1 at the given port (the SMS server's). */
    public void start(int port) throws IOException {
        server = new ServerSocket();
        // The port may still be closing from a client connection of an earlier run.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    connections.add(socket);
                    Thread connection = new Thread(() -> serve(socket), "StandInTopUpConnection");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "StandInTopUpServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops listening and closes the open connections. */
    public void stop() {
        try {
            server.close();
            for (Socket socket : connections) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The account's balance as it stands. */
    public String balance(String user) {
        return balances.get(user).toPlainString();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String nonce = Long.toHexString(random.nextLong()), user = null;
            List<Object[]> held = new ArrayList<>();
            out.write(frame(271, field(770, nonce)));
            while (true) {
                int type = in.readUnsignedShort();
                byte[] body = new byte[in.readUnsignedShort()];
                in.readFully(body);
                Map<Integer, List<byte[]>> fields = fields(body);
                if (type == 528) {
                    return;
                } else if (type == 527) {
                    user = account(nonce, new String(fields.get(770).get(0)));
                    events.add("LOGIN " + (user == null ? "refused" : user));
                    if (user == null) {
                        out.write(frame(514));
                        return;
                    }
                    for (Object[] request : held) {
                        out.write(answer(user, (Integer) request[0], (Map<Integer, List<byte[]>>) request[1]));
                    }
                } else if (type < 266 || type > 270) {
                    return;
                } else if (user == null) {
                    held.add(new Object[]{type, fields});
                } else {
                    out.write(answer(user, type, fields));
                }
            }
        } catch (Exception e) {
            // the connection ended
        }
    }

    /** The account whose password gives this hash with the nonce, or null. */
    private String account(String nonce, String hash) throws Exception {
        for (String user : balances.keySet()) {
            if (passwords.containsKey(user) && sha1(nonce + user + passwords.get(user)).equals(hash)) {
                return user;
            }
        }
        return null;
    }

    private byte[] answer(String user, int type, Map<Integer, List<byte[]>> fields) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (type == 266) {
            body.write(field(770, Long.toHexString(random.nextLong())));
            for (Map.Entry<Integer, String[]> country : countries.entrySet()) {
                body.write(field(775, country.getKey(), country.getValue()[1]));
            }
            return frame(522, body.toByteArray());
        } else if (type == 267) {
            String country = String.valueOf(number(fields.get(799).get(0)));
            String[] found = countries.get(Integer.valueOf(country));
            body.write(field(776, found == null ? "" : found[0]));
            for (String[] operator : operators) {
                if (operator[0].equals(country)) {
                    body.write(field(772, Integer.parseInt(operator[1]), operator[2]));
                    for (String[] amount : amounts) {
                        if (amount[0].equals(operator[1])) {
                            body.write(field(787, Integer.parseInt(amount[1]), amount[2]));
                        }
                    }
                }
            }
            return frame(523, body.toByteArray());
        } else if (type == 268) {
            String[] amount = amount(number(fields.get(802).get(0)), 1, String.valueOf(number(fields.get(803).get(0))));
            body.write(field(800, balance(user)));
            body.write(field(795, amount == null ? "Amount not available" : "Top-up of " + amount[2] + " to "
                    + new String(fields.get(774).get(0)) + " costs " + amount[3] + " " + currencies.get(user)));
            body.write(field(778, amount == null ? "" : amount[3]));
            body.write(field(774, amount == null ? "" : amount[2]));
            body.write(field(804, currencies.get(user)));
            return frame(524, body.toByteArray());
        } else if (type == 269) {
            String number = new String(fields.get(773).get(0)), id = String.valueOf(nextId.getAndIncrement());
            String[] amount = amount(number(fields.get(802).get(0)), 2, new String(fields.get(774).get(0)));
            boolean accepted = amount != null && !refused.contains(number);
            if (accepted) {
                balances.put(user, balances.get(user).subtract(new BigDecimal(amount[3])));
            }
            topUps.put(id, new String[]{user, accepted ? "1" : "0"});
            events.add("TOPUP " + id + " " + user + ">" + number + " " + new String(fields.get(774).get(0))
                    + (accepted ? " pending" : " failed"));
            status(body, id, accepted ? "2" : "0", accepted ? "Top-up to " + number + " is being processed"
                    : "Top-up to " + number + " refused");
            return frame(525, body.toByteArray());
        } else {
            for (byte[] value : fields.getOrDefault(784, new ArrayList<>())) {
                String id = new String(value);
                String[] topUp = topUps.get(id);
                if (topUp != null && topUp[0].equals(user)) {
                    status(body, id, topUp[1], topUp[1].equals("1") ? "Top-up done" : "Top-up failed");
                }
            }
            return frame(526, body.toByteArray());
        }
    }

    private static void status(ByteArrayOutputStream body, String id, String status, String message) throws IOException {
        body.write(field(784, id));
        body.write(field(791, status));
        body.write(field(798, status.equals("1") ? "SUCCESS" : status.equals("0") ? "FAILED" : "PENDING"));
        body.write(field(795, message));
    }

    /** The operator's amount whose field at index (1 id, 2 amount) is the given one, or null. */
    private String[] amount(int operator, int index, String value) {
        for (String[] amount : amounts) {
            if (amount[0].equals(String.valueOf(operator)) && amount[index].equals(value)) {
                return amount;
            }
        }
        return null;
    }

    private static Map<Integer, List<byte[]>> fields(byte[] body) {
        Map<Integer, List<byte[]>> fields = new HashMap<>();
        for (int i = 0; i + 4 <= body.length; ) {
            int tag = number(body, i), length = number(body, i + 2);
            byte[] value = new byte[Math.min(length, body.length - i - 4)];
            System.arraycopy(body, i + 4, value, 0, value.length);
            fields.computeIfAbsent(tag, t -> new ArrayList<>()).add(value);
            i += 4 + length;
        }
        return fields;
    }

    private static int number(byte[] value) {
        return number(value, 0);
    }

    private static int number(byte[] bytes, int offset) {
        return (bytes[offset] & 0xff) << 8 | bytes[offset + 1] & 0xff;
    }

    private static byte[] field(int tag, String value) {
        return field(tag, value.getBytes(), -1);
    }

    private static byte[] field(int tag, int id, String name) {
        return field(tag, name.getBytes(), id);
    }

    /** A field; an id of 0 or more goes before the value as a u16. */
    private static byte[] field(int tag, byte[] value, int id) {
        ByteArrayOutputStream field = new ByteArrayOutputStream();
        int length = value.length + (id < 0 ? 0 : 2);
        field.write(tag >> 8);
        field.write(tag);
        field.write(length >> 8);
        field.write(length);
        if (id >= 0) {
            field.write(id >> 8);
            field.write(id);
        }
        field.write(value, 0, value.length);
        return field.toByteArray();
    }

    private static byte[] frame(int type, byte[]... fields) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] field : fields) {
            body.write(field, 0, field.length);
        }
        byte[] frame = new byte[4 + body.size()];
        frame[0] = (byte) (type >> 8);
        frame[1] = (byte) type;
        frame[2] = (byte) (body.size() >> 8);
        frame[3] = (byte) body.size();
        System.arraycopy(body.toByteArray(), 0, frame, 4, body.size());
        return frame;
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes())) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
