package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the operator's profile picture server (the app's StunInfo.profilePictureBaseUrl), on 127.0.0.1, for
 * tests on this machine. It answers the multipart POSTs of ProfilePicUploader with "status=<code>[,nonce=<nonce>]":
 * requesttype=getNonce (username, hash) gets a fresh nonce for that user, with 111 when it holds an image of that hash
 * already, else 112; requesttype=uploadImage (username, password, nonce, hash, imageFile unless 111) is checked: the
 * nonce must be the last one given to that user (once only, else 106), password the hex md5 of nonce + username + the
 * account's password (else 108), and the image must come exactly when the hash is new (else 114); then the image
 * becomes the user's picture and the answer is 0. An unknown user gets 109, a missing field 113. Accounts are read
 * from the switch's data file (switch-data.txt).
 */
public final class StandInPictureServer {
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> nonces = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** The image hash of each user's picture. */
    public final Map<String, String> pictures = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    /** Reads the accounts and binds a free port on 127.0.0.1. */
    public StandInPictureServer(String dataFile) throws Exception {
        for (String line : Files.readAllLines(Paths.get(dataFile))) {
            String[] f = line.trim().split(" ");
            if (f[0].equals("account")) {
                passwords.put(f[1], f[2]);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
    }

    /** Starts answering; returns the URL the app posts to. */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] reply;
        try {
            reply = answer(parts(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1),
                    type.replaceFirst(".*boundary=([^;]*).*", "$1"))).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
            reply = "status=101".getBytes();
        }
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private String answer(Map<String, String> parts) throws Exception {
        String user = parts.get("username"), hash = parts.get("hash"), image = parts.get("imageFile");
        if (user == null || hash == null) {
            return "status=113";
        }
        String password = passwords.get(user);
        if (password == null) {
            return "status=109";
        }
        if ("getNonce".equals(parts.get("requesttype"))) {
            String nonce = Long.toHexString(random.nextLong());
            nonces.put(user, nonce);
            return "status=" + (images.containsKey(hash) ? 111 : 112) + ",nonce=" + nonce;
        }
        if (!"uploadImage".equals(parts.get("requesttype"))) {
            return "status=114";
        }
        if (parts.get("nonce") == null || parts.get("password") == null) {
            return "status=113";
        }
        if (!parts.get("nonce").equals(nonces.remove(user))) {
            return "status=106";
        }
        if (!md5(parts.get("nonce") + user + password).equals(parts.get("password"))) {
            return "status=108";
        }
        if ((image == null) != images.containsKey(hash)) {
            return "status=114";
        }
        if (image != null) {
            images.put(hash, image.getBytes(StandardCharsets.ISO_8859_1));
        }
        pictures.put(user, hash);
        return "status=0";
    }

    /** The fields of a multipart/form-data body (read as ISO-8859-1, so a file's bytes stay as they are). */
    private static Map<String, String> parts(String body, String boundary) {
        Map<String, String> parts = new HashMap<>();
        for (String part : body.split("--" + boundary)) {
            int name = part.indexOf("name=\""), content = part.indexOf("\r\n\r\n");
            if (name >= 0 && content >= 0) {
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(content + 4, part.length() - 2));
            }
        }
        return parts;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
