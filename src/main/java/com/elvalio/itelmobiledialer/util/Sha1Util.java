/*
 * Returns the lowercase hex SHA-1 of a string, always 40 characters. The single digest is shared,
 * so hash is synchronized and resets the digest first. getBytes uses the platform's default
 * charset.
 */
package com.elvalio.itelmobiledialer.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha1Util {
    static MessageDigest digest;

    static {
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
        }
    }

    public synchronized static String hash(String text) {
        digest.reset();
        digest.update(text.getBytes());
        byte[] sha1hash = digest.digest();
        StringBuilder buf = new StringBuilder();
        for (byte b : sha1hash) {
            buf.append(String.format("%02x", b));
        }
        return buf.toString();
    }
}
