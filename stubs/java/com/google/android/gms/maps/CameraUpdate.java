// Stand-in for Play services' map (play-services-maps), plain: replaces the AAR's CameraUpdate. A
// move of the stand-in map's camera, made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

public final class CameraUpdate {
    private final UnaryOperator<CameraPosition> move;

    CameraUpdate(UnaryOperator<CameraPosition> move) {
        this.move = move;
    }

    /** The camera after the move from the given one. */
    CameraPosition applyTo(CameraPosition camera) {
        return move.apply(camera);
    }
}
