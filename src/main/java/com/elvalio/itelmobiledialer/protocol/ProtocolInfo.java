package com.elvalio.itelmobiledialer.protocol;

import java.io.Serializable;

/**
 * One signalling protocol offered by the provisioning server, named by its extension code
 * ("0", "110", "116", "504", "5xx", ...). A new one is the default "0".
 */
public class ProtocolInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String protocolName = "0";

    public String getProtocolName() {
        return protocolName;
    }

    @Override
    public String toString() {
        return protocolName;
    }
}
