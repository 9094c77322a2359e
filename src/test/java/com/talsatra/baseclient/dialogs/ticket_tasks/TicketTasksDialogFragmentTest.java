/*
 * Checks the ticket-task dialog from list to callback. It builds the dialog from two tasks and
 * shows it in a bare AppCompatActivity, then reads the rows out of its RecyclerView. It taps the
 * second row and checks what the listener received. The listener is a reflective proxy that writes
 * each call into the local picked list, so the final assertion pins both which method ran and
 * which task it got.
 */
package com.talsatra.baseclient.dialogs.ticket_tasks;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.baseclient.R;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.persistence.KnowledgeStoreTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The procedures (tasks) of a session open as a list; picking one hands that task to the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeStoreTest.TestApplication.class)
public class TicketTasksDialogFragmentTest {

    /**
     * Fills only the procedure name, the one field the row title and the recorded pick read here.
     */
    private static TicketTask task(String name) {
        TicketTask task = new TicketTask();
        task.setProcedureName(name);
        return task;
    }

    @Test
    public void listsTheTasksAndHandsOverThePickedOne() {
        ArrayList<TicketTask> tasks = new ArrayList<>();
        tasks.add(task("Pump check"));
        tasks.add(task("Valve swap"));
        List<String> picked = new ArrayList<>();
        TicketTasksDialogFragment dialog = TicketTasksDialogFragment.newInstance(tasks);
        // A dynamic proxy routes every method of the listener interface through one handler, so
        // whichever callback the adapter invokes is recorded by name; the handler casts args[0] to
        // TicketTask, so each call is expected to pass the task first, and returning null suits
        // void callbacks.
        dialog.setTaskActionsListener((TicketTasksAdapter.OnTicketTaskActionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TicketTasksAdapter.OnTicketTaskActionListener.class},
                (proxy, method, args) -> {
                    picked.add(method.getName() + ": " + ((TicketTask) args[0]).getProcedureName());
                    return null;
                }));

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        dialog.show(activity.getSupportFragmentManager(), "tasks");
        // show() commits the fragment transaction asynchronously; idling the main looper runs it,
        // so getDialog() is non-null on the next line.
        ShadowLooper.idleMainLooper();

        RecyclerView list = dialog.getDialog().findViewById(R.id.tasks_list);
        // Measuring and laying out the list makes RecyclerView create and bind its child rows;
        // without it findViewHolderForAdapterPosition finds no holder. The 1000 by 2000 bounds
        // leave room for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        // Adapter position 1 is the second task added, "Valve swap".
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertEquals("Valve swap", ((TextView) second.itemView.findViewById(R.id.task_title)).getText().toString());

        second.itemView.performClick();
        // Exactly one call is expected, onTaskSelected with the tapped task; a second callback or
        // a different method name would change the list.
        assertEquals(List.of("onTaskSelected: Valve swap"), picked);
    }
}
