// Stand-in for Play services' map (play-services-maps), plain: replaces the AAR's Polyline (a handle
// on the renderer's line). A line the stand-in GoogleMap keeps; nothing draws it.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
