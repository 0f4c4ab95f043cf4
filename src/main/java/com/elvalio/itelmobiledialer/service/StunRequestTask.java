package com.elvalio.itelmobiledialer.service;

/**
 * Pauses registration and fetches the operator's settings again (restartSipProvider starts the engine anew, which
 * fetches them before registering), e.g. after the operator code changed.
 */
final class StunRequestTask implements Runnable {
    private final DialerService service;

    StunRequestTask(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.sipProvider != null) {
            service.sipProvider.pauseRegistration();
        }
        service.restartSipProvider();
    }
}
