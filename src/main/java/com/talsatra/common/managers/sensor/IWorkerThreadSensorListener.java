package com.talsatra.common.managers.sensor;

import android.os.Handler;

/**
 * A sensor listener that gets its readings on its own worker thread: the handler of that thread.
 */
public interface IWorkerThreadSensorListener {
    Handler getHandler();
}
