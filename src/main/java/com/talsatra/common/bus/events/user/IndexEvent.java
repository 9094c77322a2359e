package com.talsatra.common.bus.events.user;

/**
 * An index picked from a list.
 */
public class IndexEvent {
    private final int mIndex;

    public IndexEvent(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }
}
