package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.os.Message;

/**
 * After the device's address changed and a network is connected again, registers anew (handler what 11) so the
 * switch learns the new address.
 */
final class NetworkChangeCallback implements ConnectivityCheck.Callback {
    NetworkChangeCallback(BroadcastReceiver receiver) {
    }

    @Override
    public void onChecked(boolean connected) {
        DialerService service = DialerService.instance;
        if (connected && service != null) {
            Message message = service.obtainMessage();
            message.what = 11;
            service.sendHandlerMessage(message);
        }
    }
}
