/*
 * Reads packets from a TCP socket supplied through setSocket and passes each one to the
 * SIPProvider. It tells a SocketListener when the connection ends through a failure rather than on
 * purpose. The thread waits on its own monitor while paused or while it has no open socket;
 * setSocket installs a socket, clears paused and notifies it. When the configured signalling
 * extension is "504", PacketParser reads each packet; otherwise the thread reads a header, a
 * two-byte big-endian length and the body. setSocket, shutdown and disconnect clear notifyListener
 * before closing, so only unexpected failures call onSocketClosed.
 */
package app.receiver;

import com.google.firebase.b_2;
import com.elvalio.itelmobiledialer.protocol.builder.PacketParser;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

public final class SocketReaderThread extends Thread {
    private SIPProvider provider;

    SocketListener listener;

    public Socket socket;

    public int socketId;

    /**
     * Starts true. disconnect and read failures set it, and setSocket is the only place that
     * clears it.
     */
    public volatile boolean paused;

    volatile boolean running;

    // Cleared while the socket is closed on purpose, so the listener is not told about it
    boolean notifyListener;

    public SocketReaderThread(SIPProvider provider, String name, SocketListener listener) {
        super(name);
        this.socket = null;
        this.socketId = -1;
        this.notifyListener = true;
        this.provider = provider;
        this.listener = listener;
        this.paused = true;
        this.running = true;
    }

    /**
     * Closes any open old socket with listener notification turned off, pauses 5 ms, then installs
     * the new socket and id and wakes the reader. The whole swap holds this object's monitor, so
     * the reader cannot run its wait check halfway through. The nested synchronized on the same
     * object is re-entrant.
     */
    public final void setSocket(Socket newSocket, int newSocketId) {
        synchronized (this) {
            Socket oldSocket = this.socket;
            if (oldSocket != null && !oldSocket.isClosed()) {
                this.notifyListener = false;
                try {
                    this.socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.socket = null;
            }
            try {
                Thread.sleep(5L);
            } catch (Exception ignored) {
            }
            this.socket = newSocket;
            this.socketId = newSocketId;
            this.paused = false;
            synchronized (this) {
                notify();
            }
            this.notifyListener = true;
        }
    }

    /**
     * Clears running, closes an open socket without notifying the listener, then notifies and
     * interrupts the thread so that a wait or blocked read ends.
     */
    public final void shutdown() {
        this.running = false;
        Socket current = this.socket;
        if (current != null && !current.isClosed()) {
            this.notifyListener = false;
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

    /**
     * Pauses the reader and closes its socket without notifying the listener. The thread stays
     * alive, and after the failed read it waits for the next setSocket.
     */
    public final void disconnect() {
        this.paused = true;
        Socket current = this.socket;
        if (current != null && !current.isClosed()) {
            this.notifyListener = false;
            try {
                this.socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.socket = null;
        }
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        ByteArray byteArray = new ByteArray(2000);
        while (SIPProvider.active && this.running) {
            byteArray.reset();
            try {
                Socket current;
                synchronized (this) {
                    if (this.paused || (current = this.socket) == null || current.isClosed()) {
                        wait();
                    }
                }
                int length;
                // Under the "504" extension, PacketParser reads the whole packet and its return
                // value is used as the length.
                if (SIPProvider.getConfig().getCurrentSignalingExtension().equals("504")) {
                    length = PacketParser.readPacket(this.socket.getInputStream(), byteArray.arr);
                    byteArray.length = length;
                } else {
                    // Header first, then a two-byte big-endian length and the payload
                    int headerRead = 0;
                    while (headerRead < SIPProvider.getConfig().getHeaderLength()) {
                        int read = this.socket.getInputStream().read(byteArray.arr, headerRead, SIPProvider.getConfig().getHeaderLength() - headerRead);
                        if (read < 0) {
                            // End of stream inside the header only ends this loop, and the length
                            // read then throws.
                            break;
                        }
                        headerRead += read;
                    }
                    int lenRead = 0;
                    while (lenRead < 2) {
                        int read = this.socket.getInputStream().read(byteArray.arr, lenRead, 2 - lenRead);
                        if (read < 0) {
                            throw new IOException("End of stream");
                        }
                        lenRead += read;
                    }
                    byte[] data = byteArray.arr;
                    // Big-endian 16-bit body length, for example 0x00 0x10 gives 16.
                    length = (data[1] & 255) | ((data[0] & 255) << 8);
                    if (length > byteArray.arr.length) {
                        throw new IOException("Packet length " + length + " exceeds buffer size " + byteArray.arr.length);
                    }
                    byteArray.reset();
                    int bodyRead = 0;
                    while (bodyRead < length) {
                        int read = this.socket.getInputStream().read(byteArray.arr, bodyRead, length - bodyRead);
                        if (read < 0) {
                            throw new IOException("End of stream");
                        }
                        bodyRead += read;
                    }
                    byteArray.length = length;
                    // b_2.c replaces the payload length only when DialerService.connectionState
                    // equals 103.
                    if (DialerService.connectionState == 103) {
                        byteArray.length = b_2.c(byteArray.arr, byteArray.offset, byteArray.length);
                    }
                }
                // A packet arrived, so any later failure is reported to the listener again.
                this.notifyListener = true;
                if (SIPProvider.getConfig().getHeaderLength() > 0) {
                    SIPProvider.decodePacket(byteArray);
                }
                if (length > 0) {
                    this.provider.handleIncomingPacket(byteArray);
                }
            } catch (SocketTimeoutException e) {
                // A timeout keeps the socket open and leaves paused unchanged, so the finally acts
                // only if the thread was already paused.
                this.notifyListener = true;
            } catch (ArrayIndexOutOfBoundsException e) {
                // An out-of-range index from a malformed frame pauses the thread and forces the
                // listener to be told.
                this.paused = true;
                this.notifyListener = true;
            } catch (Exception e) {
                e.printStackTrace();
                this.paused = true;
            } finally {
                // The listener is told only when the thread is paused and notifyListener is still
                // set. The socket is then closed and onSocketClosed called, while closes done on
                // purpose stay silent.
                if (this.listener != null && this.notifyListener && this.paused) {
                    try {
                        Socket current = this.socket;
                        if (current != null && !current.isClosed()) {
                            this.socket.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.listener.onSocketClosed();
                }
            }
        }
    }
}
