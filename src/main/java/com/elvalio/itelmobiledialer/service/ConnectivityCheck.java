package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.util.NetworkUtils;

/**
 * Checks, off the main thread, whether a network is connected and hands the answer to its callback.
 */
public final class ConnectivityCheck implements Runnable {
    public interface Callback {
        void onChecked(boolean connected);
    }

    private final DialerService service;
    private final Callback callback;

    public ConnectivityCheck(DialerService service, Callback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onChecked(NetworkUtils.isNetworkAvailable(service));
    }
}
