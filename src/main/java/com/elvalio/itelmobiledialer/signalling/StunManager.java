package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.service.NetworkTypeResolver;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import app.receiver.UdpReceiverThread;

/**
 * Fetches the operator's settings into StunInfo: sends "STUN <operatorCode>" to the switch every 2 s, at most 10
 * times, until a reply (Base64 of KEY=VALUE lines named after StunInfo fields, or one ERROR=reason line) arrives.
 */
public class StunManager {
    private static StunInfo stunInfo = new StunInfo();
    private final SIPProvider provider;
    private DatagramSocket socket;
    private UdpReceiverThread receiver;
    private volatile boolean done;

    public StunManager(SIPProvider provider) {
        this.provider = provider;
    }

    public static StunInfo getStunInfo() {
        return stunInfo;
    }

    void start() {
        try {
            socket = new DatagramSocket();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        receiver = new UdpReceiverThread(provider, "StunReceiver", socket);
        receiver.start();
        new Thread("StunRequest") {
            @Override
            public void run() {
                ByteArray request = new ByteArray("STUN " + provider.service.getOperatorCode() + "\r\nV: " + SIPProvider.getVersion() + "\r\n\r\n");
                InetSocketAddress address = new InetSocketAddress(provider.service.getSwitchIp(), provider.service.getSwitchPort());
                for (int i = 0; i < 10 && !done; i++) {
                    provider.sendPacket(socket, request, address);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
    }

    void stop() {
        done = true;
        if (receiver != null) {
            receiver.shutdown();
        }
    }

    /**
     * Fills StunInfo from the reply's lines (ByteArray, int and boolean fields; booleans as 1/0), saves it as
     * STUN_INFO_S<op>[_<nettype>] (read by Options), then opens the signalling and starts registration. An
     * ERROR line is shown and the operator code asked for again.
     */
    public void parseStunResponse(int length, int source, byte[] data) {
        if (done) {
            return;
        }
        done = true;
        String reply = new String(data, 0, length);
        DialerService service = provider.service;
        if (reply.startsWith("ERROR=")) {
            service.showToast(reply.substring(6).trim());
            service.getOperator();
            return;
        }
        stunInfo.reset();
        for (String line : reply.split("\r\n")) {
            int eq = line.indexOf('=');
            try {
                Field field = StunInfo.class.getField(line.substring(0, eq));
                String value = line.substring(eq + 1);
                if (field.getType() == ByteArray.class) {
                    field.set(stunInfo, new ByteArray(value));
                } else if (field.getType() == int.class) {
                    field.setInt(stunInfo, Integer.parseInt(value));
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(stunInfo, value.equals("1"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int nettype = NetworkTypeResolver.resolve(DialerService.connectionState);
        try (ObjectOutputStream out = new ObjectOutputStream(service.openFileOutput("STUN_INFO_S" + service.getOperatorCode().substring(1)
                + ((nettype != 0) ? ("_" + nettype) : ""), Context.MODE_PRIVATE))) {
            out.writeObject(stunInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        service.setOperatorName(stunInfo.operatorName.toString());
        provider.openSignalling();
        service.onStunProcessed();
        provider.restartRegistration();
    }
}
