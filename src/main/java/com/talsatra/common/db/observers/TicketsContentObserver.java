package com.talsatra.common.db.observers;

import android.database.ContentObserver;
import android.os.Handler;

import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.persistence.DataBaseManager;

import java.util.List;

/**
 * Registered with DataBaseManager.registerToTicketsDbChange: on every change of the tickets table
 * it reads all tickets again and hands the list to onTicketsUpdatedOnDB.
 */
public abstract class TicketsContentObserver extends ContentObserver {

    public TicketsContentObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        DataBaseManager.getInstance().getAllTickets(this::onTicketsUpdatedOnDB);
    }

    public abstract void onTicketsUpdatedOnDB(List<Ticket> updatedTicketList);
}
