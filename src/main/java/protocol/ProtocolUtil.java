package protocol;

import android.util.Log;

import com.elvalio.itelmobiledialer.util.Sha1Util;

import java.net.Socket;

/**
 * Helpers shared by the top-up requests: the digest used for every auth field, field copying and
 * the message that ends a session.
 */
public final class ProtocolUtil {

    /**
     * 40 lowercase hex digits of the text's SHA-1.
     */
    public static String hash(String text) {
        return Sha1Util.hash(text);
    }

    public static byte[] subBytes(byte[] bytes, int offset, int length) {
        byte[] result = new byte[length];
        System.arraycopy(bytes, offset, result, 0, length);
        return result;
    }

    /**
     * Tells the server the session ends (type 528, the account and its hash); write failures are
     * only logged.
     */
    public static void sendMessage(Socket socket, String accountId, String hash) {
        ByteReader writer = new ByteReader(528);
        writer.begin();
        writer.writeString(769, accountId);
        writer.writeString(770, hash);
        try {
            socket.getOutputStream().write(writer.build());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TopUpEngine", "while writing socket closed!!");
        }
    }
}
