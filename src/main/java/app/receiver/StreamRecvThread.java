package app.receiver;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Receive loop for a TCP client. It has the same idle, wake and close rules as the UDP receiver.
 */
public final class StreamRecvThread extends Thread {

    public StreamRecvThread(SIPProvider sipprovider, String s) {
        super(s);
        connection = null;
        connectionId = -1;
        provider = sipprovider;
        idle = true;
        running = true;
    }

    /**
     * Closes the old connection, pauses 5 ms, and then assigns the new one. The interrupt and
     * notify wake the loop from either a wait or a read.
     */
    public final void setConnection(transport.TcpClient client, int id) {
        if (connection != null)
            try {
                connection.close();
            } catch (Exception exception) { }
        try {
            Thread.sleep(5L);
        } catch ( Exception exception1) {
            exception1.printStackTrace();
        }
        connection = client;
        connectionId = id;
        try {
            // With a 30 second timeout, a quiet stream raises SocketTimeoutException. The loop
            // ignores it without closing the connection.
            connection.setSoTimeout(30000);
        } catch (Exception exception2) {
            exception2.printStackTrace();
        }
        idle = false;
        interrupt();
        synchronized (this) {
            notify();
        }

    }

    /**
     * Sets running to false before closing and interrupting, so the loop exits the next time it
     * checks its condition.
     */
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
            transport.TcpClient current = connection;
            try {
                // If the thread is idle or the connection is missing or closed, it waits until
                // setConnection notifies it.
                if (idle || current == null || current.isClosed())
                    synchronized (this) {
                        wait();
                    }
                else {
                    bytearray.length = current.read(bytearray.arr);
                    if (bytearray.length < 0) {
                        if (current == connection)
                            idle = true;
                        current.close();
                        continue;
                    }
                    // The header is stripped only when its configured length is greater than zero.
                    if (SIPProvider.getConfig().getHeaderLength() > 0)
                        SIPProvider.stripHeader(bytearray);
                    provider.onDataReceived(bytearray);
                }
            } catch (SocketTimeoutException sockettimeoutexception) {
            } catch (InterruptedException interruptedexception) {
            } catch (SocketException socketexception) {
                if (current == connection)
                    idle = true;
                try {
                    current.close();
                } catch (Exception exception1) { }
            } catch (ArrayIndexOutOfBoundsException arrayindexoutofboundsexception) {
                if (current == connection)
                    idle = true;
                try {
                    current.close();
                } catch (Exception exception1) { }
            } catch (Exception exception) {
                if (current == connection)
                    idle = true;
                try {
                    current.close();
                } catch (Exception exception1) { }
            }
        }
    }

    public volatile transport.TcpClient connection;

    public int connectionId;
    private SIPProvider provider;
    public volatile boolean idle;
    boolean running;
}
