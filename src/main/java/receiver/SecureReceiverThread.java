package receiver;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.net.DatagramPacket;
import java.net.SocketTimeoutException;

import connection.SecureClient;
import dispatch.PacketSink;
import dispatch.ReceiverCallback;

/**
 * Same receive loop as the other stream receivers, over a SecureClient. There is no shutdown
 * method, so run ends only when running is cleared elsewhere.
 */
public final class SecureReceiverThread extends Thread {
   private static int threadCount = 0;
   private SIPProvider provider;
   private ReceiverCallback callback;
   private PacketSink packetSink;
   volatile SecureClient connection = null;
   public int channel = -1;
   private volatile boolean running;
   public volatile boolean paused;

   public SecureReceiverThread(SIPProvider provider, ReceiverCallback callback, PacketSink packetSink) {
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

   /**
    * Any existing connection is closed first, even when it is c itself. The 5 ms sleep precedes
    * storing the new one.
    */
   public final void setConnection(SecureClient c, int ch) {
      if (this.connection != null) {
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

      this.connection = c;

      try {
         if (this.connection != null) {
            this.connection.setTimeout(60000);
         }
      } catch (Exception e) {
         e.printStackTrace();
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
            // Waits for notify from setConnection. Afterwards a null or closed connection is
            // skipped by the check below.
            synchronized(this) {
               if (this.paused || this.connection == null || this.connection.isClosed()) {
                  try {
                     this.wait();
                  } catch (Exception e) {
                     e.printStackTrace();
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
               if (this.provider.framingMode > 0) {
                  bodyLen = this.connection.readFramed(buff);
               } else {
                  bodyLen = this.connection.readRaw(buff);
               }

               // Reads above 1600 bytes are dropped.
               if (bodyLen <= 1600) {
                  packet.setData(buff);
                  packet.setLength(bodyLen);
                  this.packetSink.onPacket(packet);
               }
               continue;
            } catch (SocketTimeoutException e) {
               // A timeout while running retries the read.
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

            // Other failures pause the thread until the next setConnection.
            this.paused = true;
         }
      }

   }
}
