package dispatch;

import java.net.DatagramPacket;

/**
 * Takes every datagram a receiver thread reads.
 */
public interface PacketSink {
    void onPacket(DatagramPacket packet);
}
