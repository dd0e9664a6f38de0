package com.tellalio.android.movementmonitor.callback;

interface ICumulativeStepsCallback {
    void onResult(long steps);
}
