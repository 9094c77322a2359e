/*
 * Bottom-sheet dialog that lists ticket tasks with TicketTasksAdapter. newInstance stores the list
 * in the arguments Bundle, and onViewInflated reads it back, fills the adapter and wires the
 * RecyclerView. The action listener is copied into the adapter when the view is inflated, so
 * setTaskActionsListener must be called before then; a later call never reaches the adapter.
 */
package com.talsatra.baseclient.dialogs.ticket_tasks;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.knowledge.view.fragement.dialog.BaseBottomSheetDialogFragment;
import com.talsatra.baseclient.utils.view.RecyclerViewUtils;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.views.SimpleRecyclerViewListAdapter;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class TicketTasksDialogFragment extends BaseBottomSheetDialogFragment {

    private static final String TICKET_TASKS_LIST = "ticket_tasks";

    private TicketTasksAdapter.OnTicketTaskActionListener mTaskActionListener;

    public static TicketTasksDialogFragment newInstance(ArrayList<TicketTask> ticketTasks) {
        TicketTasksDialogFragment fragment = new TicketTasksDialogFragment();
        Bundle args = new Bundle();
        // Stored as a Serializable so the list is restored with the arguments when the fragment is
        // re-created.
        args.putSerializable(TICKET_TASKS_LIST, ticketTasks);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ticket_tasks;
    }

    @Override
    protected void onViewInflated(@NotNull View view) {
        SimpleRecyclerViewListAdapter tasksAdapter = new TicketTasksAdapter(mTaskActionListener);
        // Without arguments the adapter keeps whatever list it starts with.
        if (getArguments() != null) {
            tasksAdapter.updateData((ArrayList<TicketTask>) getArguments().getSerializable(TICKET_TASKS_LIST));
        }

        RecyclerView recyclerView = view.findViewById(R.id.tasks_list);

        DividerItemDecoration divider = RecyclerViewUtils.getDefaultColorDivider(getContext());
        // getDefaultColorDivider may return null; the list is then drawn without dividers.
        if (divider != null) {
            recyclerView.addItemDecoration(divider);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(tasksAdapter);
    }

    /**
     * Only affects adapters created after this call, since the adapter keeps its own reference.
     */
    public void setTaskActionsListener(TicketTasksAdapter.OnTicketTaskActionListener listener) {
        this.mTaskActionListener = listener;
    }
}
