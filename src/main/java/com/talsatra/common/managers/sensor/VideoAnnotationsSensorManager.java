/*
 * Watches the device's motion and rotation while a video session is active and, when either moves
 * past a limit, stops the sensors and tells the listener to send a clear command.
 * onGetVideoCommand posts sensor registration to a private HandlerThread, and getHandler exposes
 * that handler through the listener interfaces. The first orientation reading becomes the
 * reference, and later readings are compared against it. Acceleration samples go into a 15-slot
 * ring buffer whose running sum is checked on each axis. stopListening and clear post a reset of
 * the saved orientation and the buffer to the same handler, so the next session starts from
 * scratch.
 */
package com.talsatra.common.managers.sensor;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.Toaster;
import com.talsatra.common.vectors.Vector3D;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class VideoAnnotationsSensorManager
        implements AccelerometerManager.AccelerometerListener, OrientationManager.OrientationListener {

    private static final String TAG = "VideoAnnotationsSensorManager";
    private static final String HANDLER_NAME = TAG + ".HandlerThread";

    private static final int SENSOR_DELAY_MILLIS = 100;
    /**
     * Converts 100 ms to 100000 microseconds, the sampling period requested from both sensor
     * managers.
     */
    private static final int SENSOR_DELAY_MICROS = (int) TimeUnit.MILLISECONDS.toMicros(SENSOR_DELAY_MILLIS);
    /**
     * Gives 50 ms: events that arrive less than 50 ms after the previous one are dropped in
     * onAccelerometerChanged.
     */
    private static final int SENSOR_DELAY_MARGIN_ERROR_MILLIS = SENSOR_DELAY_MILLIS - 50; // acceleration data may come a little too early

    public interface VideoAnnotationsSensorManagerListener {
        void onClearCommandNeededToBeSend();
    }

    private VideoAnnotationsSensorManagerListener mListener;

    /**
     * Axis values with magnitude at or below 0.8 are zeroed before they reach the running sum.
     */
    private static final float ACCELERATION_IGNORE_LOWER_NOISE_THRESHOLD = 0.8f;
    /**
     * At the 100 ms rate, 15 slots span about 1.5 seconds of accepted samples.
     */
    private static final int ACCELEROMETER_VECTOR_CAPACITY = 15;
    /**
     * Applied to each axis of mSumVector separately, not to the vector length.
     */
    private final static float ACCELERATION_SUM_THRESHOLD = 1.5f;
    private final static int ACCELERATION_EVENTS_UNRELIABLE_COUNT = 30;
    private final static double ALTITUDE_THRESHOLD = 30d;
    private final Handler mHandler;
    /**
     * Ring buffer of accepted, noise-filtered samples; mSumVector is kept equal to the sum of all
     * its slots.
     */
    private Vector3D[] mAccelerationVectorValues;
    private Vector3D mSumVector;
    private int mAccelerationVectorIndex;
    /**
     * Zero after init or reset, so the first event's elapsed time is huge and passes the too-fast
     * check.
     */
    private long mLastAccelerometerEventTimeInMillis;
    private int mIgnoreAccelerometerEventsCount;

    /**
     * Reference orientation; null until the first reading after a start or reset.
     */
    private OrientationManager.OrientationValues mSavedOrientationValues;

    private AccelerometerManager mAccelerometerManager;
    private OrientationManager mOrientationManager;

    /**
     * The handler thread starts here, but sensors are registered only once onGetVideoCommand is
     * called.
     */
    public VideoAnnotationsSensorManager(VideoAnnotationsSensorManagerListener listener) {
        mListener = listener;
        mHandler = initHandler();
        final SensorManager sensorManager = getSensorManager();
        mAccelerometerManager = new AccelerometerManager(sensorManager, SENSOR_DELAY_MICROS, 1);
        mOrientationManager = new OrientationManager(sensorManager, SENSOR_DELAY_MICROS);
        initAccelerationHistoryValues();
    }

    /**
     * Fills every slot with a zero vector so the subtract-then-add in onAccelerometerChanged never
     * sees null, and the zero sum matches the empty buffer.
     */
    private void initAccelerationHistoryValues() {
        mAccelerationVectorValues = new Vector3D[ACCELEROMETER_VECTOR_CAPACITY];
        mSumVector = new Vector3D();
        for (int i = 0; i < mAccelerationVectorValues.length; i++) {
            mAccelerationVectorValues[i] = new Vector3D();
        }
        mAccelerationVectorIndex = 0;
        mLastAccelerometerEventTimeInMillis = 0;
        mIgnoreAccelerometerEventsCount = 0;
    }

    /**
     * Reuses the existing vectors instead of reallocating them, and zeroes the warm-up count so
     * the next session again drops its first 30 events.
     */
    private void resetAccelerationData() {
        for (int i = 0; i < mAccelerationVectorValues.length; i++) {
            mAccelerationVectorValues[i].reset();
        }
        mSumVector.x = 0;
        mSumVector.y = 0;
        mSumVector.z = 0;
        mAccelerationVectorIndex = 0;
        mLastAccelerometerEventTimeInMillis = 0;
        mIgnoreAccelerometerEventsCount = 0;
    }

    private Handler initHandler() {
        final HandlerThread handlerThread = new HandlerThread(VideoAnnotationsSensorManager.HANDLER_NAME);
        handlerThread.start();
        return new Handler(handlerThread.getLooper());
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    static SensorManager getSensorManager() {
        return (SensorManager) BaseTalsaTraApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Registration runs on the handler thread rather than on the caller's thread.
     */
    private void startListening() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAccelerometerManager.startListening(VideoAnnotationsSensorManager.this);
                mOrientationManager.startListening(VideoAnnotationsSensorManager.this);
            }
        });
    }

    /**
     * Sensors are unregistered right away and again in the posted work, together with the saved
     * orientation and buffer reset, so it runs after any work already queued on mHandler.
     */
    public void stopListening() {
        Log.d(64L, "Sensors", "stopListening() ");
        mOrientationManager.stopListening();
        mAccelerometerManager.stopListening();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mOrientationManager.stopListening();
                mAccelerometerManager.stopListening();
                mSavedOrientationValues = null;
                resetAccelerationData();
            }
        });
    }

    public void onGetVideoCommand() {
        Log.d(64L, "Sensors", "onGetVideoCommand() ");
        startListening();
    }

    /**
     * The listener is notified right away, before the posted reset in stopListening has run on the
     * handler thread.
     */
    public void clear() {
        Log.d(64L, "Sensors", "clear() ");
        stopListening();
        if (mListener != null) {
            mListener.onClearCommandNeededToBeSend();
        }
    }

    @Override
    public void onOrientationChanged(OrientationManager.OrientationValues orientationValues) {
        // Without a listener, no reference orientation is saved either.
        if (mListener == null) {
            Log.d(64L, "Sensors", "onOrientationChanged()  mListener == null");
            return;
        }
        if (mSavedOrientationValues == null) {
            mSavedOrientationValues = orientationValues;
        } else {
            final float minimumOrientationChange = 30.0f;
            // Azimuth wraps at 360, so the shorter way round is used: saved 350 and new 10 give
            // 180 - |180 - 340| = 20, not 340.
            final float azDiff = 180f - Math.abs(180f - Math.abs(mSavedOrientationValues.getAzimuth() - orientationValues.getAzimuth()));
            // Pitch and roll are compared as plain absolute differences, without wrapping.
            final float pitchDiff = Math.abs(mSavedOrientationValues.getPitch() - orientationValues.getPitch());
            final float rollDiff = Math.abs(mSavedOrientationValues.getRoll() - orientationValues.getRoll());

            final float maxOrientationDiff = Math.max(Math.max(azDiff, pitchDiff), rollDiff);

            // Only the largest of the three differences counts; for example, a pitch change of 31
            // triggers even if azimuth and roll are unchanged.
            if (maxOrientationDiff >= minimumOrientationChange) {
                clear();
                Toaster.showForDev("onOrientationChanged " + maxOrientationDiff);
            }
        }
    }

    @Override
    public void onAccelerometerChanged(float x, float y, float z) {
        // elapsedRealtime is in milliseconds, the same unit as the margin constant.
        final long eventTime = SystemClock.elapsedRealtime();
        final long elapsedMillis = eventTime - mLastAccelerometerEventTimeInMillis;
        Log.d(64L, "Sensors", "onAccelerometerChanged() called (" + elapsedMillis + ") with: " + "x = [" + x + "], y = [" + y + "], z = [" + z + "]");
        // The timestamp is updated even for events dropped below, so a burst of fast events keeps
        // being dropped until one arrives 50 ms or more after its predecessor.
        mLastAccelerometerEventTimeInMillis = eventTime;

        if (mIgnoreAccelerometerEventsCount < ACCELERATION_EVENTS_UNRELIABLE_COUNT) {
            // ignore first ~3 seconds of acceleration values
            Log.d(64L, "Sensors", "onAccelerometerChanged(), probably unreliable!");
            mIgnoreAccelerometerEventsCount++;
            return;
        }

        // For example, events 40 ms apart are dropped, while events 60 ms apart are accepted.
        if (elapsedMillis < VideoAnnotationsSensorManager.SENSOR_DELAY_MARGIN_ERROR_MILLIS) {
            // when accelerometer comes too fast
            Log.d(64L, "Sensors", "onAccelerometerChanged() ignoring: event came a lot faster than expected!");
            return;
        }

        if (mAccelerationVectorIndex >= ACCELEROMETER_VECTOR_CAPACITY) {
            mAccelerationVectorIndex = 0;
        }
        // Once the buffer has wrapped, this slot holds the oldest sample; its values are taken out
        // of the sum before being overwritten, so the sum always covers the last 15 accepted
        // samples.
        final Vector3D currentVector = mAccelerationVectorValues[mAccelerationVectorIndex];

        // subtract old vector from sum
        mSumVector.x -= currentVector.x;
        mSumVector.y -= currentVector.y;
        mSumVector.z -= currentVector.z;

        // remove noise
        currentVector.x = Math.abs(x) > ACCELERATION_IGNORE_LOWER_NOISE_THRESHOLD ? x : 0;
        currentVector.y = Math.abs(y) > ACCELERATION_IGNORE_LOWER_NOISE_THRESHOLD ? y : 0;
        currentVector.z = Math.abs(z) > ACCELERATION_IGNORE_LOWER_NOISE_THRESHOLD ? z : 0;

        Log.d(64L, "Sensors", "mSumVector = " + mSumVector.toString());

        // add new vector to sum
        mSumVector.x += currentVector.x;
        mSumVector.y += currentVector.y;
        mSumVector.z += currentVector.z;

        // Sums are compared after the new sample is added: two filtered x values of 0.9 give 1.8 >
        // 1.5 and trigger, one value of 1.2 does not, and values of 0.7 become 0 and never add up.
        final double absSumX = Math.abs(mSumVector.x);
        final double absSumY = Math.abs(mSumVector.y);
        final double absSumZ = Math.abs(mSumVector.z);

        if (absSumX > ACCELERATION_SUM_THRESHOLD || absSumY > ACCELERATION_SUM_THRESHOLD || absSumZ > ACCELERATION_SUM_THRESHOLD) {
            final String debugMsg =
                    "Stopping Accelerometer. sumX = " + mSumVector.x + ", sumY = " + mSumVector.y + ", sumZ = " + mSumVector.z;
            Log.d(64L, "Sensors", debugMsg);
            Log.d(64L, "Sensors", Arrays.toString(mAccelerationVectorValues));
            Toaster.showForDev(debugMsg);
            // clear posts the buffer reset, so the index increment below still runs on the old
            // buffer before the reset replaces it.
            clear();
        }

        mAccelerationVectorIndex++;
    }


}
