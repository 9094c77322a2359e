package com.renvevex.lime.hlsdk.models.gss;

import androidx.annotation.NonNull;

import com.renvevex.libballyhooj.gss.models.GssStateCommand;

import java.util.ArrayList;
import java.util.PriorityQueue;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * Ensures GSS state commands are replayed in order, detecting gaps in revisions.
 */
public class GssStateCommandQueue {
    /**
     * Ordered by revision, then by sequence within a revision, so peek always yields the earliest
     * outstanding command.
     */
    public PriorityQueue<PendingCommand> pendingCommands = new PriorityQueue<>();
    public GssStateHandler handler;
    /**
     * Last applied revision; commands at or below it are rejected as stale on arrival.
     */
    public int revision;
    /**
     * Counts consecutive stale arrivals; the first newer revision resets it to zero.
     */
    public int staleCount;
    /**
     * Sequence of the last command applied within the current revision; zero means none yet.
     */
    public int sequenceCounter;
    /**
     * Non-null only while an invalid-state timeout is armed, so at most one is pending.
     */
    public Timer timeoutTimer;

    public GssStateCommandQueue(GssStateHandler handler, int initialRevision) {
        this.handler = handler;
        this.revision = initialRevision;
        this.staleCount = 0;
    }

    public synchronized void setHandler(GssStateHandler handler) {
        this.handler = handler;
    }

    /**
     * resets the queue to the new revision.  clears any commands that have not been processed so far
     * @param revision the initial revision
     */
    public void resetToRevision(int revision) {
        // Drops queued commands and any armed timer; only revisions above the given one are
        // accepted afterwards.
        pendingCommands.clear();
        this.revision = revision;
        sequenceCounter = 0;
        this.cancelTimer();
    }

    /**
     * Drains the queue while the head is next in order. With no handler, or one not ready, it
     * returns and leaves everything queued for a later call. A gap arms the invalid-state timer.
     */
    public final synchronized void processPending() {
        boolean didSomething = true;
        while (didSomething) {
            if (handler == null || !handler.canProcessCommands()) {
                // the application is not initialized enough to process commands
                return;
            }

            // Drop heads already covered by the applied revision and sequence; they can never be next.
            PendingCommand head = pendingCommands.peek();
            while (head != null && (head.revision < revision
                    || (head.revision == revision && head.sequence <= sequenceCounter))) {
                pendingCommands.poll();
                head = pendingCommands.peek();
            }

            if (isNextInSequence()) {
                PendingCommand commandWrapper = pendingCommands.poll();
                if (commandWrapper != null) {
                    // Failed commands skip the handler but are still marked applied, so they never
                    // block the commands behind them.
                    if (commandWrapper.command.isSuccessful()) {
                        handler.handleStateChange(commandWrapper.sessionId, commandWrapper.groupId, commandWrapper.clientId,
                                                  commandWrapper.command, commandWrapper.revision);
                    } else {
                        Timber.d("ANDRSDK-1571 command %s not successful", commandWrapper.command.getPath());
                    }
                    markApplied(commandWrapper);
                }

                // Clear any timer we might have running
                cancelTimer();

                didSomething = true;
            } else {
                didSomething = false;
                if (!pendingCommands.isEmpty()) {
                    // Only a gap with something waiting arms the timer; an empty queue has nothing
                    // to time out.
                    scheduleInvalidStateTimer();
                }
            }
        }
    }

    /**
     * One-shot 10 s timer; a second call while one is armed does nothing. If no in-order command
     * cancels it first, the handler is told the state is invalid.
     */
    public final void scheduleInvalidStateTimer() {
        if (timeoutTimer == null) {
            final Timer timer = new Timer();
            timeoutTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (GssStateCommandQueue.this) {
                        if (timeoutTimer != timer) {
                            return;
                        }
                        if (handler != null) {
                            handler.handleInvalidState();
                        }

                        timer.cancel();
                        // Cleared so a later gap can arm a fresh timer.
                        if (timeoutTimer == timer) {
                            timeoutTimer = null;
                        }
                    }
                }
            }, 10000L);
        }
    }

    /**
     * used when the queue is in a different revision and a revision increase is received
     * from the GSS state controller
     * @param revision the new revision
     */
    public void advanceRevision(int revision) {
        // Moves to the new revision, drops queued commands at or below it, then drains; a queued
        // revision one above runs at once.
        this.revision = revision;
        sequenceCounter = 0;
        this.cancelTimer();

        PendingCommand oldCommand = pendingCommands.peek();
        // Heap order puts older revisions at the head, so stopping at the first newer one removes
        // them all.
        while (oldCommand != null && oldCommand.revision <= revision) {
            // these commands are old, just flush them
            pendingCommands.remove();
            oldCommand = pendingCommands.peek();
        }

        // process anything that may follow the last message...
        this.processPending();
    }

    /**
     * Example with revision 7 and counter 0: head (7,1) or (8, any sequence) is next; (7,3) or
     * (9,0) must wait.
     */
    public final boolean isNextInSequence() {
        PendingCommand nextCommand = pendingCommands.peek();
        if (nextCommand == null) {
            // nothing waiting, so no
            return false;
        } else if (nextCommand.revision == this.revision + 1 ) {
            // the next command is exactly the next revision: bump the revision and process the command
            return true;
        } else if (nextCommand.revision == this.revision) {
            // the revision is the same, so if our sequence is next, it's next without regard to the revision
            return (nextCommand.sequence == this.sequenceCounter + 1);
        } else {
            // the next message waiting is not the next revision, so we have to wait.
            return false;
        }
    }

    /**
     * Enqueue a batch of state commands and attempt to process any that are in sequence.
     *
     * @param sessionId the currently active GSS session, if known
     * @param callId the call id associated with this event
     * @param clientId the client id of the participant that sent the commands
     * @param commands all of the commands from this batch
     * @param revision state revision that these commands apply to
     * @return true if all commands were successful
     */
    public boolean enqueueBatch(String sessionId, String callId, String clientId, ArrayList<GssStateCommand> commands, String type, int revision) {
        // A batch not newer than the applied revision is dropped whole and reports false.
        if (isStaleRevision(revision)) {
            return false;
        }

        // Batches number from 0: the first command is admitted by the revision step, the rest
        // follow as 1, 2, ... in the same revision.
        int sequence = 0;
        boolean success = true;
        for (GssStateCommand command : commands) {
            PendingCommand pendingCommand = new PendingCommand(sessionId, callId, clientId, command, revision, sequence++);
            pendingCommands.add(pendingCommand);
            // Failed commands are still queued so the sequence has no gap; only the return value
            // shows the failure.
            if (!command.isSuccessful()){
                Timber.d("state change failed");
                success = false;
            }
        }

        processPending();
        return success;
    }

    /**
     * Stale means not newer than the applied revision. Every stale arrival after the fifth in a
     * row logs an error.
     */
    public final boolean isStaleRevision(int revision) {
        if (revision <= this.revision) {
            ++staleCount;
            if (staleCount > 5) {
                Timber.e("andr-1229 too many messages for old rev id!");
            }

            return true;
        }

        staleCount = 0;
        return false;
    }

    /**
     * Enqueues a state command and attempts to process
     * @param sessionId the currently active GSS session, if known
     * @param callId the call id associated with this event
     * @param clientId the client id of the participant that sent the commands
     * @param command the state command
     * @param revision the session state revision
     * @return true if the command was successfully enqueued
     */
    public boolean enqueueCommand(String sessionId, String callId, String clientId, GssStateCommand command, int revision) {

        if (isStaleRevision(revision)) {
            return false;
        }

        // A single command gets sequence 0, so it can only be applied as the first command of a
        // new revision.
        PendingCommand pendingCommand = new PendingCommand(sessionId, callId, clientId, command, revision);
        pendingCommands.add(pendingCommand);
        processPending();
        return true;
    }

    public final synchronized void cancelTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Placeholder for a command pending processing.
     */
    public static class PendingCommand implements Comparable<PendingCommand> {
        public final String sessionId;
        public final String groupId;
        public final String clientId;
        public final GssStateCommand command;
        public final int revision;
        public final int sequence;

        public PendingCommand(final String sessionId, final String groupId, final String clientId, final GssStateCommand command,
                       final int revision) {
            this.sessionId = sessionId;
            this.groupId = groupId;
            this.clientId = clientId;
            this.command = command;
            this.revision = revision;
            sequence = 0;
        }

        public PendingCommand(final String sessionId,
                       final String groupId,
                       final String clientId,
                       final GssStateCommand command,
                       final int revision,
                       final int sequence) {
            this.sessionId = sessionId;
            this.groupId = groupId;
            this.clientId = clientId;
            this.command = command;
            this.revision = revision;
            this.sequence = sequence;
        }

        @Override
        public int compareTo(@NonNull PendingCommand pendingCommand) {
            if (this.revision < pendingCommand.revision) {
                return -1;
            } else if (this.revision > pendingCommand.revision) {
                return 1;
            }

            if (this.sequence < pendingCommand.sequence) {
                return -1;
            }

            // they can't be the same
            return 1;
        }
    }

    /**
     * Updates the respective counters after a command has been processed.
     * @param command the wrapper containing the command
     */
    public final void markApplied(PendingCommand command) {
        // if the command is from another revision, update the current revision and restart the sequence
        if (this.revision != command.revision) {
            this.revision = command.revision;
            this.sequenceCounter = 0;
        } else if (this.sequenceCounter == command.sequence - 1) {
            // Advances only when the command directly follows the last one, e.g. counter 2 and
            // sequence 3 gives 3.
            this.sequenceCounter = command.sequence;
        }
    }
}
