package com.elvalio.itelmobiledialer.service;

/**
 * Starts the engine when DialerService is created. Without a network the service is not marked running, so
 * restartSipProvider tells the splash that the network is unavailable instead of starting.
 */
final class ServiceStartCallback implements ConnectivityCheck.Callback {
    private final DialerService service;

    ServiceStartCallback(DialerService service) {
        this.service = service;
    }

    @Override
    public void onChecked(boolean connected) {
        DialerService.isRunning = connected;
        service.started = connected;
        service.restartSipProvider();
    }
}
