/*
 * Tracks device location through the fused location provider in two modes that can run separately
 * or together: a direct callback, where this object itself receives results, and a PendingIntent.
 * Both start methods first deliver the last known location, then register for updates built from
 * the current config. Locations from the callback mode, and from intents handed to parseIntent,
 * reach the listener through onLocationResult. updateConfig re-registers whichever modes are
 * active, and the two flags double as the record of what must be removed on stop.
 */
package com.tellalio.android.movementmonitor.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.tellalio.android.movementmonitor.MovementMonitorConfig;
import com.tellalio.android.movementmonitor.utils.PermissionUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.OnSuccessListener;

public class FusedLocationManager extends LocationCallback {

    private final Context context;
    private final FusedLocationProviderClient locationClient;
    private final LocationListener listener;

    private MovementMonitorConfig config;
    /**
     * True only while this object is registered as a callback with the location client;
     * pendingIntent is non-null only while intent-based updates are registered, and isTracking
     * reports either.
     */
    private boolean isTrackingCallback;
    private PendingIntent pendingIntent;

    public FusedLocationManager(Context context, MovementMonitorConfig config, LocationListener listener) {
        this.context = context;
        this.config = config;
        this.listener = listener;
        this.locationClient = new FusedLocationProviderClient(context);
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        for (Location location : locationResult.getLocations()) {
            listener.onLocationReceived(location);
        }
    }

    public synchronized void updateConfig(MovementMonitorConfig config) {
        // Skipping an equal config avoids re-registering both modes for no change.
        if (this.config.equals(config)) return;

        this.config = config;

        // Requesting again with the same callback or PendingIntent re-registers it with a request
        // built from the new config, so inactive modes stay off.
        if (isTracking()) {
            if (isTrackingCallback)
                requestLocationUpdates();

            if (pendingIntent != null)
                requestLocationUpdates(pendingIntent);
        }
    }

    public synchronized boolean isTracking() {
        return isTrackingCallback || pendingIntent != null;
    }

    public synchronized boolean trackLocation() {
        // Without location permission nothing is registered and the caller sees false.
        if (!PermissionUtils.checkLocationPermission(context)) return false;

        if (isTrackingCallback) {
            return true;
        }

        requestLastKnownLocation();
        requestLocationUpdates();

        isTrackingCallback = true;
        return true;
    }

    public synchronized boolean startTracking(PendingIntent pendingIntent) {
        if (!PermissionUtils.checkLocationPermission(context)) return false;

        // Once an intent is registered, later calls return true and keep the first intent, even if
        // a different one is passed.
        if (this.pendingIntent != null) {
            return true;
        }

        requestLastKnownLocation();
        requestLocationUpdates(pendingIntent);

        this.pendingIntent = pendingIntent;
        return true;
    }

    public synchronized void stopLocationTracking() {
        if (!isTrackingCallback) return;

        locationClient.removeLocationUpdates(this);

        isTrackingCallback = false;
    }

    public synchronized void stopPendingIntentLocationTracking() {
        if (pendingIntent == null) return;

        locationClient.removeLocationUpdates(pendingIntent);

        pendingIntent = null;
    }

    public void stopAllTracking() {
        stopLocationTracking();
        stopPendingIntentLocationTracking();
    }

    /**
     * Lets a receiver of the PendingIntent route its delivered result to the same listener as
     * callback mode; intents without a location result are ignored.
     */
    public void parseIntent(Intent intent) {
        if (!LocationResult.hasResult(intent)) return;

        LocationResult result = LocationResult.extractResult(intent);
        if (result == null) return;

        onLocationResult(result);
    }

    @SuppressWarnings("MissingPermission")
    private void requestLastKnownLocation() {
        locationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                listener.onLocationReceived(location);
            }
        });
    }

    @SuppressWarnings("MissingPermission")
    private void requestLocationUpdates() {
        // Results are delivered on the looper of the calling thread.
        locationClient.requestLocationUpdates(getLocationRequest(), this, Looper.myLooper());
    }

    @SuppressWarnings("MissingPermission")
    private void requestLocationUpdates(PendingIntent pendingIntent) {
        locationClient.requestLocationUpdates(getLocationRequest(), pendingIntent);
    }

    private LocationRequest getLocationRequest() {
        // Config values are read on each call, which is why updateConfig must rebuild the request
        // rather than keep an old one.
        return LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setSmallestDisplacement(config.locationSmallestDisplacement)
                .setInterval(config.locationInterval)
                .setFastestInterval(config.locationFastestInterval);
    }

    public interface LocationListener {
        void onLocationReceived(Location location);
    }
}
