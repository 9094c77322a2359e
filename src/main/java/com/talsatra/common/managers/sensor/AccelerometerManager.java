package com.talsatra.common.managers.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.annotation.Nullable;

import com.talsatra.common.utils.Log;

/**
 * Delivers linear acceleration, with gravity excluded, on the x, y and z axes to one listener, on
 * that listener's handler thread.
 */
public class AccelerometerManager implements SensorEventListener {
    private static final String TAG = "AccelerometerManager";
    private final SensorManager mSensorManager;
    @Nullable
    private final Sensor mAccelerometerSensor;

    private int mSensorDelay; // see java doc of Sensor.getMinDelay(), getMinDelay is also a good delay time
    /*
     * http://developer.android.com/reference/android/hardware/Sensor.html#getMinDelay ()
     *  Returns the minimum delay allowed between two events in microsecond or zero
     *  if this sensor only returns a value when the data it's measuring changes.
     *
     * SENSOR_DELAY_FASTEST   get sensor data as fast as possible
     * SENSOR_DELAY_GAME      rate suitable for games
     * SENSOR_DELAY_UI        rate suitable for the user interface
     * SENSOR_DELAY_NORMAL    rate (default) suitable for screen orientation changes
     */
    private int mLastAccuracy;
    private AccelerometerListener mListener;
    private int mAccuracyLevel;

    public AccelerometerManager(SensorManager manager) {
        // Defaults: UI delivery rate, and only events at LOW accuracy or better are passed on.
        this(manager, SensorManager.SENSOR_DELAY_UI, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
    }

    public AccelerometerManager(SensorManager sensorManager, int sensorDelay, int accuracyLevel) {
        mSensorManager = sensorManager;
        mSensorDelay = sensorDelay;
        mAccuracyLevel = accuracyLevel;

        // Null on devices without a linear acceleration sensor; listening then does nothing.
        mAccelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
    }

    public void startListening(final AccelerometerListener listener) {
        // Passing the same listener again does not register a second time.
        if (mListener == listener) {
            return;
        }
        // The listener is kept even when no sensor exists, so stopListening() still clears it.
        mListener = listener;

        if (mAccelerometerSensor == null) {
            Log.w("Sensors", "Rotation vector sensor not available; will not provide orientation data.");
            return;
        }
        // Events arrive on the listener's handler, which sets the thread for the callbacks.
        mSensorManager.registerListener(this, mAccelerometerSensor, mSensorDelay, listener.getHandler());
    }

    public void stopListening() {
        mSensorManager.unregisterListener(this);
        mListener = null;
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        Log.d(64L, "Sensors",
                "onSensorChanged() called with: " + "event.timestamp = [" + event.timestamp + "], event.accuracy = [" + event.accuracy + "]");

        // A local copy so that stopListening() clearing the field cannot null it while this event
        // is handled.
        AccelerometerListener listener = mListener;
        if (listener == null) {
            // We need to have valid instance of a listener so that the manager would know how to deliver events and in which thread
            return;
        }

        // mLastAccuracy starts at 0, which is SENSOR_STATUS_UNRELIABLE, so events are dropped
        // until onAccuracyChanged reports at least mAccuracyLevel.
        if (mLastAccuracy < mAccuracyLevel) {
            Log.d(64L, "Sensors",
                    "onSensorChanged(), IGNORING events due to low accuracy, event.accuracy = [" + event.accuracy + "]");

            return; // TODO consider to pass events also if accuracy wasn't good and mark them as not accurate
        }

        if (event.sensor == mAccelerometerSensor) {
            float[] values = event.values;
            // Values are in m/s², one for each device axis.
            listener.onAccelerometerChanged(values[0], values[1], values[2]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(64L, "Sensors", "onAccuracyChanged() called with: sensor = [" + sensor + "], accuracy = [" + accuracy + "]");
        if (mLastAccuracy != accuracy) {
            mLastAccuracy = accuracy;
        }
    }

    public void setSensorDelay(int delay) {
        // Takes effect only at the next registration in startListening().
        mSensorDelay = delay;
    }

    public interface AccelerometerListener extends IWorkerThreadSensorListener {
        void onAccelerometerChanged(float x, float y, float z);
    }
}
