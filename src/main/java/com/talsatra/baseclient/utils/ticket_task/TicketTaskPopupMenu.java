/*
 * Builds one task's popup menu from the shared menu resource. It hides the state actions the
 * task's current state does not allow, then any ids the caller asks to hide. Each chosen item goes
 * to the matching listener call with the same task.
 */
package com.talsatra.baseclient.utils.ticket_task;

import android.content.Context;
import android.view.Menu;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.dialogs.ticket_tasks.TicketTasksAdapter;
import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;

import java.util.Set;

/**
 * The options of one task, offered according to its state: a new task can be started, a running
 * one paused, its current step redone or canceled, a paused one resumed; any task can be viewed
 * or deleted.
 */
public class TicketTaskPopupMenu extends PopupMenu {

    public TicketTaskPopupMenu(Context context, View anchor, TicketTasksAdapter.OnTicketTaskActionListener listener,
                               TicketTask ticketTask, @Nullable Set<Integer> hiddenItemIds) {
        super(context, anchor);
        inflate(R.menu.ticket_task_popup_menu);
        Menu menu = getMenu();
        ProcedureState state = ticketTask.getProcedureState();
        // A task with no state yet counts as new, so it can be started.
        boolean isNew = state == null || state == ProcedureState.NEW;
        // STARTED and RESUMED both count as running; ENDED, CANCELED and DELETED fall in none of
        // the three groups, so every state-bound item is hidden for them.
        boolean running = state == ProcedureState.STARTED || state == ProcedureState.RESUMED;
        boolean paused = state == ProcedureState.PAUSED;
        menu.findItem(R.id.task_action_start).setVisible(isNew);
        menu.findItem(R.id.task_action_pause).setVisible(running);
        menu.findItem(R.id.task_action_resume).setVisible(paused);
        menu.findItem(R.id.task_action_redo_step).setVisible(running);
        // Cancel is offered for running and paused tasks alike; for example, a PAUSED task shows
        // resume and cancel but not start, pause or redo.
        menu.findItem(R.id.task_action_cancel).setVisible(running || paused);
        // The caller's hiding runs after the state rules, so it overrides them; ids not found in
        // this menu are skipped.
        if (hiddenItemIds != null) {
            for (Integer id : hiddenItemIds) {
                if (menu.findItem(id) != null) {
                    menu.findItem(id).setVisible(false);
                }
            }
        }
        setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.task_action_details) {
                listener.onViewTaskDetails(ticketTask);
            } else if (id == R.id.task_action_steps) {
                listener.onViewTaskSteps(ticketTask);
            } else if (id == R.id.task_action_start) {
                listener.onStartTask(ticketTask);
            } else if (id == R.id.task_action_pause) {
                listener.onPauseTask(ticketTask);
            } else if (id == R.id.task_action_resume) {
                listener.onResumeTask(ticketTask);
            } else if (id == R.id.task_action_redo_step) {
                listener.onRedoCurrentStep(ticketTask);
            } else if (id == R.id.task_action_cancel) {
                listener.onCancelTask(ticketTask);
            } else if (id == R.id.task_action_delete) {
                listener.onDeleteTask(ticketTask);
            } else {
                // Returning false leaves an unknown item unhandled by this listener.
                return false;
            }
            return true;
        });
    }
}
