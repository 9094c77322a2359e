package com.renvevex.lime.hlsdk.client.model;

/**
 * Why a video request was not answered; the code is the one Galdr sends and receives
 * (0 declined, 1 busy, 2 no-answer timeout, 3 no experts available).
 */
public enum NoAnswerReason {
    CALL_DECLINED(0),
    CALL_BUSY(1),
    CALL_NO_ANSWER_TIMEOUT(2),
    NO_EXPERTS_AVAILABLE(3);

    private final int code;

    NoAnswerReason(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
