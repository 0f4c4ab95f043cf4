/*
 * Captures a single device position when constructed and keeps its latitude and longitude for the
 * getters. The constructor registers this object for updates from the network provider every 60000
 * ms or 10 m and reads that provider's last known fix. It does the same with GPS only if no fix
 * was found yet. The listener callbacks have empty bodies, so the getters report the Location
 * captured at construction, or 0.0 when none was found.
 */
package com.elvalio.itelmobiledialer.protocol.domain;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class GPSTracker extends Service implements LocationListener {
	boolean gpsEnabled;
	boolean locationAvailable;
	protected LocationManager locationManager;
	Location location; // location

	double latitude; // latitude

	double longitude; // longitude

	public GPSTracker(Context mContext) {
		this.gpsEnabled = false;
		this.locationAvailable = false;
		try {
			locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
			// getting GPS status
			this.gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status
			boolean isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// With both providers off, locationAvailable stays false and no updates are requested.
			if (!gpsEnabled && !isNetworkEnabled) {
				// no network provider is enabled
			} else {
				// Set before any fix is read, so it means only that a provider is on; both
				// last-known reads below can still return null.
				this.locationAvailable = true;

				// First get location from Network Provider
				if (isNetworkEnabled) {
					// Here to requesting the location updates
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000,
							10, this);
					Log.d("GPSTracker", "Network");
					if (locationManager != null) {
						// getLastKnownLocation returns null when the provider has no cached fix;
						// the coordinates then keep their default 0.0 and location stays null.
						location = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				}
				// if GPS Enabled get lat/long using GPS Services
				if (gpsEnabled) {
					// GPS is tried only when the network step left location null, so a cached
					// network fix means GPS updates are not requested here.
					if (location == null) {

						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000,
								10, this);
						Log.d("GPSTracker", "GPS Enabled");
						if (locationManager != null) {
							location = locationManager
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (location != null) {
								latitude = location.getLatitude();
								longitude = location.getLongitude();
							}
						}
					}
				}

			}

		} catch (Exception e) {
			// Any exception, such as a SecurityException when location permission is missing, is
			// only printed; flags set before it, like gpsEnabled, keep their values.
			e.printStackTrace();
		}

	}

	public final boolean isLocationAvailable() {
		return locationAvailable;
	}

	/**
	 * Re-reads the stored Location when there is one; otherwise returns the last stored value, 0.0
	 * if no fix was ever found.
	 */
	public final double getLatitude() {
		if (location != null) {
			latitude = location.getLatitude();
		}
		// return latitude
		return latitude;
	}

	/**
	 * Function to get longitude
	 * */
	public final double getLongitude() {
		if (location != null) {
			longitude = location.getLongitude();
		}
		// return longitude
		return longitude;
	}

	@Override
	public final void onLocationChanged(Location location) {

	}

	@Override
	public final void onProviderDisabled(String provider) {

	}

	@Override
	public final void onProviderEnabled(String provider) {

	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public final IBinder onBind(Intent intent) {
		// Returns null, so a client that binds to this service gets no interface.
		return null;
	}

}
