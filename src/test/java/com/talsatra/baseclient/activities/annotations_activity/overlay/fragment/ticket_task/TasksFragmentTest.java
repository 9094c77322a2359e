/*
 * Drives the workbox tasks tab end to end under Robolectric. A procedure with one step becomes a
 * ticket task for workbox 88 and is saved through DataBaseManager. A host fragment then shows the
 * tasks page its WorkboxScreensAdapter builds. idle pumps the main looper with short sleeps so
 * work that finishes off the main thread has time to post back. layout gives a RecyclerView a
 * fixed size so it creates child views the test can read and click. The test then checks the task
 * list, taps the task and checks the step list.
 */
package com.talsatra.baseclient.activities.annotations_activity.overlay.fragment.ticket_task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renvevex.lime.fragments.workbox.workbox.WorkboxScreensAdapter;
import com.talsatra.baseclient.R;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.persistence.KnowledgeStoreTest;
import com.talsatra.common.persistence.TalsatraContentProvider;
import com.talsatra.common.persistence.TalsatraUriMatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A procedure forwarded to a workbox is listed on the workbox's tasks tab, and the picked
 * task shows its steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeStoreTest.TestApplication.class)
public class TasksFragmentTest {

    /** The workbox screen, showing the page its screens adapter makes for the tasks tab. */
    public static class Workbox extends Fragment {
        /**
         * Left package-visible so the test can reach the tasks fragment the adapter made once the
         * view exists.
         */
        WorkboxScreensAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A bare container whose generated id is where the tasks page gets added.
            FrameLayout page = new FrameLayout(inflater.getContext());
            page.setId(View.generateViewId());
            return page;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // The same 88 is passed to fromKnowledgeProcedure in the test, so the page and the
            // stored task share that id.
            adapter = new WorkboxScreensAdapter(88, null, null, null, this);
            adapter.setTasksTabEnabled(true);
            // The pager tags each page "f" and its item id.
            getChildFragmentManager().beginTransaction()
                    .add(view.getId(), adapter.createFragment(WorkboxScreensAdapter.TAB_TASKS), "f" + WorkboxScreensAdapter.TAB_TASKS)
                    .commitNow();
        }
    }

    private static void idle() {
        // Twenty rounds of idling plus a 20 ms sleep give about 400 ms of real time for background
        // work to post results. The final idle runs whatever arrived during the last sleep.
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(RecyclerView list) {
        // Exact 480 by 1600 specs make the list create and place its rows, since a RecyclerView
        // has no child views before measure and layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    @Test
    public void forwardedProcedureIsListedOnTheTasksTabAndShowsItsSteps() {
        // Registers the provider under the authority TalsatraUriMatcher names, so content uris for
        // it resolve during the test.
        Robolectric.setupContentProvider(TalsatraContentProvider.class, TalsatraUriMatcher.CONTENT_AUTHORITY);
        // One step, item 30, inside procedure 12. The test later expects exactly one task and one
        // step from these.
        KnowledgeProcedureStepEntityDB step = new KnowledgeProcedureStepEntityDB();
        step.setItemId(30);
        step.setType("PROCEDURE_STEP");
        step.setName("Open valve");
        step.setStepItems(new ArrayList<KnowledgeBaseEntityDB>());
        KnowledgeProcedureEntityDB procedure = new KnowledgeProcedureEntityDB();
        procedure.setItemId(12);
        procedure.setName("Pump check");
        procedure.setProcedureSteps(new ArrayList<>(Collections.singletonList(step)));
        // The task is stored before the screen opens, so the first load of the tasks page can find
        // it.
        DataBaseManager.getInstance().insertTicketTask(TicketTask.fromKnowledgeProcedure(procedure, 88, true));

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Workbox workbox = new Workbox();
        // commitNow runs onCreateView and onViewCreated at once, so workbox.adapter is set as soon
        // as this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, workbox).commitNow();
        idle();

        // The page the adapter built in onViewCreated. assertNotNull fails if the adapter kept no
        // reference to it.
        TasksFragment tasks = workbox.adapter.getTasksFragment();
        assertNotNull(tasks);
        View view = tasks.requireView();
        // The new task is listed; tapping it shows its steps.
        RecyclerView list = view.findViewById(R.id.tasks_list);
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Pump check", ((TextView) list.getChildAt(0).findViewById(R.id.task_title)).getText().toString());
        // Selecting the task fills the selected title and the steps list that are checked next.
        list.getChildAt(0).performClick();
        assertEquals("Pump check", ((TextView) view.findViewById(R.id.selected_task_title)).getText().toString());
        RecyclerView steps = view.findViewById(R.id.task_steps_list);
        layout(steps);
        assertEquals(1, steps.getAdapter().getItemCount());
        String title = ((TextView) steps.getChildAt(0).findViewById(R.id.task_step_title)).getText().toString();
        // Only requires the step name to appear within the row text. The message argument shows
        // the full text on failure.
        assertEquals(title, true, title.contains("Open valve"));
    }
}
