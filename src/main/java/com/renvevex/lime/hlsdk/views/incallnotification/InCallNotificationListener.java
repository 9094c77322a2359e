/*
 * Callback told an in-call notification's new state as an int.
 */
package com.renvevex.lime.hlsdk.views.incallnotification;

public interface InCallNotificationListener {
    void onStateChanged(int state);
}
