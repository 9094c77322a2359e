package com.renvevex.lime.hlsdk.models.renderer.telestration;

import com.renvevex.libballyhooj.gss.models.GssStateCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * A command queue that prevents duplicate REPLACE and APPEND commands from queuing up.
 */
public class TelestrationQueue {
    public enum OperationType {
        ADD,
        REPLACE,
        APPEND
    }

    public final List<GssStateCommand> commands;

    public TelestrationQueue() {
        commands = new ArrayList<>();
    }

    /**
     * @param command the command to queue
     * @param operationType REPLACE updates the parameters of a queued command with the same path and
     *                      operation, APPEND keeps the queued one; otherwise the command is added
     */
    public void addToQueue(final GssStateCommand command,final OperationType operationType) {
        // ADD always enqueues, even duplicates. REPLACE and APPEND look for a queued command with
        // the same path and state operation, ignoring parameters.
        if ((operationType == OperationType.REPLACE || operationType == OperationType.APPEND)) {
            synchronized (commands) {
                for (GssStateCommand cmd : commands) {
                    boolean replace = cmd.getPath().equals(command.getPath()) &&
                            cmd.getStateOperation().equals(command.getStateOperation());
                    if (replace) {
                        // REPLACE updates the first match in place, so it keeps its queue
                        // position; APPEND drops the new command.
                        if (operationType == OperationType.REPLACE) {cmd.setParameters(command.getParameters());}
                        return;
                    }
                }
            }
        }

        synchronized (commands) {
            commands.add(command);
        }
    }

    /**
     * Remove all queued commands.
     */
    public void clear() {
        synchronized (commands) {
            commands.clear();
        }
    }

    /**
     * @return the queued commands; the queue is emptied
     */
    public List<GssStateCommand> getCommandQueue() {
        synchronized (commands) {
            // The copy and the clear happen under one lock, so each command is returned by exactly
            // one call.
            List <GssStateCommand>  all = new ArrayList<>(commands);
            commands.clear();
            return all;
        }
    }

    public int getCommandQueueSize() {
        synchronized (commands) {
            return commands.size();
        }
    }
}
