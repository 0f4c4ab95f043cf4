package network;

/**
 * Set once any signalling datagram has arrived.
 */
public final class NetworkStatus {
    public static volatile boolean packetReceived;
}
