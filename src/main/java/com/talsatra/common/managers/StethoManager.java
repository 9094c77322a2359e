package com.talsatra.common.managers;

import android.content.Context;

import com.talsatra.common.utils.Log;

/**
 * Hook for the debug inspection bridge of debug builds. The bridge (Stetho) is not part of this
 * build, so initStetho only records that it was asked for.
 */
public class StethoManager {

    public static void initStetho(Context context) {
        Log.d("StethoManager", "initStetho(): no inspection bridge in this build");
    }
}
