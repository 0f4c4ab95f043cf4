package app.media.send;

/**
 * A reusable media packet buffer with its sequence number, as the jitter-buffer queues hold them.
 */
public class SequencedPacket {
    public byte[] buffer;
    public int length;
    public int sequence;

    public SequencedPacket(int bufLen) {
        buffer = new byte[bufLen];
    }

    public int getSequence() {
        return sequence;
    }
}
