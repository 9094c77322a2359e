/*
 * Builds one stored procedure with a single step that holds one image item, whose offline download
 * status is 2. It converts that procedure with TicketTask.fromKnowledgeProcedure for workbox 88.
 * Going by the two tests, the boolean third argument decides whether the item's download status is
 * kept (true) or reset to 0 (false).
 */
package com.talsatra.common.communication.ticketServerInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeImageEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A stored procedure forwarded to a workbox becomes a new task of that workbox: state NEW, its
 * own uuid, one step per procedure step; only the current user's copy keeps the media download
 * progress of the steps' items.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketTaskFromProcedureTest {

    /**
     * Builds a fresh object graph on each call, so two conversions in one test never share
     * entities.
     */
    private static KnowledgeProcedureEntityDB procedure() {
        KnowledgeImageEntityDB image = new KnowledgeImageEntityDB();
        image.setItemId(31);
        image.setType("IMAGE");
        image.setOfflineDownloadStatus(2);
        KnowledgeProcedureStepEntityDB step = new KnowledgeProcedureStepEntityDB();
        step.setItemId(30);
        step.setType("PROCEDURE_STEP");
        step.setStepItems(new ArrayList<KnowledgeBaseEntityDB>(Collections.singletonList(image)));
        KnowledgeProcedureEntityDB procedure = new KnowledgeProcedureEntityDB();
        // Ids 12, 30 and 31 belong to the procedure, the step and its image; of these, the checks
        // below use only the procedure's id.
        procedure.setItemId(12);
        procedure.setName("Pump check");
        procedure.setProcedureSteps(new ArrayList<>(Collections.singletonList(step)));
        return procedure;
    }

    @Test
    public void forwardedProcedureBecomesNewTaskOfTheWorkbox() {
        TicketTask task = TicketTask.fromKnowledgeProcedure(procedure(), 88, true);
        // A second conversion of an equal procedure gets a different task uuid, so each forward
        // becomes its own task.
        TicketTask other = TicketTask.fromKnowledgeProcedure(procedure(), 88, true);

        assertEquals(88, task.getTicketId());
        assertEquals(12, task.getProcedureId());
        assertEquals("Pump check", task.getProcedureName());
        assertEquals(ProcedureState.NEW, task.getProcedureState());
        // One procedure step gives a total step count of 1.
        assertEquals(1, task.getTotalStepsCount());
        assertNotEquals(task.getTaskUuid(), other.getTaskUuid());
        // The image is the first knowledge item, and it keeps status 2 in the current user's copy.
        assertEquals(Integer.valueOf(2), task.getKnowledgeItems().get(0).getOfflineDownloadStatus());
    }

    @Test
    public void anotherAssigneesCopyStartsMediaDownloadsAfresh() {
        TicketTask task = TicketTask.fromKnowledgeProcedure(procedure(), 88, false);

        // With false, the same item starts again at status 0.
        assertEquals(Integer.valueOf(0), task.getKnowledgeItems().get(0).getOfflineDownloadStatus());
    }
}
