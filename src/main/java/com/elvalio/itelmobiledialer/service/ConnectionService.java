/*
 * Checks the active network type on a Timer, every interval seconds (30 by default or the
 * "interval" extra). On Wi-Fi it starts an IspLookupTask that fetches ipinfo.io's JSON and logs
 * which ISP its "org" field names; on mobile data it reads the network and SIM operator names.
 * Each onStartCommand cancels any earlier timer and schedules a new one that fires at once, and
 * onDestroy cancels it.
 */
package com.elvalio.itelmobiledialer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elvalio.itelmobiledialer.util.JsonFetcher;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionService extends Service {

	TelephonyManager telephonyManager = null;
	/**
	 * Seconds between checks; multiplied by 1000 for the Timer's millisecond period, so 30 becomes
	 * 30000 ms.
	 */
	private int intervalSeconds = 30;
	private Timer pingTimer = null;

	public static final int DEFAULT_STATE = 0;

	public static enum NetworkType {
		ETISALAT_WIFI, ETISALAT_3G, ETISALAT_SOCIAL, ETISALAT_FREE, ETISALAT, DU_WIFI, DU_3G, DU_SOCIAL, DU_FREE, DU, OTHER_MOBILE_DATA, OTHER_WIFI
	};

	private static String ispName = null;

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		new Handler();
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Must be positive: Timer.schedule throws IllegalArgumentException for a period of 0
			// or less.
			intervalSeconds = intent.getIntExtra("interval", 30);
			intent.getStringExtra("url_ping");
			intent.getStringExtra("activity_name");
		}

		telephonyManager = (TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE);

		// Cancelling the old timer keeps repeated start commands from stacking several timers.
		if (pingTimer != null) {
			pingTimer.cancel();
			pingTimer = null;
		}
		pingTimer = new Timer();
		// A delay of 0 makes the first check run right away on the Timer's own thread.
		pingTimer.schedule(new PingTask(), 0, intervalSeconds * 1000);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public final void onDestroy() {
		pingTimer.cancel();
		super.onDestroy();
	}

	static void checkNetworkType(ConnectionService connectionService) {
		boolean available = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) connectionService
				.getSystemService(CONNECTIVITY_SERVICE);
		// With no active network, this round does nothing.
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		if (activeNetwork != null) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				// On Wi-Fi the ISP comes from a public IP lookup run asynchronously; its result
				// only reaches the log in onPostExecute.
				connectionService.new IspLookupTask().execute("http://ipinfo.io/json");
			} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {

				String networkName = connectionService.telephonyManager.getNetworkOperatorName()
						.toUpperCase();

				String simName = connectionService.telephonyManager.getSimOperatorName()
						.toUpperCase();

				// Names are compared by substring in either the network or the SIM operator name,
				// and the first branch is checked before the "du" branch.
				if (networkName.toLowerCase().contains("etisalat")
						|| simName.toLowerCase().contains("etisalat")) {
					available = true;

				} else if (networkName.toLowerCase().contains("du")
						|| simName.toLowerCase().contains("du")) {
					available = true;

				}

				long currentTime = System.currentTimeMillis();

			}
		}

	}

	/**
	 * Catching every exception matters because an uncaught exception in a TimerTask ends the
	 * Timer's thread and stops all later checks.
	 */
	final class PingTask extends TimerTask {

		@Override
		public void run() {
			try {
				ConnectionService.checkNetworkType(ConnectionService.this);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	final class IspLookupTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// Runs off the main thread; a null result is handled in onPostExecute.
			return JsonFetcher.fetchJson(params[0]);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);

					// getString throws JSONException when "org" is missing; the catch below does
					// not return, so flow reaches the final OTHER_WIFI log.
					ispName = obj.getString("org");

					// Drops the first word but keeps the leading space: "AS1234 Example Net"
					// becomes " Example Net"; with no space, substring(-1) throws and the generic
					// catch leads to the OTHER_WIFI log.
					ispName = ispName.substring(ispName.indexOf(" "));
					if (ispName.toLowerCase().contains(
							"emirates integrated telecommunications company")) {
						Log.i("Network", "ISP: DU");
					} else if (ispName.toLowerCase().contains(
							"emirates telecommunications corporation")) {
						Log.i("Network", "ISP: ETISALAT");
					} else {
						Log.i("Network", "OTHER_WIFI");
					}
					// Returning here skips the trailing log after a parsed result; every exception
					// path falls through to it.
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// No usable ISP information
			Log.i("Network", "OTHER_WIFI");
		}

	}
}
