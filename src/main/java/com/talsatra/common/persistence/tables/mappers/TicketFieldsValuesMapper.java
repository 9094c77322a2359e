/*
 * Persists the value of one ticket or knowledge field per row and rebuilds it as a typed
 * LightField. The field type string chooses how the value column is encoded on write and which
 * LightField subclass decodes it on read, so both switches must list the same types. Rows are
 * keyed by a hash of holder type, holder id and field id. A separate one-column update can later
 * rewrite the holder id alone.
 */
package com.talsatra.common.persistence.tables.mappers;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAsset;
import com.talsatra.common.entities.ticket.TicketLightFieldData;
import com.talsatra.common.model.BaseField;
import com.talsatra.common.model.LightAssetField;
import com.talsatra.common.model.LightCheckField;
import com.talsatra.common.model.LightField;
import com.talsatra.common.model.LightListField;
import com.talsatra.common.model.LightTextField;
import com.talsatra.common.model.LightUrgentCheckField;
import com.talsatra.common.model.ListOption;
import com.talsatra.common.persistence.DbEntityMapper;
import com.talsatra.common.persistence.tables.TicketFieldsValuesTable;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TicketFieldsValuesMapper extends DbEntityMapper<TicketLightFieldData, TicketLightFieldData> {

    @Override
    public ContentValues getContentValues(@NotNull TicketLightFieldData ticketLightFieldData) {
        String fieldType = ticketLightFieldData.getFieldType();
        ContentValues cv = new ContentValues();
        // The row id is derived from holder type, holder id and field id together, not from the
        // field id alone.
        putInt(cv, TicketFieldsValuesTable.COLUMN_ID, BaseField.uniqueHash(ticketLightFieldData.getTicketOrSnippetType(), ticketLightFieldData.getTicketOrSnippetId(), ticketLightFieldData.getFieldId()));
        putInt(cv, TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_ID, ticketLightFieldData.getTicketOrSnippetId());
        putString(cv, TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_TYPE, ticketLightFieldData.getTicketOrSnippetType());
        putLong(cv, TicketFieldsValuesTable.COLUMN_FIELD_ID, ticketLightFieldData.getFieldId());
        putString(cv, TicketFieldsValuesTable.COLUMN_FIELD_TYPE, fieldType);

        Object fieldValue = ticketLightFieldData.getFieldValue();
        // A null field type makes this string switch throw NullPointerException; a type not listed
        // here leaves the value column unset.
        switch (fieldType) {
            case "URGENT":
            case "BOOLEAN":
                // Only a Boolean true is stored as "1"; null, false, or a value of another type
                // such as the string "true" is stored as "0".
                if (fieldValue instanceof Boolean && ((Boolean) fieldValue).equals(true)) {
                    putString(cv, TicketFieldsValuesTable.COLUMN_FIELD_VALUES, "1");
                } else {
                    putString(cv, TicketFieldsValuesTable.COLUMN_FIELD_VALUES, "0");
                }
                break;
            case "TEXT":
                // A non-string value, null included, is stored as an empty string.
                String value = fieldValue instanceof String ? (String) fieldValue : "";
                putString(cv, TicketFieldsValuesTable.COLUMN_FIELD_VALUES, value);
                break;
            case "LIST":
                // List and asset values go through putObject and are read back with
                // getObjectColumn and a TypeToken for List<ListOption> or KnowledgeAsset, so the
                // stored object must match those types.
                putObject(cv, TicketFieldsValuesTable.COLUMN_FIELD_VALUES, fieldValue);
                break;
            case "ASSET":
                putObject(cv, TicketFieldsValuesTable.COLUMN_FIELD_VALUES, fieldValue);
                break;
        }

        return cv;
    }

    public TicketLightFieldData createEntity(Cursor cursor, boolean withSnippetType) {
        long fieldId = getLongColumn(cursor, TicketFieldsValuesTable.COLUMN_FIELD_ID);
        String fieldType = getStringColumn(cursor, TicketFieldsValuesTable.COLUMN_FIELD_TYPE);
        LightField field = createLightField(cursor, fieldId, fieldType);
        Integer ticketOrSnippetId = getIntColumn(cursor, TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_ID);
        // When withSnippetType is false, the holder type column is not read and the result carries
        // a null type.
        String ticketOrSnippetType = withSnippetType ? getStringColumn(cursor, TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_TYPE) : null;

        return new TicketLightFieldData(ticketOrSnippetId, ticketOrSnippetType, field);
    }

    @Override
    public TicketLightFieldData createEntity(Cursor cursor) {
        return createEntity(cursor, true);
    }

    private LightField createLightField(Cursor cursor, long fieldId, String fieldType) {
        LightField field = null;
        // An unknown type leaves field null, and createEntity still wraps that null in a
        // TicketLightFieldData.
        switch (fieldType) {
            case "URGENT":
                // Any value other than "0" reads as true, so "1" gives true and "0" false; if the
                // column read gives null, that also reads as true, because "0".equals(null) is
                // false.
                String urgentValue = getStringColumn(cursor, TicketFieldsValuesTable.COLUMN_FIELD_VALUES);
                field = new LightUrgentCheckField();
                ((LightUrgentCheckField) field).setValue(!"0".equals(urgentValue));
                break;
            case "BOOLEAN":
                String value = getStringColumn(cursor, TicketFieldsValuesTable.COLUMN_FIELD_VALUES);
                field = new LightCheckField();
                ((LightCheckField) field).setValue(!"0".equals(value));
                break;
            case "TEXT":
                String textValue = getStringColumn(cursor, TicketFieldsValuesTable.COLUMN_FIELD_VALUES);
                field = new LightTextField();
                ((LightTextField) field).setValue(textValue);
                break;
            case "LIST":
                List<ListOption> values = getObjectColumn(cursor, TicketFieldsValuesTable.COLUMN_FIELD_VALUES, new TypeToken<List<ListOption>>(){});
                field = new LightListField();
                ((LightListField) field).setValue(values);
                break;
            case "ASSET":
                KnowledgeAsset knowledgeAsset = getObjectColumn(cursor, TicketFieldsValuesTable.COLUMN_FIELD_VALUES, new TypeToken<KnowledgeAsset>(){});
                field = new LightAssetField();
                ((LightAssetField) field).setValue(knowledgeAsset);
                break;
        }
        // Id and type are set only once a field has been built, using the type string as read from
        // the row.
        if (field != null) {
            field.setId(fieldId);
            field.setType(fieldType);
        }
        return field;
    }

    /**
     * Holds only the holder id column, so an update built from it moves rows to another ticket or
     * knowledge item and leaves field id, type and value as they are.
     */
    public ContentValues getContentValuesForHolderIdUpdate(int id) {
        ContentValues contentValues = new ContentValues();
        putInt(contentValues, TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_ID, id);
        return contentValues;
    }
}
