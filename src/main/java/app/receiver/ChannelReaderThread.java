/*
 * Runs a background loop that reads length-prefixed packets from a SocketReader and hands each one
 * to the SIPProvider. Each packet is a header of the configured length, then a two-byte big-endian
 * body length, then the body. All three parts are read into one reused 2000-byte ByteArray, and
 * the body overwrites the header from offset 0. The thread parks on its own monitor while paused
 * or while it has no open reader, so another thread must set the reader, clear paused and notify
 * or interrupt it to resume. A failed read pauses the thread and closes the reader.
 */
package app.receiver;

import channel.SocketReader;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.net.SocketException;
import java.net.SocketTimeoutException;

public final class ChannelReaderThread extends Thread {
    private SIPProvider provider;

    /**
     * Public and volatile so that a reader assigned by another thread is seen by the loop. While
     * it is null or closed, the thread waits instead of reading.
     */
    public volatile SocketReader reader;

    public int channelId;

    /**
     * Starts true, so a new thread waits before its first read. Every read failure other than a
     * timeout or interrupt sets it again.
     */
    public volatile boolean paused;

    /**
     * Cleared by shutdown and checked once per loop pass, so it takes effect only after the
     * current read returns or fails.
     */
    boolean running;

    /**
     * False while the thread waits or after it exits, and true from the wake-up until the next
     * wait.
     */
    public boolean reading;

    public ChannelReaderThread(SIPProvider provider, String name) {
        super(name);
        this.reader = null;
        this.channelId = -1;
        this.provider = provider;
        this.paused = true;
        this.running = true;
        this.reading = false;
    }

    /**
     * Clears running, closes the reader so that a blocked read fails, and interrupts a pending
     * wait. It then sleeps 100 ms to give the loop time to exit. Any exception from close,
     * including one from a null reader, is only printed.
     */
    public final void shutdown() {
        this.running = false;
        try {
            this.reader.close();
        } catch (Exception e) {
            e.printStackTrace();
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
        // One 2000-byte buffer is reused for every packet, and a declared body length larger than
        // its array is rejected below.
        ByteArray byteArray = new ByteArray(2000);
        while (true) {
            if (SIPProvider.active && this.running) {
                byteArray.reset();
                try {
                    // The wait ends on notify or interrupt. An interrupt arrives as
                    // InterruptedException, which just restarts the loop.
                    if (this.paused || this.reader == null || this.reader.isClosed()) {
                        synchronized (this) {
                            this.reading = false;
                            wait();
                        }
                    }
                    this.reading = true;
                    int headerRead = 0;
                    // read may return fewer bytes than requested, so the loop repeats until
                    // exactly getHeaderLength() bytes sit at the start of the array.
                    while (headerRead < SIPProvider.getConfig().getHeaderLength()) {
                        int read = this.reader.read(byteArray.arr, headerRead, SIPProvider.getConfig().getHeaderLength() - headerRead);
                        headerRead += read;
                        if (read < 0) {
                            throw new Exception(" Invalid data read : read " + read + " Bytes out of " + SIPProvider.getConfig().getHeaderLength());
                        }
                    }
                    int lengthRead = 0;
                    while (lengthRead < 2) {
                        int read = this.reader.read(byteArray.arr, lengthRead, 2 - lengthRead);
                        if (read < 0) {
                            throw new Exception(" Invalid data read : read " + read + " Bytes out of 2");
                        }
                        lengthRead += read;
                    }
                    byte[] data = byteArray.arr;
                    // The body length is the first two bytes read as a big-endian 16-bit value,
                    // for example 0x01 0x2C gives 256 + 44 = 300, so it ranges from 0 to 65535.
                    int length = (data[1] & 255) | ((data[0] & 255) << 8);
                    if (length > byteArray.arr.length) {
                        throw new Exception(" Invalid data length : " + length + " Bytes exceeds " + byteArray.arr.length);
                    }
                    // The reset places the body at offset 0, overwriting the two length bytes.
                    byteArray.reset();
                    int bodyRead = 0;
                    while (bodyRead < length) {
                        int read = this.reader.read(byteArray.arr, bodyRead, length - bodyRead);
                        if (read >= 0) {
                            bodyRead += read;
                        } else {
                            throw new Exception(" Invalid data read : read " + read + " Bytes out of " + length);
                        }
                    }
                    byteArray.length = length;
                    if (SIPProvider.getConfig().getHeaderLength() > 0) {
                        SIPProvider.decodePacket(byteArray);
                    }
                    // A zero-length body is consumed from the stream but not passed to the
                    // provider.
                    if (length > 0) {
                        this.provider.handleIncomingPacket(byteArray);
                    }
                    continue;
                } catch (SocketTimeoutException | InterruptedException e) {
                    continue;
                } catch (SocketException e) {
                    // Every other failure pauses the thread, and the code after the catch blocks
                    // closes the reader, so the next pass waits for a new one.
                    this.paused = true;
                } catch (ArrayIndexOutOfBoundsException e) {
                    this.paused = true;
                } catch (Exception e) {
                    this.paused = true;
                }
                // Only reached after a read failure
                try {
                    this.reader.close();
                } catch (Exception ignored) {
                }
            } else {
                this.reading = false;
                return;
            }
        }
    }
}
