package com.tellalio.android.sleeptime.service;

interface IOnSleepTimeServiceDataChangedListener {
    void onSleepTimeServiceStateChanged(int executionState);
    void onSleepTimeServiceAudioPlayerStateChanged(int executionState);
    void onSleepTimeServiceSnoozeRequested(String snoozeType, int snoozeDelayMinutes);
    void onDeviceOrientationChanged(int orientation);
}
