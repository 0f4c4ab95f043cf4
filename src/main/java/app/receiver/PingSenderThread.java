/*
 * Repeatedly opens a short-lived TCP socket, sends a text ping carrying the provider's
 * credentials, reads one length-prefixed reply and passes it to the SIPProvider. sendPing builds
 * the ping in a ByteArray and obscures it in one of two ways chosen by config. It then frames the
 * result with a header prefix and a two-byte big-endian length before writing it. run performs an
 * exchange only while NetworkState reports the network available and no secure connection is
 * flagged; otherwise it waits on its monitor until notified. shutdown clears running, closes the
 * socket, notifies and interrupts the thread.
 */
package app.receiver;

import android.os.Process;

import com.google.firebase.b_2;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.itelmobiledialer.util.NetworkLogSharingManager;

import net.transport.SocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.util.Random;

public final class PingSenderThread extends Thread {
    private SIPProvider provider;

    /**
     * Socket of the current exchange. run's finally closes it after each pass, and shutdown closes
     * and clears it.
     */
    Socket socket;

    SocketFactory socketFactory;

    /**
     * Volatile so that the value cleared by shutdown on another thread is seen by the loop
     * condition.
     */
    volatile boolean running;

    /**
     * Writes the ping as CRLF-terminated lines: user name, password, operator code, a platform
     * line, version and, only when non-empty, the IMEI.
     */
    private void sendPing(Socket socket) throws IOException {
        ByteArray xorKey = new ByteArray(1000);
        ByteArray message = new ByteArray(1400);
        message.append("PING2U=").append(this.provider.userName).append("\r\n");
        message.append("P=").append(this.provider.password).append("\r\n");
        message.append("O=").append(this.provider.operatorCode).append("\r\n");
        message.append("ANDROID").append("\r\n");
        message.append("V=").append(SIPProvider.getVersion()).append("\r\n");
        if (!this.provider.imei.isEmpty()) {
            message.append("IMEI=").append(this.provider.imei).append("\r\n");
        }
        if (SIPProvider.getConfig().useXorEncoding) {
            // XOR mode runs only when a header length is configured, and the key length equals
            // that header length.
            if (SIPProvider.getConfig().getHeaderLength() > 0) {
                // Pad with random bytes, prepend a random key and XOR the message with it
                int length = message.length;
                byte[] data = message.arr;
                int offset = message.offset;
                int paddedLength = androidx.datastore.preferences.b_2.b(100, length);
                // Random padding is written only when the computed length stays under 1400, the
                // capacity of message.
                if (paddedLength < 1400) {
                    while (length < paddedLength) {
                        data[offset + length] = (byte) (DurationFormatter.randomInt() & 255);
                        length++;
                    }
                    message.length = paddedLength;
                }
                xorKey.reset();
                for (int i = 0; i < SIPProvider.getConfig().getHeaderLength(); i++) {
                    // Each key byte lies between 1 and 135 when randomInt() returns a non-negative
                    // value.
                    xorKey.appendByte(DurationFormatter.randomInt() % 135 + 1);
                }
                message.prepend(xorKey);
                int xorLength = message.length;
                byte[] xorData = message.arr;
                int xorOffset = message.offset;
                // Each byte after the key is XORed with the key byte at position mod header
                // length. For example, with a 4-byte key, position 6 uses key byte 2.
                for (int headerLength = SIPProvider.getConfig().getHeaderLength(); headerLength < SIPProvider.getConfig().getHeaderLength() + xorLength; headerLength++) {
                    int index = xorOffset + headerLength;
                    xorData[index] = (byte) (xorData[index] ^ xorData[(headerLength % SIPProvider.getConfig().getHeaderLength()) + xorOffset]);
                }
            }
        } else if (SIPProvider.getConfig().getHeaderLength() > 0) {
            // In the non-XOR mode the provider encodes the packet and the configured HEADER is put
            // in front. When HEADER has more than three bytes, its fourth byte is replaced by a
            // random value from 176 to 190 (nextInt(15) gives 0 to 14). Between 0 and 99 random
            // bytes are then appended.
            SIPProvider.encodePacket(message);
            message.prepend(SIPProvider.getConfig().HEADER);
            if (SIPProvider.getConfig().HEADER.getLength() > 3) {
                message.arr[message.offset + 3] = (byte) (new Random().nextInt(15) + 176);
            }
            int paddingLength = DurationFormatter.randomInt() % 100;
            int length = message.length;
            byte[] data = message.arr;
            int offset = message.offset;
            int paddedLength = length + paddingLength;
            // The padding is kept only when the total stays under 2000 bytes.
            if (paddedLength < 2000) {
                while (length < paddedLength) {
                    data[offset + length] = (byte) (DurationFormatter.randomInt() & 255);
                    length++;
                }
                message.length = paddedLength;
            }
        }
        // The outer prefix holds header-length bytes followed by two length bytes. For example, a
        // header length of 6 with 4 header bytes copies those 4 bytes and fills positions 4 and 5
        // with random bytes.
        ByteArray prefix = new ByteArray(SIPProvider.getConfig().getHeaderLength() + 2);
        byte[] headerBytes = SIPProvider.getHeaderBytes();
        if (SIPProvider.getConfig().getHeaderLength() > 0) {
            System.arraycopy(headerBytes, 0, prefix.arr, 0, headerBytes.length > SIPProvider.getConfig().getHeaderLength() ? SIPProvider.getConfig().getHeaderLength() : headerBytes.length);
            for (int length = headerBytes.length; length < SIPProvider.getConfig().getHeaderLength(); length++) {
                prefix.arr[length] = (byte) (DurationFormatter.randomInt() & 255);
            }
        }
        // The length written into the prefix is the value returned by b_2.d over the message
        // bytes, not the length before that call.
        message.length = b_2.d(message.arr, message.offset, message.length);
        byte[] prefixData = prefix.arr;
        int headerLength = SIPProvider.getConfig().getHeaderLength();
        int messageLength = message.length;
        // The length is stored high byte first right after the header, so 300 becomes 0x01 then
        // 0x2C.
        prefixData[headerLength] = (byte) ((messageLength >> 8) & 255);
        prefix.arr[SIPProvider.getConfig().getHeaderLength() + 1] = (byte) (messageLength & 255);
        prefix.length = SIPProvider.getConfig().getHeaderLength() + 2;
        message.prepend(prefix);
        socket.getOutputStream().write(message.arr, message.offset, message.length);
        socket.getOutputStream().flush();
    }

    public PingSenderThread(SIPProvider provider, String name, SocketFactory socketFactory) {
        super(name);
        this.socket = null;
        this.provider = provider;
        this.socketFactory = socketFactory;
        this.running = true;
    }

    public final void shutdown() {
        this.running = false;
        Socket current = this.socket;
        if (current != null && !current.isClosed()) {
            try {
                this.socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.socket = null;
        }
        synchronized (this) {
            notify();
        }
        interrupt();
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        // Negative Android thread priorities rank above the default of 0, so this thread is
        // favoured by the scheduler.
        Process.setThreadPriority(-19);
        ByteArray byteArray = new ByteArray(2000);
        while (SIPProvider.active && this.running) {
            byteArray.reset();
            try {
                // Wait until a connection may be opened, then exchange one ping
                while (true) {
                    if (NetworkState.isAvailable() && !NetworkLogSharingManager.isSecureConnection()) {
                        this.socket = SocketFactory.createSocket(true);
                        // The 90-second read timeout bounds the wait for a reply. A timeout
                        // throws, gets printed, and the pass ends with the socket closed.
                        this.socket.setSoTimeout(90000);
                        // The ping is sent only when no reply-sending address is configured.
                        // Otherwise the reply is read without sending anything first.
                        if (SIPProvider.getConfig().signallingReplySendingAddress.size() == 0) {
                            sendPing(this.socket);
                        }
                        int headerRead = 0;
                        while (headerRead < SIPProvider.getConfig().getHeaderLength()) {
                            int read = this.socket.getInputStream().read(byteArray.arr, headerRead, SIPProvider.getConfig().getHeaderLength() - headerRead);
                            // End of stream inside the header only ends this loop, and the length
                            // read below then fails with an IOException.
                            if (read < 0) {
                                break;
                            }
                            headerRead += read;
                        }
                        int lengthRead = 0;
                        while (lengthRead < 2) {
                            int read = this.socket.getInputStream().read(byteArray.arr, lengthRead, 2 - lengthRead);
                            if (read < 0) {
                                throw new IOException("Connection closed before packet length");
                            }
                            lengthRead += read;
                        }
                        byte[] data = byteArray.arr;
                        // The reply body length is read big-endian, the same way sendPing writes
                        // it.
                        int length = (data[1] & 255) | ((data[0] & 255) << 8);
                        if (length > byteArray.arr.length) {
                            throw new IOException("Packet length " + length + " exceeds buffer size " + byteArray.arr.length);
                        }
                        // The reply body overwrites the header from offset 0.
                        byteArray.reset();
                        int bodyRead = 0;
                        while (bodyRead < length) {
                            int read = this.socket.getInputStream().read(byteArray.arr, bodyRead, length - bodyRead);
                            if (read < 0) {
                                throw new IOException("Connection closed before full packet");
                            }
                            bodyRead += read;
                        }
                        byteArray.length = length;
                        // The payload length becomes whatever b_2.c returns for these bytes,
                        // before any decoding.
                        byteArray.length = b_2.c(byteArray.arr, byteArray.offset, length);
                        if (SIPProvider.getConfig().getHeaderLength() > 0) {
                            SIPProvider.decodePacket(byteArray);
                        }
                        this.provider.handleIncomingPacket(byteArray);
                        // break leaves the inner loop, so the finally closes this socket and the
                        // next outer pass opens a new one immediately.
                        break;
                    }
                    // Reached only when the network check fails. The thread waits until notified,
                    // as shutdown does, and then checks again.
                    synchronized (this) {
                        wait();
                    }
                }
            } catch (Exception e) {
                // Any failure, timeouts included, is printed, and the outer loop retries while
                // active and running stay true.
                e.printStackTrace();
            } finally {
                try {
                    Socket current = this.socket;
                    if (current != null && !current.isClosed()) {
                        this.socket.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
