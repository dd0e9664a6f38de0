package com.tellalio.android.argus.sensor;

import android.app.PendingIntent;
import com.tellalio.matlab.MotionProcessorLocation;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;

interface IOnMotionMonitorServiceDataChangedListener {
    void onMotionProcessorStateChanged(int lastState);
    void onNewMotionProcessorStepCounterDetails(double totalSteps, in MotionProcessorStepCounterDetail[] newStepCounterDetails);
    void onNewMotionProcessorLocations(in MotionProcessorLocation[] newLocations);
    void onLocationAccuracyChanged(float accuracy);
    void onGoogleServiceConnectionFailed(int errorCode, in PendingIntent pendingIntent);
}
