package app.receiver;

import com.elvalio.itelmobiledialer.protocol.builder.QuicPacketBuilder;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.DurationFormatter;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Receive loop for a QUIC datagram socket. Each datagram is decoded in place before it is handed
 * to the provider.
 */
public final class QuicRecvThread extends Thread {

    public QuicRecvThread(SIPProvider sipprovider) {
        super("SIPRecvThreadQUIC");
        lock = new Object();
        provider = sipprovider;
        socket = null;
        socketId = -1;
        paused = true;
        running = true;
        packetBuilder = new QuicPacketBuilder();
        packetBuilder.init();
    }

    /**
     * Wakes waiters on both this object and lock. The loop waits on this, and other code may wait
     * on lock.
     */
    public final void setSocket(DatagramSocket datagramsocket, int i) {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception exception) { }
            socket = null;
        }

        try {
            Thread.sleep(5L);
        } catch (Exception exception1) {
            exception1.printStackTrace();
        }

        socket = datagramsocket;
        socketId = i;
        try {
            // 0x7530 is 30000 ms, so a silent socket times out every 30 seconds. The catch-all in
            // run swallows the timeout.
            socket.setSoTimeout(0x7530);
        } catch (Exception exception2) {
            exception2.printStackTrace();
        }
        paused = false;

        synchronized (this) {
            notify();
        }

        synchronized (lock) {
            lock.notify();
        }

    }

    public final void wakeUp() {
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public final void run() {
        ByteArray bytearray = new ByteArray(2000);
        DatagramPacket datagrampacket = new DatagramPacket(bytearray.arr, 2000);
        while (SIPProvider.active && running)
        {
            bytearray.reset();
            try {
                // There is no else branch here. After a wakeup the code goes straight to receive,
                // so socket must be set whenever notify is called.
                synchronized (this) {
                    if (paused || socket == null || socket.isClosed())
                        wait();
                }

                // The length is reset before each receive. Otherwise the previous datagram's
                // length would cap the next one.
                datagrampacket.setLength(2000);
                socket.receive(datagrampacket);
                bytearray.length = datagrampacket.getLength();
                byte abyte0[] = datagrampacket.getData();
                DurationFormatter.format(datagrampacket.getLength(), abyte0);
                // decode rewrites the buffer in place and returns the decoded length. That length
                // replaces the received one, so the bytes after it are ignored.
                int i = packetBuilder.decode(datagrampacket.getData(), 0, datagrampacket.getLength());
                datagrampacket.setLength(i);
                byte abyte1[] = datagrampacket.getData();
                DurationFormatter.format(datagrampacket.getLength(), abyte1);
                bytearray.copy(datagrampacket.getData());
                bytearray.length = datagrampacket.getLength();
                provider.onQuicDataReceived(bytearray, (InetSocketAddress) datagrampacket.getSocketAddress());

            } catch (Exception exception1) { }
        }
    }

    public volatile boolean paused;
    private SIPProvider provider;
    public volatile DatagramSocket socket;
    public int socketId;
    volatile boolean running;
    final Object lock;
    private QuicPacketBuilder packetBuilder;
}
