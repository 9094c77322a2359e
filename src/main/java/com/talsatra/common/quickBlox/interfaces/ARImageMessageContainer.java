/*
 * Gives chat messages that can be shown as markers one shared contract: the wrapped message,
 * whether annotation info is present and the marker image location. It also supplies a shared
 * comparator that orders containers by their messages' send time.
 */
package com.talsatra.common.quickBlox.interfaces;

import com.talsatra.common.quickBlox.messages.AbsChatMessage;

import java.util.Comparator;

/**
 * Common interface for {@link com.talsatra.common.quickBlox.messages.AbsChatMessage} that can be shown as
 * marker.
 */
public interface ARImageMessageContainer {

    AbsChatMessage getChatMessage();

    boolean hasAnnotationsInfo();

    String getMarkerImageLocation();

    SendTimeComparator SEND_TIME_COMPARATOR = new SendTimeComparator();

    class SendTimeComparator implements Comparator<ARImageMessageContainer> {

        @Override
        public int compare(ARImageMessageContainer lhs, ARImageMessageContainer rhs) {
            // Delegates to the message-level send-time comparator, so containers sort exactly as
            // their wrapped messages would.
            return AbsChatMessage.msSendTimeComparator.compare(lhs.getChatMessage(), rhs.getChatMessage());
        }
    }
}
