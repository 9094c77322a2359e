/*
 * Builds TicketTasks from bare procedure steps and checkbox actions. It walks them through
 * getInitialActiveStep, finishStep and onStepFinished, and checks how an action's step number, its
 * place within its step and its caption are derived. A skipped step is also round-tripped through
 * a Parcel.
 */
package com.talsatra.common.communication.ticketServerInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTaskStep;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.talsatra.common.persistence.KnowledgeStoreTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A workbox task runs its steps in order (WorkboxProceduresHandler): starting makes the first step
 * active, finishing one makes the next active until the last; an action is told by its step and
 * its place in that step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeStoreTest.TestApplication.class)
public class TicketTaskStepFlowTest {

    /**
     * Wraps a stored step with the given id, order index and items in a TicketTaskStep. The tests
     * below read the checkbox items back through getActions as TicketTaskActions.
     */
    private static TicketTaskStep step(int id, int orderIndex, KnowledgeBaseEntityDB... items) {
        KnowledgeProcedureStepEntityDB step = new KnowledgeProcedureStepEntityDB();
        step.setItemId(id);
        step.setType("PROCEDURE_STEP");
        step.setOrderIndex(orderIndex);
        step.setStepItems(new ArrayList<>(Arrays.asList(items)));
        return new TicketTaskStep(step, true);
    }

    private static KnowledgeProcedureStepActionEntityDB checkbox(int id) {
        KnowledgeProcedureStepActionEntityDB action = new KnowledgeProcedureStepActionEntityDB();
        action.setItemId(id);
        action.setType("PROCEDURE_ACTION");
        action.setActionType("CHECKBOX");
        return action;
    }

    @Test
    public void stepsBecomeActiveInOrderUntilTheLast() {
        TicketTask task = new TicketTask();
        // Listed out of order: the order index decides.
        task.setSteps(new ArrayList<>(Arrays.asList(step(2, 1), step(1, 0))));

        // Step 1 has order index 0, so it becomes the initial active step even though it is second
        // in the list.
        TicketTaskStep first = task.getInitialActiveStep();
        assertEquals(Integer.valueOf(1), first.getItemId());
        assertTrue(first.isActive());

        // finishStep returns true here, and onStepFinished hands back the next step by order,
        // already active.
        assertTrue(first.finishStep());
        TicketTaskStep second = task.onStepFinished(first);
        assertEquals(Integer.valueOf(2), second.getItemId());
        assertTrue(second.isActive());

        assertTrue(second.finishStep());
        // After the last step there is no next one, so onStepFinished returns null.
        assertNull(task.onStepFinished(second));
    }

    @Test
    public void actionIsToldByItsStepAndPlace() {
        TicketTask task = new TicketTask();
        // The second step, at list position 1, has order index 2 and shows as step 3. The number
        // therefore comes from the order index plus one, not from the list position.
        task.setSteps(new ArrayList<>(Arrays.asList(step(1, 0), step(2, 2, checkbox(21), checkbox(22)))));
        List<KnowledgeProcedureStepActionEntityDB> actions = task.getSteps().get(1).getActions();
        TicketTaskAction<?> second = (TicketTaskAction<?>) actions.get(1);

        assertEquals(3, task.getStepNumberForAction(second));
        // Checkbox 22 is second in its step, so its display number is 2, and the caption joins the
        // two numbers as Step 3.2.
        assertEquals(2, task.getActionNumberForDisplay(second));
        assertEquals("Step 3.2", task.getStepActionPointCaption(second));

        // An action from a step that isn't in this task gets display number 0.
        TicketTaskAction<?> stranger = (TicketTaskAction<?>) step(9, 0, checkbox(99)).getActions().get(0);
        assertEquals(0, task.getActionNumberForDisplay(stranger));
    }

    @Test
    public void skippedStepKeepsItsCommentThroughAParcel() {
        TicketTaskStep skipped = step(1, 0);
        skipped.skipStep("no ladder on site");
        Parcel parcel = Parcel.obtain();
        skipped.writeToParcel(parcel, 0);
        // Rewinding to the start lets CREATOR read what writeToParcel wrote; without it, reading
        // would begin after the written data.
        parcel.setDataPosition(0);
        TicketTaskStep restored = TicketTaskStep.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("no ladder on site", restored.getStepComment());
    }
}
