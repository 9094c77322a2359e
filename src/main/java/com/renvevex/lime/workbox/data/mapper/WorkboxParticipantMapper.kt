/*
 * Maps workbox participants between the domain Participant and their database rows, in the same
 * way as WorkboxGuestsMapper. The avatar is split into url, timestamp and default-flag columns,
 * and the caller supplies the workbox id as the row's parent key.
 */
package com.renvevex.lime.workbox.data.mapper

import com.renvevex.libballyhooj.client.models.Avatar
import com.renvevex.lime.data.database.entities.workbox.participant.WorkboxParticipantDbEntity
import com.renvevex.lime.workbox.Participant

object WorkboxParticipantMapper {
    /**
     * A null default flag reads as false and a null last-read message reads as 0. Writing stores
     * those non-null values back, so the row reads the same afterward.
     */
    fun fromDatabaseEntity(participant: WorkboxParticipantDbEntity) =
        Participant(
            participant.id,
            name = participant.name,
            owner = participant.owner,
            removed = participant.removed,
            hasParticipated = participant.hasParticipated,
            avatar = Avatar(
                participant.avatarIsDefault ?: false,
                participant.avatarUrl,
                participant.avatarTime
            ),
            lastReadMessage = participant.lastReadMessage ?: 0
        )

    fun toDatabaseEntity(participant: Participant, workboxId: Int) =
        WorkboxParticipantDbEntity(
            participant.id,
            workboxId,
            participant.name,
            participant.owner,
            participant.removed,
            participant.hasParticipated,
            participant.avatar.url,
            participant.avatar.timestamp,
            participant.avatar.isDefault,
            participant.lastReadMessage
        )
}
