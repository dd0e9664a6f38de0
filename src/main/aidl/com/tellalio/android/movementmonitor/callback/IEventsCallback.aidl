package com.tellalio.android.movementmonitor.callback;

import com.tellalio.android.movementmonitor.model.MovementEvent;

interface IEventsCallback {
    void onResult(in List<MovementEvent> events);
}
