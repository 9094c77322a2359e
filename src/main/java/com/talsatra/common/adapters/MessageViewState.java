/*
 * Carries six flags that decide how one chat message row is drawn. All six are fixed at
 * construction and only read afterwards, so a change in any of them needs a new instance.
 */
package com.talsatra.common.adapters;

/**
 * How a chat row is drawn: who sent the message, in what role, and where it stands in its
 * sender's sequence.
 */
public class MessageViewState {
    private final boolean mFirstInSequence;
    private final boolean mMe;
    private final boolean mCurrentUserSupportee;
    private final boolean mSupporter;
    /**
     * This flag is passed in separately from mSupporter and is not derived from it here.
     */
    private final boolean mViewerOrSupporter;
    private final boolean mProcedureStepStateMessage;

    /**
     * The argument order matches the field order. All six parameters are booleans, so swapping two
     * still compiles and callers must keep this order.
     */
    public MessageViewState(boolean firstInSequence, boolean me, boolean currentUserSupportee, boolean supporter,
                            boolean viewerOrSupporter, boolean procedureStepStateMessage) {
        mFirstInSequence = firstInSequence;
        mMe = me;
        mCurrentUserSupportee = currentUserSupportee;
        mSupporter = supporter;
        mViewerOrSupporter = viewerOrSupporter;
        mProcedureStepStateMessage = procedureStepStateMessage;
    }

    public boolean isFirstInSequence() {
        return mFirstInSequence;
    }

    public boolean isMe() {
        return mMe;
    }

    public boolean isCurrentUserSupportee() {
        return mCurrentUserSupportee;
    }

    public boolean isSupporter() {
        return mSupporter;
    }

    public boolean isViewerOrSupporter() {
        return mViewerOrSupporter;
    }

    public boolean isProcedureStepStateMessage() {
        return mProcedureStepStateMessage;
    }
}
