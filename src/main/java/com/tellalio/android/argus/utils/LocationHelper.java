/*
 * Gets a best-effort current position from the last known GPS and network fixes. It returns the
 * newer one as a LatLng and logs the chosen fix as an analytics event.
 */
package com.tellalio.android.argus.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.google.android.gms.maps.model.LatLng;

public class LocationHelper {

	private static final String LOG_TAG = "LocationHelper";

	/**
	 * A new logger is created for each call. No logger is kept between calls.
	 */
	private static void logLocationEvent(Location l) {
		CleverTapEventsLogger eventsLogger = new CleverTapEventsLogger();
		eventsLogger.logLocation(l);
	}

	/**
	 * Returns (0.0, 0.0) when the context is null or neither provider has a last known fix.
	 * Callers cannot tell that case from a real fix at those coordinates.
	 */
	public static LatLng getLatestLocation(Context mContext){
		LatLng latLng = new LatLng( 0.0, 0.0);
		if(mContext != null){
			LocationManager mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
			Location gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			//if we have location from both at least
			if (gpsLocation != null && networkLocation != null){
				//use the more recent of the GPS and Network locations
				if (gpsLocation.getTime() > networkLocation.getTime()) {
					logLocationEvent(gpsLocation);
					latLng = new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());
				} else {
					logLocationEvent(networkLocation);
					latLng = new LatLng(networkLocation.getLatitude(), networkLocation.getLongitude());
				}
			} else if(gpsLocation != null) { //else if we have location only from gps
				logLocationEvent(gpsLocation);
				latLng = new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());
			} else if (networkLocation != null) {
				logLocationEvent(networkLocation);
				latLng = new LatLng(networkLocation.getLatitude(), networkLocation.getLongitude());
			} else {
				Log.w(LOG_TAG, "No last know location could be extracted... Setting location to lat:0.0 long:0.0.");
			}
		}
		return latLng;
	}
}
