/*
 * Builds a task with uuid task-1 and one step holding checkbox 21 and image action 22. It moves
 * state between two such tasks through getValuesJSON and updateStateFromValuesJson, writing on one
 * and reading on the other. It also checks that dropping local file references keeps an image's
 * uploaded value, and which ProcedureState values isInUnalteredState counts as final.
 */
package com.talsatra.common.communication.ticketServerInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTaskStep;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TakeImageTaskAction;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The values file a ticket task uploads (UploadTicketTaskValuesToS3Job) and the sync reads back
 * (SyncTicketTaskWithS3Job): newer step states and action values apply, older ones don't; and
 * the states the sync treats as final.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketTaskValuesTest {

    /**
     * Builds a fresh task on each call, so the writing task and the reading task never share step
     * or action objects.
     */
    private static TicketTask newTask() {
        KnowledgeProcedureStepActionEntityDB checkbox = action(21, "CHECKBOX");
        KnowledgeProcedureStepActionEntityDB image = action(22, "TAKE_IMAGE");
        KnowledgeProcedureStepEntityDB step = new KnowledgeProcedureStepEntityDB();
        step.setItemId(20);
        step.setType("PROCEDURE_STEP");
        step.setOrderIndex(0);
        step.setStepItems(new ArrayList<KnowledgeBaseEntityDB>(Arrays.asList(checkbox, image)));
        TicketTask task = new TicketTask();
        task.setTaskUuid("task-1");
        task.setSteps(new ArrayList<>(Collections.singletonList(new TicketTaskStep(step, false))));
        return task;
    }

    private static KnowledgeProcedureStepActionEntityDB action(int id, String actionType) {
        KnowledgeProcedureStepActionEntityDB action = new KnowledgeProcedureStepActionEntityDB();
        action.setItemId(id);
        action.setType("PROCEDURE_ACTION");
        action.setActionType(actionType);
        return action;
    }

    @SuppressWarnings("unchecked")
    private static TicketTaskAction<Object> actionOf(TicketTask task, int index) {
        // Goes through sortStepsAndReturn to the one step, where index 0 is the checkbox and 1 is
        // the image. The unchecked cast lets the tests set and read values of either action type.
        return (TicketTaskAction<Object>) task.sortStepsAndReturn().get(0).getActions().get(index);
    }

    @Test
    public void valuesWrittenOnOneDeviceAreReadBackOnAnother() throws Exception {
        TicketTask device = newTask();
        device.sortStepsAndReturn().get(0).setState(TicketTaskStep.TicketTaskState.COMPLETED);
        actionOf(device, 0).setValue(true);
        actionOf(device, 1).setValue("https://bucket.example/task-1_22.jpeg");
        // Going through toString and a new JSONArray gives the reader its own parsed copy of the
        // file.
        JSONArray values = new JSONArray(device.getValuesJSON().toString());

        TicketTask other = newTask();
        // The reader holds no values of its own, so each entry in the file takes effect: the
        // completed step, the checkbox value, and the image URL with its action time.
        other.updateStateFromValuesJson(values);

        assertTrue(other.sortStepsAndReturn().get(0).isCompleted());
        assertEquals(true, actionOf(other, 0).getValue());
        assertEquals("https://bucket.example/task-1_22.jpeg", actionOf(other, 1).getValue());
        // The action time is carried across with the value rather than set anew on the reader.
        assertEquals(actionOf(device, 1).getActionTime(), actionOf(other, 1).getActionTime());
    }

    @Test
    public void olderValuesDoNotReplaceNewerLocalOnes() throws Exception {
        TicketTask device = newTask();
        actionOf(device, 0).setValue(true, 1000);
        JSONArray values = new JSONArray(device.getValuesJSON().toString());

        TicketTask other = newTask();
        // The file says true at time 1000 and the reader holds false at time 2000, so the later
        // local value is kept.
        actionOf(other, 0).setValue(false, 2000);
        other.updateStateFromValuesJson(values);

        assertEquals(false, actionOf(other, 0).getValue());
        // The image was never set on the writer, so the reader's image value stays null.
        assertNull(actionOf(other, 1).getValue());
    }

    @Test
    public void droppingLocalFilesKeepsTheUploadedValue() {
        TicketTask task = newTask();
        TakeImageTaskAction image = (TakeImageTaskAction) task.sortStepsAndReturn().get(0).getActions().get(1);
        // The local file and the uploaded URL are separate fields on the image action;
        // dropLocalFilesReferences clears only the local file.
        image.setLocalFile("file:///data/task-1_22.jpeg");
        image.setValue("https://bucket.example/task-1_22.jpeg");

        task.dropLocalFilesReferences();

        assertNull(image.getLocalFile());
        assertEquals("https://bucket.example/task-1_22.jpeg", image.getValue());
    }

    @Test
    public void onlyEndedCanceledAndDeletedAreFinalStates() {
        TicketTask task = new TicketTask();
        List<ProcedureState> finalStates = Arrays.asList(ProcedureState.ENDED, ProcedureState.CANCELED, ProcedureState.DELETED);
        for (ProcedureState state : ProcedureState.values()) {
            // Every enum value is set with time 5000. Only ENDED, CANCELED and DELETED count as
            // final, and the update time is stored whichever state is set. The state's name is the
            // assertion message, so a failure names the state.
            task.setProcedureState(state, 5000);
            assertEquals(state.name(), finalStates.contains(state), task.isInUnalteredState());
            assertEquals(5000, task.getStateUpdateTime());
        }
        // A null state doesn't count as final either.
        task.setProcedureState(null, 0);
        assertFalse(task.isInUnalteredState());
    }
}
