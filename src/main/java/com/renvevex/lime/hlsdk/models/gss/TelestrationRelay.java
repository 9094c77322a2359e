/*
 * Relays AR telestration drawings (curves, arrows and push pins) between call participants over
 * direct binary streams, and mirrors them into shared state as telestration commands. A sender
 * opens a pipe per drawing uid with relayStreamToPeer and writes fixed-size big-endian float
 * records into it. The receiving side routes each incoming stream by its purpose string in
 * handleRelayData to a handler that reads records on a small executor and builds or updates the
 * drawing in the AR model. When the local video is frozen, image points are turned into world
 * points or poses here and piped back to the originating participant under a second purpose.
 * Participant-to-stream ids, open incoming readers and outgoing pipes live in three maps, each
 * guarded by its own monitor.
 */
package com.renvevex.lime.hlsdk.models.gss;

import android.graphics.PointF;

import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.deferred.Errback;
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB;
import com.renvevex.libballyhooj.gss.TelestrationCommandGenerator;
import com.renvevex.libballyhooj.gss.models.GssStateCommand;
import com.renvevex.libballyhooj.gss.models.PhotoLockType;
import com.renvevex.libballyhooj.gss.models.RoleType;
import com.renvevex.libballyhooj.gss.models.StateParticipant;
import com.renvevex.libballyhooj.gss.models.WorldPoint;
import com.renvevex.libballyhooj.utils.Utils;
import com.renvevex.lime.hlsdk.models.gss.events.PhotoLockDeniedEvent;
import com.renvevex.lime.hlsdk.models.gss.locks.LockSession;
import com.renvevex.lime.hlsdk.models.renderer.telestration.ARTelestration;
import com.renvevex.lime.hlsdk.models.renderer.telestration.ARTelestrationDrawableArrow;
import com.renvevex.lime.hlsdk.models.renderer.telestration.ARTelestrationDrawableCurve;
import com.renvevex.lime.hlsdk.models.renderer.telestration.ARTelestrationDrawablePushPin;
import com.renvevex.lime.hlsdk.models.renderer.telestration.ControlPoint;
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationManager;
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationModelAR;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class TelestrationRelay implements Refreshable {
    /**
     * Purpose strings that tag a relayed stream; handleRelayData matches them exactly, and each
     * one fixes the record layout the reader expects: image points are 8 bytes (x, y), world
     * points 12 bytes (x, y, z), and a pose is 64 bytes (16 floats).
     */
    public static final String CURVE_IMAGE_POINTS     = "ar_curve_image_points";
    public static final String CURVE_WORLD_POINTS     = "ar_curve_world_points";
    public static final String ARROW_IMAGE_POINTS     = "ar_arrow_image_points";
    public static final String ARROW_WORLD_POINTS     = "ar_arrow_world_points";
    public static final String PUSH_PIN_IMAGE_POINTS  = "ar_push_pin_image_points";
    public static final String PUSH_PIN_POSE          = "ar_push_pin_pose";


    public final HLGssVideoManager videoManager;
    /**
     * Direct stream id currently joined for each remote participant, keyed by participant id;
     * touch it only through the synchronized helpers below.
     */
    public Map<String, String> streamIdsByParticipant;
    /**
     * Input streams being read by executor tasks, keyed by drawing uid, so closeAll can close
     * them.
     */
    public Map<String, Closeable> incomingStreams;
    /**
     * Write ends of the pipes created by relayStreamToPeer, keyed by drawing uid; sendImagePoint,
     * sendWorldPoint and the push pin pose path look up the pipe here.
     */
    public Map<String, Closeable> outgoingStreams;
    public ExecutorService executor;

    public TelestrationRelay(HLGssVideoManager videoManager) {
        this.videoManager = videoManager;
        streamIdsByParticipant = new HashMap<>();
        outgoingStreams = new HashMap<>();
        incomingStreams = new HashMap<>();
        // One core thread, up to three threads, and a queue of eight. Per the executor's standard
        // rules, a task that finds the core thread busy waits in the queue, extra threads start
        // only once the queue is full, and a task that arrives when all three threads and all
        // eight slots are busy is rejected. Each reader task holds its thread until its stream
        // ends.
        executor = new ThreadPoolExecutor(1, 3, 30L, TimeUnit.SECONDS,
          new ArrayBlockingQueue<Runnable>(8));
    }

    @Override
    public void refresh() {
        // A refresh drops every relay: open readers and pipes are closed and the
        // participant-to-stream map is emptied.
        closeAll();
    }

    /**
     * Opens a pipe to the receiver the video manager reports, under the arrow image point purpose;
     * after this the caller writes points with sendImagePoint using the same uid.
     */
    public void sendArrowImagePoints(String uid, String peerId) {

        relayStreamToPeer(videoManager.getReceiverId(), uid, peerId, ARROW_IMAGE_POINTS);
    }

    public void sendCurveImagePoints(String uid, String peerId) {

        relayStreamToPeer(videoManager.getReceiverId(), uid, peerId, CURVE_IMAGE_POINTS);
    }

    /**
     * Same as the arrow and curve variants, but under the push pin purpose, so the receiver routes
     * it to handlePushPinImagePoints.
     */
    public void sendPushPinImagePoints(String uid, String peerId) {
        relayStreamToPeer(videoManager.getReceiverId(), uid, peerId, PUSH_PIN_IMAGE_POINTS);
    }


    /**
     * Each handler only checks its arguments and schedules a reader task, so this returns right
     * away. The streamId must already be in streamIdsByParticipant for the image point handlers to
     * find the sender.
     */
    public boolean handleRelayData(String streamId, String purpose, Integer statusCode, Object[] args,
                                   InputStream is) {
        if (purpose.equals(CURVE_IMAGE_POINTS)) {
            handleCurveImagePoints(streamId, args, is);
        } else if (purpose.equals(CURVE_WORLD_POINTS)) {
            handleCurveWorldPoints(streamId, args, is);
        } else if (purpose.equals(ARROW_IMAGE_POINTS)) {
            handleArrowImagePoints(streamId, args, is);
        } else if (purpose.equals(ARROW_WORLD_POINTS)) {
            handleArrowWorldPoints(streamId, args, is);
        } else if (purpose.equals(PUSH_PIN_IMAGE_POINTS)) {
            handlePushPinImagePoints(streamId, args, is);
        } else if (purpose.equals(PUSH_PIN_POSE)) {
            handlePushPinPose(streamId, args, is);
        } else {
            Timber.w("Unknown relaying purpose: %s", purpose);
        }

        // The result depends only on whether AR telestration is enabled, not on whether the
        // purpose matched; an unknown purpose is logged and still reports true when the feature is
        // on.
        if (videoManager.isArTelestrationEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins whatever stream the event names for that participant and always reports the event as
     * handled.
     */
    public boolean onStreamEvent(String source, String event, String participantId, String streamId) {
        joinRelayStream(streamId, participantId);
        return true;
    }

    /**
     * Returns false and does nothing when the participant leaving is the local one. Otherwise it
     * leaves the stream and forgets the mapping, then a receiver rejoins the same participant if
     * that participant's status is still "active" in any letter case.
     */
    public boolean handleParticipantLeft(String source, String event, String participantId,
                                         String streamId) {
        if (participantId.equals(videoManager.getLocalParticipant().getParticipantId())) {
            return false;
        }
        videoManager.gssClient.leaveDirectStream(videoManager.accessToken, streamId);
        // The mapping must be removed before the rejoin below: joinStream requests a new stream
        // only when no id is stored (reset is false here).
        removeStreamId(participantId);

        if (videoManager.getLocalRoleType().getValue() == RoleType.RECEIVER) {
            StateParticipant participant = videoManager.getParticipantFromId(participantId);
            if (participant != null) {
                String status = participant.getStatus();
                if (status != null && status.equalsIgnoreCase("active")) {
                    joinRelayIfReceiver(participantId, false);
                }
            }
        }

        return true;
    }

    /**
     * Linear scan under the map lock that returns the first participant whose stream id equals the
     * target, or null if none matches. With two participants mapped to the same stream, which one
     * is returned follows the HashMap iteration order.
     */
    public final String findParticipantByStream(String targetStreamId) {
        synchronized (streamIdsByParticipant) {
            for (Map.Entry<String, String> entry : streamIdsByParticipant.entrySet()) {
                if (entry.getValue() != null && entry.getValue().equals(targetStreamId)) {
                    return entry.getKey();
                }
            }
        }

        return null;
    }

    /**
     * Returns the stream id that was replaced, or null if the participant had none.
     */
    public final String putStreamId(String participantId, String streamId) {
        synchronized (streamIdsByParticipant) {
            return streamIdsByParticipant.put(participantId, streamId);
        }
    }

    public final String removeStreamId(String participantId) {
        synchronized (streamIdsByParticipant) {
            return streamIdsByParticipant.remove(participantId);
        }
    }

    public final String getStreamId(String participantId) {
        synchronized (streamIdsByParticipant) {
            return streamIdsByParticipant.get(participantId);
        }
    }

    /**
     * Storing a new closeable under an existing key first closes the old one. A second stream for
     * the same uid therefore ends the first: a blocked reader or pending writer on the old stream
     * sees it closed.
     */
    public final void storeCloseable(Map<String, Closeable> map, String key, Closeable closeable) {
        synchronized (map) {
            Closeable oldCloseable = map.get(key);
            if (oldCloseable != null) {
                Utils.closeQuietly(oldCloseable);
            }
            map.put(key, closeable);
        }
    }

    public final Closeable getCloseable(Map<String, Closeable> map, String key) {
        synchronized (map) {
            return map.get(key);
        }
    }

    /**
     * Removes the entry but does not close it; closing is left to the caller, as closeStream does.
     */
    public final Closeable removeCloseable(Map<String, Closeable> map, String key) {
        synchronized (map) {
            Closeable is = map.get(key);
            map.remove(key);
            return is;
        }
    }

    /**
     * Readers are closed before pipes, then the stream id map is cleared. No leave request is sent
     * for the cleared stream ids.
     */
    public void closeAll() {
        closeEntries(incomingStreams);
        closeEntries(outgoingStreams);
        synchronized (streamIdsByParticipant) {
            streamIdsByParticipant.clear();
        }
    }

    /**
     * Closes every value and empties the map while holding the map's lock, so storeCloseable
     * cannot add an entry midway.
     */
    public final void closeEntries(Map<String, Closeable> map) {
        synchronized (map) {
            for (Closeable c : map.values()) {
                Utils.closeQuietly(c);
            }
            map.clear();
        }
    }

    /**
     * Closing the pipe's write end lets the peer's reader see end of stream, which runs its
     * completion task.
     */
    public void closeStream(String uid) {
        Closeable c = removeCloseable(outgoingStreams, uid);
        if (c != null) {
            Utils.closeQuietly(c);
        }
    }

    /**
     * Resolves the peer's participant id to the direct stream id last joined for it. If the peer
     * was never joined, getStreamId yields null and that null is passed through.
     */
    public final Deferred sendDirectStream(String peerId, String purpose,
                                      Object[] args, InputStream is, Integer timeoutMillis) {
        String streamId = getStreamId(peerId);
        return videoManager.gssClient.sendDirectStream(streamId, purpose, args, is, timeoutMillis);
    }

    /**
     * Writes one world point as 12 bytes: three big-endian floats. It does nothing if the point is
     * null or no pipe is open for the uid. readWorldPoints on the other end reassembles exactly
     * this layout.
     */
    public void sendWorldPoint(String uid, WorldPoint wp) {
        if (wp == null) {
            return;
        }

        OutputStream os = (OutputStream) getCloseable(outgoingStreams, uid);
        if (os == null) {
            return;
        }

        ByteBuffer pointBytes = ByteBuffer.allocate(12);
        pointBytes.order(ByteOrder.BIG_ENDIAN);
        try {
            pointBytes.putFloat(wp.x);
            pointBytes.putFloat(wp.y);
            pointBytes.putFloat(wp.z);
            // The buffer is exactly full after three puts, so rewinding to 0 leaves remaining() at
            // 12 and the whole array is written. For example, (1.0, 2.0, 3.0) goes out as 12 bytes
            // in x, y, z order.
            pointBytes.position(0);
            os.write(pointBytes.array(), pointBytes.arrayOffset(), pointBytes.remaining());
            os.flush();
        } catch (IOException e) {
            Timber.e(e, "Cannot write the image points");
        }
    }

    /**
     * Image point counterpart of sendWorldPoint: x and y as two big-endian floats, 8 bytes,
     * matching the record size of readImagePoints.
     */
    public void sendImagePoint(String uid, PointF imp) {
        if (imp == null) {
            return;
        }

        OutputStream os = (OutputStream) getCloseable(outgoingStreams, uid);
        if (os == null) {
            return;
        }

        ByteBuffer pointBytes = ByteBuffer.allocate(8);
        pointBytes.order(ByteOrder.BIG_ENDIAN);
        try {
            pointBytes.putFloat(imp.x);
            pointBytes.putFloat(imp.y);
            pointBytes.position(0);
            os.write(pointBytes.array(), pointBytes.arrayOffset(), pointBytes.remaining());
            os.flush();
            Timber.d("andrsdk-342 send image points: %s", imp.toString());
        } catch (IOException e) {
            Timber.e(e, "Cannot write the image points");
        }
    }

    /**
     * Sends a single pose update command when the push pin can supply a pose; a null pin or a null
     * pose sends nothing.
     */
    public final void sendPushPinPose(ARTelestrationDrawablePushPin pushPin) {
        if (pushPin == null) {
            return;
        }
        Double[] pose = pushPin.getPoseForGss();
        if (pose == null) {
            return;
        }
        sendTelestrationCommands(Collections.singletonList(TelestrationCommandGenerator.INSTANCE.updatePose(pushPin.getDrawableType(), pushPin.getUid(), pose)));
    }

    /**
     * Announces a new drawing, with its type, uid and color, as one create command. If that
     * command fails, applyTelestrationStates removes the drawing locally.
     */
    public final void sendTelestrationCreate(ARTelestration art) {
        if (art == null) {
            return;
        }
        sendTelestrationCommands(Collections.singletonList(TelestrationCommandGenerator.INSTANCE.createTelestration(art.getDrawableType(), art.getUid(), art.getHexColor())));
    }

    /**
     * Wraps one world point as a list holding a single [x, y, z] list of doubles, the nested shape
     * appendWorldPoints takes.
     */
    public final void sendCurvePoint(ARTelestrationDrawableCurve curve, WorldPoint worldPoint) {
        if (curve == null || worldPoint == null) {
            return;
        }
        List<List<Double>> worldPoints = new ArrayList<>();
        worldPoints.add(new ArrayList<>(Arrays.asList((double) worldPoint.x, (double) worldPoint.y, (double) worldPoint.z)));
        sendTelestrationCommands(Collections.singletonList(TelestrationCommandGenerator.INSTANCE.appendWorldPoints(curve.getDrawableType(), curve.getUid(), worldPoints)));
    }

    /**
     * Skips arrows that have no vertices or no vertex indices yet. It sends vertices and indices
     * together as two commands, so sendTelestrationCommands takes the batch path and reports
     * per-command failures.
     */
    public final void sendArrowVertices(ARTelestrationDrawableArrow arrow) {
        if (arrow == null || arrow.isEmptyVertexIndices() || arrow.isEmptyVertices()) {
            return;
        }

        Double[] vertices = arrow.getVerticesForGSS();
        Integer[] vertexIndices = arrow.getVertexIndicesForGSS();
        if (vertices == null || vertexIndices == null) {
            return;
        }

        // Holds the arrow's monitor while both commands are built and sent, so code that also
        // locks the arrow does not run in between.
        synchronized (arrow) {
            sendTelestrationCommands(Arrays.asList(TelestrationCommandGenerator.INSTANCE.updateSurfaceVertices(arrow.getDrawableType(), arrow.getUid(), vertices), TelestrationCommandGenerator.INSTANCE.updateSurfaceVertexIndices(arrow.getDrawableType(), arrow.getUid(), vertexIndices)));
        }
    }

    /**
     * Starts a reader that calls poseListener with each complete 16-float record and runs
     * completionTask exactly once when the stream ends or fails. It returns without scheduling
     * anything if args is empty or the stream is null. args[0] must be the drawing uid as a
     * String.
     */
    public final void readPoseStream(String streamId, Object[] args, InputStream is, PoseListener poseListener, Runnable completionTask) {
        if (args == null || args.length == 0 || is == null) {
            return;
        }

        final String uid = (String) args[0];
        executor.execute(() -> {
            // Registers the stream under its uid before reading; this closes any earlier stream
            // for the same uid and lets closeAll close this one.
            storeCloseable(incomingStreams, uid, is);
            // A pose is a 4x4 float matrix
            ByteBuffer pointBytes = ByteBuffer.allocate(64);
            pointBytes.order(ByteOrder.BIG_ENDIAN);
            try {
                while (true) {
                    // A read may return fewer bytes than asked, so bytes land at the buffer's
                    // current position and accumulate across reads. For example, reads of 40 and
                    // then 24 bytes produce one pose only after the second read.
                    int bytes = is.read(pointBytes.array(), pointBytes.arrayOffset() + pointBytes.position(), pointBytes.remaining());
                    if (bytes < 0) {
                        break;
                    }
                    // Moves the position by the bytes read so the next read fills the rest of the
                    // record.
                    pointBytes.position(pointBytes.position() + bytes);
                    // A full record is decoded only once all 64 bytes are in; a trailing partial
                    // record at end of stream is dropped.
                    if (!pointBytes.hasRemaining()) {
                        pointBytes.position(0);
                        float[] pose = new float[16];
                        for (int i = 0; i < pose.length; i++) {
                            pose[i] = pointBytes.getFloat();
                        }
                        if (poseListener != null) {
                            poseListener.onPose(pose);
                        }
                        // Rewinds for the next record; the 16 getFloat calls had moved the
                        // position to 64.
                        pointBytes.position(0);
                    }
                }
            } catch (IOException e) {
                Timber.e(e, "error when reading relaying stream");
            } finally {
                // The stream is closed and the completion task runs on every exit path, including
                // an IOException caused by the stream being closed from closeAll.
                Utils.closeQuietly(is);
                if (completionTask != null) {
                    completionTask.run();
                }
            }
        });
    }

    /**
     * Same framing as readPoseStream, but with 8-byte records, each decoded as one PointF; an
     * IOException is logged only at debug level.
     */
    public final void readImagePoints(String streamId, Object[] args, InputStream is, PointListener pointListener, Runnable completionTask) {
        if (args == null || args.length == 0 || is == null) {
            return;
        }

        final String uid = (String) args[0];
        executor.execute(() -> {
            storeCloseable(incomingStreams, uid, is);
            ByteBuffer pointBytes = ByteBuffer.allocate(8);
            pointBytes.order(ByteOrder.BIG_ENDIAN);
            try {
                while (true) {
                    int bytes = is.read(pointBytes.array(), pointBytes.arrayOffset() + pointBytes.position(), pointBytes.remaining());
                    if (bytes < 0) {
                        break;
                    }
                    pointBytes.position(pointBytes.position() + bytes);
                    if (!pointBytes.hasRemaining()) {
                        pointBytes.position(0);
                        if (pointListener != null) {
                            // Java evaluates the two getFloat calls left to right, so the first
                            // float is x and the second is y, matching sendImagePoint.
                            pointListener.onImagePoint(new PointF(pointBytes.getFloat(), pointBytes.getFloat()));
                        }
                        pointBytes.position(0);
                    }
                }
            } catch (IOException e) {
                Timber.d(e, "error when reading relaying stream");
            } finally {
                Utils.closeQuietly(is);
                if (completionTask != null) {
                    completionTask.run();
                }
            }
        });
    }

    /**
     * Same framing with 12-byte records decoded as x, y, z world points, matching sendWorldPoint.
     */
    public final void readWorldPoints(String streamId, Object[] args, InputStream is, WorldPointListener wPListener, Runnable completionTask) {
        if (args == null || args.length == 0 || is == null) {
            return;
        }

        final String uid = (String) args[0];
        executor.execute(() -> {
            storeCloseable(incomingStreams, uid, is);
            ByteBuffer pointBytes = ByteBuffer.allocate(12);
            pointBytes.order(ByteOrder.BIG_ENDIAN);
            try {
                while (true) {
                    int bytes = is.read(pointBytes.array(), pointBytes.arrayOffset() + pointBytes.position(), pointBytes.remaining());
                    if (bytes < 0) {
                        break;
                    }
                    pointBytes.position(pointBytes.position() + bytes);
                    if (!pointBytes.hasRemaining()) {
                        pointBytes.position(0);
                        if (wPListener != null) {
                            // Argument order matters here: the three reads consume x, y, z in the
                            // order sendWorldPoint wrote them.
                            wPListener.onWorldPoint(new WorldPoint(pointBytes.getFloat(), pointBytes.getFloat(), pointBytes.getFloat()));
                        }
                        pointBytes.position(0);
                    }
                }
            } catch (IOException e) {
                Timber.e(e, "error when reading relaying stream");
            } finally {
                Utils.closeQuietly(is);
                if (completionTask != null) {
                    completionTask.run();
                }
            }
        });
    }

    /**
     * Asks for a new direct stream only when none is recorded for the participant or reset is
     * true. On success it joins the returned stream; on failure it just logs.
     */
    public final void joinStream(String participantId, boolean reset) {
        if (getStreamId(participantId) == null || reset) {
            videoManager.gssClient.requestDirectStream(videoManager.accessToken, participantId).addBlocks(
                    targetStreamId -> joinRelayStream((String) targetStreamId, participantId), new Errback() {
                @Override
                public Object eb(Throwable t) throws Exception {
                    Timber.e(t, "andrsdk-341 error joining relaying stream");
                    return t;
                }
            });
        }
    }

    /**
     * Returns the join Deferred so callers can chain on it. The mapping is updated only after the
     * join succeeds, so a failed join keeps the previous stream id.
     */
    public final Deferred joinRelayStream(String targetStreamId, String targetParticipantId) {
        final Deferred d = videoManager.gssClient.joinDirectStream(videoManager.accessToken, targetStreamId);
        d.addBlocks(arg -> {
            // Leaving the old stream before recording the new one keeps at most one joined stream
            // per participant.
            String oldStreamId = getStreamId(targetParticipantId);
            if (oldStreamId != null) {
                videoManager.gssClient.leaveDirectStream(videoManager.accessToken, oldStreamId);
            }
            putStreamId(targetParticipantId, targetStreamId);
            return 0;
        }, t -> {
            Timber.e(t, "andrsdk-341 Cannot join a relaying stream");
            return Boolean.FALSE;
        });

        return d;
    }

    /**
     * Only a receiver with AR telestration available joins relays; for any other role this does
     * nothing.
     */
    public void joinRelayIfReceiver(String targetParticipantId, boolean reset) {
        if (videoManager.getLocalRoleType().getValue() == RoleType.RECEIVER && videoManager.isArTelestrationAvailable()) {
            joinStream(targetParticipantId, reset);
        }
    }

    /**
     * Requests streams only for remote participants that do not have one yet, because reset is
     * false.
     */
    public void refreshAll() {
        if (videoManager.getLocalRoleType().getValue() == RoleType.RECEIVER && videoManager.isArTelestrationAvailable()) {
            for (StateParticipant participant : videoManager.getRemoteParticipants()) {
                joinStream(participant.getParticipantId(), false);
            }
        }
    }

    /**
     * Builds an in-memory pipe: the write end is kept in outgoingStreams under uid for later
     * writes, and the read end is handed to the direct stream as its body. On the peer,
     * handleRelayData receives args as [uid, hexColor] and the purpose picks the handler.
     */
    public void relayStreamToPeer(String peerId, String uid, String hexColor, String purpose) {
        InputStream is = null;
        OutputStream os = null;
        try {
            PipedOutputStream pos = new PipedOutputStream();
            os = pos;
            is = new PipedInputStream(pos);
            // Storing under uid closes any earlier pipe for the same drawing, which ends that
            // earlier relay.
            storeCloseable(outgoingStreams, uid, os);
            Object[] args = new Object[]{uid, hexColor};
            // Timeout for the direct stream, in milliseconds (60 seconds), passed on unchanged.
            Integer timeout = 60000;
            sendDirectStream(peerId, purpose, args, is, timeout);
        } catch (IOException e) {
            Timber.e(e, "andrsdk-342 Cannot create a relaying pipeline");
            Utils.closeQuietly(is);
            Utils.closeQuietly(os);
        }
    }

    /**
     * Picks a batch update for two or more commands, a single update for exactly one, and an
     * already resolved Deferred for none. It attaches an errback that rolls back every command it
     * sent.
     */
    public Deferred sendTelestrationCommands(List<GssStateCommand> messages) {
        StringBuilder s = new StringBuilder();
        for (GssStateCommand msg : messages) {
            s.append(msg.toString());
            s.append("\n");
        }
        Timber.d(">>andrsdk-342 sendTelestrationMessages: %s", s);

        Deferred d;
        if (messages.size() > 1) {
            d = videoManager.updateBatchState(messages);
            d.addCallback(values -> {
                ArrayList<GssStateCommand> failed = new ArrayList<>(messages.size());
                // The batch result is one Boolean per command, in the same order as messages; any
                // false entry marks that command as failed, and only the failed ones are rolled
                // back.
                Object[] outputs = (Object[]) values;
                for (int c=0; c<outputs.length; c++)
                    if (!((Boolean) outputs[c]))
                        failed.add(messages.get(c));
                if (!failed.isEmpty()) {
                    Timber.e("andr-1708 failed command");
                    applyTelestrationStates(failed);
                }
                return values;
            });
        } else if (messages.size() == 1)
            d = videoManager.updateState(messages.get(0));
        else {
            // With no commands there is nothing to send, so the result is a Deferred already
            // resolved with true.
            d = new Deferred();
            d.resolve(true);
        }

        // On error the local copies of every command in this call are rolled back, and the errback
        // returns false as its result.
        d.addErrback(o -> {
            Timber.e(o, "andrsdk-342 error sending telestration messages: %s",
                    messages.size());
            if (messages.get(0) != null) {
                Timber.e("andrsdk-342 could not send telestration message\n%s",
                        messages.get(0).toString());
            }

            // An invalid state change is reported as a denied telestration lock
            if (BallyhooExceptionDB.getErrorCode(o) == BallyhooExceptionDB.INVALID_STATE_CHANGE.getCode()) {
                EventBus.getDefault().post(new PhotoLockDeniedEvent(videoManager.getLocalParticipant(), PhotoLockType.TELESTRATION));
            }
            // Rolls back locally: created drawings are removed and updated or appended ones are
            // reset.
            applyTelestrationStates(messages);
            return false;
        });

        return d;
    }

    /**
     * Rebuilds an arrow from relayed world points; at least uid and color must be in args. Every 7
     * points form one full vertex set, which replaces the arrow's vertices and is pushed to shared
     * state.
     */
    public final void handleArrowWorldPoints(String streamId, Object[] args, InputStream is) {
        if (args == null || args.length < 2) {
            return;
        }

        final String uid = (String) args[0];
        final String hexColor = (String) args[1];
        // Holds the arrow across listener calls on the reader thread, and the completion task uses
        // it too.
        final AtomicReference<ARTelestrationDrawableArrow> ref = new AtomicReference<>();
        final TelestrationModelAR model = TelestrationManager.getInstance().getTelestrationModelAR();
        // 7 vertices of (x, y, z, w) floats
        final FloatBuffer vertexBuf = ByteBuffer.allocate(112).asFloatBuffer();
        readWorldPoints(streamId, args, is, new WorldPointListener() {
            @Override
            public void onWorldPoint(WorldPoint wp) {
                // An arrow already in the model under this uid takes precedence over any arrow
                // made earlier in this stream.
                if (model.getARArrow(uid) != null) {
                    ref.set(model.getARArrow(uid));
                }
                if (wp == null) {
                    return;
                }

                vertexBuf.put(wp.x);
                vertexBuf.put(wp.y);
                vertexBuf.put(wp.z);
                // Each world point becomes a homogeneous vertex with w set to 1, filling 4 of the
                // 28 floats.
                vertexBuf.put(1.0f);
                Timber.d("ARArrow World Point: " + wp.x + ", " + wp.y + ", " + wp.z);
                // The buffer fills after the 7th point. For example, points 1 to 7 make the first
                // vertex set, and points 8 to 14 overwrite it for the next update.
                if (!vertexBuf.hasRemaining()) {
                    ARTelestrationDrawableArrow arrow = ref.get();

                    if (arrow == null) {
                        arrow = model.newARArrow(videoManager.getLocalParticipant().getParticipantId(),
                          uid, 0, hexColor, null, true);
                        ref.set(arrow);
                        sendTelestrationCreate(arrow);
                    }

                    // Rewinds so setVertices sees all 28 floats from the start.
                    vertexBuf.position(0);
                    arrow.setVertices(vertexBuf);
                    // Rewinds again so the next point starts a new set at index 0.
                    vertexBuf.position(0);
                    arrow.sendUpdateToGSS();

                    Timber.d("Arrow Updated");
                }
            }
        }, () -> {
            // Runs once when the stream ends: marks the arrow finished if any vertex set ever
            // arrived, and refreshes the camera frame lock either way.
            ARTelestrationDrawableArrow arrow = ref.get();
            if (arrow != null) {
                arrow.setDrawingCompleted(true);
            }

            model.updateARCameraCurrentFrameLock();
            Timber.d("AR Arrow Completed");
        });
    }

    /**
     * Curve counterpart of handleArrowWorldPoints. Each world point is appended at once instead of
     * being grouped, and the curve is created and announced on the first point.
     */
    public final void handleCurveWorldPoints(String streamId, Object[] args, InputStream is) {
        if (args == null || args.length < 2) {
            return;
        }

        final String uid = (String) args[0];
        final String hexColor = (String) args[1];
        final AtomicReference<ARTelestrationDrawableCurve> ref = new AtomicReference<>();
        final TelestrationModelAR model = TelestrationManager.getInstance().getTelestrationModelAR();

        readWorldPoints(streamId, args, is, new WorldPointListener() {
            @Override
            public void onWorldPoint(WorldPoint wp) {
                if (wp == null) {
                    return;
                }

                // Looks up the model first, so a curve already registered under this uid is
                // extended instead of duplicated.
                if (model.getARCurve(uid) != null) {
                    ref.set(model.getARCurve(uid));
                }

                ARTelestrationDrawableCurve curve = ref.get();

                if (curve == null) {
                    curve = model.newARCurve(videoManager.getLocalParticipant().getParticipantId(), uid, 0, hexColor, null, true);
                    ref.set(curve);
                    sendTelestrationCreate(curve);
                }

                // Adds the point to the curve without sending a command from here.
                curve.addWorldPointFromReceiver(wp);
                Timber.d("ARCurve World Point: " + wp.x + ", " + wp.y + ", " + wp.z);
            }
        }, () -> {
            // Marks the curve finished if any point arrived, then refreshes the camera frame lock.
            ARTelestrationDrawableCurve curve = ref.get();
            if (curve != null) {
                curve.setDrawingCompleted(true);
            }

            model.updateARCameraCurrentFrameLock();
        });
    }

    /**
     * Places a push pin from relayed normalized image points; args needs uid and color, and the
     * stream must map to a known participant. With live video the pin is placed locally and its
     * pose goes to shared state. With frozen video the pose matrix is piped back to the sender
     * instead.
     */
    public final void handlePushPinImagePoints(String streamId, Object[] args, InputStream is) {
        if (args == null || args.length <= 1) {
            return;
        }

        final String uid = (String) args[0];
        final String hexColor = (String) args[1];
        // The sender is found from the stream id, which needs the stream to have been joined
        // earlier through joinRelayStream.
        final String participantId = findParticipantByStream(streamId);
        if (participantId == null) {
            Timber.d("Cannot find a participant for a stream");
            return;
        }

        final boolean isLocalCamera = !videoManager.isFrozen();
        if (!isLocalCamera) {
            // With frozen video, a return pipe for the same uid is opened to the sender under the
            // pose purpose; the peer reads it in handlePushPinPose.
            relayStreamToPeer(participantId, uid, hexColor, PUSH_PIN_POSE);
        }

        final TelestrationModelAR model = TelestrationManager.getInstance().getTelestrationModelAR();
        final AtomicReference<ARTelestrationDrawablePushPin> ref = new AtomicReference<>();
        readImagePoints(streamId, args, is, new PointListener() {
            @Override
            public void onImagePoint(PointF imagePoint) {
                Timber.d("ARPushPin Image Point (" + imagePoint.x + ", " + imagePoint.y + ")");
                ARTelestrationDrawablePushPin pushPin = ref.get();
                // The pin is made on the first point only. Live video gives a model-registered
                // remote pin tied to the active lock session and announced with a create command.
                // Frozen video gives a standalone pin owned by the sending participant, with no
                // create sent.
                if (pushPin == null) {
                    if (isLocalCamera) {
                        pushPin = model.newRemoteARPushPin(videoManager.getLocalParticipant().getParticipantId(), uid, 0, hexColor, videoManager.getLockManager().getActiveLockSession());
                        ref.set(pushPin);
                        sendTelestrationCreate(pushPin);
                    } else {
                        pushPin = new ARTelestrationDrawablePushPin(participantId, uid, 0, hexColor, null);
                        ref.set(pushPin);
                    }
                    pushPin.setupForLocalCamera(model.getARCamera());
                    model.beginDrawingARTelestration(pushPin);
                }
                // True means the pin's pose changed enough to be published.
                boolean mustUpdateServer = pushPin.processNormalizedImagePoint(imagePoint);

                if (mustUpdateServer) {
                    if (isLocalCamera) {
                        sendPushPinPose(pushPin);
                    } else {
                        // The peer's pose reader frames 64 bytes per pose, so each matrix written
                        // here must fill whole 64-byte records.
                        ByteBuffer poseBuf = pushPin.getModelMatrix(ByteOrder.BIG_ENDIAN);
                        OutputStream os = (OutputStream) getCloseable(outgoingStreams, uid);
                        if (os == null) {
                            return;
                        }
                        try {
                            os.write(poseBuf.array(), poseBuf.arrayOffset(), poseBuf.remaining());
                            os.flush();
                            Timber.d("Send a Push Pin Model Matrix");
                        } catch (IOException e) {
                            Timber.e(e, "Cannot write the push pin matrix");
                        }
                    }


                }
            }
        }, () -> {
            // On end of stream: marks the pin finished, completes its lock session if it has one,
            // and closes the return pipe so the peer's pose reader ends too.
            ARTelestrationDrawablePushPin pushPin = ref.get();
            if (pushPin != null) {
                pushPin.setDrawingCompleted(true);
                LockSession lockSession = pushPin.getLockSession();
                if (lockSession != null) {
                    lockSession.complete();
                }
            }

            model.updateARCameraCurrentFrameLock();
            closeStream(uid);
        });
    }

    /**
     * Applies relayed 4x4 poses to a push pin, creating and announcing it on the first pose if the
     * model has none for this uid. Each pose is then pushed to shared state.
     */
    public final void handlePushPinPose(String streamId, Object[] args, InputStream is) {
        if (args == null || args.length <= 1) {
            return;
        }

        final String uid = (String) args[0];
        final String hexColor = (String) args[1];
        final AtomicReference<ARTelestrationDrawablePushPin> ref = new AtomicReference<>();
        final TelestrationModelAR model = TelestrationManager.getInstance().getTelestrationModelAR();

        // This reader consumes the 64-byte frames that handlePushPinImagePoints writes with frozen
        // video.
        readPoseStream(streamId, args, is, new PoseListener() {
            @Override
            public void onPose(float[] pose) {
                if (model.getARPushPin(uid) != null) {
                    ref.set(model.getARPushPin(uid));
                }

                if (pose == null) {
                    return;

                }
                ARTelestrationDrawablePushPin pushPin = ref.get();

                if (pushPin == null) {
                    pushPin = model.newARPushPin(videoManager.getLocalParticipant().getParticipantId(), uid, 0, hexColor, null, true);
                    ref.set(pushPin);
                    sendTelestrationCreate(pushPin);
                }

                // The whole model matrix is replaced each time, so only the latest pose counts.
                pushPin.setModelMatrix(pose);
                pushPin.sendUpdateToGSS();
                Timber.d("Receive ARPushPin Pose: %s", Arrays.toString(pose));
            }
        }, () -> {
            ARTelestrationDrawablePushPin pushPin = ref.get();
            if (pushPin != null) {
                pushPin.setDrawingCompleted(true);
            }
            model.updateARCameraCurrentFrameLock();
            Timber.d("ARPushPin Completed");
        });
    }

    /**
     * Arrow counterpart of handlePushPinImagePoints. With frozen video the arrow's vertices are
     * relayed back to the sender as 7 world points per update, which handleArrowWorldPoints
     * regroups.
     */
    public final void handleArrowImagePoints(String streamId, Object[] args, InputStream is) {
        if (args == null || args.length <= 1) {
            return;
        }

        final String uid = (String) args[0];
        final String hexColor = (String) args[1];
        final String participantId = findParticipantByStream(streamId);
        if (participantId == null) {
            Timber.d("Cannot find a participant for a stream");
            return;
        }

        final boolean isLocalCamera = !videoManager.isFrozen();
        if (!isLocalCamera) {
            // Opens the return pipe under the arrow world point purpose for the same uid and
            // color.
            relayStreamToPeer(participantId, uid, hexColor, ARROW_WORLD_POINTS);
        }

        final TelestrationModelAR model = TelestrationManager.getInstance().getTelestrationModelAR();
        final AtomicReference<ARTelestrationDrawableArrow> ref = new AtomicReference<>();
        readImagePoints(streamId, args, is, new PointListener() {
            @Override
            public void onImagePoint(PointF p) {
                Timber.d("ARArrow Image Point (" + p.x + ", " + p.y + ")");
                ARTelestrationDrawableArrow arrow = ref.get();
                if (arrow == null) {
                    // Live video gives a model-registered remote arrow bound to the active lock
                    // session and announced; frozen video gives a standalone arrow owned by the
                    // sending participant.
                    if (isLocalCamera) {
                        arrow = model.newRemoteARArrow(videoManager.getLocalParticipant().getParticipantId(), uid, 0, hexColor, videoManager.getLockManager().getActiveLockSession());
                        ref.set(arrow);
                        sendTelestrationCreate(arrow);
                    } else {
                        arrow = new ARTelestrationDrawableArrow(participantId, uid, 0, hexColor, null);
                        ref.set(arrow);
                    }
                    arrow.setupForLocalCamera(model.getARCamera());
                    model.beginDrawingARTelestration(arrow);
                }

                Timber.d("Process Point: %s", p);
                boolean mustUpdateServer = arrow.processNormalizedImagePoint(p);

                if (mustUpdateServer) {

                    if (isLocalCamera) {
                        sendArrowVertices(arrow);
                    } else {
                        // The vertices come as x, y, z, w floats; remaining() counts floats, so a
                        // full arrow has 28 floats, which is 7 vertices.
                        FloatBuffer vertexBuf = arrow.getVertices(ByteOrder.BIG_ENDIAN);
                        if (vertexBuf != null) {
                            // For example, 28 floats / 4 = 7. Any other count skips this update,
                            // and the arrow waits for the next point that needs one.
                            int n = vertexBuf.remaining() / 4;
                            if (n != 7) {
                                Timber.d("arrow vertex count is not correct");
                                return;
                            }
                            for (int i = 0; i < n; i++) {
                                WorldPoint wp = new WorldPoint(vertexBuf.get(),
                                        vertexBuf.get(),
                                        vertexBuf.get());
                                // skip the w component
                                vertexBuf.get();
                                // Sends 7 separate 12-byte records. The receiving side groups them
                                // back into one 28-float set and puts w back as 1.
                                sendWorldPoint(uid, wp);
                            }
                        }
                    }
                }
            }
        }, () -> {
            // Marks the arrow finished, completes its lock session if any, and closes the return
            // pipe so the peer's reader completes too.
            ARTelestrationDrawableArrow arrow = ref.get();
            if (arrow != null) {
                arrow.setDrawingCompleted(true);
                LockSession lockSession = arrow.getLockSession();
                if (lockSession != null) {
                    lockSession.complete();
                }
            }
            model.updateARCameraCurrentFrameLock();

            closeStream(uid);
        });
    }

    /**
     * Curve counterpart of the image point handlers. It needs only the uid; the color falls back
     * to a fixed default when args has no second entry.
     */
    public final void handleCurveImagePoints(String streamId, Object[] args, InputStream is) {
        if (args == null || args.length <= 0) {
            return;
        }

        final String uid = (String) args[0];
        // The default applies only when args has a single entry.
        final String hexColor = args.length >= 2 ? (String) args[1] : "#FF0000";
        final String participantId = findParticipantByStream(streamId);
        if (participantId == null) {
            Timber.d("Cannot find a participant for a stream");
            return;
        }

        final boolean isLocalCamera = !videoManager.isFrozen();
        if (!isLocalCamera) {
            // With frozen video, converted world points go back to the sender under the curve
            // world point purpose.
            relayStreamToPeer(participantId, uid, hexColor, CURVE_WORLD_POINTS);
        }

        final TelestrationModelAR model = TelestrationManager.getInstance().getTelestrationModelAR();
        final AtomicReference<ARTelestrationDrawableCurve> ref = new AtomicReference<>();
        readImagePoints(streamId, args, is, new PointListener() {
            @Override
            public void onImagePoint(PointF p) {
                ARTelestrationDrawableCurve curve = ref.get();
                if (curve == null) {
                    if (isLocalCamera) {
                        curve = model.newRemoteARCurve(videoManager.getLocalParticipant().getParticipantId(), uid, 0, hexColor, videoManager.getLockManager().getActiveLockSession());
                        ref.set(curve);
                        sendTelestrationCreate(curve);
                    } else {
                        // The frozen-video curve is owned by the local participant and built with
                        // a null uid. The relay still uses the stream's uid for the return pipe.
                        curve = new ARTelestrationDrawableCurve(HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId(), null, 1, hexColor);
                        ref.set(curve);
                    }
                    curve.setupForLocalCamera(model.getARCamera());
                    model.beginDrawingARTelestration(curve);
                }

                // Points that cannot be converted give null and are dropped without stopping the
                // stream.
                WorldPoint wp = curve.convertNormalizedImagePoint(p);
                if (wp != null) {
                    Timber.d("ARCurve Image Point (" + p.x + ", " + p.y + ") -> (" + wp.x + ", " + wp.y + ", " + wp.z + ")");
                    // With live video, each point becomes a control point on the local curve; with
                    // frozen video it is sent on as a 12-byte world point.
                    if (isLocalCamera) {
                        curve.addControlPoint(new ControlPoint(wp));
                    } else {
                        sendWorldPoint(uid, wp);
                    }
                }
            }
        }, () -> {
            ARTelestrationDrawableCurve curve = ref.get();
            if (curve != null) {
                curve.setDrawingCompleted(true);
                LockSession lockSession = curve.getLockSession();
                if (lockSession != null) {
                    lockSession.complete();
                }
            }
            model.updateARCameraCurrentFrameLock();

            closeStream(uid);
        });
    }

    /**
     * Rolls back local drawings for commands that shared state rejected. A create removes the
     * drawing and triggers a redraw if it existed; updates and appends are collected, and reset is
     * called once with their uids.
     */
    public final void applyTelestrationStates(List<GssStateCommand> stateMessages) {
        HashSet<String> updatedDrawables = new HashSet<>();
        for (GssStateCommand message : stateMessages) {
            String[] parts = message.getPath().split("/");
            // The drawing uid is the last segment of the command path. For example, "a/b/xyz"
            // gives "xyz"; a path without '/' is used whole.
            String uid = parts[parts.length - 1];

            // Operations other than create, update and append are ignored. Duplicate uids collapse
            // in the set, so each drawing is reset once.
            switch (message.getStateOperation()) {
                case CREATE:
                    if (TelestrationManager.getInstance().removeDrawable(uid) != null) {
                        TelestrationManager.getInstance().triggerUpdate();
                    }
                    break;

                case UPDATE:
                case APPEND:
                    updatedDrawables.add(uid);
            }
        }

        // Called even when the set is empty, for example when every command was a create.
        TelestrationManager.getInstance().reset(updatedDrawables);
    }

    /**
     * Called on the executor thread once per complete 8-byte image point record.
     */
    public interface PointListener {
        void onImagePoint(PointF p);
    }

    /**
     * Called on the executor thread once per complete 12-byte world point record.
     */
    public interface WorldPointListener {
        void onWorldPoint(WorldPoint wp);
    }

    /**
     * Called on the executor thread with a new 16-float array for each complete 64-byte record.
     */
    public interface PoseListener {
        void onPose(float[] pose);
    }
}
