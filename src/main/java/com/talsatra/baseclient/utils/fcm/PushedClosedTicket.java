/*
 * Adds a closed ticket's feedback details to the ticket id, mapped to the push's JSON keys by the
 * SerializedName annotations under Gson.
 */
package com.talsatra.baseclient.utils.fcm;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;

/**
 * A ticket-closed push, with the feedback form to show when the closing asks for one.
 */
public class PushedClosedTicket extends PushedTicket {

    @SerializedName("feedbackUrl")
    private String mFeedbackUrl;
    @SerializedName("feedbackMandatory")
    private boolean mFeedbackMandatory;

    public PushedClosedTicket(PushTypes pushType, int ticketId) {
        super(pushType, ticketId);
    }

    /**
     * Built locally from a ticket, where nothing sets the mandatory flag, so it stays false.
     */
    public PushedClosedTicket(Ticket ticket, String feedbackUrl) {
        super(PushTypes.TICKET_CLOSED, ticket.getTicketId());
        mFeedbackUrl = feedbackUrl;
    }

    /**
     * A null URL and an empty string both count as no form.
     */
    public boolean hasFeedbackUrl() {
        return !TextUtils.isEmpty(mFeedbackUrl);
    }


    public boolean isFeedbackMandatory() {
        return mFeedbackMandatory;
    }
}
