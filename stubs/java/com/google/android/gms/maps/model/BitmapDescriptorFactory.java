// Stand-in for Play services' map (play-services-maps), plain: replaces the AAR's
// BitmapDescriptorFactory, which needs the renderer. The descriptor (the AAR's) wraps the resource id;
// the stand-in map draws no icon. Only the members the app calls.
package com.google.android.gms.maps.model;

import com.google.android.gms.dynamic.ObjectWrapper;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(ObjectWrapper.wrap(resourceId));
    }
}
