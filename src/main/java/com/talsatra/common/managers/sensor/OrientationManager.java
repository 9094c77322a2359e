package com.talsatra.common.managers.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import androidx.annotation.Nullable;

/**
 * Delivers the device orientation (azimuth, pitch, roll) in degrees,
 * computed from the rotation vector sensor, with inverted sign.
 */
public class OrientationManager implements SensorEventListener {
    private static final String TAG = "OrientationManager";
    private final SensorManager mSensorManager;
    @Nullable
    private final Sensor mRotationSensor;
    private OrientationListener mListener;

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

    public OrientationManager(SensorManager sensorManager) {
        this(sensorManager, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * The sensor delay is the rate hint passed to registerListener; it can be a SENSOR_DELAY_*
     * constant.
     */
    public OrientationManager(SensorManager sensorManager, int sensorDelay) {
        mSensorManager = sensorManager;
        mSensorDelay = sensorDelay;

        // Null on devices without a rotation vector sensor; listening then does nothing.
        mRotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    public void startListening(final OrientationListener listener) {
        // Passing the same listener again does not register a second time.
        if (mListener == listener) {
            return;
        }
        mListener = listener;

        if (mRotationSensor == null) {
            Log.w("Sensors", "Rotation vector sensor not available; will not provide orientation data.");
            return;
        }
        mSensorManager.registerListener(this, mRotationSensor, mSensorDelay, listener.getHandler());
    }

    public void stopListening() {
        mSensorManager.unregisterListener(this);
        mListener = null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (mLastAccuracy != accuracy) {
            mLastAccuracy = accuracy;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mListener == null) {
            // We need to have valid instance of a listener so that the manager would know how to deliver events and in which thread
            return;
        }

        // Only UNRELIABLE is filtered. Because mLastAccuracy starts at 0, which is UNRELIABLE,
        // nothing is delivered until an accuracy above that is reported.
        if (mLastAccuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            return; // TODO consider to pass events also if accuracy wasn't good and mark them as not accurate
        }

        if (event.sensor == mRotationSensor) {
            updateOrientation(event.values);
        }
    }

    private void updateOrientation(float[] rotationVector) {
        // A 9-element array gives a 3x3 rotation matrix, which getOrientation accepts.
        float[] rotationMatrix = new float[9];
        SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);

        float[] orientation = new float[3];
        // Fills azimuth, pitch and roll in radians: azimuth and roll in [-π, π], pitch in [-π/2,
        // π/2].
        SensorManager.getOrientation(rotationMatrix, orientation);

        // Converts azimuth, pitch and roll from radians to degrees with inverted sign.
        float azimuth = (float) -Math.toDegrees(orientation[0]); // orientation contains: azimuth, pitch, roll
        // Example: a pitch of 0.5236 rad becomes -30.0°, and an azimuth of π/2 becomes -90.0°.
        float pitch = (float) -Math.toDegrees(orientation[1]);
        float roll = (float) -Math.toDegrees(orientation[2]);

        // A new value object is created for every event delivered.
        OrientationListener listener = mListener;
        if (listener == null) {
            return;
        }
        listener.onOrientationChanged(new OrientationValues(azimuth, pitch, roll));
    }

    interface OrientationListener extends IWorkerThreadSensorListener {
        void onOrientationChanged(OrientationValues orientationValues);
    }

    /**
     * The fields are set only by the constructor, so a delivered instance never changes.
     */
    static class OrientationValues {

        // In degrees
        private float azimuth;

        // In degrees
        private float pitch;

        // In degrees
        private float roll;

        public OrientationValues(float azimuth, float pitch, float roll) {
            this.azimuth = azimuth;
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getAzimuth() {
            return azimuth;
        }

        public float getPitch() {
            return pitch;
        }

        public float getRoll() {
            return roll;
        }
    }
}
