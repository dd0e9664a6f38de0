// Stand-in for Play services' map (play-services-maps), plain: replaces the AAR's CameraUpdateFactory
// (whose moves need the renderer). The moves are computed in Web Mercator, the map's projection, with
// the world 256 pixels wide at zoom 0. Only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    /** The closest zoom of the map: bounds of a single point are shown at it. */
    private static final float MAX_ZOOM = 21f;
    private static final double WORLD_PIXELS = 256;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(camera -> position);
    }

    /** Keeps the tilt and bearing. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(camera -> new CameraPosition(latLng, zoom, camera.tilt, camera.bearing));
    }

    /**
     * Centres the bounds at the largest zoom at which they fit in width x height pixels less the
     * padding on each side, with no tilt or bearing.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double longitudes = bounds.northeast.longitude - bounds.southwest.longitude;
        if (longitudes < 0) {
            // the bounds cross the 180th meridian
            longitudes += 360;
        }
        double mercatorHeight = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
        double zoom = Math.min(zoomToFit(width - 2 * padding, longitudes / 360),
                zoomToFit(height - 2 * padding, mercatorHeight / (2 * Math.PI)));
        CameraPosition fitted = new CameraPosition(bounds.getCenter(), (float) Math.min(zoom, MAX_ZOOM), 0, 0);
        return new CameraUpdate(camera -> fitted);
    }

    /** The zoom at which a part of the world's width (or height) is the given pixels long. */
    private static double zoomToFit(int pixels, double partOfWorld) {
        return Math.log(pixels / (WORLD_PIXELS * partOfWorld)) / Math.log(2);
    }

    /** Mercator y of a latitude: the world spans -pi..pi. */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + sin) / (1 - sin)) / 2;
    }
}
