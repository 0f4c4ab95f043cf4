package receiver;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketTimeoutException;

import connection.UdpClient;
import dispatch.PacketSink;
import dispatch.ReceiverCallback;

/**
 * Reads from a UdpClient connection into a 1600 byte buffer and forwards each read to the packet
 * sink. channel is stored but not read here.
 */
public final class TlsReceiverThread extends Thread {
   private static int threadCount = 0;
   private SIPProvider provider;
   private ReceiverCallback callback;
   private PacketSink packetSink;
   volatile UdpClient connection = null;
   public int channel = -1;
   private volatile boolean running;
   public volatile boolean paused;

   public TlsReceiverThread(SIPProvider provider, ReceiverCallback callback, PacketSink packetSink) {
      super("ReceiverThreadPTLS_" + ++threadCount);
      this.connection = null;

      try {
         if (this.connection != null) {
            this.connection.setTimeout(60000);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.provider = provider;
      this.callback = callback;
      this.packetSink = packetSink;
      this.running = true;
      this.paused = true;
   }

   public final void shutdown() {
      this.running = false;
      this.interrupt();
      if (this.connection != null) {
         try {
            this.connection.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   public final void setConnection(UdpClient c, int ch) {
      // The previous connection is closed only if it differs from c. The same connection is kept
      // open.
      if (this.connection != null && !this.connection.equals(c)) {
         try {
            this.connection.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.connection = null;
      }

      try {
         Thread.sleep(5L);
      } catch (Exception e) {
      }

      // c must not be null here, or equals throws a NullPointerException.
      if (!c.equals(this.connection)) {
         this.connection = c;

         try {
            if (this.connection != null) {
               this.connection.setTimeout(60000);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      this.channel = ch;
      this.paused = false;

      synchronized(this) {
         this.notify();
      }
   }

   public final void run() {
      this.running = true;
      byte[] buff = new byte[1600];
      DatagramPacket packet = new DatagramPacket(buff, 1600);

      while(this.running) {
         if (this.provider.suspended) {
            this.callback.onSuspended();
         } else {
            // Waits for setConnection to notify. A connection that is still null or closed after
            // waking is skipped by the continue below.
            if (this.paused || this.connection == null || this.connection.isClosed()) {
               synchronized(this) {
                  try {
                     this.wait();
                  } catch (Exception e) {
                  }
               }

               if (this.provider.suspended) {
                  continue;
               }
            }

            try {
               if (this.connection == null || this.connection.isClosed()) {
                  continue;
               }

               int bodyLen;
               // A positive provider.framingMode selects framed reads. Otherwise raw reads are
               // used.
               if (this.provider.framingMode > 0) {
                  bodyLen = this.connection.readFramed(buff);
               } else {
                  bodyLen = this.connection.readRaw(buff);
               }

               // Lengths above 1600 are dropped rather than forwarded.
               if (bodyLen <= 1600) {
                  packet.setData(buff);
                  packet.setLength(bodyLen);
                  this.packetSink.onPacket(packet);
               }
               continue;
            } catch (SocketTimeoutException e) {
               if (this.running) {
                  continue;
               }
               break;
            } catch (ArrayIndexOutOfBoundsException e) {
               if (!this.running) {
                  break;
               }
            } catch (Exception e) {
               e.printStackTrace();
               if (!this.running) {
                  break;
               }
            }

            // Any other read failure pauses the thread until setConnection is called again.
            this.paused = true;
         }
      }

   }
}
