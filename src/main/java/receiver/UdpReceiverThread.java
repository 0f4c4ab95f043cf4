package receiver;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Objects;

import dispatch.PacketSink;
import dispatch.ReceiverCallback;
import network.NetworkStatus;

/**
 * Reads UDP datagrams from the current socket and hands each one to the packet sink. It starts
 * paused and only begins receiving after setSocket supplies a socket.
 */
public final class UdpReceiverThread extends Thread {
   static int threadCount = 0;
   private SIPProvider provider;
   private ReceiverCallback callback;
   private PacketSink packetSink;
   public DatagramSocket socket;
   private volatile boolean running;
   public volatile boolean paused;

   public UdpReceiverThread(SIPProvider provider, ReceiverCallback callback, PacketSink packetSink, DatagramSocket sock) {
      super("ReceiverThread_" + threadCount++);
      this.socket = sock;
      this.provider = provider;
      this.callback = callback;
      this.packetSink = packetSink;
      this.running = true;
      this.paused = true;
   }

   /**
    * Clearing running before closing the socket means the exception thrown from a blocked receive
    * makes run return instead of looping.
    */
   public final void shutdown() {
      this.running = false;
      this.interrupt();
      DatagramSocket current = this.socket;
      if (current != null) {
         current.close();
      }
   }

   /**
    * A different socket is closed before the new one is stored. Passing the same socket keeps it
    * open, and only the timeout and pause state are reset.
    */
   public final void setSocket(DatagramSocket sock) {
      if (this.socket != null && !this.socket.equals(sock)) {
         try {
            this.socket.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.socket = null;
      }

      try {
         Thread.sleep(5L);
      } catch (Exception e) {
      }

      this.socket = sock;
      if (sock != null) {
         try {
            // With a 60 second timeout, a quiet socket still throws periodically, so run rechecks
            // its flags.
            sock.setSoTimeout(60000);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      this.paused = false;

      // Wakes run if it is waiting for a socket. The monitor must be held to call notify.
      synchronized(this) {
         this.notify();
      }
   }

   public final void run() {
      this.running = true;
      // 1600 bytes is the largest datagram kept. Longer datagrams are truncated by receive.
      byte[] buff = new byte[1600];
      DatagramPacket pack = new DatagramPacket(buff, 1600);

      while(true) {

         while(true) {
            if (!this.running) {
               return;
            }

            if (this.provider.suspended) {
               this.callback.onSuspended();
               continue;
            }

            // Waits until setSocket calls notify. A spurious wakeup or an interrupt falls through
            // to the receive attempt, and a null socket is skipped there.
            synchronized(this) {
               if (this.paused || this.socket == null || this.socket.isClosed()) {
                  try {
                     this.wait();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                  if (this.provider.suspended) {
                     continue;
                  }
               }
            }

            // Restores the full buffer, because receive shrinks the packet length to the previous
            // datagram's size.
            pack.setData(buff);

            try {
               DatagramSocket receiving = this.socket;
               if (receiving != null) {
                  receiving.receive(pack);
                  int len = pack.getLength();
                  // This index is -1 for an empty datagram. The resulting exception breaks to the
                  // outer loop like any receive failure.
                  byte b = pack.getData()[pack.getLength() - 1];
                  int port = this.socket.getLocalPort();
                  String address = Objects.toString(pack.getSocketAddress());
                  NetworkStatus.packetReceived = true;
                  this.packetSink.onPacket(pack);
               }
            } catch (Exception e) {
               if (!this.running) {
                  return;
               }
               // Any failure other than shutdown, including a timeout, restarts the inner loop.
               break;
            }
         }
      }
   }
}
