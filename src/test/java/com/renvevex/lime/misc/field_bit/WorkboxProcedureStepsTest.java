package com.renvevex.lime.misc.field_bit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTaskStep;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTaskStep.TicketTaskState;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskAction;
import com.talsatra.common.persistence.KnowledgeStoreTest;
import com.renvevex.lime.workboxmessages.data.entity.ProcedureInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A procedure run in a workbox as WorkboxProceduresHandler drives it: the task starts at its first
 * unfinished step, finishing a step activates the next one, a redo makes a step current again,
 * and a taken action's chat message carries its step and action numbers (ProceduresExt).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeStoreTest.TestApplication.class)
public class WorkboxProcedureStepsTest {

    private static TicketTask newTask() {
        List<TicketTaskStep> steps = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            KnowledgeProcedureStepEntityDB step = new KnowledgeProcedureStepEntityDB();
            step.setItemId(10 + i);
            step.setType("PROCEDURE_STEP");
            step.setName("Step " + i);
            // Stored out of order; the task sorts them by order index.
            step.setOrderIndex(2 - i);
            step.setStepItems(new ArrayList<KnowledgeBaseEntityDB>(Arrays.asList(
                    action(100 + 2 * i, "CHECKBOX"), action(101 + 2 * i, "TEXT_INPUT"))));
            steps.add(new TicketTaskStep(step, false));
        }
        TicketTask task = new TicketTask();
        task.setTaskUuid("task-1");
        task.setSteps(steps);
        return task;
    }

    private static KnowledgeProcedureStepActionEntityDB action(int id, String actionType) {
        KnowledgeProcedureStepActionEntityDB action = new KnowledgeProcedureStepActionEntityDB();
        action.setItemId(id);
        action.setType("PROCEDURE_ACTION");
        action.setName("Action " + id);
        action.setActionType(actionType);
        return action;
    }

    @SuppressWarnings("unchecked")
    private static TicketTaskAction<Object> actionOf(TicketTaskStep step, int index) {
        return (TicketTaskAction<Object>) step.getActions().get(index);
    }

    @Test
    public void aRunGoesThroughTheStepsInOrder() {
        TicketTask task = newTask();
        List<TicketTaskStep> steps = task.sortStepsAndReturn();

        TicketTaskStep first = task.getInitialActiveStep();
        assertSame(steps.get(0), first);
        assertTrue(first.isActive());
        assertTrue(first.generateChatMessage(7, "task-1", 3, 5, "Pump").getProcedureInfo().getSubtype().equals("STEP_STARTED"));

        // All actions taken: the step completes and the next one becomes current.
        actionOf(first, 0).setValue(true);
        actionOf(first, 1).setValue("ok");
        TicketTaskStep second = task.onStepFinished(first);
        assertTrue(first.isCompleted());
        assertSame(steps.get(1), second);
        assertTrue(second.isActive());

        // Actions left: the step is skipped without a comment.
        TicketTaskStep third = task.onStepFinished(second);
        assertTrue(second.isSkipped());
        assertSame(steps.get(2), third);

        // After the last step nothing follows.
        assertNull(task.onStepFinished(third));
        assertEquals(3, task.getCompletedStepsCount());
    }

    @Test
    public void aRedoneStepIsTheOnlyCurrentOneWithItsValuesCleared() {
        TicketTask task = newTask();
        TicketTaskStep first = task.getInitialActiveStep();
        actionOf(first, 0).setValue(true);
        actionOf(first, 1).setValue("ok");
        TicketTaskStep second = task.onStepFinished(first);

        task.onStepWasRedo(first);

        assertTrue(first.isActive());
        assertFalse(actionOf(first, 0).isActionTaken());
        assertTrue(second.isPending());
    }

    @Test
    public void aTakenActionsMessageNamesItsStepAndActionNumbers() {
        TicketTask task = newTask();
        TicketTaskStep second = task.sortStepsAndReturn().get(1);
        TicketTaskAction<Object> textInput = actionOf(second, 1);
        textInput.setValue("42 bar");

        assertEquals(2, task.getStepNumberForAction(textInput));
        assertEquals(2, task.getActionNumberForDisplay(textInput));

        ProcedureInfo info = ProceduresExtKt.getProcedureInfo(textInput, 7, task.getStepActionPointCaption(textInput),
                task.getStepNumberForAction(textInput), task.getActionNumberForDisplay(textInput),
                task.getTaskUuid(), 3, 5, "Pump");
        assertEquals("TEXT_INPUT", info.getSubtype());
        assertEquals("Action 103", info.getName());
        assertEquals(2, info.getStepNumber());
        assertEquals(2, info.getActionNumber());
        assertEquals("task-1", info.getTaskUUID());
        assertEquals(103, info.getId());
        assertEquals(textInput.getActionTime(), info.getActionTime());

        // Only checkbox and select-option actions post a message when undone.
        assertTrue(ProceduresExtKt.shouldSendMessageForActionDelete(actionOf(second, 0)));
        assertFalse(ProceduresExtKt.shouldSendMessageForActionDelete(textInput));
    }
}
