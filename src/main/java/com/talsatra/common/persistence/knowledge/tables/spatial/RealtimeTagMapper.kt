/*
 * Maps between a RealtimeTag and one row of RealtimeTagsTable: getContentValues and
 * getContentValuesForMetaDataUpdate turn a tag into ContentValues, and createEntity rebuilds a tag
 * from a cursor row. Writing and reading use the same column constants, so a new field has to be
 * added in both directions. The metadata-update variant writes only some columns, so columns it
 * leaves out keep whatever the row already holds.
 */
package com.talsatra.common.persistence.knowledge.tables.spatial

import android.content.ContentValues
import android.database.Cursor
import com.talsatra.common.communication.knowledgeServerInterface.response.RealtimeTag
import com.talsatra.common.persistence.DbEntityMapper

class RealtimeTagMapper : DbEntityMapper<RealtimeTag, RealtimeTag>() {

    /**
     * Writes every column, including the item id, so a tag read back by createEntity carries the
     * same values that were stored.
     */
    override fun getContentValues(model: RealtimeTag): ContentValues {
        val values = ContentValues()
        putInt(values, RealtimeTagsTable.COLUMN_ITEM_ID, model.itemId)
        putString(values, RealtimeTagsTable.COLUMN_EXTERNAL_ID, model.externalId)
        putString(values, RealtimeTagsTable.COLUMN_TOPIC, model.topic)
        putString(values, RealtimeTagsTable.COLUMN_TYPE, model.type)
        putString(values, RealtimeTagsTable.COLUMN_NAME, model.name)
        putString(values, RealtimeTagsTable.COLUMN_DESCRIPTION, model.description)
        putString(values, RealtimeTagsTable.COLUMN_ATTRIBUTES, model.attributes)
        putString(values, RealtimeTagsTable.COLUMN_UNITS, model.units)
        // A tag with no message time is stored with 0, which createEntity then reads back as a
        // last-update time of 0 rather than null.
        putLong(values, RealtimeTagsTable.COLUMN_UPDATE_TIME, model.messageTime ?: 0)
        putString(values, RealtimeTagsTable.COLUMN_TAG_TIME, model.tagTime)
        putString(values, RealtimeTagsTable.COLUMN_VALUE, model.value)
        putEnum(values, RealtimeTagsTable.COLUMN_STATE, model.state)
        return values
    }

    /**
     * Builds a partial row with no item id. The descriptive text columns are always written.
     * Value, tag time and state are written only when the incoming tag actually carries them, so
     * an update without a reading keeps the stored one.
     */
    fun getContentValuesForMetaDataUpdate(model: RealtimeTag): ContentValues {
        val values = ContentValues()
        putString(values, RealtimeTagsTable.COLUMN_EXTERNAL_ID, model.externalId)
        putString(values, RealtimeTagsTable.COLUMN_TOPIC, model.topic)
        putString(values, RealtimeTagsTable.COLUMN_TYPE, model.type)
        putString(values, RealtimeTagsTable.COLUMN_NAME, model.name)
        putString(values, RealtimeTagsTable.COLUMN_DESCRIPTION, model.description)
        putString(values, RealtimeTagsTable.COLUMN_ATTRIBUTES, model.attributes)
        putString(values, RealtimeTagsTable.COLUMN_UNITS, model.units)
        if (!model.value.isNullOrEmpty()) {
            // The update time is the device clock at the moment of the call, not the tag's
            // messageTime, and it is set only together with a non-empty value.
            putLong(values, RealtimeTagsTable.COLUMN_UPDATE_TIME, System.currentTimeMillis())
            putString(values, RealtimeTagsTable.COLUMN_VALUE, model.value)
        }
        if (!model.tagTime.isNullOrEmpty()) {
            putString(values, RealtimeTagsTable.COLUMN_TAG_TIME, model.tagTime)
        }
        // UNKNOWN means the tag carries no state, so the stored state is kept; any other state
        // overwrites it.
        if (model.state != RealtimeTag.State.UNKNOWN) {
            putEnum(values, RealtimeTagsTable.COLUMN_STATE, model.state)
        }
        return values
    }

    override fun createEntity(cursor: Cursor): RealtimeTag {
        val itemId = getIntColumn(cursor, RealtimeTagsTable.COLUMN_ITEM_ID)
        val externalId = getStringColumn(cursor, RealtimeTagsTable.COLUMN_EXTERNAL_ID)
        val topic = getStringColumn(cursor, RealtimeTagsTable.COLUMN_TOPIC)
        val type = getStringColumn(cursor, RealtimeTagsTable.COLUMN_TYPE)
        val name = getStringColumn(cursor, RealtimeTagsTable.COLUMN_NAME)
        val description = getStringColumn(cursor, RealtimeTagsTable.COLUMN_DESCRIPTION)
        val attributes = getStringColumn(cursor, RealtimeTagsTable.COLUMN_ATTRIBUTES)
        val lastUpdate = getLongColumn(cursor, RealtimeTagsTable.COLUMN_UPDATE_TIME)
        val tagTime = getStringColumn(cursor, RealtimeTagsTable.COLUMN_TAG_TIME)
        val value = getStringColumn(cursor, RealtimeTagsTable.COLUMN_VALUE)
        val units = getStringColumn(cursor, RealtimeTagsTable.COLUMN_UNITS)
        val state = getEnumColumn(cursor, RealtimeTagsTable.COLUMN_STATE, RealtimeTag.State::class.java)
        // All arguments are positional and must follow the RealtimeTag constructor's order. For
        // example, units comes after value here, although it is written earlier in
        // getContentValues.
        return RealtimeTag(itemId, externalId, topic, type, name, description, attributes,
                lastUpdate, tagTime, value, units, state)
    }
}
