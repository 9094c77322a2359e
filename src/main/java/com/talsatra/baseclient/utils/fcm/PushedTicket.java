package com.talsatra.baseclient.utils.fcm;

import com.google.gson.annotations.SerializedName;
import com.talsatra.common.entities.PushObject;

/**
 * A push about one ticket (workbox).
 */
public class PushedTicket extends PushObject {

    @SerializedName("ticketId")
    private int mTicketId;
    @SerializedName("ticketTypeName")
    private String mTicketTypeName;

    public PushedTicket(PushTypes pushType, int ticketId) {
        super(pushType);
        mTicketId = ticketId;
    }

    public int getTicketId() {
        return mTicketId;
    }

    /**
     * The name of the pushed ticket's type the dialogs show; empty when the push names none.
     */
    public static String getTicketTypeNameFromPushed(PushedTicket ticket) {
        return ticket == null || ticket.mTicketTypeName == null ? "" : ticket.mTicketTypeName;
    }
}
