package com.tellalio.android.argus.sensor;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener;

interface IMotionMonitorService {
    void registerOnMotionMonitorServiceDataChangedListener(IOnMotionMonitorServiceDataChangedListener onMotionMonitorServiceDataChangedListener);
    void unregisterOnMotionMonitorServiceDataChangedListener(IOnMotionMonitorServiceDataChangedListener onMotionMonitorServiceDataChangedListener);
    void clearOnMotionMonitorServiceDataChangedListeners();
    boolean isHeartRateEnabled();
    void updateCheckInSocialData(in CheckInSocialDataBundle checkInSocialDataBundle);
    CheckIn getCheckInWithoutFragments();
    void addExercisesData(in List exercises);
    void setHeartRateData(int currentHeartRate, int averageHeartRate, int maxHeartRate);
    CheckIn getCheckIn();
    float getLocationAccuracy();
    boolean isGPSEnabled();
    boolean isStepCounterEnabled();
    int getState();
}
