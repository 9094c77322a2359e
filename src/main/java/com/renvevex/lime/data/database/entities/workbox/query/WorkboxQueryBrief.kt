/*
 * Gives Room a result shape for loading a workbox with its creator, participants and guests. The
 * workbox row's columns are read straight into the embedded entity. Room fills each @Relation
 * field with a separate lookup that matches the named parent column against the child table's
 * column. The class exposes this data through the WorkboxQuery getters, so callers can handle it
 * the same way as the full shape.
 */
package com.renvevex.lime.data.database.entities.workbox.query

import androidx.room.Embedded
import androidx.room.Relation
import com.renvevex.lime.data.database.entities.briefContact.BriefContactDbEntity
import com.renvevex.lime.data.database.entities.customField.CustomFieldValueDbEntity
import com.renvevex.lime.data.database.entities.workbox.WorkboxDbEntity
import com.renvevex.lime.data.database.entities.workbox.guest.WorkboxGuestDbEntity
import com.renvevex.lime.data.database.entities.workbox.participant.WorkboxParticipantDbEntity

data class WorkboxQueryBrief(
    @Embedded val workbox: WorkboxDbEntity,

    @Relation(parentColumn = WorkboxDbEntity.COLUMN_CREATED_BY, entityColumn = BriefContactDbEntity.COLUMN_ID)
    val createdBy: BriefContactDbEntity,

    @Relation(parentColumn = WorkboxDbEntity.COLUMN_ID, entityColumn = WorkboxParticipantDbEntity.COLUMN_WORKBOX_ID)
    val participantsList: List<WorkboxParticipantDbEntity>,

    @Relation(parentColumn = WorkboxDbEntity.COLUMN_ID, entityColumn = WorkboxGuestDbEntity.COLUMN_WORKBOX_ID)
    val guestsList: List<WorkboxGuestDbEntity>,
) : WorkboxQuery {
    /**
     * Each override only returns its constructor field, so the interface view is the same data
     * Room loaded.
     */
    override val workboxEntity: WorkboxDbEntity
        get() = workbox

    override val creator: BriefContactDbEntity
        get() = createdBy

    override val participants: List<WorkboxParticipantDbEntity>
        get() = participantsList

    override val guests: List<WorkboxGuestDbEntity>
        get() = guestsList

    // The brief query does not load custom field values.
    override val customFieldValues: List<CustomFieldValueDbEntity>
        get() = listOf()
}
