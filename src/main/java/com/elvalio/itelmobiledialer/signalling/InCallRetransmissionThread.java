/*
 * Resends one signaling packet on its own thread until it is cleared or its tries run out.
 * startRetransmit stores a copy of the packet and its state, starts the thread on first use and
 * wakes it. run sends the packet, waits 1000 ms (200 ms in DISCONNECT, 2000 ms when the current
 * signaling extension starts with "5") and repeats. After the last try it calls
 * onRetransmissionFailed unless the state is DISCONNECT, then waits for the next packet.
 * resetIfState clears the packet only if the state matches.
 */
package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.util.ByteArray;

public final class InCallRetransmissionThread extends Thread {
    private static final int RETRANSMISSION_BACKOFF = 1000;
    private static final int DISCONNECT_RETRANSMISSION_BACKOFF = 200;
    private static final int RETRY_COUNT_MAX = 5;
    private volatile int retryCount;
    private boolean running;
    private ByteArray pendingPacket = new ByteArray(2000);
    private ByteArray sendBuffer = new ByteArray(2000);
    private SIPProvider sipProvider;
    private State state;

    public InCallRetransmissionThread(SIPProvider sipProvider) {
        this.sipProvider = sipProvider;
    }

    /**
     * Must not be called after shutdown: a finished thread cannot be restarted, and start would
     * throw IllegalThreadStateException.
     */
    public void startRetransmit(ByteArray p, State state) {
        retryCount = 0;

        synchronized (this) {
            if (!this.isAlive()) {
                running = true;
                start();
            }
        }

        this.state = state;
        pendingPacket.copy(p);
        synchronized (this) {
            notify();
        }
    }

    public void resetIfState(State state) {
        if (this.state == state) {
            pendingPacket.reset();
            retryCount = 0;
        }
    }

    @Override
    public void run() {
        while (running) {
            try {
                // With RETRY_COUNT_MAX 5 the packet goes out six times, at retryCount 0 through 5;
                // the count then stands at 6, and the next pass takes the failure branch.
                if (!pendingPacket.isEmpty() && retryCount <= RETRY_COUNT_MAX) {
                    sendBuffer.copy(pendingPacket);
                    sipProvider.sendSignalingPacket(sipProvider.signalingAddress, sendBuffer);
                    retryCount++;
                    synchronized (this) {
                        Math.pow(2.0, retryCount - 1);
                        if (StunManager.getStunInfo().getCurrentSignalingExtension().startsWith("5")) {
                            wait(2 * RETRANSMISSION_BACKOFF);
                        } else {
                            if (state == State.DISCONNECT) {
                                wait(DISCONNECT_RETRANSMISSION_BACKOFF);
                            } else {
                                wait(RETRANSMISSION_BACKOFF);
                            }
                        }
                    }
                } else {
                    if (retryCount > RETRY_COUNT_MAX && state != State.DISCONNECT) {
                        sipProvider.onRetransmissionFailed();
                    }
                    synchronized (this) {
                        // Sleeps until startRetransmit notifies or shutdown interrupts. A packet
                        // handed in since the check above goes out at once: its notify came
                        // before this wait and would be lost.
                        if (pendingPacket.isEmpty() || retryCount > RETRY_COUNT_MAX) {
                            wait();
                        }
                    }
                }
            } catch (InterruptedException ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * running is cleared before the interrupt so the woken loop exits, and join blocks until run
     * returns.
     */
    public void shutdown() {
        running = false;
        interrupt();
        try {
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public enum State {
        INVITE, ACCEPT, DISCONNECT, INVITE_FT
    }
}
