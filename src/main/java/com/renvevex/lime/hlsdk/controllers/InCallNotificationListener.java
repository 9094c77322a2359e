package com.renvevex.lime.hlsdk.controllers;

/**
 * Told by {@link InCallNotificationManager} when a permanent in-call notification is shown or goes.
 */
public interface InCallNotificationListener {
    void onPermanentNotificationShowed();

    void onPermanentNotificationDismissed();
}
