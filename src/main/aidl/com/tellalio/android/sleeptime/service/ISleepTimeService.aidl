package com.tellalio.android.sleeptime.service;

import android.net.Uri;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.sleeptime.service.IOnSleepTimeServiceDataChangedListener;

interface ISleepTimeService {
    String getSnoozeTypeName();
    boolean isSnoozeEnabled();
    int getSnoozeCount();
    int getAudioPlayerState();
    long getEffectiveWakeUpTime();
    boolean isSnoozing();
    void pauseAudioPlayer();
    void resumeAudioPlayer();
    void registerOnSleepTimeServiceDataChangedListener(IOnSleepTimeServiceDataChangedListener listener);
    void unregisterOnSleepTimeServiceDataChangedListener(IOnSleepTimeServiceDataChangedListener listener);
    void clearOnMotionMonitorServiceDataChangedListeners();
    void updateCheckInSocialData(String note, in Uri photoUri, int privacy);
    int getWakeUpPhase();
    long getWakeUpTime();
    int getDeviceOrientation();
    CheckIn getCheckInWithoutFragments();
    int getState();
}
