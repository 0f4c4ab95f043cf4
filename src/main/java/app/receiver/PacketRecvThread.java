package app.receiver;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.net.SocketTimeoutException;

/**
 * Receive loop for a secure client. It tests the ready condition first and otherwise waits for
 * setConnection.
 */
public final class PacketRecvThread extends Thread {

    public PacketRecvThread(SIPProvider sipprovider, String s) {
        super(s);
        connection = null;
        connectionId = -1;
        provider = sipprovider;
        idle = true;
        running = true;
    }

    public final void setConnection(transport.SecureClient client, int id) {
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception exception) { }
        }
        try {
            Thread.sleep(5L);
        } catch (Exception exception1) {
            exception1.printStackTrace();
        }
        connection = client;
        connectionId = id;

        try {
            // The 30 second timeout produces SocketTimeoutException on a quiet connection. That
            // case is caught separately and keeps the connection.
            connection.setSoTimeout( 30000);
        } catch (Exception exception2) {
            exception2.printStackTrace();
        }
        idle = false;
        interrupt();
        synchronized (this) {
            notify();
        }

    }

    public final void stopThread() {
        running = false;
        try {
            connection.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        interrupt();
        try {
            Thread.sleep(100L);
        } catch (Exception exception1) {
            exception1.printStackTrace();
        }
    }

    @Override
    public final void run() {
        ByteArray bytearray = new ByteArray(2000);
        while (SIPProvider.active && running) {
            bytearray.reset();
            transport.SecureClient current = connection;
            try {
                // It reads only when the thread is not idle and the connection exists and is open.
                // Otherwise it waits for notify.
                if (!idle && current != null && !current.isClosed()) {
                    bytearray.length = current.read(bytearray.arr);
                    if (SIPProvider.getConfig().getHeaderLength() > 0)
                        SIPProvider.stripHeader(bytearray);
                    provider.onDataReceived(bytearray);
                } else {
                    synchronized (this) {
                        wait();
                    }
                }
            } catch (SocketTimeoutException sockettimeoutexception) {
            } catch (InterruptedException interruptedexception) {
            }
            catch (Exception exception) {
                if (current == connection)
                    idle = true;
                try {
                    if (current != null)
                        current.close();
                } catch (Exception exception1) {
                    exception.printStackTrace();
                }
            }

        }
    }

    public volatile transport.SecureClient connection;

    public int connectionId;
    private SIPProvider provider;
    public volatile boolean idle;
    boolean running;
}
