/*
 * Receives UDP datagrams whose payload is Base64 text, decodes them and passes the bytes to the
 * provider's StunManager for parsing. The socket is given at construction and can be replaced by
 * setSocket, which closes the old one, applies a 30-second receive timeout to the new one and
 * wakes the thread. Every exception in the loop is ignored, so the loop ends only when
 * SIPProvider.active or running becomes false.
 */
package app.receiver;

import android.util.Base64;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunManager;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public final class UdpReceiverThread extends Thread {
    volatile DatagramSocket socket;
    /**
     * A second monitor that setSocket and shutdown notify alongside the thread's own monitor.
     */
    final Object lock;
    private SIPProvider provider;
    volatile boolean paused;
    volatile boolean running;

    public UdpReceiverThread(SIPProvider provider, String name, DatagramSocket datagramSocket) {
        super(name);
        this.socket = null;
        this.lock = new Object();
        this.provider = provider;
        this.socket = datagramSocket;
        this.socket = datagramSocket;
        try {
            // The 30-second timeout makes receive return periodically, so the loop rechecks
            // running and active.
            this.socket.setSoTimeout(30000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.paused = false;
        this.running = true;
    }

    public final void setSocket(DatagramSocket datagramSocket) {
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (Exception ignored) {
            }
            this.socket = null;
        }
        try {
            Thread.sleep(5L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.socket = datagramSocket;
        try {
            this.socket.setSoTimeout(30000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.paused = false;
        synchronized (this) {
            notify();
        }
        synchronized (this.lock) {
            this.lock.notify();
        }
    }

    public final void shutdown() {
        // Clears running, closes the socket so that receive fails, wakes both monitors and
        // interrupts the thread. It then sleeps 100 ms to let it exit.
        this.running = false;
        try {
            this.socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (this) {
            notify();
        }
        synchronized (this.lock) {
            this.lock.notify();
        }
        interrupt();
        try {
            Thread.sleep(100L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        ByteArray byteArray = new ByteArray(2000);
        // The packet writes straight into byteArray's array, so received bytes land where decoding
        // reads them.
        DatagramPacket datagramPacket = new DatagramPacket(byteArray.arr, 2000);
        while (SIPProvider.active && this.running) {
            byteArray.reset();
            try {
                synchronized (this) {
                    if (this.paused || this.socket == null || this.socket.isClosed()) {
                        wait();
                    }
                }
                // Reset on each pass because receive shrinks the packet length to the size of the
                // last datagram.
                datagramPacket.setLength(2000);
                this.socket.receive(datagramPacket);
                int packetLength = byteArray.length = datagramPacket.getLength();
                // The Base64 payload is decoded and handed to byteArray.copy, and the length read
                // next is taken after that call. A malformed payload makes decode throw, and the
                // catch below drops it.
                byteArray.copy(Base64.decode(byteArray.arr, byteArray.offset, packetLength, Base64.DEFAULT));
                int length = byteArray.length;
                StunManager stunManager = this.provider.stunManager;
                byte[] data = byteArray.arr;
                datagramPacket.getSocketAddress().toString();
                stunManager.parseStunResponse(length, 2, data);
            } catch (Exception ignored) {
            }
        }
    }
}
