/*
 * Builds the column values for writing one ticket-fields-values row: the constructor hands the
 * base builder the ticket-or-knowledge id column and its value, and each setter adds one more
 * column value, keyed by that column's name, through the inherited put.
 */
package com.talsatra.common.persistence.tables.ticket;

import com.talsatra.common.persistence.AbsUpdateValuesBuilder;
import com.talsatra.common.persistence.tables.TicketFieldsValuesTable;

public class TicketFieldsUpdateValuesBuilder extends AbsUpdateValuesBuilder {
        public TicketFieldsUpdateValuesBuilder(String ticketOrKnowledgeId) {
            // The column object itself goes to the base constructor, while the setters below pass
            // only COLUMN_NAME strings to put.
            super(TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_ID, ticketOrKnowledgeId);
        }

        /**
         * The annotation limits the accepted strings to the entity types declared by
         * ColumnEntityType in TicketFieldsValuesTable.
         */
        public void setType(@TicketFieldsValuesTable.ColumnEntityType String type) {
            put(TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_TYPE.COLUMN_NAME, type);
        }

        public void setFieldId(long fieldId) {
            put(TicketFieldsValuesTable.COLUMN_FIELD_ID.COLUMN_NAME, fieldId);
        }

        public void setFieldType(String fieldType) {
            put(TicketFieldsValuesTable.COLUMN_FIELD_TYPE.COLUMN_NAME, fieldType);
        }

        public void setFieldValues(String fieldValues) {
            put(TicketFieldsValuesTable.COLUMN_FIELD_VALUES.COLUMN_NAME, fieldValues);
        }
    }
