/*
 * Keeps a state flow of finished tickets, meaning those that are inactive or whose loading status
 * is CLOSING. On construction it loads all tickets through the database manager and registers an
 * observer built on the main application handler. The observer's update callback runs the same
 * filter, so the flow follows the database until dispose unregisters the observer.
 */
package com.renvevex.lime.workbox.v1

import android.os.Handler
import com.talsatra.common.BaseTalsaTraApplication
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket
import com.talsatra.common.db.observers.TicketsContentObserver
import com.talsatra.common.persistence.DataBaseManager
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber
import javax.inject.Inject

class HistoryWorkboxesV1ProviderImpl @Inject constructor() : HistoryWorkboxesV1Provider {
    override val tickets = MutableStateFlow(listOf<Ticket>())
    private val ticketsContentObserver: TicketsContentObserver

    init {
        val mainAppHandler: Handler = BaseTalsaTraApplication.getMainAppHandler()
        ticketsContentObserver = object : TicketsContentObserver(mainAppHandler) {
            override fun onTicketsUpdatedOnDB(updatedTicketList: List<Ticket>) {
                Timber.d("ticketsContentObserver::onTicketsUpdatedOnDB")
                onTicketsObtained(updatedTicketList)
            }
        }
        val dataBaseManager: DataBaseManager = DataBaseManager.getInstance()
        dataBaseManager.getAllTickets { tickets: List<Ticket> ->
            onTicketsObtained(tickets)
        }
        dataBaseManager.registerToTicketsDbChange(ticketsContentObserver)
    }

    private fun onTicketsObtained(list: List<Ticket>) {
        // Each result replaces the whole list. For example, an active CLOSING ticket is kept, an
        // inactive ticket is kept whatever its status, and an active non-closing ticket is
        // dropped.
        tickets.value = list.filter { ticket ->
            (!ticket.isActive || ticket.loadingStatus == Ticket.LoadingStatus.CLOSING)
        }
    }

    /**
     * Without this call the observer stays registered with the database manager and keeps updating
     * the flow.
     */
    override fun dispose() {
        DataBaseManager.getInstance().unregisterToTicketsDbChange(ticketsContentObserver)
    }
}
