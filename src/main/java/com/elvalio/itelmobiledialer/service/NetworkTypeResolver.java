package com.elvalio.itelmobiledialer.service;

/**
 * Turns DialerService.connectionState into the network type that suffixes the saved settings files
 * ("STUN_INFO_S<op>_<type>"): states 101 to 107 give 1 to 7, any other state 0 (no suffix).
 */
public final class NetworkTypeResolver {
    public static int resolve(int connectionState) {
        return connectionState > 100 && connectionState <= 107 ? connectionState - 100 : 0;
    }
}
