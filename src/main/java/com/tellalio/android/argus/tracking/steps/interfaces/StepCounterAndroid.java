/*
 * Reads the platform's cumulative step counter sensor and reports each reading, with its
 * wall-clock time, to an optional listener. The constructor finds the sensor and seeds the running
 * total. start stores the listener and calls forceTrigger, which replaces any registered sensor
 * listener with a new one. Each sensor event overwrites the total, turns the event's nanosecond
 * timestamp into epoch milliseconds and forwards both. stop clears the listener and unregisters
 * from the sensor. isSupported is a static check that needs no instance.
 */
package com.tellalio.android.argus.tracking.steps.interfaces;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;

import com.tellalio.android.argus.StepCounterInterface;
import com.tellalio.android.argus.utils.Log;

import java.util.Arrays;

import javax.annotation.Nullable;

/**
 * The {@link android.hardware.Sensor#TYPE_STEP_COUNTER} counts points since last phone boot.
 *
 */
public class StepCounterAndroid implements StepCounterInterface {
    public static final String TAG = "StepCounterAndroid";
    private SensorManager mSensorManager;
    private Sensor mStepCounterSensor;
    private volatile SensorEventListener mSensorEventListener;
    @Nullable
    private volatile OnStepCounterInterfaceChangedListener mOnStepCounterInterfaceChangedListener;
    /**
     * Static, so every instance shares one total; it holds the last cumulative count, seeded by
     * the constructor and overwritten by each event.
     */
    private static long mStepsSum;
    /**
     * A Handler created with no argument binds to the constructing thread's looper, so sensor
     * callbacks arrive on that thread, and construction needs a thread that has a looper.
     */
    private Handler mMainThreadHandler = new Handler();

    public StepCounterAndroid(Context context, long stepsSum) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mStepCounterSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        mStepsSum = stepsSum;
    }

    public static boolean isSupported(Context context) {
        boolean supported = false;
        // TYPE_STEP_COUNTER exists only from API 19 (KITKAT); older devices report unsupported
        // without querying. Any throwable during the query also yields false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                SensorManager sensorManager = getSensorManager(context);
                if (sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null) {
                    supported = true;
                }
            } catch (Throwable throwable) {
                Log.e(TAG, "Could not find android pedometer!", throwable);
            }
        }
        return supported;
    }

    /**
     * Returns null when the system service lookup throws, and isSupported treats that as
     * unsupported.
     */
    private static SensorManager getSensorManager(Context context) {
        try {
            return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        } catch (Exception exception) {
            Log.e(TAG, exception);
            return null;
        }
    }

    @Override
    public void start(@Nullable OnStepCounterInterfaceChangedListener onStepCounterInterfaceChangedListener) {
        // Stored before forceTrigger registers with the sensor, so the first event already reaches
        // the listener.
        mOnStepCounterInterfaceChangedListener = onStepCounterInterfaceChangedListener;

        forceTrigger();
    }

    @Override
    public void start() {
        start(null);
    }

    @Override
    public void stop() {
        // Cleared first, so an event handled during teardown updates the total but reports
        // nothing.
        mOnStepCounterInterfaceChangedListener = null;

        if (mSensorEventListener != null) {
            mSensorManager.unregisterListener(mSensorEventListener, mStepCounterSensor);
            mSensorEventListener = null;
        }
    }

    @Override
    public void forceTrigger() {

        // The old listener is unregistered before a new one is made, so at most one listener from
        // this instance stays registered with the sensor.
        if (mSensorEventListener != null) {
            mSensorManager.unregisterListener(mSensorEventListener, mStepCounterSensor);
        }
        mSensorEventListener = new SensorEventListenerImplementation();
        // sampling period in microseconds
        mSensorManager.registerListener(mSensorEventListener, mStepCounterSensor, 250000, mMainThreadHandler);
    }

    private class SensorEventListenerImplementation implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Log.d(TAG, "Accuracy changed to: " + accuracy);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            onStepsUpdate(event);
        }

        private void onStepsUpdate(SensorEvent sensorEvent) {

            printEvent(sensorEvent);
            if (sensorEvent.values.length > 0) {
                // The sensor value is a float count since boot, truncated to long, so 1234.0
                // becomes 1234; an empty values array keeps the previous total.
                mStepsSum = (((long) sensorEvent.values[0]));
            }
            long currentTimeMillis = System.currentTimeMillis();
            long nanoTime = System.nanoTime();
            // Treats the event timestamp as being on the System.nanoTime clock: with nanoTime
            // 5,000,000,000 and a timestamp of 4,800,000,000, the difference is 200 ms, so a
            // currentTimeMillis of 1,000,000 gives an event time of 999,800.
            long differenceMillis = (nanoTime - sensorEvent.timestamp) / 1_000_000L;
            long eventTimeMillis = (currentTimeMillis - differenceMillis);

            // The listener is null after start() or stop(), and then the total is updated
            // silently.
            if (mOnStepCounterInterfaceChangedListener != null) {
                mOnStepCounterInterfaceChangedListener
                        .onStepCounterInterfaceChanged(StepCounterAndroid.this, eventTimeMillis, mStepsSum);
            }
        }
    }

    /**
     * Formats the sensor name, raw values and accuracy as a single string.
     */
    private String printEvent(SensorEvent event) {
        return "event: { " +
                "name: " + event.sensor.getName() + ", " +
                "values: " + Arrays.toString(event.values) + ", " +
                "accuracy:  " + event.accuracy + "}";
    }

    @Override
    public String getName() {
        return "Android Sensor";
    }
}
