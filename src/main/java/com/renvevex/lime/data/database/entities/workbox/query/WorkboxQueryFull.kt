/*
 * Loads a workbox with everything the brief shape holds, plus its custom field values, using one
 * embedded row and the same kind of @Relation lookups. Custom field values are matched on their
 * entity id column against the workbox id, so a value row is attached only when its entity id
 * equals this workbox's id. The getters map these fields onto WorkboxQuery, so code reading either
 * shape needs no branching.
 */
package com.renvevex.lime.data.database.entities.workbox.query

import androidx.room.Embedded
import androidx.room.Relation
import com.renvevex.lime.data.database.entities.briefContact.BriefContactDbEntity
import com.renvevex.lime.data.database.entities.customField.CustomFieldValueDbEntity
import com.renvevex.lime.data.database.entities.workbox.WorkboxDbEntity
import com.renvevex.lime.data.database.entities.workbox.guest.WorkboxGuestDbEntity
import com.renvevex.lime.data.database.entities.workbox.participant.WorkboxParticipantDbEntity

/**
 * The creator is matched from the workbox's created-by column to a contact id. The participant and
 * guest relations instead key on the workbox id and collect every row whose workbox id column
 * equals it.
 */
data class WorkboxQueryFull(
    @Embedded val workbox: WorkboxDbEntity,

    @Relation(
        parentColumn = WorkboxDbEntity.COLUMN_CREATED_BY,
        entityColumn = BriefContactDbEntity.COLUMN_ID
    )
    val createdBy: BriefContactDbEntity,

    @Relation(
        parentColumn = WorkboxDbEntity.COLUMN_ID,
        entityColumn = WorkboxParticipantDbEntity.COLUMN_WORKBOX_ID
    )
    val participantsList: List<WorkboxParticipantDbEntity>,

    @Relation(
        parentColumn = WorkboxDbEntity.COLUMN_ID,
        entityColumn = CustomFieldValueDbEntity.COLUMN_ENTITY_ID,
        entity = CustomFieldValueDbEntity::class
    )
    val customFieldValuesList: List<CustomFieldValueDbEntity>,

    @Relation(
        parentColumn = WorkboxDbEntity.COLUMN_ID,
        entityColumn = WorkboxGuestDbEntity.COLUMN_WORKBOX_ID
    )
    val guestsList: List<WorkboxGuestDbEntity>,
) : WorkboxQuery {
    override val workboxEntity: WorkboxDbEntity
        get() = workbox

    override val creator: BriefContactDbEntity
        get() = createdBy

    override val participants: List<WorkboxParticipantDbEntity>
        get() = participantsList

    /**
     * Unlike the brief shape's fixed empty list, this returns the values Room loaded, or an empty
     * list when no row matches.
     */
    override val customFieldValues: List<CustomFieldValueDbEntity>
        get() = customFieldValuesList

    override val guests: List<WorkboxGuestDbEntity>
        get() = guestsList
}
