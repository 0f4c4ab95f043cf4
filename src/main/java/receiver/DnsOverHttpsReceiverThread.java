package receiver;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;

import javax.net.ssl.HttpsURLConnection;

import dispatch.PacketSink;
import dispatch.ReceiverCallback;

/**
 * Reads the body of an HTTPS response, extracts the quoted data fields, transforms the text and
 * forwards it as one packet. Each connection is used once and then disconnected.
 */
public final class DnsOverHttpsReceiverThread extends Thread {
   private static int threadCount = 0;
   private SIPProvider provider;
   private ReceiverCallback callback;
   private PacketSink packetSink;
   private HttpsURLConnection connection = null;
   private volatile boolean running;
   public volatile boolean idle;

   public DnsOverHttpsReceiverThread(SIPProvider provider, ReceiverCallback callback, PacketSink packetSink) {
      super("ReceiverThreadSDNS_" + ++threadCount);
      this.provider = provider;
      this.callback = callback;
      this.packetSink = packetSink;
      this.running = true;
      this.idle = true;
   }

   public final void shutdown() {
      this.running = false;
      this.interrupt();
   }

   /**
    * Marks the thread idle and disconnects, which makes a pending read fail. The loop then clears
    * the connection.
    */
   public final void cancel() {
      this.idle = true;
      HttpsURLConnection current = this.connection;
      if (current != null) {
         try {
            current.disconnect();
         } catch (Exception e) {
         }
      }

   }

   /**
    * The connection is assigned before notify so that the woken loop sees it.
    */
   public final void setConnection(HttpsURLConnection c) {
      this.connection = c;
      this.idle = false;

      synchronized(this) {
         this.notify();
      }
   }

   public final void run() {
      // Requests a high scheduling priority for the calling thread.
      android.os.Process.setThreadPriority(-19);
      this.running = true;
      byte[] buff = new byte[1600];
      DatagramPacket packet = new DatagramPacket(buff, 1600);
      ByteArray inbuf = new ByteArray(1600);

      while(this.running) {
         if (this.provider.suspended) {
            this.callback.onSuspended();
         } else {
            synchronized(this) {
               if (this.idle || this.connection == null) {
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

            try {
               BufferedInputStream urlConnectionInputStream = null;
               BufferedReader br = null;

               try {
                  // If opening the stream fails, br stays null and readLine throws. The outer
                  // catch handles that, and the connection is still disconnected.
                  urlConnectionInputStream = new BufferedInputStream(this.connection.getInputStream());
                  br = new BufferedReader(new InputStreamReader(urlConnectionInputStream));
               } catch (IOException e) {
                  e.printStackTrace();
               }

               StringBuilder content = new StringBuilder();

               try {
                  String line;
                  // Lines are rejoined with a newline, because readLine strips line endings.
                  while((line = br.readLine()) != null) {
                     content.append(line);
                     content.append("\n");
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

               String data = extractJsonData(content.toString());
               inbuf.copy(data.getBytes());
               // The transform rewrites the array in place and returns the new length, which
               // becomes the packet length.
               inbuf.length = com.google.firebase.b_2.c(inbuf.arr, 0, inbuf.length);
               packet.setData(inbuf.arr);
               packet.setLength(inbuf.length);
               this.packetSink.onPacket(packet);
            } catch (Exception e) {
               e.printStackTrace();
            } finally {
               try {
                  if (this.connection != null) {
                     this.connection.disconnect();
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

               // Cleared after every response, so the next iteration waits for setConnection.
               this.connection = null;
            }
         }
      }

      this.idle = true;
   }

   // Concatenates the quoted "data" values found in the response body.
   private static String extractJsonData(String rawString) {
      String[] words = rawString.split("\\\"\"");
      String jss = "";

      for(int i = 0; i < words.length - 1; ++i) {
         jss = jss + words[i].substring(words[i].indexOf("\"data\": \"\\\"") + 11, words[i].length() - 1);
      }

      return jss;
   }

   static {
      System.currentTimeMillis();
   }
}
