package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the operator's mobile-money server (the app's StunInfo.moneyTransferIP/moneyTransferPort), on
 * 127.0.0.1, for tests on this machine. It speaks what MobileMoneyClient and MobileMoneyProtocol speak over TCP: frames
 * of u16 type, u16 total length (header included), then fields of u16 tag, u16 length and the value as text. It reads
 * each request by its length and writes each reply in one write, a little apart.
 * <p>
 * Every request carries the user (769) and a hash (770): the hex SHA-1 of nonce + user + the account's password in
 * switch-data.txt. Login (1154): a hash without a nonce gets 1155 status 6 and the connection's nonce (1153); one with
 * that nonce gets status 1 and the countries (799 id, 796 name); one with a nonce older than the data file's
 * nonce-lifetime gets status 0, and the nonce is dropped; any other hash gets 514. The other requests need the nonce
 * too, or they get the login's status 6 with a nonce (514 for a wrong hash). Banks of a country (1156, 799) are
 * answered 1157: the country's currency (776), each transaction type (1100) with its account types (611). A quote
 * (1158: 799, 1100, 611, 774 amount, 1101 notification number) is answered 1159: 791 status (1, or 0 for a bank or
 * amount it does not know), 795 message, 778 total cost (amount plus the country's fee percent), 780 SMS cost and a
 * fresh nonce (1153) for the transfer. A transfer (1160: the quote's fields and 773 account number, its hash made with
 * the quote's nonce, once) is recorded in {@link #transfers} and answered 1161: 1165 transaction id, 791 status (1
 * done, or 2 pending for a bank that settles later), 795 message. A status check (270, one 1165 per transaction) is
 * answered 526 with 1165, 791 and 795 of each of the user's transactions, a pending one being done once its bank's
 * seconds have passed. Its data file (money-data.txt) lists the countries and banks.
 */
public final class StandInMoneyServer {
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String[]> countries = new LinkedHashMap<>();
    // Per country id: each bank's fields (settles, transaction type, account types...).
    private final Map<String, List<String[]>> banks = new HashMap<>();
    private long nonceLifetime;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger nextId = new AtomicInteger(1001);
    private final ServerSocket server;
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    /** The transfers by transaction id. */
    public final Map<String, Transfer> transfers = new ConcurrentHashMap<>();

    /** A transfer as the server took it. */
    public static final class Transfer {
        public final String user, country, transactionType, accountType, account, amount, notification;
        final long time, settles;

        Transfer(String user, Map<Integer, List<String>> fields, long settles) {
            this.user = user;
            country = field(fields, 799);
            transactionType = field(fields, 1100);
            accountType = field(fields, 611);
            account = field(fields, 773);
            amount = field(fields, 774);
            notification = field(fields, 1101);
            time = System.currentTimeMillis();
            this.settles = settles;
        }

        /** 1 done, 2 pending. */
        public int status() {
            return settles < 0 || System.currentTimeMillis() - time >= settles * 1000 ? 1 : 2;
        }
    }

    /** One connection's nonce and quote. */
    private static final class Session {
        String nonce = "";
        long issued;
        String quoteNonce;
        long lastWrite;
    }

    /** Reads the countries and banks, and the accounts of the switch's data file, and binds a free port on 127.0.0.1. */
    public StandInMoneyServer(String dataFile, String switchDataFile) throws Exception {
        for (String line : Files.readAllLines(Paths.get(switchDataFile))) {
            String[] f = line.trim().split(" ");
            if (f[0].equals("account")) {
                passwords.put(f[1], f[2]);
            }
        }
        for (String line : Files.readAllLines(Paths.get(dataFile))) {
            String[] f = line.trim().split(" ", 6);
            if (f[0].equals("nonce-lifetime")) {
                nonceLifetime = Long.parseLong(f[1]) * 1000;
            } else if (f[0].equals("country")) {
                countries.put(f[1], new String[]{f[2], f[3], f[4], f[5]});
            } else if (f[0].equals("bank")) {
                String[] bank = line.trim().split(" ", 4);
                banks.computeIfAbsent(bank[1], k -> new ArrayList<>()).add((bank[2] + "|" + bank[3]).split("\\|"));
            }
        }
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts answering; returns the port (the settings' moneyTransferPort). */
    public int start() {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread connection = new Thread(() -> serve(socket), "StandInMoneyConnection");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "StandInMoneyServer");
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    /** Closes the port and the open connections. */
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

    private void serve(Socket socket) {
        Session session = new Session();
        connections.add(socket);
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                int type = in.readUnsignedShort(), length = in.readUnsignedShort();
                byte[] body = new byte[length - 4];
                in.readFully(body);
                Map<Integer, List<String>> fields = new HashMap<>();
                for (int pos = 0; pos + 4 <= body.length; ) {
                    int tag = (body[pos] & 0xff) << 8 | body[pos + 1] & 0xff, size = (body[pos + 2] & 0xff) << 8 | body[pos + 3] & 0xff;
                    fields.computeIfAbsent(tag, k -> new ArrayList<>()).add(new String(body, pos + 4, size));
                    pos += 4 + size;
                }
                byte[] reply = answer(session, type, fields);
                long wait = session.lastWrite + 100 - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                out.write(reply);
                session.lastWrite = System.currentTimeMillis();
            }
        } catch (Exception e) {
            // the client closed the connection
        } finally {
            connections.remove(socket);
        }
    }

    private byte[] answer(Session session, int type, Map<Integer, List<String>> fields) throws Exception {
        String user = field(fields, 769), password = passwords.get(user), hash = field(fields, 770);
        if (password == null) {
            return frame(514);
        }
        if (type == 1160) {
            String[] bank = bank(fields);
            if (session.quoteNonce == null || !hash.equals(sha1(session.quoteNonce + user + password)) || bank == null) {
                return frame(514);
            }
            session.quoteNonce = null;
            Transfer transfer = new Transfer(user, fields, bank[0].equals("now") ? -1 : Long.parseLong(bank[0]));
            String id = String.valueOf(nextId.getAndIncrement());
            transfers.put(id, transfer);
            return frame(1161, 1165, id, 791, String.valueOf(transfer.status()), 795, message(transfer.status()));
        }
        boolean withNonce = !session.nonce.isEmpty() && hash.equals(sha1(session.nonce + user + password));
        if (!withNonce && !hash.equals(sha1(user + password))) {
            return frame(514);
        }
        if (withNonce && System.currentTimeMillis() - session.issued > nonceLifetime) {
            session.nonce = "";
            if (type == 1154) {
                return frame(1155, 1103, "0");
            }
            withNonce = false;
        }
        if (!withNonce) {
            if (session.nonce.isEmpty()) {
                session.nonce = Long.toHexString(random.nextLong());
                session.issued = System.currentTimeMillis();
            }
            return frame(1155, 1153, session.nonce, 1103, "6");
        }
        List<Object> reply = new ArrayList<>();
        if (type == 1154) {
            reply.add("1103");
            reply.add("1");
            for (Map.Entry<String, String[]> country : countries.entrySet()) {
                reply.add("799");
                reply.add(country.getKey());
                reply.add("796");
                reply.add(country.getValue()[3]);
            }
            return frame(1155, reply.toArray());
        }
        if (type == 1156) {
            String[] country = countries.get(field(fields, 799));
            reply.add("776");
            reply.add(country == null ? "" : country[0]);
            for (String[] bank : banks.getOrDefault(field(fields, 799), List.of())) {
                reply.add("1100");
                reply.add(bank[1]);
                for (int i = 2; i < bank.length; i++) {
                    reply.add("611");
                    reply.add(bank[i]);
                }
            }
            return frame(1157, reply.toArray());
        }
        if (type == 1158) {
            String[] country = countries.get(field(fields, 799)), bank = bank(fields);
            session.quoteNonce = Long.toHexString(random.nextLong());
            double amount;
            try {
                amount = Double.parseDouble(field(fields, 774));
            } catch (NumberFormatException e) {
                amount = -1;
            }
            if (country == null || bank == null || amount <= 0) {
                session.quoteNonce = null;
                return frame(1159, 791, "0", 795, "This transfer is not offered", 778, "", 780, "", 1153, "");
            }
            double total = amount * (1 + Double.parseDouble(country[1]) / 100);
            String sms = field(fields, 1101).isEmpty() ? "0.00" : country[2];
            return frame(1159, 791, "1", 795, String.format("Send %s %s to %s (%s) in %s", field(fields, 774), country[0],
                    bank[1], field(fields, 611), country[3]), 778, String.format("%.2f %s", total, country[0]), 780,
                    String.format("%s %s", sms, country[0]), 1153, session.quoteNonce);
        }
        if (type == 270) {
            for (String id : fields.getOrDefault(1165, List.of())) {
                Transfer transfer = transfers.get(id);
                if (transfer != null && transfer.user.equals(user)) {
                    reply.addAll(List.of("1165", id, "791", String.valueOf(transfer.status()), "795", message(transfer.status())));
                }
            }
            return frame(526, reply.toArray());
        }
        return frame(514);
    }

    /** The bank (settles, transaction type, account types) the request names, or null. */
    private String[] bank(Map<Integer, List<String>> fields) {
        for (String[] bank : banks.getOrDefault(field(fields, 799), List.of())) {
            if (bank[1].equals(field(fields, 1100)) && List.of(bank).subList(2, bank.length).contains(field(fields, 611))) {
                return bank;
            }
        }
        return null;
    }

    private static String message(int status) {
        return status == 1 ? "Transfer done" : "Transfer is being processed";
    }

    private static String field(Map<Integer, List<String>> fields, int tag) {
        List<String> values = fields.get(tag);
        return values == null ? "" : values.get(0);
    }

    /** A frame of the type with the fields given as tag, value, tag, value... */
    private static byte[] frame(int type, Object... fields) {
        byte[][] values = new byte[fields.length / 2][];
        int length = 4;
        for (int i = 0; i < values.length; i++) {
            values[i] = fields[2 * i + 1].toString().getBytes();
            length += 4 + values[i].length;
        }
        byte[] frame = new byte[length];
        frame[0] = (byte) (type >> 8);
        frame[1] = (byte) type;
        frame[2] = (byte) (length >> 8);
        frame[3] = (byte) length;
        int pos = 4;
        for (int i = 0; i < values.length; i++) {
            int tag = Integer.parseInt(fields[2 * i].toString());
            frame[pos++] = (byte) (tag >> 8);
            frame[pos++] = (byte) tag;
            frame[pos++] = (byte) (values[i].length >> 8);
            frame[pos++] = (byte) values[i].length;
            System.arraycopy(values[i], 0, frame, pos, values[i].length);
            pos += values[i].length;
        }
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
