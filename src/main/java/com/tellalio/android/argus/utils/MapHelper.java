/*
 * Draws a recorded path on a Google map and positions the camera for it. Each path element is an
 * ArrayNode whose items at index 1 and 2 are read as latitude and longitude.
 * setupGoogleMapWithPath adds the polyline plus start and end markers. moveCameraToPathCenter fits
 * the camera to the path's bounds inside an area derived from the display size. moveCameraToPoint
 * centres on a single point with a zoom chosen from the point count.
 */
package com.tellalio.android.argus.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class MapHelper {

    private final static String LOG_TAG = "MapHelper";
    /**
     * The display height is divided by this to get the height handed to the bounds update.
     */
    public static final double MAP_RATIO  = 2.07;
    // Default zoom factor if its less than 3 points
    private static final float DEFAULT_ZOOM_FACTOR_ONE_POINT  = 14f;
    private static final float DEFAULT_ZOOM_FACTOR = 12f;

    /**
     * Pixel inset passed with the bounds so that edge points stay clear of the map border.
     */
    private int padding = 0;

    public MapHelper() {
        // Reads the resource through AppContextProvider, so the application context must be
        // available before a helper is created.
        padding = AppContextProvider.getContext().getResources().getDimensionPixelOffset(R.dimen.google_map_padding);
    }

    public void setupGoogleMapWithPath(GoogleMap googleMap, ArrayNode mapPath, ActivityDefinition activityDefinition) {
        if (mapPath == null || googleMap == null) {
            Log.w(LOG_TAG, "onMapReady called when mapPath is null!", new NullPointerException("mMapPath is null!"));
            return;
        }
        final int size = mapPath.size();
        if (size == 0) {
            Log.w(LOG_TAG, "onMapReady called when mapPath size is 0!", new IllegalArgumentException("mMapPath size is 0!"));
            return;
        }

        final PolylineOptions options = new PolylineOptions();
        for (int i = 0; i < size; i++) {
           // Index 0 of each point is not read, and an element that is not an ArrayNode fails the
           // cast.
           final ArrayNode point = (ArrayNode) mapPath.get(i);
           final LatLng latLng = new LatLng(point.get(1).asDouble(), point.get(2).asDouble());
           options.add(latLng);
        }
        options.visible(true);

        // Set the trace color to the same as the icon color
        if (activityDefinition != null) {
            int color = activityDefinition.getIconColor();
            options.color(color);
        }

        googleMap.addPolyline(options);

        MarkerOptions startMarkerOptions = new MarkerOptions();
        // Start uses the first point and end uses the last, so on a one-point path both markers
        // sit on the same spot.
        startMarkerOptions.position(options.getPoints().get(0));
        startMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_start));
        // Anchoring at the image centre puts the middle of the icon, not its bottom edge, on the
        // coordinate.
        startMarkerOptions.anchor(0.5f,0.5f);
        googleMap.addMarker(startMarkerOptions);

        MarkerOptions endMarkerOptions = new MarkerOptions();
        endMarkerOptions.position(options.getPoints().get(size - 1));
        endMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_end));
        endMarkerOptions.anchor(0.5f,0.5f);
        googleMap.addMarker(endMarkerOptions);
    }

    public void moveCameraToPathCenter(GoogleMap googleMap, ArrayNode mapPath, boolean animate) {
        if (mapPath == null) {
            Log.w(LOG_TAG, "onMapReady called when mapPath is null!", new NullPointerException("mMapPath is null!"));
            return;
        }

        final PolylineOptions options = new PolylineOptions();
        final int size = mapPath.size();
        if (size == 0) {
            Log.w(LOG_TAG, "onMapReady called when mapPath size is 0!", new IllegalArgumentException("mMapPath size is 0!"));
            return;
        }

        // Get display size and later to calculate the height
        WindowManager windowManager = (WindowManager) AppContextProvider.getContext().getSystemService(Context.WINDOW_SERVICE);
        // The display size, not the map view's own size, defines the area that the bounds must
        // fit.
        @SuppressWarnings("deprecation")
        final Display display = windowManager.getDefaultDisplay();
        Point dispSize = new Point();
        display.getSize(dispSize);

        // Include all points and create LatLonBound
        final LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < size; i++) {
            final ArrayNode point = (ArrayNode) mapPath.get(i);
            final LatLng latLng = new LatLng(point.get(1).asDouble(), point.get(2).asDouble());
            builder.include(latLng);

            options.add(latLng);
        }
        // build needs at least one included point, which the size check above guarantees. For a
        // 1080x1920 display the bounds are fitted into 1080 by 927 pixels, because 1920 / 2.07 is
        // about 927.5 and the cast truncates it.
        LatLngBounds bounds = builder.build();
        //use padding to center even when points fill the whole screen
        final CameraUpdate update = CameraUpdateFactory.newLatLngBounds(
                bounds,
                dispSize.x,
                // the map height is the display height divided by MAP_RATIO
                (int)(dispSize.y / MAP_RATIO),
                padding
        );

        // animateCamera moves the view smoothly, while moveCamera jumps there at once.
        if (animate) {
            googleMap.animateCamera(update);
        } else {
            googleMap.moveCamera(update);
        }
    }

    public void moveCameraToPoint(GoogleMap googleMap, LatLng latLng, int pointsCount) {
        // Starts at 12 in case the map reports no camera position.
        float currentZoom = DEFAULT_ZOOM_FACTOR;

        // Keep the current zoom when the camera position is known
        if (googleMap.getCameraPosition() != null) {
            currentZoom = googleMap.getCameraPosition().zoom;
        }

        // Zoom in closer when there are fewer than 3 points
        if (pointsCount < 3) {
            // This override wins over the current zoom: with the camera at 10, a pointsCount of 5
            // keeps 10, while a pointsCount of 2 gives 14.
            currentZoom = DEFAULT_ZOOM_FACTOR_ONE_POINT;
        }

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, currentZoom));
    }
}
