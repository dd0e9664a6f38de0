// Stand-in for Play services' map (play-services-maps), plain: replaces the AAR's UiSettings. The
// stand-in map has no buttons or gestures, so the settings change nothing. Only the members the app calls.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
