package com.tellalio.android.movementmonitor;

interface IMovementMonitorCallback {
    void onMovementMonitorState(int state);
}
