/*
 * Binds a list of TicketTask items into RecyclerView rows. Each row shows the procedure name, a
 * state label whose colour and text come from TicketTaskUtils, and a step-progress line. All user
 * actions leave through the one OnTicketTaskActionListener given to the constructor. A row tap
 * calls onTaskSelected directly, and the options icon opens a TicketTaskPopupMenu that receives
 * the same listener. Items live in mItems of SimpleRecyclerViewListAdapter, and there is a single
 * view type.
 */
package com.talsatra.baseclient.dialogs.ticket_tasks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.utils.ticket_task.TicketTaskPopupMenu;
import com.talsatra.baseclient.utils.ticket_task.TicketTaskUtils;
import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.utils.ResourcesManager;
import com.talsatra.common.views.SimpleRecyclerViewListAdapter;

import java.util.List;

public class TicketTasksAdapter extends SimpleRecyclerViewListAdapter<TicketTask, RecyclerView.ViewHolder> {

    /**
     * Callbacks for actions on a single task. Within this adapter only onTaskSelected is invoked
     * directly; the whole listener is passed on to TicketTaskPopupMenu.
     */
    public interface OnTicketTaskActionListener {
        void onTaskSelected(TicketTask ticketTask);

        void onViewTaskDetails(TicketTask ticketTask);

        void onStartTask(TicketTask ticketTask);

        void onRedoCurrentStep(TicketTask ticketTask);

        void onViewTaskSteps(TicketTask ticketTask);

        void onPauseTask(TicketTask ticketTask);

        void onResumeTask(TicketTask ticketTask);

        void onCancelTask(TicketTask ticketTask);

        void onDeleteTask(TicketTask ticketTask);
    }

    private OnTicketTaskActionListener mOnTicketTaskActionListener;

    public TicketTasksAdapter(OnTicketTaskActionListener onTicketTaskActionListener) {
        this.mOnTicketTaskActionListener = onTicketTaskActionListener;
    }

    @Override
    protected int getItemType(TicketTask model) {
        // Every item reports type 0, so onCreateViewHolder ignores viewType and always inflates
        // item_dialog_ticket_task.
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TicketTaskHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dialog_ticket_task, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        onBindTaskView((TicketTaskHolder) holder, mItems.get(position));
    }

    private void onBindTaskView(TicketTaskHolder holder, TicketTask ticketTask) {
        // Click listeners are set again on every bind and capture this ticketTask, so a recycled
        // holder reports the task it now shows rather than the one it showed before.
        holder.itemView.setOnClickListener(v -> mOnTicketTaskActionListener.onTaskSelected(ticketTask));

        holder.mTaskTitle.setText(ticketTask.getProcedureName());

        holder.mTaskStateLabel.setBackgroundColor(TicketTaskUtils.getTicketTaskStateLabelColor(ticketTask));
        holder.mTaskStateLabel.setText(TicketTaskUtils.getTicketTaskStateLabelText(ticketTask));

        // In both branches the plural form is chosen by the total count; only the inserted text
        // differs. A NEW task with 5 steps shows just "5". A started task with 2 of 5 done inserts
        // steps_progress_holder formatted with 2 and 5.
        if (ticketTask.getProcedureState() == ProcedureState.NEW) {
            holder.mTaskStepsProgress.setText(ResourcesManager.getQuantityString(R.plurals.steps_count,
                    ticketTask.getTotalStepsCount(),
                    String.valueOf(ticketTask.getTotalStepsCount())));
        } else {
            holder.mTaskStepsProgress.setText(ResourcesManager.getQuantityString(R.plurals.steps_count,
                    ticketTask.getTotalStepsCount(),
                    ResourcesManager.getString(R.string.steps_progress_holder,
                            ticketTask.getCompletedStepsCount(), ticketTask.getTotalStepsCount())));
        }

        // Builds a new popup on each tap, anchored to the icon, with null as its last argument.
        holder.mOptionsIcon.setOnClickListener(v -> new TicketTaskPopupMenu(v.getContext(), v, mOnTicketTaskActionListener, ticketTask, null).show());
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets text, colours
     * and listeners.
     */
    static class TicketTaskHolder extends RecyclerView.ViewHolder {

        TextView mTaskTitle;
        TextView mTaskStateLabel;
        TextView mTaskStepsProgress;
        ImageView mOptionsIcon;

        TicketTaskHolder(View view) {
            super(view);

            mTaskTitle = (TextView) view.findViewById(R.id.task_title);
            mTaskStateLabel = (TextView) view.findViewById(R.id.task_state_label);
            mTaskStepsProgress = (TextView) view.findViewById(R.id.steps_progress);
            mOptionsIcon = (ImageView) view.findViewById(R.id.options);
        }
    }
}
