/*
 * Builds the request that carries field changes for one ticket or knowledge entity, serialized by
 * Gson with keys type, parentId and values. The constructor sets all three fields, and the setters
 * let a caller change them before sending.
 */
package com.talsatra.common.communication.ticketServerInterface.requests;

import com.talsatra.common.communication.baseRequests.BaseRequest;
import com.talsatra.common.communication.ticketServerInterface.requests.entities.FieldValue;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * mEntityId - the id of the ticket/knowledge with the updated fields
 * mEntityType - [TICKET / KNOWLEDGE]
 * mValues - the list of FieldValue deviation in update fields
 */
public class EditTicketFieldsRequest extends BaseRequest {
    /**
     * The EntityType annotation is not checked at runtime, so any string, including null, can be
     * stored here.
     */
    @EntityType
    @SerializedName("type")
    private String mEntityType;

    /**
     * Sent as parentId, not as an entity id key.
     */
    @SerializedName("parentId")
    private int mEntityId;

    @SerializedName("values")
    private List<FieldValue> mValues;

    public EditTicketFieldsRequest(int entityId, @EntityType String entityType, List<FieldValue> values) {
        this.mEntityId = entityId;
        this.mEntityType = entityType;
        this.mValues = values;
    }

    public int getEntityId() {
        return mEntityId;
    }

    public void setEntityId(int entityId) {
        this.mEntityId = entityId;
    }

    public String getEntityType() {
        return mEntityType;
    }

    public void setEntityType(String entityType) {
        this.mEntityType = entityType;
    }

    public List<FieldValue> getValues() {
        return mValues;
    }

    public void setValues(List<FieldValue> values) {
        this.mValues = values;
    }

    /**
     * Used as a holder for the allowed type strings; members of an annotation type are implicitly
     * public static final constants.
     */
    public @interface EntityType {
        String TICKET = "TICKET";
        String KNOWLEDGE = "KNOWLEDGE";
    }
}
