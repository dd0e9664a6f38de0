package com.tellalio.android.movementmonitor.callback;

import com.tellalio.android.movementmonitor.model.MovementSteps;

interface IStepsCallback {
    void onResult(in List<MovementSteps> steps);
}
