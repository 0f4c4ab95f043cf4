package com.elvalio.itelmobiledialer.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elvalio.itelmobiledialer.dialer.RootActivity;

/**
 * Binds RootActivity to DialerService. The binder carries nothing, so the service is reached through its static
 * instance, which is set while the service lives.
 */
public final class DialerServiceConnector implements ServiceConnection {
    private final RootActivity activity;
    private boolean bound = false;

    public DialerServiceConnector(RootActivity activity) {
        this.activity = activity;
    }

    public void bind() {
        bound = activity.bindService(new Intent(activity, DialerService.class), this, Context.BIND_AUTO_CREATE);
    }

    /**
     * RootActivity unbinds both in exitApp and in onDestroy; only the first call unbinds.
     */
    public void unbind() {
        if (bound) {
            bound = false;
            activity.unbindService(this);
        }
    }

    public DialerService getService() {
        return DialerService.instance;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
