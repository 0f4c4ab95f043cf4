package app.receiver;

import com.elvalio.itelmobiledialer.util.DurationFormatter;

/**
 * Whether the device has a network to reach the switch over: a local address other than loopback.
 */
public final class NetworkState {
    public static boolean isAvailable() {
        return DurationFormatter.isNetworkAvailable();
    }

    public static boolean isConnected() {
        return isAvailable();
    }
}
