package com.talsatra.common.entities.ticket;

import androidx.annotation.NonNull;

import com.talsatra.common.model.LightField;
import com.talsatra.common.persistence.tables.TicketFieldsValuesTable;

/**
 * Pairs a LightField with the id and entity type of the ticket or snippet that owns it. The type
 * holds one of the TicketFieldsValuesTable entity type values.
 */
public class TicketLightFieldData {

    private int mTicketOrSnippetId;

    @TicketFieldsValuesTable.ColumnEntityType private String mTicketOrSnippetType;

    private LightField mLightField;

    public TicketLightFieldData(int ticketOrSnippetId, @TicketFieldsValuesTable.ColumnEntityType String ticketOrSnippetType, @NonNull LightField lightField) {
        mTicketOrSnippetId = ticketOrSnippetId;
        mTicketOrSnippetType = ticketOrSnippetType;
        mLightField = lightField;
    }

    public int getTicketOrSnippetId() {
        return mTicketOrSnippetId;
    }

    public void setTicketOrSnippetId(int ticketOrSnippetId) {
        mTicketOrSnippetId = ticketOrSnippetId;
    }

    @TicketFieldsValuesTable.ColumnEntityType
    public String getTicketOrSnippetType() {
        return mTicketOrSnippetType;
    }

    public void setTicketOrSnippetType(String ticketOrSnippetType) {
        mTicketOrSnippetType = ticketOrSnippetType;
    }

    public LightField getLightField() {
        return mLightField;
    }

    public void setLightField(LightField lightField) {
        mLightField = lightField;
    }


    /**
     * Convenience method for accessing the LightField ID directly.
     * @return ID of underlying LightField object
     */
    public long getFieldId() {
        // Throws NullPointerException if mLightField has been set to null.
        return mLightField.getId();
    }

    /**
     * Convenience method for accessing the field type directly.
     * @return Type of underlying LightField object
     */
    public String getFieldType() {
        return mLightField.getType();
    }

    /**
     * Convenience method for accessing the field value directly.
     * @return the field value object
     */
    public Object getFieldValue() {
        return mLightField.getValue();
    }
}
