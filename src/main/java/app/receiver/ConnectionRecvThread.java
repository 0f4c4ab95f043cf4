package app.receiver;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Receive loop for one connection. It sleeps while idle or unbound, and after any socket error it
 * goes idle again until setConnection supplies a new connection.
 */
public final class ConnectionRecvThread extends Thread {

    public ConnectionRecvThread(SIPProvider sipprovider, String s) {
        super(s);
        connection = null;
        connectionId = -1;
        provider = sipprovider;
        idle = true;
        running = true;
    }

    /**
     * Closes the previous connection first so the thread stops reading from it. The interrupt and
     * notify then wake the loop whether it is blocked in wait or sleeping.
     */
    public final void setConnection(transport.UdpClient client, int id) {
        if (connection != null)
            try {
                connection.close();
            } catch (Exception exception) {
            }
        try {
            // Short pause so the loop can fall out of a read on the closed connection before the
            // new one is assigned.
            Thread.sleep(5L);
        } catch (Exception exception1) {
            exception1.printStackTrace();
        }
        connection = client;
        connectionId = id;
        try {
            // A 30 second read timeout means a quiet connection raises SocketTimeoutException. The
            // loop treats that as harmless and keeps the connection.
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
     * The loop only exits if running is false before it wakes. The interrupt wakes a wait, and
     * closing the connection breaks a blocking read.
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
            transport.UdpClient current = connection;
            try {
                // A waiting thread is released by the notify in setConnection. The loop then
                // checks the same conditions again.
                if (idle || current == null || current.isClosed()) {
                    synchronized (this) {
                        wait();
                    }
                } else {
                    bytearray.length = current.read(bytearray.arr);
                    // A header is removed only when the configured header length is positive.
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
                } catch (Exception exception1) {
                }
            } catch (ArrayIndexOutOfBoundsException arrayindexoutofboundsexception) {
                if (current == connection)
                    idle = true;
                try {
                    current.close();
                } catch (Exception exception1) {
                }
            } catch (Exception exception) {
                if (current == connection)
                    idle = true;
                try {
                    current.close();
                } catch (Exception exception1) {
                }
            }
        }
    }

    public volatile transport.UdpClient connection;

    public int connectionId;
    private SIPProvider provider;
    public volatile boolean idle;
    boolean running;
}
