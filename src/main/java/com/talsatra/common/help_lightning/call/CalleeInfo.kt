/*
 * Holds the id, display name and avatar URL of a call target; the factory builds one from a ticket
 * participant, turning the id into a string and leaving the avatar URL empty.
 */
package com.talsatra.common.help_lightning.call

import com.talsatra.common.communication.ticketServerInterface.responses.Ticket

data class CalleeInfo(val id: String,
                      val name: String,
                      val avatarUrl: String){

    companion object {
        fun fromTicketParticipant(participant: Ticket.Participant): CalleeInfo {
            return CalleeInfo(
                participant.id.toString(),
                participant.displayName,
                ""
            )
        }
    }
}
