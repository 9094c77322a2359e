/*
 * Immutable record of a declined video request: the session, the request, who declined, a message
 * and a reason. The constructor takes the reason as a raw int code and maps it to a
 * NoAnswerReason. HLGaldrClientState.onSessionVideoRequestDeclined compares the session id with
 * the active call and reads the reason and request id.
 */
package com.renvevex.lime.hlsdk.models.galdr.events;

import com.renvevex.lime.hlsdk.client.model.NoAnswerReason;

import java.io.Serializable;

public class SessionVideoRequestDeclinedEvent {

    public final Serializable userId;
    public final String galdrSessionId;
    public final String requestId;
    public final NoAnswerReason reason;
    public final String declinerId;
    public final String declinerName;
    public final String message;

    /**
     * Parameter order differs from field order: declinerId and declinerName come before requestId,
     * and the raw reason code comes before message.
     */
    public SessionVideoRequestDeclinedEvent(Serializable userId, String galdrSessionId, String declinerId,
                                            String declinerName, String requestId, int reason, String message) {
        this.userId = userId;
        this.galdrSessionId = galdrSessionId;
        this.declinerId = declinerId;
        this.declinerName = declinerName;
        this.requestId = requestId;
        // Codes 0 to 3 map to declined, busy, no-answer timeout and no experts available. Any
        // other code, such as 7 or -1, becomes CALL_BUSY, so reason is always set.
        switch (reason) {
            case 0:
                this.reason = NoAnswerReason.CALL_DECLINED;
                break;
            case 1:
                this.reason = NoAnswerReason.CALL_BUSY;
                break;
            case 2:
                this.reason = NoAnswerReason.CALL_NO_ANSWER_TIMEOUT;
                break;
            case 3:
                this.reason = NoAnswerReason.NO_EXPERTS_AVAILABLE;
                break;
            default:
                this.reason = NoAnswerReason.CALL_BUSY;
                break;
        }

        this.message = message;
    }

    public String getDeclinerId() {
        return declinerId;
    }

    public String getDeclinerName() {
        return declinerName;
    }

    public String getGaldrSessionId() {
        return galdrSessionId;
    }

    public String getMessage() {
        return message;
    }

    public NoAnswerReason getReason() {
        return reason;
    }

    public String getRequestId() {
        return requestId;
    }

    public Serializable getUserId() {
        return userId;
    }
}
