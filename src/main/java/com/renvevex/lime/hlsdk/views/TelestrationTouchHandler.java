/*
 * Turns touch gestures over a displayed image into telestration drawables (freehand curves, arrows
 * and push pins) and into the commands or messages that share them. Touches are first buffered by
 * addTouchPoint in two coordinate spaces. The first ACTION_MOVE then calls startTelestration,
 * which takes one of two paths. The plain path creates a model drawable and queues a creation
 * command on the TelestrationLock. The AR path depends on the local role and on whether the video
 * is frozen. Later moves are throttled, and each kept point is queued as a command, applied
 * locally or streamed as a normalized image point. ACTION_UP applies the final point and closes or
 * finishes AR drawables, while ACTION_CANCEL skips that step; both end in finishTouch, which can
 * complete the lock and always clears the shared per-gesture fields.
 */
package com.renvevex.lime.hlsdk.views;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.renvevex.libballyhooj.gss.TelestrationCommandGenerator;
import com.renvevex.libballyhooj.gss.models.RoleType;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.gss.locks.LockSession;
import com.renvevex.lime.hlsdk.models.gss.locks.TelestrationLock;
import com.renvevex.lime.hlsdk.models.renderer.telestration.ARTelestrationDrawableArrow;
import com.renvevex.lime.hlsdk.models.renderer.telestration.ARTelestrationDrawableCurve;
import com.renvevex.lime.hlsdk.models.renderer.telestration.ARTelestrationDrawablePushPin;
import com.renvevex.lime.hlsdk.models.renderer.telestration.ControlPoint;
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationDrawable;
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationDrawableArrow;
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationDrawableCurve;
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationDrawablePushPin;
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationManager;
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationModel;
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationModelAR;
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationQueue;
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import timber.log.Timber;

/**
 * Keeps all gesture state in public fields, and currentDrawable holds one in-progress drawable, so
 * one instance carries one gesture at a time.
 */
public class TelestrationTouchHandler extends TouchHandler<TelestrationLock> {

    public static final int DEFAULT_POINT_INTERVAL_MS = 300;

    public boolean hasStarted = false;
    public boolean enabled = true;

    public enum TouchPhase {
        START,
        CONTINUE,
        END,
        UNKNOWN,
    }

    public TelestrationColor color;
    public Tool tool;
    /**
     * Uids of finished non-AR drawables, pushed only on ACTION_UP; AR drawables are never pushed
     * here, and clearAll empties it.
     */
    public Stack<String> undoStack = null;

    /**
     * Uid of currentDrawable, assigned by the same start, place and commit methods and cleared
     * alongside it.
     */
    public String currentUid = null;
    /**
     * Null between gestures; set by a start, place or commit method on the first MOVE and cleared
     * by finishTouch, reset, clearCurrentDrawable or clearAll.
     */
    public TelestrationDrawable currentDrawable = null;
    /**
     * Time of the last accepted point, read by the MOVE throttles; the AR pin and arrow starters
     * set it to -1 so the next MOVE passes at once, while the other starters set it to now.
     */
    public long lastPointTime = SystemClock.elapsedRealtime();
    public long lastResetTime = SystemClock.elapsedRealtime();

    /**
     * Minimum gap between curve points; reset to 10 at each curve start and raised by 10 per
     * accepted point while below 100, e.g. 10, 20, … reaching 100 after nine points, so a stroke
     * starts dense and thins out.
     */
    public int pointIntervalMs = 10;
    /**
     * Each addTouchPoint call adds one entry to both lists, so they stay parallel: this list feeds
     * the non-AR commit methods and pendingPoints (raw screen coordinates) feeds the AR starters;
     * startTelestration clears both after use.
     */
    public ArrayList<PointF> curvePoints = new ArrayList<>();       // Touch points converted to annotation space
    public ArrayList<PointF> pendingPoints = new ArrayList<>();  //points that we track even if we haven't start freehand drawing. So if we start drawing, we can make sure we draw them

    public TouchPhase touchPhase = TouchPhase.UNKNOWN;
    /**
     * Set when an AR drawable is built directly rather than through the AR model (live, unfrozen
     * video); lets MOVE accept points before the drawable is initialized, and is cleared on UP and
     * CANCEL.
     */
    public boolean localOnly = false;


    public void disable() {
        enabled = false;
    }

    public void enable() {
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public TelestrationTouchHandler() {
        color = TelestrationColor.RED;
        tool = Tool.PEN;
        undoStack = new Stack<>();
    }

    public void setColor(TelestrationColor color) {
        this.color = color;
    }

    public TelestrationColor getColor() {
        return color;
    }

    public void setToolAndColor(Tool tool, TelestrationColor color) {
        this.tool = tool;
        this.color = color;
    }

    public void setTool(Tool tool) {
        this.tool = tool;
    }

    public Tool getTool() {
        return tool;
    }

    /**
     * Returns true when the event was consumed: a MOVE that applied a point or was skipped while
     * awaiting setup, or an UP with a drawable. Throttled MOVEs, CANCEL, the POINTER tool, UP with
     * no drawable and any other action return false.
     */
    @Override
    public boolean onTouch(MotionEvent event, Rect imageViewRect, @NonNull TelestrationLock lock, PhotoTouchController.TouchMode mode) {

        // convertedPoint is in annotation space and serves only the non-AR branches; the AR
        // branches pass raw event coordinates plus this rect instead.
        RectF rect = new RectF(imageViewRect.left, imageViewRect.top, imageViewRect.right, imageViewRect.bottom);
        PointF convertedPoint = toAnnotationPoint(event, rect);
        final int pointerId = event.getPointerId(event.getActionIndex());

        final HLGssVideoManager manager = HLGssVideoManager.INSTANCE;

        // Compared against the raw action value, so multi-touch actions that carry a pointer index
        // land in the default branch.
        final int eventAction = event.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_MOVE:

                // A drawable that is still waiting for its remote setup only takes points when it is local-only
                if (currentDrawable != null && !currentDrawable.isInitialized() && !localOnly) {
                    // Breaking instead of returning reports the event as handled without adding a
                    // point.
                    break;
                }

                long currentTime = SystemClock.elapsedRealtime();
                // The first MOVE of a gesture creates the drawable from the buffered points; with
                // the POINTER tool none is made and the final else returns false.
                if(currentDrawable == null) {
                    startTelestration(tool, rect, lock);
                }

                if (currentDrawable instanceof TelestrationDrawableCurve) {

                    // With pointIntervalMs 20 and the last point at t=1000, a move at 1020 is
                    // dropped (<=) and one at 1021 is kept. Right after a curve start
                    // lastPointTime equals now, so the MOVE that triggered the start is dropped
                    // here.
                    if (currentTime - lastPointTime <= pointIntervalMs) {
                        return false;
                    }
                    ArrayList<PointF> newPoints = new ArrayList<>();
                    newPoints.add(convertedPoint);
                    ((TelestrationDrawableCurve) currentDrawable).addPoints(newPoints);
                    // The local drawable and the queued ADD command receive the same single point,
                    // which keeps the two in step.
                    appendPoints(newPoints, lock);
                    lastPointTime = currentTime;
                    if (pointIntervalMs < 100) {
                        pointIntervalMs += 10;
                    }

                } else if(currentDrawable instanceof TelestrationDrawableArrow) {

                    // Arrows and pins use a fixed 100 ms gap instead of the growing curve
                    // interval.
                    if (currentTime - lastPointTime <= 100) {
                        return false;
                    }
                    TelestrationDrawableArrow arrow = (TelestrationDrawableArrow) currentDrawable;
                    // Only the end moves; the start stays where commitArrow placed it.
                    arrow.setEndPosition(convertedPoint);
                    updateArrowEnd(convertedPoint, lock);
                    lastPointTime = currentTime;

                } else if (currentDrawable instanceof TelestrationDrawablePushPin) {

                    if (currentTime - lastPointTime <= 100) {
                        return false;
                    }
                    TelestrationDrawablePushPin pin = (TelestrationDrawablePushPin) currentDrawable;
                    pin.setPoint(convertedPoint);
                    sendPushPinPosition(convertedPoint, lock);
                    lastPointTime = currentTime;

                } else if(currentDrawable instanceof ARTelestrationDrawableCurve) {

                    if (currentTime - lastPointTime <= pointIntervalMs) {
                        return false;
                    }

                    // The receiver draws locally in screen coordinates. A non-receiver draws
                    // locally only while the video is frozen; otherwise it streams the point to
                    // the receiver, normalized against the receiver's video size.
                    if (manager.getLocalRoleType().getValue() == RoleType.RECEIVER) {
                        ArrayList<PointF> newPoints = new ArrayList<>();
                        newPoints.add(new PointF(event.getX(), event.getY()));
                        ((ARTelestrationDrawableCurve) currentDrawable).addPoints(newPoints);

                    } else {
                        if (manager.isFrozen()) {
                            ArrayList<PointF> newPoints = new ArrayList<>();
                            newPoints.add(new PointF(event.getX(), event.getY()));
                            ((ARTelestrationDrawableCurve) currentDrawable).addPoints(newPoints);
                        } else {
                            sendPointToRemote(new PointF(event.getX(), event.getY()), rect, manager, currentDrawable);
                        }

                    }
                    // The interval grows here as for the non-AR curve, whichever of the three
                    // paths took the point.
                    lastPointTime = currentTime;
                    if (pointIntervalMs < 100) {
                        pointIntervalMs += 10;
                    }


                } else if(currentDrawable instanceof ARTelestrationDrawableArrow) {

                    if (currentTime - lastPointTime <= 100) {
                        return false;
                    }

                    if (manager.getLocalRoleType().getValue() == RoleType.RECEIVER) {
                        ((ARTelestrationDrawableArrow) currentDrawable).addPoint(new PointF(event.getX(), event.getY()), rect);

                    } else {
                        if (manager.isFrozen()) {
                            ((ARTelestrationDrawableArrow) currentDrawable).addPoint(new PointF(event.getX(), event.getY()), rect);
                        } else {
                            sendPointToRemote(new PointF(event.getX(), event.getY()), rect, manager, currentDrawable);

                        }
                    }
                    lastPointTime = currentTime;

                } else if(currentDrawable instanceof ARTelestrationDrawablePushPin) {

                    if (currentTime - lastPointTime <= 100) {
                        return false;
                    }
                    if (manager.getLocalRoleType().getValue() == RoleType.RECEIVER) {
                        ((ARTelestrationDrawablePushPin) currentDrawable).updatePosition(new PointF(event.getX(), event.getY()), rect);

                    } else {
                        if (manager.isFrozen()) {
                            ((ARTelestrationDrawablePushPin) currentDrawable).updatePosition(new PointF(event.getX(), event.getY()), rect);
                        } else {
                            sendPointToRemote(new PointF(event.getX(), event.getY()), rect, manager, currentDrawable);
                        }
                    }
                    lastPointTime = currentTime;

                } else {
                    return false;
                }

                break;

            // The lifting position is applied as the final point without the throttle or the
            // initialization check that MOVE uses.
            case MotionEvent.ACTION_UP:
                // Cleared first so the next gesture starts without the local-only bypass,
                // whichever branch runs below.
                localOnly = false;
                boolean finishTouch = false;
                boolean handled = true;
                if(currentDrawable != null) {

                    if (currentDrawable instanceof TelestrationDrawableCurve) {
                        ArrayList<PointF> newPoints = new ArrayList<>();
                        newPoints.add(convertedPoint);
                        ((TelestrationDrawableCurve) currentDrawable).addPoints(newPoints);
                        appendPoints(newPoints, lock);
                        // Non-AR drawables are pushed for undo only here, when the gesture ends,
                        // so a stroke still being drawn is not on the stack.
                        undoStack.push(currentUid);
                        finishTouch = true;

                    } else if(currentDrawable instanceof TelestrationDrawableArrow) {
                        TelestrationDrawableArrow arrow = (TelestrationDrawableArrow) currentDrawable;
                        arrow.setEndPosition(convertedPoint);
                        updateArrowEnd(convertedPoint, lock);
                        undoStack.push(currentUid);
                        finishTouch = true;


                    } else if (currentDrawable instanceof TelestrationDrawablePushPin) {
                        TelestrationDrawablePushPin pin = (TelestrationDrawablePushPin) currentDrawable;
                        pin.setPoint(convertedPoint);
                        sendPushPinPosition(convertedPoint, lock);
                        undoStack.push(currentUid);
                        finishTouch = true;

                    } else if(currentDrawable instanceof ARTelestrationDrawableCurve) {

                        if (manager.getLocalRoleType().getValue() == RoleType.RECEIVER) {
                            ArrayList<PointF> newPoints = new ArrayList<>();
                            newPoints.add(new PointF(event.getX(), event.getY()));
                            ((ARTelestrationDrawableCurve) currentDrawable).addPoints(newPoints);

                            // send to member
                            getModelAR().finishDrawingARTelestration((ARTelestrationDrawableCurve) currentDrawable);
                            finishTouch = true;

                        } else {

                            // While frozen, the drawable is only marked finished and finishTouch
                            // stays false, so the lock is not completed for this gesture, though
                            // the handler still drops the drawable.
                            if (manager.isFrozen()) {
                                ArrayList<PointF> newPoints = new ArrayList<>();
                                newPoints.add(new PointF(event.getX(), event.getY()));
                                ((ARTelestrationDrawableCurve) currentDrawable).addPoints(newPoints);
                                ((ARTelestrationDrawableCurve) currentDrawable).setFinishedReceivingNewTouchPoints(true);

                            } else {
                                // On live video the last point is streamed and the stream for this
                                // uid is closed.
                                sendPointToRemote(new PointF(event.getX(), event.getY()), rect, manager, currentDrawable);
                                manager.getTelestrationCommunicator().closeStream(currentDrawable.getUid());
                                finishTouch = true;
                            }

                        }


                    } else if(currentDrawable instanceof ARTelestrationDrawableArrow) {

                        if (manager.getLocalRoleType().getValue() == RoleType.RECEIVER) {
                            ((ARTelestrationDrawableArrow) currentDrawable).addPoint(new PointF(event.getX(), event.getY()), rect);
                            getModelAR().finishDrawingARTelestration((ARTelestrationDrawableArrow) currentDrawable);
                            finishTouch = true;

                        } else {
                            if (manager.isFrozen()) {
                                ((ARTelestrationDrawableArrow) currentDrawable).addPoint(new PointF(event.getX(), event.getY()), rect);
                                ((ARTelestrationDrawableArrow) currentDrawable).setFinishedReceivingNewTouchPoints(true);

                            } else {
                                sendPointToRemote(new PointF(event.getX(), event.getY()), rect, manager, currentDrawable);
                                manager.getTelestrationCommunicator().closeStream(currentDrawable.getUid());
                                finishTouch = true;
                            }

                        }

                    } else if(currentDrawable instanceof ARTelestrationDrawablePushPin) {

                        if (manager.getLocalRoleType().getValue() == RoleType.RECEIVER) {
                            ((ARTelestrationDrawablePushPin) currentDrawable).updatePosition(new PointF(event.getX(), event.getY()), rect);

                            // send to member
                            getModelAR().finishDrawingARTelestration((ARTelestrationDrawablePushPin) currentDrawable);
                            finishTouch = true;

                        } else {

                            if (manager.isFrozen()) {
                                ((ARTelestrationDrawablePushPin) currentDrawable).updatePosition(new PointF(event.getX(), event.getY()), rect);
                                ((ARTelestrationDrawablePushPin) currentDrawable).setFinishedReceivingNewTouchPoints(true);

                            } else {
                                sendPointToRemote(new PointF(event.getX(), event.getY()), rect, manager, currentDrawable);
                                manager.getTelestrationCommunicator().closeStream(currentDrawable.getUid());
                                finishTouch = true;
                            }

                        }

                    } else {
                        // Any other drawable type only ends the gesture.
                        finishTouch = true;
                    }
                } else {
                    // No drawable (e.g. the finger lifted before any MOVE) is reported unhandled,
                    // yet the lock is still completed.
                    handled = false;
                    finishTouch = true;
                }

                // Completes the lock only when finishTouch is true, and always clears the buffers
                // and the current drawable.
                finishTouch(lock, finishTouch);

                return handled;

            case MotionEvent.ACTION_CANCEL:
                localOnly = false;
                // Cancel applies no final point but still completes the lock and resets the
                // gesture state.
                finishTouch(lock, true);
                return false;

            default:
                return false;
        }

        // Reached only through MOVE's break paths.
        return true;
    }

    /**
     * Each update carries the full new position, so it is queued as REPLACE; curve points, which
     * only add to the shape, are queued as ADD. Requires currentDrawable to be set.
     */
    public final void sendPushPinPosition(PointF convertedPoint, TelestrationLock lock) {
        // Synchronized on the handler, like appendPoints and updateArrowEnd, so reading
        // currentDrawable and queueing the command happen together with respect to those two.
        synchronized (this) {
            Double[] phonePoint = {(double) convertedPoint.x, (double) convertedPoint.y};
            lock.queueCommand(TelestrationCommandGenerator.INSTANCE.updatePosition(currentDrawable.getDrawableType(),
                    currentDrawable.getUid(), phonePoint), TelestrationQueue.OperationType.REPLACE);
        }
    }

    /**
     * Requires currentDrawable to be set, since the command carries its type and uid; only the new
     * points are sent, not the whole curve.
     */
    public final void appendPoints(ArrayList<PointF> newPoints, TelestrationLock lock) {
        synchronized (this) {
            List<List<Double>> doubleLists = toDoubleLists(newPoints);

            lock.queueCommand(TelestrationCommandGenerator.INSTANCE.append2DPoints(currentDrawable.getDrawableType(),
                    currentDrawable.getUid(), doubleLists), TelestrationQueue.OperationType.ADD);
        }
    }

    public final void updateArrowEnd(PointF newPoint, TelestrationLock lock) {
        synchronized (this) {
            Double[] phonePoint = {(double) newPoint.x, (double) newPoint.y};
            lock.queueCommand(TelestrationCommandGenerator.INSTANCE.updateEnd(currentDrawable.getDrawableType(),
                    currentDrawable.getUid(), phonePoint), TelestrationQueue.OperationType.REPLACE);
        }
    }

    /**
     * Turns each point into an immutable two-element [x, y] list of doubles, e.g. (0.25f, 0.5f)
     * becomes [0.25, 0.5]; an empty input gives an empty list.
     */
    public final List<List<Double>> toDoubleLists(ArrayList<PointF> points) {
        ArrayList<List<Double>> doubleLists = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            doubleLists.add(List.of((double) points.get(i).x, (double) points.get(i).y));
        }
        return doubleLists;
    }

    public final PointF toAnnotationPoint(MotionEvent event, RectF destRect) {
        PointF screenPoint = new PointF(event.getX(), event.getY());
        return TelestrationUtil.convertScreenCoordinatesToAnnotationSpaceCoordinate(screenPoint, destRect);
    }

    /**
     * Wraps the raw screen point, converts it to a normalized image point relative to the
     * containing rect and the receiver's video size, then sends it under the drawable's uid;
     * nothing is added locally.
     */
    public final void sendPointToRemote(PointF screenPoint, RectF containingRect, HLGssVideoManager manager, TelestrationDrawable drawable) {
        ControlPoint controlPoint = new ControlPoint(screenPoint);
        TelestrationUtil.convertScreenPointToNormalizedImagePoint(controlPoint, containingRect,
                TelestrationUtil.getReceiverVideoSize(manager));
        manager.getTelestrationCommunicator().sendImagePoint(drawable.getUid(), controlPoint.getImagePoint());
    }

    /**
     * Drops the current drawable without completing the lock or clearing the point buffers or undo
     * stack.
     */
    public void reset() {
        currentUid = null;
        currentDrawable = null;
        lastResetTime = SystemClock.elapsedRealtime();
    }

    /**
     * Buffers one touch in both spaces: annotation coordinates for the non-AR commit methods and
     * raw screen coordinates for the AR starters. The first MOVE's startTelestration consumes the
     * buffered points and clears them.
     */
    public void addTouchPoint(MotionEvent event, Rect rect) {
        RectF containingRect = new RectF(rect.left, rect.top, rect.right, rect.bottom);
        PointF convertedPoint = toAnnotationPoint(event, containingRect);
        curvePoints.add(convertedPoint);

        Timber.d(">>>>andrsdk-342 add point 1");
        pendingPoints.add(new PointF(event.getX(), event.getY()));
    }

    // Creates the drawable for the given tool, as a normal or an AR telestration
    public final void startTelestration(Tool tool, RectF containingRect, TelestrationLock lock) {
        final HLGssVideoManager manager = HLGssVideoManager.INSTANCE;
        final boolean isARTelestrationEnabled = manager.isArTelestrationEnabled();
        RoleType roleType = manager.getLocalRoleType().getValue();

        // Dispatches on tool, then on whether AR telestration is on, then on role; POINTER matches
        // no case and leaves currentDrawable null.
        switch (tool) {
            case PEN:

                // normal telestration
                if (!isARTelestrationEnabled) {
                    commitCurve(lock);
                } else {

                    //AR telestration
                    if (roleType == RoleType.RECEIVER) {
                        startLocalCurve(lock);
                    } else {
                        startCurve(containingRect, lock);
                    }

                }

                break;
            case PIN:
                // normal telestration
                if (!isARTelestrationEnabled) {
                    placePushPin(lock);
                } else {
                    //AR telestration
                    if (roleType == RoleType.RECEIVER) {
                        placeLocalPushPin(containingRect, lock);
                    } else {
                        startPushPin(containingRect, lock);
                    }

                }

                break;
            case ARROW:

                // normal telestration
                if (!isARTelestrationEnabled) {
                    commitArrow(lock);
                } else {
                    //AR telestration
                    if (roleType == RoleType.RECEIVER) {
                        startLocalArrow(containingRect, lock);
                    } else {
                        startArrow(containingRect, lock);
                    }
                }

                break;
        }
        // Runs after whichever start method read the buffers, so each buffered point is replayed
        // at most once.
        clearPoints();
    }

    /**
     * Receiver-side AR pin: it is created through the AR model with a creation command that has no
     * position, then moved to the latest buffered screen point if there is one.
     */
    public final void placeLocalPushPin(RectF destRect, TelestrationLock lock) {
        currentDrawable = getModelAR().newLocalARPushPin(color.hexValue, lock);
        lock.queueCommand(TelestrationCommandGenerator.INSTANCE.
                createTelestration(currentDrawable.getDrawableType(), currentDrawable.getUid(), currentDrawable.getHexColor()),
                TelestrationQueue.OperationType.ADD);

        //move to last touched point
        if(pendingPoints.size() > 0) {
            ARTelestrationDrawablePushPin drawable =
                    (ARTelestrationDrawablePushPin) currentDrawable;
            drawable.updatePosition(pendingPoints.get(pendingPoints.size() -1), destRect);
        }

        currentUid = currentDrawable.getUid();
        // -1 lets the triggering MOVE pass the 100 ms check and place the pin at once.
        lastPointTime = -1;
    }

    /**
     * Requires at least one buffered point, because with curvePoints empty the get(size - 1) call
     * throws. The pin and its creation command both use the last buffered annotation point.
     */
    public final void placePushPin(TelestrationLock lock) {
        Double[] phonePoint = {(double) curvePoints.get(curvePoints.size() - 1).x, (double) curvePoints.get(curvePoints.size() - 1).y};
        currentDrawable = getModel().newPushPin(curvePoints.get(curvePoints.size() - 1), color.hexValue);
        lock.queueCommand(TelestrationCommandGenerator.INSTANCE.createTelestration(
                currentDrawable.getDrawableType(),
                currentDrawable.getUid(),
                phonePoint,
                currentDrawable.getHexColor()
        ), TelestrationQueue.OperationType.ADD);


        currentUid = currentDrawable.getUid();
        // Set to now, so the MOVE that created the pin is then dropped by the 100 ms check.
        lastPointTime = SystemClock.elapsedRealtime();
    }

    /**
     * Non-receiver AR pin: while frozen it is made through the AR model and a creation command is
     * queued; on live video it is built directly with no command and marked localOnly, so MOVE
     * accepts points before it is initialized.
     */
    public final void startPushPin(RectF destRect, TelestrationLock lock) {
        final HLGssVideoManager manager = HLGssVideoManager.INSTANCE;

        if (manager.isFrozen()) {
            currentDrawable = getModelAR().newRemoteARPushPin(color.hexValue, lock);
            lock.queueCommand(TelestrationCommandGenerator.INSTANCE.
                    createTelestration(currentDrawable.getDrawableType(), currentDrawable.getUid(), currentDrawable.getHexColor()),
                    TelestrationQueue.OperationType.ADD);
        } else {
            currentDrawable = new ARTelestrationDrawablePushPin(manager.getLocalParticipant().getParticipantId(), null, 1, color.hexValue, null);
            localOnly = true;
        }

        currentUid = currentDrawable.getUid();
        lastPointTime = -1;
        // The communicator is told about the new pin in both cases, before any position is sent.
        manager.getTelestrationCommunicator().sendPushPinImagePoints(currentDrawable.getUid(), color.hexValue);

        //move to last touched point
        if(pendingPoints.size() > 0) {
            if (manager.isFrozen()) {
                ARTelestrationDrawablePushPin drawable =
                        (ARTelestrationDrawablePushPin) currentDrawable;
                drawable.updatePosition(pendingPoints.get(pendingPoints.size() -1), destRect);
            } else {
                sendPointToRemote(pendingPoints.get(pendingPoints.size() -1), destRect, manager, currentDrawable);
            }
        }
    }

    /**
     * Receiver-side AR arrow: the first buffered point becomes the start and, when there are two
     * or more, the last buffered point is added too; a single point gives only a start.
     */
    public final void startLocalArrow(RectF destRect, TelestrationLock lock) {
        currentDrawable = getModelAR().newLocalARArrow(color.hexValue, lock);
        lock.queueCommand(TelestrationCommandGenerator.INSTANCE.
                createTelestration(currentDrawable.getDrawableType(), currentDrawable.getUid(), currentDrawable.getHexColor()),
                TelestrationQueue.OperationType.ADD);

        //move to first touched point
        if(pendingPoints.size() > 0) {
            ARTelestrationDrawableArrow drawable =
                    (ARTelestrationDrawableArrow) currentDrawable;
            drawable.addPoint(pendingPoints.get(0), destRect);
        }

        //move to last touched point
        if(pendingPoints.size() > 1) {
            ARTelestrationDrawableArrow drawable =
                    (ARTelestrationDrawableArrow) currentDrawable;
            drawable.addPoint(pendingPoints.get(pendingPoints.size() -1), destRect);
        }

        currentUid = currentDrawable.getUid();
        lastPointTime = -1;
    }

    /**
     * Chooses between a model-made frozen arrow and a directly built localOnly one, as
     * startPushPin does. Only the first and last buffered points are then applied locally or
     * streamed, e.g. with three buffered points the first and third are used.
     */
    public final void startArrow(RectF destRect, TelestrationLock lock) {
        final HLGssVideoManager manager = HLGssVideoManager.INSTANCE;

        if (manager.isFrozen()) {
            currentDrawable = getModelAR().newRemoteARArrow(color.hexValue, lock);
            lock.queueCommand(TelestrationCommandGenerator.INSTANCE.
                    createTelestration(currentDrawable.getDrawableType(), currentDrawable.getUid(), currentDrawable.getHexColor()),
                    TelestrationQueue.OperationType.ADD);
        } else {
            currentDrawable = new ARTelestrationDrawableArrow(manager.getLocalParticipant().getParticipantId(), null, 1, color.hexValue, null);
            localOnly = true;
        }

        currentUid = currentDrawable.getUid();
        lastPointTime = -1;
        manager.getTelestrationCommunicator().sendArrowImagePoints(currentDrawable.getUid(), color.hexValue);

        if (manager.isFrozen()) {
            if(pendingPoints.size() > 0) {
                ARTelestrationDrawableArrow drawable =
                        (ARTelestrationDrawableArrow) currentDrawable;
                drawable.addPoint(pendingPoints.get(0), destRect);
            }
            if(pendingPoints.size() > 1) {
                ARTelestrationDrawableArrow drawable =
                        (ARTelestrationDrawableArrow) currentDrawable;
                drawable.addPoint(pendingPoints.get(pendingPoints.size() -1), destRect);
            }
        } else {
            if(pendingPoints.size() > 0) {
                sendPointToRemote(pendingPoints.get(0), destRect, manager, currentDrawable);
            }
            if(pendingPoints.size() > 1) {
                sendPointToRemote(pendingPoints.get(pendingPoints.size() -1), destRect, manager, currentDrawable);
            }
        }
    }

    /**
     * Copies the pending screen points before startTelestration clears the buffer, so the curve
     * keeps them; all of them are added, not just the ends.
     */
    public final void startLocalCurve(TelestrationLock lock) {
        ArrayList<PointF> temp = new ArrayList<>(pendingPoints);

        currentDrawable = getModelAR().newLocalARCurve(color.hexValue, lock);
        lock.queueCommand(TelestrationCommandGenerator.INSTANCE.
                createTelestration(currentDrawable.getDrawableType(), currentDrawable.getUid(), currentDrawable.getHexColor()),
                TelestrationQueue.OperationType.ADD);
        ARTelestrationDrawableCurve drawable = (ARTelestrationDrawableCurve) currentDrawable;
        drawable.addPoints(temp);

        currentUid = currentDrawable.getUid();
        lastPointTime = SystemClock.elapsedRealtime();
        // Resets the curve throttle to its 10 ms start.
        pointIntervalMs = 10;

    }

    /**
     * Non-receiver AR curve: while frozen it is made through the AR model, on live video it is
     * built directly as localOnly. Every buffered point is then replayed, locally while frozen or
     * as one streamed image point each on live video.
     */
    public final void startCurve(RectF destRect, TelestrationLock lock) {
        final HLGssVideoManager manager = HLGssVideoManager.INSTANCE;

        if (manager.isFrozen()) {
            Timber.d(">>>>andrsdk-342 add point2");
            currentDrawable = getModelAR().newRemoteARCurve(color.hexValue, lock);
            lock.queueCommand(TelestrationCommandGenerator.INSTANCE.
                    createTelestration(currentDrawable.getDrawableType(), currentDrawable.getUid(), currentDrawable.getHexColor()),
                    TelestrationQueue.OperationType.ADD);

        } else {
            currentDrawable = new ARTelestrationDrawableCurve(manager.getLocalParticipant().getParticipantId(), null, 1, color.hexValue);
            localOnly = true;
        }

        currentUid = currentDrawable.getUid();
        lastPointTime = SystemClock.elapsedRealtime();
        pointIntervalMs = 10;
        manager.getTelestrationCommunicator().sendCurveImagePoints(currentDrawable.getUid(), color.hexValue);
        if (manager.isFrozen()) {
            ((ARTelestrationDrawableCurve) currentDrawable).addPoints(new ArrayList<>(pendingPoints));
        } else {
            for (PointF point : pendingPoints) {
                sendPointToRemote(point, destRect, HLGssVideoManager.INSTANCE, currentDrawable);
            }
        }
    }

    /**
     * Builds the non-AR curve from a copy of all annotation-space points and sends them in the
     * creation command; an empty buffer yields a curve and command with no points.
     */
    public final void commitCurve(TelestrationLock lock) {
        ArrayList<PointF> temp = new ArrayList<>(curvePoints);

        currentDrawable = getModel().newCurve(temp, color.hexValue);
        lock.queueCommand(TelestrationCommandGenerator.INSTANCE.
                createTelestration(
                        currentDrawable.getDrawableType(),
                        currentDrawable.getUid(),
                        toDoubleLists(temp),
                        currentDrawable.getHexColor()
                ), TelestrationQueue.OperationType.ADD);

        currentUid = currentDrawable.getUid();
        lastPointTime = SystemClock.elapsedRealtime();
        pointIntervalMs = 10;
    }

    /**
     * Needs at least one buffered point; the start is the first and the end the last, so a single
     * point gives a zero-length arrow. Later MOVEs update only the end.
     */
    public final void commitArrow(TelestrationLock lock) {

        PointF start = curvePoints.get(0);
        PointF end = curvePoints.get(curvePoints.size() - 1);

        Double[] startSend = {(double) start.x, (double) start.y};
        Double[] endSend = {(double) end.x, (double) end.y};

        currentDrawable = getModel().newArrow(start, end, color.hexValue);
        lock.queueCommand(TelestrationCommandGenerator.INSTANCE.
                createTelestration(
                        currentDrawable.getDrawableType(),
                        currentDrawable.getUid(),
                        startSend,
                        endSend,
                        currentDrawable.getHexColor()
                ), TelestrationQueue.OperationType.ADD);


        currentUid = currentDrawable.getUid();
        lastPointTime = SystemClock.elapsedRealtime();
    }

    /**
     * Unlike finishTouch, keeps the point buffers and leaves the lock alone.
     */
    public void clearCurrentDrawable() {
        currentUid = null;
        currentDrawable = null;
    }

    public void clearPoints() {
        curvePoints.clear();
        pendingPoints.clear();
    }

    /**
     * Clears undo history and asks the manager to clear its telestration models; it neither
     * completes a lock nor clears the point buffers.
     */
    public void clearAll() {
        undoStack.clear();
        TelestrationManager.getInstance().clearTelestrationModels();
        currentUid = null;
        currentDrawable = null;
        lastResetTime = SystemClock.elapsedRealtime();
    }

    /**
     * Fetched from the manager on every call, not cached in this handler.
     */
    public TelestrationModel getModel() {
        return TelestrationManager.getInstance().getTelestrationModel();
    }

    public TelestrationModelAR getModelAR() {
        return TelestrationManager.getInstance().getTelestrationModelAR();
    }

    public void removeTouchPoint() {

    }

    /**
     * wroteCommand decides only whether the lock completes; the per-gesture state is reset either
     * way, so the next MOVE starts a new drawable.
     */
    public void finishTouch(LockSession lock, boolean wroteCommand) {
        if(lock != null && wroteCommand) {
            lock.complete();
        }
        clearPoints();
        currentUid = null;
        currentDrawable = null;
    }
}
