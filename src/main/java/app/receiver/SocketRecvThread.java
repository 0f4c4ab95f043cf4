package app.receiver;

import com.elvalio.itelmobiledialer.protocol.builder.TcpFrameParser;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Receive loop for a raw Socket that reads length-framed messages through TcpFrameParser.
 */
public final class SocketRecvThread extends Thread {

    public SocketRecvThread(SIPProvider sipprovider, String s) {
        super(s);
        socket = null;
        socketId = -1;
        connected = true;
        callback = null;
        frameParser = new com.elvalio.itelmobiledialer.protocol.builder.TcpFrameParser();
        provider = sipprovider;
        idle = true;
        running = true;
    }

    /**
     * connected is false while the old socket closes. After that, connected is set to true and the
     * loop is notified while the monitor is held.
     */
    public final void setSocket(Socket socket1, int i) {
        synchronized (this) {
            if (socket != null && !socket.isClosed()) {
                connected = false;
                try {
                    socket.close();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                socket = null;
            }
            try {
                Thread.sleep(5L);
            } catch (Exception exception1) { }
            socket = socket1;
            socketId = i;
            idle = false;
            synchronized (this) {
                notify();
            }
            connected = true;
        }
    }

    public final void stopThread() {
        running = false;
        if (socket != null && !socket.isClosed()) {
            connected = false;
            try {
                socket.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            socket = null;
        }
        synchronized (this) {
            notify();
        }
        interrupt();
    }

    public final void closeSocket() {
        idle = true;
        if (socket != null && !socket.isClosed()) {
            connected = false;
            try {
                socket.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            socket = null;
        }
    }

    @Override
    public final void run() {
        ByteArray bytearray = new ByteArray(2000);

        try {
            // Initial 200 ms delay before the loop starts.
            Thread.sleep(200);
        } catch (InterruptedException interruptedexception) {
            interruptedexception.printStackTrace();
        }
        while (SIPProvider.active && running) {
            bytearray.reset();

            int len = 0;
            try {
                // Waits until a socket is set. After a wakeup there is no further check, so a null
                // socket raises an exception and the thread goes idle.
                synchronized (this) {
                    if ((idle || socket == null || socket.isClosed())) {
                        wait();
                    }
                }

                bytearray.reset();
                len = frameParser.readFrame(socket.getInputStream(), bytearray.arr);
                bytearray.length = len;
                // connected is set to true after every completed frame. The finally block does not
                // close the socket once a frame has been handled.
                connected = true;
                if (SIPProvider.getConfig().getHeaderLength() > 0) {
                    SIPProvider.stripHeader(bytearray);
                }
                // The provider is called only when a nonempty frame was read.
                if (len > 0) {
                    provider.onDataReceived(bytearray);
                }
            } catch (SocketTimeoutException sockettimeoutexception) {
                // A timeout does not set idle, so the socket stays open.
                connected = true;
            } catch (ArrayIndexOutOfBoundsException arrayindexoutofboundsexception) {
                idle = true;
                connected = true;
            } catch (Exception exception) {
                exception.printStackTrace();

                idle = true;
            }
            finally {
                // after a failed read attempt, close the socket and notify the listener
                if (callback != null && connected && idle) {
                    try {
                        if (socket != null && !socket.isClosed()) {
                            socket.close();
                        }
                    } catch (Exception exception2) {
                        exception2.printStackTrace();
                    }
                    callback.onSocketClosed();
                }
            }
        }
    }

    public volatile boolean idle;
    public Socket socket;
    public int socketId;
    private SIPProvider provider;
    volatile boolean running;
    boolean connected;
    SocketListener callback;
    TcpFrameParser frameParser;
}
