package receiver;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketTimeoutException;

import connection.TcpClient;
import dispatch.PacketSink;
import dispatch.ReceiverCallback;

/**
 * Works like the other stream receivers but over a TcpClient. Every setConnection call closes the
 * previous connection, even when it is the same object as c.
 */
public final class RtmpReceiverThread extends Thread {
   private static int threadCount = 0;
   private SIPProvider provider;
   private ReceiverCallback callback;
   private PacketSink packetSink;
   volatile TcpClient connection = null;
   public int channel = -1;
   private volatile boolean running;
   public volatile boolean paused;

   public RtmpReceiverThread(SIPProvider provider, ReceiverCallback callback, PacketSink packetSink) {
      super("ReceiverThreadRTMP_" + ++threadCount);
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

   /**
    * Passing null closes the current connection and leaves the thread waiting. run will not read
    * until a non-null connection arrives.
    */
   public final void setConnection(TcpClient c, int ch) {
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
            if (this.paused || this.connection == null || this.connection.isClosed()) {
               synchronized(this) {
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

               // The framing mode is read on every iteration, so a change takes effect on the next
               // read.
               int bodyLen;
               if (this.provider.framingMode > 0) {
                  bodyLen = this.connection.readFramed(buff);
               } else {
                  bodyLen = this.connection.readRaw(buff);
               }

               // Reads longer than the 1600 byte buffer are not forwarded.
               if (bodyLen <= 1600) {
                  packet.setData(buff);
                  packet.setLength(bodyLen);
                  this.packetSink.onPacket(packet);
               }
               continue;
            } catch (SocketTimeoutException e) {
               // A timeout with running still set is normal idle behaviour, and the read is
               // retried.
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

            // After a non-timeout failure the thread pauses until a new connection is supplied.
            this.paused = true;
         }
      }

   }
}
