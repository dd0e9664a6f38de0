package com.tellalio.android.sleeptime.algorithm;

import com.tellalio.android.sleeptime.jni.Interface;

/**
 * Java side of the native sleep algorithm. Accelerometer samples (in g) go in one at a time; each
 * call answers result bits (orientation, wake-up, snooze). The minute-by-minute movement curve and
 * the two saved states come back from the native library.
 */
public class AlgorithmInterface {

    static {
        Interface.load();
    }

    public native void init();

    public native int addSample(float x, float y, float z, long timestamp);

    public native SleepTimeDataPoint[] getDataPoints();

    public native byte[] getMotionDetectorState();

    public native void setMotionDetectorState(byte[] state);

    public native byte[] getSleepTimeState();

    public native void setSleepTimeState(byte[] state);
}
