/*
 * Pairs accelerometer and gyroscope readings from the system SensorManager and forwards each pair
 * to motionListener. Each sensor's listener either completes a pair with the other sensor's
 * pending values or stores its own values as pending. A callback therefore fires only after both
 * sensors have reported since the last pair, and repeated readings from one sensor overwrite its
 * pending value. start registers both listeners and stop unregisters them; nothing arrives until
 * start is called.
 */
package com.tellalio.android.heartrate2020

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.tellalio.android.heartrate2020.utils.FPSTracker

class MotionProvider(val context: Context, val fps: Int) {
    val sensorManager by lazy { context.getSystemService(Context.SENSOR_SERVICE) as SensorManager }
    /**
     * Nullable because the device may lack this sensor.
     */
    val accelerometerSensor: Sensor? by lazy { sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) }
    val gyroscopeSensor: Sensor? by lazy { sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) }
    var motionListener: MotionListener? = null
    private var acceleration: FloatArray? = null
    private var gyroscope: FloatArray? = null

    var fpsTrackerA = FPSTracker("accelerometer")
    var fpsTrackerG = FPSTracker("gyro")

    /**
     * Sampling period in microseconds, two samples per camera frame via integer division: fps 30
     * gives 1_000_000 / 30 = 33333, then / 2 = 16666. An fps of 0 throws at construction.
     */
    private var SENSOR_DELAY = 1_000_000 / fps / 2

    private val accelerometerSensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            if (event != null) {
                if (gyroscope != null) {
                    // Sensor timestamps are nanoseconds, so dividing by 1_000_000 yields
                    // milliseconds; clearing the pending gyroscope values makes the next pair wait
                    // for a fresh gyroscope reading.
                    motionListener?.onMotion(event.values, gyroscope!!, event.timestamp/1000000)
                    gyroscope = null
                }
                else {
                    // No gyroscope reading is pending, so this reading waits for one.
                    acceleration = event.values
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    private val gyroscoperSensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            if (event != null) {
                if (acceleration != null) {
                    // Mirror of the accelerometer path: completes the pair, then clears the
                    // pending acceleration.
                    motionListener?.onMotion(acceleration!!, event.values, event.timestamp/1000000)
                    acceleration = null
                }
                else {
                    gyroscope = event.values
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    fun start() {
        sensorManager.registerListener(accelerometerSensorEventListener, accelerometerSensor, SENSOR_DELAY)
        sensorManager.registerListener(gyroscoperSensorEventListener, gyroscopeSensor, SENSOR_DELAY)
    }

    fun stop() {
        sensorManager.unregisterListener(accelerometerSensorEventListener)
        sensorManager.unregisterListener(gyroscoperSensorEventListener)
    }
}
