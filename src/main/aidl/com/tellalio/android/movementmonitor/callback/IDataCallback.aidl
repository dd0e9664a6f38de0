package com.tellalio.android.movementmonitor.callback;

import com.tellalio.android.movementmonitor.model.MovementData;

interface IDataCallback {
    void onResult(in MovementData data);
}
