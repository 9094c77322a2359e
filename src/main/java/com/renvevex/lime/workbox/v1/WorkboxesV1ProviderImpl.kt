/*
 * Keeps a state flow of open tickets converted to TicketDto, which are the active tickets whose
 * loading status is not CLOSING. As in the history provider, it loads all tickets at construction
 * and re-filters whenever its main-handler observer reports a database change. This continues
 * until dispose unregisters the observer.
 */
package com.renvevex.lime.workbox.v1

import com.talsatra.common.BaseTalsaTraApplication
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket
import com.talsatra.common.communication.ticketServerInterface.responses.TicketDto
import com.talsatra.common.db.observers.TicketsContentObserver
import com.talsatra.common.persistence.DataBaseManager
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber
import javax.inject.Inject

class WorkboxesV1ProviderImpl @Inject constructor() : WorkboxesV1Provider {
    override val tickets = MutableStateFlow(listOf<TicketDto>())
    private val ticketsContentObserver: TicketsContentObserver

    init {
        val mainAppHandler = BaseTalsaTraApplication.getMainAppHandler()
        ticketsContentObserver = object : TicketsContentObserver(mainAppHandler) {
            override fun onTicketsUpdatedOnDB(updatedTicketList: List<Ticket>) {
                Timber.d("ticketsContentObserver::onTicketsUpdatedOnDB")
                onTicketsObtained(updatedTicketList)
            }
        }
        val dataBaseManager = DataBaseManager.getInstance()
        dataBaseManager.getAllTickets { tickets: List<Ticket> ->
            onTicketsObtained(tickets)
        }
        dataBaseManager.registerToTicketsDbChange(ticketsContentObserver)
    }

    private fun onTicketsObtained(list: List<Ticket>) {
        // The negated condition is the exact complement of the history filter, so each ticket
        // appears in exactly one of the two providers' flows. For example, an active CLOSING
        // ticket is excluded here.
        this.tickets.value = list
            .filter { ticket -> !(!ticket.isActive || ticket.loadingStatus == Ticket.LoadingStatus.CLOSING) }
            .map { TicketDto(it) }
    }

    override fun dispose() {
        DataBaseManager.getInstance().unregisterToTicketsDbChange(ticketsContentObserver)
    }
}
