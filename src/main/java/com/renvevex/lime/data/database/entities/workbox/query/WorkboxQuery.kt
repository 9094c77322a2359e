package com.renvevex.lime.data.database.entities.workbox.query

import com.renvevex.lime.data.database.entities.briefContact.BriefContactDbEntity
import com.renvevex.lime.data.database.entities.customField.CustomFieldValueDbEntity
import com.renvevex.lime.data.database.entities.workbox.WorkboxDbEntity
import com.renvevex.lime.data.database.entities.workbox.guest.WorkboxGuestDbEntity
import com.renvevex.lime.data.database.entities.workbox.participant.WorkboxParticipantDbEntity

/**
 * A workbox row with its related rows, as the brief and the full query load it; WorkboxMapper
 * builds the workbox from either.
 */
interface WorkboxQuery {
    val workboxEntity: WorkboxDbEntity
    val creator: BriefContactDbEntity
    val participants: List<WorkboxParticipantDbEntity>
    val guests: List<WorkboxGuestDbEntity>
    val customFieldValues: List<CustomFieldValueDbEntity>
}
