/*
 * Maps a task's procedure state to the colour and text of its label, and picks the running task
 * out of a collection. Both label methods treat a null state like NEW. STARTED and RESUMED share
 * one label, as both are in progress.
 */
package com.talsatra.baseclient.utils.ticket_task;

import android.graphics.Color;

import androidx.annotation.Nullable;

import com.talsatra.baseclient.R;
import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.utils.ResourcesManager;

import java.util.Collection;

public final class TicketTaskUtils {

    private TicketTaskUtils() {
    }

    /**
     * The colour of a task's state label: grey new, blue running, amber paused, green finished,
     * red canceled or deleted.
     */
    public static int getTicketTaskStateLabelColor(TicketTask ticketTask) {
        ProcedureState state = ticketTask.getProcedureState();
        if (state == null) {
            return Color.GRAY;
        }
        switch (state) {
            case STARTED:
            case RESUMED:
                return Color.rgb(0x1E, 0x88, 0xE5);
            case PAUSED:
                return Color.rgb(0xFB, 0x8C, 0x00);
            case ENDED:
                return Color.rgb(0x43, 0xA0, 0x47);
            case CANCELED:
            case DELETED:
                return Color.rgb(0xE5, 0x39, 0x35);
            // NEW and any state not listed above fall back to grey.
            case NEW:
            default:
                return Color.GRAY;
        }
    }

    /**
     * The state label's text, read from string resources; for example, PAUSED gives
     * procedure_state_paused, and RESUMED gives the same in-progress text as STARTED.
     */
    public static String getTicketTaskStateLabelText(TicketTask ticketTask) {
        ProcedureState state = ticketTask.getProcedureState();
        if (state == null) {
            return ResourcesManager.getString(R.string.procedure_state_new);
        }
        switch (state) {
            case STARTED:
            case RESUMED:
                return ResourcesManager.getString(R.string.procedure_state_in_progress);
            case PAUSED:
                return ResourcesManager.getString(R.string.procedure_state_paused);
            case ENDED:
                return ResourcesManager.getString(R.string.procedure_state_finished);
            case CANCELED:
                return ResourcesManager.getString(R.string.procedure_state_canceled);
            // DELETED gets its own text, although it shares the red colour with CANCELED.
            case DELETED:
                return ResourcesManager.getString(R.string.procedure_state_deleted);
            case NEW:
            default:
                return ResourcesManager.getString(R.string.procedure_state_new);
        }
    }

    /**
     * The task being worked on (started or resumed; a paused one is not active), or null.
     */
    @Nullable
    public static TicketTask getActiveTicketTaskFromCollection(@Nullable Collection<? extends TicketTask> ticketTasks) {
        if (ticketTasks == null) {
            return null;
        }
        // Returns the first running task in the collection's iteration order, and any later
        // running ones are ignored. Paused, new and finished tasks are passed over. Each element
        // is dereferenced, so the collection must hold no null entries.
        for (TicketTask ticketTask : ticketTasks) {
            ProcedureState state = ticketTask.getProcedureState();
            if (state == ProcedureState.STARTED || state == ProcedureState.RESUMED) {
                return ticketTask;
            }
        }
        return null;
    }
}
