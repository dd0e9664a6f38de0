package com.tellalio.android.movementmonitor.callback;

import com.tellalio.android.movementmonitor.model.MovementLocation;

interface ILocationsCallback {
    void onResult(in List<MovementLocation> locations);
}
