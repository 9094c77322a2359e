/*
 * Holds a single OpenTok Subscriber as the payload of an event.
 */
package com.renvevex.lime.hlsdk.events

import com.opentok.android.Subscriber

class NewSubscriberEvent(val subscriber: Subscriber)
