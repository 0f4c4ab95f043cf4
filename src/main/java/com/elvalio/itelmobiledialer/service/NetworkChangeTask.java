package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.NetworkUtils;

/**
 * Remembers the device's new address, so the network receiver reacts only when it changes again.
 */
final class NetworkChangeTask implements Runnable {
    NetworkChangeTask(BroadcastReceiver receiver) {
    }

    @Override
    public void run() {
        SIPProvider.localIp = new ByteArray(NetworkUtils.getLocalIpAddress());
    }
}
