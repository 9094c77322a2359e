/*
 * Builds the domain Workbox from a WorkboxQuery, which is a workbox row joined with its creator,
 * participants, custom field values and guests. Each part is handed to its own mapper. Custom
 * field definitions come from the caller, not from the query. Writing flattens only the workbox's
 * own columns into either a brief or a full row, while the participant, guest and settings mappers
 * take the workbox id for their child rows.
 */
package com.renvevex.lime.workbox.data.mapper

import com.renvevex.lime.customfields.data.BaseCustomField
import com.renvevex.lime.customfields.data.mapper.CustomFieldValueMapper
import com.renvevex.lime.data.database.entities.workbox.BriefWorkboxDbEntity
import com.renvevex.lime.data.database.entities.workbox.WorkboxDbEntity
import com.renvevex.lime.data.database.entities.workbox.query.WorkboxQuery
import com.renvevex.lime.workbox.Status
import com.renvevex.lime.workbox.Workbox

object WorkboxMapper {
    /**
     * Procedures are left empty while proceduresCount keeps the stored number, so the list and the
     * count can differ. Status is parsed by its constant name, and enumValueOf throws
     * IllegalArgumentException if the stored string matches no Status.
     */
    fun fromDatabaseEntity(
        workboxQuery: WorkboxQuery,
        customFields: List<BaseCustomField>
    ) = Workbox(
        workboxQuery.workboxEntity.workboxId,
        null,
        lastActiveAt = workboxQuery.workboxEntity.lastActiveAt,
        reportedAt = workboxQuery.workboxEntity.reportedAt,
        createdBy = BriefContactMapper.fromDatabaseEntity(workboxQuery.creator),
        unreadMessageCount = workboxQuery.workboxEntity.unreadMessageCount,
        status = enumValueOf<Status>(workboxQuery.workboxEntity.status),
        participants = workboxQuery.participants.map {
            WorkboxParticipantMapper.fromDatabaseEntity(
                it
            )
        },
        closedAt = workboxQuery.workboxEntity.closedAt,
        customFields = customFields,
        customFieldValues = workboxQuery.customFieldValues.map {
            CustomFieldValueMapper.fromDatabaseEntity(
                it
            )
        },
        proceduresCount = workboxQuery.workboxEntity.proceduresCount,
        procedures = emptyList(),
        title = workboxQuery.workboxEntity.title,
        guests = workboxQuery.guests.map {
            WorkboxGuestsMapper.fromDatabaseEntity(it)
        }
    )

    /**
     * Holds the same columns as the full row except proceduresCount, and the trailing flag is true
     * here but false in toDatabaseEntity. The createdBy id cast throws if that id is not an Int.
     */
    fun toBriefDatabaseEntity(workbox: Workbox, ownerId: Int) =
        BriefWorkboxDbEntity(
            workbox.id,
            ownerId,
            workbox.lastActiveAt,
            workbox.reportedAt,
            workbox.createdBy.id as Int,
            workbox.unreadMessageCount,
            workbox.status.name,
            workbox.closedAt,
            workbox.title,
            true
        )

    /**
     * Status is written as its enum name, which is the form fromDatabaseEntity expects when it
     * reads the row back.
     */
    fun toDatabaseEntity(workbox: Workbox, ownerId: Int) =
        WorkboxDbEntity(
            workbox.id,
            ownerId,
            workbox.lastActiveAt,
            workbox.reportedAt,
            workbox.createdBy.id as Int,
            workbox.unreadMessageCount,
            workbox.status.name,
            workbox.closedAt,
            workbox.proceduresCount,
            workbox.title,
            false
        )
}
