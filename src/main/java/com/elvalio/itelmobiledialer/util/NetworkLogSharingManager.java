/*
 * Decides whether the current connection counts as secure by checking whether a tun0 or ppp0
 * network interface is up and treating that as a VPN.
 */
package com.elvalio.itelmobiledialer.util;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.net.NetworkInterface;

public final class NetworkLogSharingManager {

    public enum ConnectionType {
        WIFI,
        MOBILE_DATA,
        VPN
    }

    /**
     * Returns true when a VPN interface is up or SIPProvider reports secure signalling; interface
     * lookup errors also fall back to MOBILE_DATA, which counts as secure only when signalling is.
     */
    public static boolean isSecureConnection() {
        System.currentTimeMillis();
        ConnectionType connectionType;
        try {
            NetworkInterface byName = NetworkInterface.getByName("tun0");
            if (byName == null || !byName.isUp()) {
                NetworkInterface byName2 = NetworkInterface.getByName("ppp0");
                if (byName2 == null || !byName2.isUp()) {
                    // no VPN interface is up: handled as mobile data below
                    throw null;
                }
            }
            connectionType = ConnectionType.VPN;
        } catch (Exception e) {
            e.printStackTrace();
            connectionType = ConnectionType.MOBILE_DATA;
        }
        boolean z = connectionType == ConnectionType.VPN || connectionType == ConnectionType.WIFI || SIPProvider.isSecureSignalling();
        System.currentTimeMillis();
        return z;
    }
}
