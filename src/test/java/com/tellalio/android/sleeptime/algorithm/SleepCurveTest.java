package com.tellalio.android.sleeptime.algorithm;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The path SleepTimeHandler takes at the end of a night: accelerometer samples (in g) go through
 * AlgorithmInterface, its minute points are normalised and counted into awake, light and deep
 * phases by SleepTimeDataProcessor.
 */
@RunWith(RobolectricTestRunner.class)
// The sleep screens' tests run in a sandbox of their own, and a native library loads in one class loader only: this one shares it.
@Config(application = Application.class, instrumentedPackages = {"com.tellalio.android.sleeptime.service", "com.tellalio.android.sleeptime.FragmentClock"})
public class SleepCurveTest {

    private static final long MINUTE = 60_000L;

    @Test
    public void restlessLightAndStillMinutesBecomeAwakeLightAndDeepPhases() {
        AlgorithmInterface algorithm = new AlgorithmInterface();
        algorithm.init();
        long start = 1_700_000_000_000L;
        // 10 restless minutes, 10 calmer ones, 20 still ones; one sample a second, phone flat
        for (int second = 0; second <= 40 * 60; second++) {
            int minute = second / 60;
            float amplitude = minute < 10 ? 1f : minute < 20 ? 0.5f : 0.01f;
            float z = second % 2 == 0 ? 1f : 1f + amplitude;
            algorithm.addSample(0f, 0f, z, start + second * 1000L);
        }
        long end = start + 40 * MINUTE;

        SleepTimeDataProcessor processor = new SleepTimeDataProcessor();
        SleepTimeDataPoint[] points = processor.normalize(start, end, algorithm.getDataPoints());
        SleepTimePhases phases = processor.countSleepTimePhases(start, end, points);

        assertEquals(40, points.length);
        assertEquals(1.0, points[0].getValue(), 1e-6);
        assertEquals(600.0, phases.getAwakeDuration(), 1e-6);
        assertEquals(600.0, phases.getLightDuration(), 1e-6);
        assertEquals(1200.0, phases.getDeepDuration(), 1e-6);
        assertEquals(75.0, phases.getEfficiency(), 1e-6);
    }

    @Test
    public void theMostRestlessMinuteIsScaledToOneLikeTheOthers() {
        long start = 1_700_000_000_000L;
        SleepTimeDataPoint[] minutes = {new SleepTimeDataPoint(start, 1), new SleepTimeDataPoint(start + MINUTE, 5),
                new SleepTimeDataPoint(start + 2 * MINUTE, 2.5)};

        SleepTimeDataPoint[] points = new SleepTimeDataProcessor().normalize(start, start + 2 * MINUTE, minutes);

        assertEquals(0.2, points[0].getValue(), 1e-6);
        assertEquals(1.0, points[1].getValue(), 1e-6);
        assertEquals(0.5, points[2].getValue(), 1e-6);
    }

    @Test
    public void aResumedNightContinuesFromTheSavedStates() {
        AlgorithmInterface first = new AlgorithmInterface();
        first.init();
        long start = 1_700_000_000_000L;
        for (int second = 0; second < 90; second++) {
            first.addSample(0f, 0f, second % 2 == 0 ? 1f : 1.3f, start + second * 1000L);
        }
        byte[] motion = first.getMotionDetectorState();
        byte[] sleep = first.getSleepTimeState();

        // as SleepTimeHandler restarts: init, then the states saved in the preferences
        AlgorithmInterface resumed = new AlgorithmInterface();
        resumed.init();
        resumed.setMotionDetectorState(motion);
        resumed.setSleepTimeState(sleep);
        resumed.addSample(0f, 0f, 1f, start + 2 * MINUTE);

        SleepTimeDataPoint[] points = resumed.getDataPoints();
        assertEquals(2, points.length);
        assertEquals(start + MINUTE, points[1].getTimestamp());
    }
}
