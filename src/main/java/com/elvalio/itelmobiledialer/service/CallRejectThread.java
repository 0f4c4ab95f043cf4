package com.elvalio.itelmobiledialer.service;

/**
 * Rejects the ringing call, or ends the current one, off the caller's thread.
 */
final class CallRejectThread extends Thread {
    private final DialerService service;

    CallRejectThread(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.sipProvider != null) {
            service.sipProvider.rejectCall();
        }
    }
}
