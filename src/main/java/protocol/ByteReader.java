package protocol;

import java.io.ByteArrayOutputStream;

/**
 * Builds and reads top-up frames: a big-endian u16 type, a u16 body length (the 4-byte header not
 * counted), then fields of u16 tag, u16 length and value.
 */
public final class ByteReader {
    private final int type;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public ByteReader(int type) {
        this.type = type;
    }

    /**
     * Starts an empty body.
     */
    public void begin() {
        body.reset();
    }

    /**
     * The text's bytes in the platform charset.
     */
    public void writeString(int tag, String value) {
        writeField(tag, value.getBytes());
    }

    /**
     * Two bytes, the width of the ids inside the server's id and name fields; 7 is 0x00 0x07.
     */
    public void writeInt(int tag, int value) {
        writeField(tag, new byte[]{(byte) (value >> 8), (byte) value});
    }

    private void writeField(int tag, byte[] value) {
        writeShort(body, tag);
        writeShort(body, value.length);
        body.write(value, 0, value.length);
    }

    /**
     * The whole frame, header included, ready to write to the socket.
     */
    public byte[] build() {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        writeShort(frame, type);
        writeShort(frame, body.size());
        frame.write(body.toByteArray(), 0, body.size());
        return frame.toByteArray();
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value >> 8);
        out.write(value);
    }

    /**
     * Big-endian u16 at offset; 0x03 0x1F gives 799.
     */
    public static int readShort(int offset, byte[] bytes) {
        return (bytes[offset] & 0xff) << 8 | bytes[offset + 1] & 0xff;
    }
}
