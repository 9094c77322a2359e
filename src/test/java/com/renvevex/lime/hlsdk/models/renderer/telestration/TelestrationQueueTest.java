package com.renvevex.lime.hlsdk.models.renderer.telestration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvevex.libballyhooj.gss.models.GssStateCommand;
import com.renvevex.libballyhooj.gss.models.StateOperation;

import org.junit.Test;

import java.util.List;

/**
 * Telestration commands wait in a queue until the session sends them: ADD always queues, REPLACE
 * updates a queued command of the same path and operation in place, APPEND keeps the queued one.
 */
public class TelestrationQueueTest {
    private static GssStateCommand command(String path, Object parameters) {
        return new GssStateCommand(path, StateOperation.UPDATE, parameters);
    }

    @Test
    public void replaceUpdatesTheQueuedCommandAndAppendKeepsIt() {
        TelestrationQueue queue = new TelestrationQueue();
        queue.addToQueue(command("curves/1", "first"), TelestrationQueue.OperationType.ADD);
        queue.addToQueue(command("curves/1", "second"), TelestrationQueue.OperationType.REPLACE);
        queue.addToQueue(command("curves/1", "third"), TelestrationQueue.OperationType.APPEND);
        queue.addToQueue(command("curves/2", "other"), TelestrationQueue.OperationType.REPLACE);

        List<GssStateCommand> sent = queue.getCommandQueue();

        assertEquals(2, sent.size());
        assertEquals("second", sent.get(0).getParameters());
        assertEquals("curves/2", sent.get(1).getPath());
        // Taking the commands empties the queue.
        assertEquals(0, queue.getCommandQueueSize());
    }

    @Test
    public void addQueuesDuplicatesAndAnotherOperationIsNoDuplicate() {
        TelestrationQueue queue = new TelestrationQueue();
        queue.addToQueue(command("curves/1", "a"), TelestrationQueue.OperationType.ADD);
        queue.addToQueue(command("curves/1", "a"), TelestrationQueue.OperationType.ADD);
        queue.addToQueue(new GssStateCommand("curves/1", StateOperation.DELETE, null),
                TelestrationQueue.OperationType.REPLACE);

        assertEquals(3, queue.getCommandQueueSize());
        queue.clear();
        assertTrue(queue.getCommandQueue().isEmpty());
    }

    @Test
    public void replaceWaitsForADrainUnderWayAndQueuesAgain() throws Exception {
        TelestrationQueue queue = new TelestrationQueue();
        queue.addToQueue(command("curves/1", "first"), TelestrationQueue.OperationType.ADD);
        Thread touch = new Thread(() -> queue.addToQueue(command("curves/1", "second"),
                TelestrationQueue.OperationType.REPLACE));

        List<GssStateCommand> sent;
        // the session's thread holds the queue while it drains it
        synchronized (queue.commands) {
            touch.start();
            touch.join(500);
            assertTrue("REPLACE went on while the queue was held", touch.isAlive());
            sent = queue.getCommandQueue();
        }
        touch.join();

        // the drained command keeps what it was sent with; the update waits in the queue
        assertEquals("first", sent.get(0).getParameters());
        List<GssStateCommand> next = queue.getCommandQueue();
        assertEquals(1, next.size());
        assertEquals("second", next.get(0).getParameters());
    }
}
