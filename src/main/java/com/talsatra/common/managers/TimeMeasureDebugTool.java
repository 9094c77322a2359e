/*
 * Times tagged code sections for debug logging. startMeasure records the wall-clock start and the
 * calling thread's id under a tag, and endMeasure removes both and logs the elapsed milliseconds.
 * The two maps share their keys and change together.
 */
package com.talsatra.common.managers;

import com.talsatra.common.utils.Log;

import java.util.HashMap;

public class TimeMeasureDebugTool {
    private static final String LOG_TAG = TimeMeasureDebugTool.class.getSimpleName();
    private static TimeMeasureDebugTool msInstance;
    private HashMap<String, Long> mTagToStartTime;

    private HashMap<String, Long> mTagToThreadNum;

    private TimeMeasureDebugTool() {
        mTagToStartTime = new HashMap<>();
        mTagToThreadNum = new HashMap<>();
    }

    public static TimeMeasureDebugTool getInstance() {
        if (msInstance == null) {
            msInstance = new TimeMeasureDebugTool();
        }

        return msInstance;
    }

    public void startMeasure(String tag) {
        mTagToStartTime.put(tag, System.currentTimeMillis());
        long currentThreadNumber = Thread.currentThread().getId();
        mTagToThreadNum.put(tag, currentThreadNumber);
    }

    public void endMeasure(String tag) {
        // startMeasure must have run for this tag first; otherwise remove returns null and
        // unboxing it into a long throws. Example: a start at 1000 ms and an end at 1250 ms logs
        // took 250 ms.
        long threadNumber = mTagToThreadNum.remove(tag);
        long startTime = mTagToStartTime.remove(tag);
        long endTime = System.currentTimeMillis();

        Log.d(LOG_TAG, String.format("Finished measuring for tag: \"%s\", in thread %d, took %d ms", tag, threadNumber,
                (endTime - startTime)));
    }
}
