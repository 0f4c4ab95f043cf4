package receiver;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Objects;

import codec.AlternatePacketCodec;
import codec.PacketCodec;
import dispatch.PacketSink;
import dispatch.ReceiverCallback;

/**
 * Receives datagrams, decodes them with one of two codecs and forwards the result only while a
 * call is neither READY nor INITIATING. Each socket serves a single receive and is then closed, so
 * run waits for setSocket again.
 */
public final class DnsDfReceiverThread extends Thread {
   static int threadCount = 0;
   private SIPProvider provider;
   private ReceiverCallback callback;
   private PacketSink packetSink;
   public DatagramSocket socket = null;
   private volatile boolean running;
   public volatile boolean paused;

   public DnsDfReceiverThread(SIPProvider provider, ReceiverCallback callback, PacketSink packetSink) {
      super("ReceiverThreadDNSDF_" + threadCount++);
      this.provider = provider;
      this.callback = callback;
      this.packetSink = packetSink;
      this.running = true;
      this.paused = true;
   }

   public final void shutdown() {
      this.running = false;
      this.interrupt();
      DatagramSocket current = this.socket;
      if (current != null) {
         current.close();
      }
   }

   /**
    * remoteAddr is not used here. The same socket keeps its state, while any other socket is
    * closed before being replaced.
    */
   public final void setSocket(DatagramSocket s, String remoteAddr) {
      if (this.socket != null && !this.socket.equals(s)) {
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

      this.socket = s;
      if (s != null) {
         try {
            s.setSoTimeout(60000);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      this.paused = false;

      synchronized(this) {
         this.notify();
      }
   }

   public final void run() {
      this.running = true;
      byte[] buff = new byte[1600];
      DatagramPacket pack = new DatagramPacket(buff, 1600);

      while(true) {
         if (!this.running) {
            return;
         }

         if (this.provider.suspended) {
            this.callback.onSuspended();
            continue;
         }

         DatagramSocket current = this.socket;
         // Because the finally block closes the socket after every attempt, this wait is reached
         // before each receive until a fresh socket arrives.
         if (this.paused || current == null || current.isClosed()) {
            synchronized(this) {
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

         pack.setData(buff);

         // The socket is closed after every receive attempt, whatever its outcome.
         try {
            label74: {
               DatagramSocket receiving = this.socket;
               if (receiving != null) {
                  receiving.receive(pack);
                  // In the READY and INITIATING call states the datagram is dropped and the thread
                  // pauses itself.
                  if (SIPProvider.callState != CallState.READY && SIPProvider.callState != CallState.INITIATING) {
                     int len = pack.getLength();
                     byte b = pack.getData()[pack.getLength() - 1];
                     int port = this.socket.getLocalPort();
                     String address = Objects.toString(pack.getSocketAddress());
                     byte[] indata3;
                     // SIPProvider.useAlternateCodec chooses the decoder. A null result means the
                     // datagram is discarded.
                     if (SIPProvider.useAlternateCodec) {
                        indata3 = AlternatePacketCodec.decode(pack.getData());
                     } else {
                        indata3 = PacketCodec.decode("###", pack.getData());
                     }

                     if (indata3 != null) {
                        pack.setData(indata3);
                        len = pack.getLength();
                        b = pack.getData()[pack.getLength() - 1];
                        // Decoded payloads of 15 bytes or fewer are dropped. For example, a 16
                        // byte result is forwarded and a 15 byte one is not.
                        if (pack.getLength() > 15) {
                           this.packetSink.onPacket(pack);
                           break label74;
                        }
                     }

                  } else {
                     this.paused = true;
                  }
               }
            }
         } catch (Exception e) {
            // Errors are swallowed unless shutdown is in progress. The finally block still closes
            // the socket.
            if (!this.running) {
               return;
            }

         } finally {
            if (this.socket != null && !this.socket.isClosed()) {
               this.socket.close();
            }
         }
      }
   }
}
