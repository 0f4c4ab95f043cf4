/*
 * Drives SIP registration from a loop that ticks every 500 ms, or every 200 ms under certain
 * signalling extensions or connection states. On each tick, it either registers (and publishes
 * presence when IM is on) or sends a heartbeat, based on registration state and a tick counter.
 * pause makes the loop wait on the thread's own monitor, and unpause, resumeImmediately and
 * shutdown release it. wakeUp and shutdown also interrupt sleeps. Each new instance raises a
 * static count, and an older instance whose id falls below it leaves its loop, so only the newest
 * thread keeps registering.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.CallState;

import app.receiver.NetworkState;

public final class RegistrationThread extends Thread {
	private volatile boolean running = false,
			started = false;
	/**
	 * Starts true; run clears it, so a thread that has not run reports paused.
	 */
	private volatile boolean paused = true;

	/**
	 * Delay applied once at the top of the next loop pass; wakeUp clears it.
	 */
	private int pendingDelay = 0;
	private long lastRunTime = 0;
	private SharedPreferences prefs = null;

    /**
     * Static expiry passed to register; run sets it to 60.
     */
    public static int expiry;
	private int attempts = 0;

	private static int totalThreadCount = 0;
	/**
	 * Field initializers run after the super call has already incremented the count, so the first
	 * thread gets id 1; once a second thread is built, the count is 2 and the first thread fails
	 * the check in run and exits.
	 */
	private int ownId = totalThreadCount;

	private SIPProvider provider;

	public RegistrationThread(SIPProvider provider, String accountName) {
		super("SIPRegistration_" + accountName + "_" 
		      + (++totalThreadCount));
		this.provider = provider;
		// Credentials and presence text are read from the "MobileDialer" preferences on every
		// tick.
		prefs = provider.service.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
	}

	public final boolean isPaused() {
		return paused;
	}

	public final boolean isActive() {
		// True only while the thread is alive, running and not paused.
		return isAlive() && running && !paused;
	}

	public final boolean hasStarted() {
		return started;
	}

	public final void pause() {
		paused = true;
	}

	public final void unpause() {
		paused = false;
		// paused is cleared before notifying under the same monitor that run waits on, so the
		// wake-up cannot be lost.
		synchronized (this) {
			notify();
		}
	}

	public final void shutdown() {
		if (this.running) {
			this.running = false;
			// Clearing paused and notifying releases a waiting loop, the interrupt breaks any
			// sleep, and join waits for the loop to see running false and exit.
			this.paused = false;
			synchronized (this) {
				notify();
			}
			this.interrupt();
			try {
				this.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public final void wakeUp() {
		// Clearing the delay before interrupting makes the restarted pass skip the delay sleep.
		this.pendingDelay = 0;
		if (this.running)
			interrupt();
	}

	public final void resumeImmediately() {
		// Same effect as unpause.
		this.paused = false;
		synchronized (this) {
			notify();
		}
	}

	@Override
	public final void run() {
		this.started = true;
		this.running = true;
		this.paused = false;
		expiry = 60;

        while (this.running) {
			// An interrupted delay restarts the pass, keeping the delay unless wakeUp cleared it.
			if (this.pendingDelay > 0) {
				try {
					Thread.sleep(this.pendingDelay);
					this.pendingDelay = 0;
				} catch (InterruptedException e) {
					continue;
				}
			}
			if (this.paused) {
				synchronized (this) {
					try {
						// paused is checked again while holding the monitor, because unpause may
						// have cleared it since the outer check.
						if (this.paused)
							wait();
					} catch (InterruptedException e) {
                        e.printStackTrace();
					}
				}
			}
			// Stops when running is cleared or a newer instance has been created.
			if (this.running && this.ownId >= totalThreadCount) {
				try {
					long interval = 500;
					// Extensions 116 and 110 or connection state 106 shorten the tick to 200 ms,
					// except during call state 183 progress.
					if (StunManager.getStunInfo().getCurrentSignalingExtension().equalsIgnoreCase("116") || StunManager.getStunInfo().getCurrentSignalingExtension().equalsIgnoreCase("110") || DialerService.connectionState == 106) {
						if (SIPProvider.callState != CallState._183_PROGRESS)
							interval = 200;
					}
					// tick counts for periodic re-registration, retries and bypass heartbeats
					final int expiryTiming = (int) (30000 / interval);
					// At 500 ms these come to 60, 4 and 6 ticks; at 200 ms they come to 150, 10
					// and 15, which is about 30 s, 2 s and 3 s in both cases.
					final int logoutTiming = (int) (2000 / interval);
					final int bypassTiming = (int) (3000 / interval);

					this.attempts++;
					// Keeps ticks at least one interval apart when a pass restarts early, such as
					// after an interrupted sleep.
					while (System.currentTimeMillis() - this.lastRunTime < interval) {
						Thread.sleep(interval - (System.currentTimeMillis() - this.lastRunTime));
					}
					// Nothing is sent until both username and password are stored.
					if (prefs.getString("username", "").length() > 0 && prefs.getString("password", "").length() > 0 ) {
                        if (!StunManager.getStunInfo().invalidSwitchIpAndPort()) {
                            // Because && binds tighter than ||, this fires either once the counter
                            // reaches expiryTiming while registered, or, while unregistered,
                            // retrying or IM-unregistered, on every logoutTiming-th tick; at 500
                            // ms an unregistered thread registers at ticks 4, 8, 12 and so on.
                            if ((attempts >= expiryTiming && SIPProvider.registered) || (provider.registerRetryCount > 0 || !SIPProvider.registered || (StunManager.getStunInfo().IM && !SIPProvider.imRegistered))
                                    && attempts % logoutTiming == 0) {
                                provider.register(expiry);
                                if (StunManager.getStunInfo().IM) {
                                    provider.publishPresence(this.prefs.getString("presence_status", ""), this.prefs.getString("presence_note", ""));
                                }
                                // The counter resets only here, so a count that passed
                                // expiryTiming while unregistered triggers a refresh on the first
                                // tick after registration succeeds.
                                if (attempts >= expiryTiming)
                                    attempts = 0;
                            } else if (((StunManager.getStunInfo().getCurrentSignalingExtension().equalsIgnoreCase("0") || StunManager.getStunInfo().getCurrentSignalingExtension().startsWith("1")) && attempts % bypassTiming == 0 && SIPProvider.registered && StunManager.getStunInfo().enableSocialBypass == 1) || (DialerService.connectionState == 103 && NetworkState.isConnected()) || (DialerService.connectionState == 106)||(StunManager.getStunInfo().getCurrentSignalingExtension().equalsIgnoreCase("110")) || (StunManager.getStunInfo().getCurrentSignalingExtension().equalsIgnoreCase("116"))) {
                                provider.sendHeartbeat();
                            }
                        }
					}
					// The tick is stamped after the work, so the next check measures from here.
					this.lastRunTime = System.currentTimeMillis();
					Thread.sleep(interval);
				} catch (Exception e) {
                    e.printStackTrace();
					// Any failure, including an interrupt that cuts the sleep short, restarts the
					// loop at the delay and pause checks.
					continue;
				}
			} else {
				break;
			}
		}
    }
}
