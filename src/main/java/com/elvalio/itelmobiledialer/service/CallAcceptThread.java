package com.elvalio.itelmobiledialer.service;

/**
 * Answers the ringing call off the caller's thread.
 */
final class CallAcceptThread extends Thread {
    private final DialerService service;

    CallAcceptThread(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.sipProvider != null) {
            service.sipProvider.acceptCall();
        }
    }
}
