// Stand-in for Play services' map (play-services-maps), plain: replaces the AAR's Marker (a handle on
// the renderer's marker). A marker the stand-in GoogleMap keeps; nothing draws it.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }
}
