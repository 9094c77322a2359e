package com.renvevex.lime.fragments.workbox.chat

import com.talsatra.common.help_lightning.TicketTaskHandlerProvider
import com.renvevex.lime.fragments.workbox.chat.model.SelectProcedureAssigneeEvent

/**
 * Called with the chosen organization id and user name to forward the event's procedures from its
 * workbox.
 */
internal class ForwardProceduresAction(
    private val fragment: WorkboxChatFragment,
    private val event: SelectProcedureAssigneeEvent
) : (Int, String) -> Unit {

    override fun invoke(organizationId: Int, userName: String) {

        // The handler provider is null when the parent fragment is not a
        // TicketTaskHandlerProvider.
        fragment.viewModel.forwardProcedures(
            event.workbox,
            event.procedures,
            fragment.parentFragment as? TicketTaskHandlerProvider,
            organizationId,
            userName
        )
    }
}
