/*
 * Holds one shared set of three telestration models (2D, AR and QKO overlay) and passes lifecycle
 * calls such as setup, pause, resume, tearDown and clear on to each of them. Redraw requests go
 * into a first-in, first-out queue that a single background worker thread drains. Each queued job
 * brings the models in line with a Telestration state: for every kind of item it creates or
 * updates the drawables for state items that pass the ownership filter, then removes filtered
 * drawables that the state no longer lists. It calls the models' update hooks only when something
 * changed. Most public methods lock the manager itself, while the queue and its worker field are
 * guarded by the queue list.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration;

import android.graphics.PointF;
import android.graphics.Rect;

import com.renvevex.libballyhooj.gss.models.ARArrow;
import com.renvevex.libballyhooj.gss.models.ARCurve;
import com.renvevex.libballyhooj.gss.models.ARPushPin;
import com.renvevex.libballyhooj.gss.models.Arrow;
import com.renvevex.libballyhooj.gss.models.Curve;
import com.renvevex.libballyhooj.gss.models.OverlayImage;
import com.renvevex.libballyhooj.gss.models.Ownable;
import com.renvevex.libballyhooj.gss.models.PushPin;
import com.renvevex.libballyhooj.gss.models.Telestration;
import com.renvevex.libballyhooj.gss.models.ZIndexHolder;
import com.renvevex.libballyhooj.gss.models.state.DocSharingMode;
import com.renvevex.lime.hlsdk.di.DaggerHolder;
import com.renvevex.lime.hlsdk.events.TelestrationClearedEvent;
import com.renvevex.lime.hlsdk.events.TelestrationDeletedEvent;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import java8.util.Optional;
import java8.util.function.Predicate;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class TelestrationManager {

    /**
     * Created lazily by getInstance while the class lock is held, so every caller of getInstance
     * gets this same manager.
     */
    public static TelestrationManager instance;
    public TelestrationModel model2D; // 2D telestration model
    public TelestrationModelAR modelAR; // 3D/AR telestration model
    public TelestrationModelQKO modelQKO; // qko telestration model
    /**
     * Also serves as the lock for itself and for redrawThread. Jobs are appended at the end and
     * taken from index 0, so they run in the order they were requested.
     */
    public ArrayList<Runnable> pendingRedraws; // queue of pending redraws to be processed
    /**
     * The worker that drains pendingRedraws. It is null or dead when no worker is running, and the
     * worker sets it back to null itself once it finds the queue empty.
     */
    public Thread redrawThread;

    /**
     * Filled in by the injection call in the constructor. It must be set before modelQKO is built,
     * because that model receives it.
     */
    @Inject
    public DrawableKnowledgeFactory drawableKnowledgeFactory;

    /**
     * Instantiates a new TelestrationManager. Do not try to create manually,
     * use {@link #getInstance() getInstance} instead.
     */
    public TelestrationManager() {
        modelAR = new TelestrationModelAR();
        pendingRedraws = new ArrayList<>();
        // Must run before modelQKO is constructed below; until then drawableKnowledgeFactory is
        // still null and the QKO model would be given null.
        DaggerHolder.INSTANCE.getSdkComponent().inject(TelestrationManager.this);
        model2D = new TelestrationModel();
        modelQKO = new TelestrationModelQKO(drawableKnowledgeFactory);
    }

    /**
     * Singleton getter.
     */
    public static synchronized TelestrationManager getInstance() {
        // The method is synchronized on the class, so two threads calling at once cannot both
        // create a manager.
        if (instance == null) {
            instance = new TelestrationManager();
        }
        return instance;
    }

    /**
     * Removes all telestrations from the top-level telestration models.
     * Tries to clear 2d, 3d, and qko models.
     * Does not clear the state.
     */
    public synchronized void clearTelestrationModels() {
        // Clears the drawables only; unlike removeDrawable, no cleared or deleted events are
        // posted.
        model2D.clear();
        modelAR.clear();
        modelQKO.clear();
    }

    /**
     * Removes all telestrations from the top-level 2d telestration models.
     * Does not clear the state.
     */
    public synchronized void clear2dTelestrationModels() {
        // The QKO overlay model counts as 2D here, so it is cleared together with model2D, and
        // modelAR is left as it is.
        model2D.clear();
        modelQKO.clear();
    }

    /**
     * Removes all telestrations from the top-level 3d telestration models.
     * Does not clear the state.
     */
    public synchronized void clear3dTelestrationModels() {
        modelAR.clear();
    }

    /**
     * Deletes the telestration from the list of telestrations that have been drawn.
     * Removes the telestration and its associated id from the telestration model hashmap.
     * Does not update any state.
     * @param owner The owner of the telestration to delete.
     * @param tid The telestration id to delete.
     */
    public synchronized void deleteTelestration(final String owner, final String tid) {
        // The owner argument is not used; the drawable is found by tid alone, in any of the three
        // models.
        removeDrawable(tid);
    }

    /**
     * @return The telestration model.
     */
    public TelestrationModel getTelestrationModel() {
        return model2D;
    }

    /**
     * @return The telestration model containing 3D telestrations.
     */
    public TelestrationModelAR getTelestrationModelAR() {
        return modelAR;
    }

    /**
     * @return The telestration model containing QKO telestrations.
     */
    public TelestrationModelQKO getTelestrationModelQKO() {
        return modelQKO;
    }

    /**
     * Leaves out the QKO overlay model, unlike hasAnyTelestration below.
     */
    public boolean has2dOrArTelestration() {
        return model2D.hasTelestration() || modelAR.hasTelestration();
    }

    public boolean hasAnyTelestration() {
        return model2D.hasTelestration()
                || modelAR.hasTelestration()
                || modelQKO.hasTelestration();
    }

    /**
     * Pauses the telestration models.
     */
    public synchronized void pause() {
        model2D.pause();
        modelQKO.pause();
        modelAR.pause();
    }

    /**
     * Create a runnable in a background thread to perform telestration redrawing.
     *  @param pId The participant id of the telestration owner.
     * @param telestration The telestration to redraw.
     * @param force Whether to force redrawing.
     */
    public void redraw(final String pId, final Telestration telestration, final boolean force) {
        Timber.d("&&& redraw before");
        // Adding the job and checking the worker under the same lock that the worker uses for its
        // emptiness check means a job is never stranded. Either the worker still sees the job, or
        // it has already set redrawThread to null and a new worker is started here.
        synchronized (pendingRedraws) {
            pendingRedraws.add(new RedrawRunnable(pId, telestration, model2D, modelAR, force));
            // Create a new Thread to see it through if we haven't already.
            if (redrawThread == null || !redrawThread.isAlive()) {
                redrawThread = new Thread(null, new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            Runnable redrawRunnable;
                            synchronized (pendingRedraws) {
                                if (pendingRedraws.isEmpty()) {
                                    // Clears the field only if it still points at this worker, so
                                    // the reference to a newer worker is never wiped out.
                                    if (redrawThread == Thread.currentThread()) {
                                        redrawThread = null;
                                    }
                                    return;
                                }
                                // The job is taken out under the lock but run outside it, so
                                // callers of redraw are not blocked while a long reconciliation
                                // runs.
                                redrawRunnable = pendingRedraws.remove(0);
                            }
                            if (redrawRunnable != null) {
                                redrawRunnable.run();
                            }
                        }
                    }
                }, "redraw-thread");
                redrawThread.start();
            }
        }
    }

    /**
     * Clears the telestration models and draws them again.
     */
    public synchronized void redrawEverything(Telestration telestration) {
        // The models are emptied at once, but the redraw is queued and forced, so the local
        // participant's items are rebuilt too. Until the worker runs the job, the models stay
        // empty.
        clearTelestrationModels();
        redraw(HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId(), telestration, true);
    }

    /**
     * Removes a telestration from the telestration models.
     * @param drawableId The drawable id to remove.
     * @return The removed drawable.
     */
    public TelestrationDrawable removeDrawable(String drawableId) {
        // Searches 2D, then AR, then QKO, and stops at the first model that returns a drawable. It
        // returns null when no model holds the id.
        TelestrationDrawable removedDrawable;
        removedDrawable = model2D.removeTelestrationDrawableById(drawableId);
        if (removedDrawable == null) {
            removedDrawable = modelAR.removeDrawable(drawableId);
        }
        if (removedDrawable == null) {
            removedDrawable = modelQKO.removeTelestrationDrawableById(drawableId);
        }
        // The cleared event is posted only when all three models are empty after the removal. The
        // deleted event that follows is posted every time, even when no drawable was found.
        if (!hasAnyTelestration()) {
            EventBus.getDefault().post(new TelestrationClearedEvent());
        }
        EventBus.getDefault().post(new TelestrationDeletedEvent());
        return removedDrawable;
    }

    /**
     * Renders the telestration model.
     * @param surfaceDimensions The size of the texture view surface.
     */
    public synchronized void render(Rect surfaceDimensions) {
        // Only the 2D model is drawn here; the AR and QKO models are not rendered by this call.
        model2D.render(surfaceDimensions);
    }

    /**
     * Clears the telestration models and re-draws only what is in the state.
     * WARNING: Does not update or remove state objects.
     */
    public synchronized void reset() {
        // Unlike redrawEverything, the rebuild from state is requested straight away instead of
        // being queued for the worker.
        clearTelestrationModels();
        HLGssVideoManager.INSTANCE.drawTelestrationFromState();
    }

    /**
     * Resumes the telestration models.
     */
    public synchronized void resume() {
        model2D.resume();
        modelQKO.resume();
        modelAR.resume();
    }

    /**
     * Calls setup on the telestration models, then draws the telestration from the state.
     */
    public synchronized void setup() {
        model2D.setup();
        modelQKO.setup();
        modelAR.setup();
        // Drawing from state comes after every model has been set up, so the drawables are added
        // to prepared models.
        HLGssVideoManager.INSTANCE.drawTelestrationFromState();
    }

    /**
     * Tears down the telestration models.
     */
    public synchronized void tearDown() {
        model2D.tearDown();
        modelQKO.tearDown();
        modelAR.tearDown();
    }

    /**
     * Not synchronized, unlike the other calls that touch all models; for the AR model it asks for
     * an MVP update.
     */
    public void triggerUpdate() {
        model2D.triggerUpdate();
        modelAR.requestMvpUpdate();
        modelQKO.triggerUpdate();
    }

    /**
     * Update the 2d telestration model with items from the gss.
     * Updates the model to reflect it onscreen.
     */
    public synchronized void reset(Set<String> ids) {
        // An empty set returns at once, without reading the session state or resetting z-order.
        if (ids.isEmpty()) {
            return;
        }
        Telestration telestration = HLGssVideoManager.INSTANCE.getGssSessionState().getTelestration();

        for(String id : ids) { //check each change and inject into telestration model if needed
            // The id must already be in the 2D model as a curve or an arrow. For an id not found
            // there, both instanceof checks fail on null and the id is skipped.
            TelestrationDrawable drawable = model2D.getCurveOrArrowById(id); //check whether the change is a curve or an arrow

            //check for curve updates
            if (drawable instanceof TelestrationDrawableCurve) {
                TelestrationDrawableCurve td = model2D.getCurve(id);
                //pull curve data from gss
                Curve curve = telestration.getCurve(id);
                if (curve != null) {
                    List<PointF> pf = curve.getPoints();
                    String color = curve.getColor();
                    //if there is nothing in the model, create a new drawable curve
                    if (td == null) {
                        td = model2D.newCurve(id, pf, curve.getZIndex(), color);
                    }
                    //now update the values on the drawable curve
                    td.update(pf, curve.getZIndex(), color);
                }
                else { //curve doesn't exist, delete it
                    // This removes the drawable from the model directly, so no cleared or deleted
                    // events are posted, unlike removeDrawable.
                    model2D.removeTelestrationDrawableById(id);
                }
            }

            //check for arrow updates
            if (drawable instanceof TelestrationDrawableArrow) {
                TelestrationDrawableArrow ta = model2D.getArrow(id);
                //pull arrow data from gss
                Arrow arrow = telestration.getArrow(id);
                if (arrow != null) {
                    PointF start = arrow.getStart();
                    PointF end = arrow.getEnd();
                    String color = arrow.getColor();
                    //if there is nothing in the model, create a new drawable arrow
                    if (ta == null) {
                        ta = model2D.newArrow(id, start, end, arrow.getZIndex(), color);
                    }
                    //now update the values on the drawable arrow
                    ta.update(end, arrow.getZIndex(), color);
                }
                else { //arrow doesn't exist, delete it
                    model2D.removeTelestrationDrawableById(id);
                }
            }
        }
        // Runs after every non-empty batch of ids, even when no drawable was changed.
        getTelestrationModel().invalidateOpenGLZIndex();
    }

    /**
     * Redraws the telestration models from a telestration state on a background thread.
     */

    public class RedrawRunnable implements Runnable {
        /**
         * The participant that caused the redraw. A non-forced job from the local participant
         * takes the short z-index-only path in run.
         */
        public final String participantId;
        public final Telestration telestration;
        public final TelestrationModel telestrationModel;
        public final TelestrationModelAR telestrationModelAR;
        /**
         * When true, items owned by the local participant are reconciled too, and the
         * local-participant short path is skipped.
         */
        public final boolean force;

        public RedrawRunnable(String participantId, Telestration telestration, TelestrationModel model2D,
                       TelestrationModelAR telestrationAR, boolean force) {
            this.participantId = participantId;
            this.telestration = telestration;
            this.force = force;
            telestrationModel = model2D;
            telestrationModelAR = telestrationAR;
        }

        @Override
        public void run() {
            Timber.d("JEDI tele redraw with force: %s", force);
            final String localParticipantId = HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId();
            // A non-forced job from the local participant only copies state z-indices onto
            // existing 2D and QKO drawables. Nothing is created or removed, and the AR model is
            // not touched.
            if (!force && Objects.equals(participantId, localParticipantId)) {
                applyZIndices(telestration.getRegularTelestrations(), telestrationModel);
                applyZIndices(telestration.getOverlayImages(), modelQKO);
                return;
            }

            // In navigation mode all three models are cleared and the state is ignored.
            if (HLGssVideoManager.INSTANCE.getDocSharingMode().getValue() == DocSharingMode.NAVIGATION_MODE) {
                clearTelestrationModels();
                return;
            }

            // Unless forced, only items not owned by the local participant are processed
            final Predicate<Ownable> notOwnedByLocalParticipantH2G = ownable ->
                    force || !Objects.equals(ownable.getOwner(), localParticipantId);
            // The first filter tests state items and the second tests model drawables. Both pass
            // everything when force is true; otherwise they keep only items whose owner differs
            // from the local participant.
            final Predicate<TelestrationDrawable> notOwnedByLocalParticipantG2H = drawable ->
                force || !Objects.equals(drawable.getOwner(), localParticipantId);
            // Collects the ids of the filtered state items for one kind at a time and is cleared
            // before each new kind. Model drawables whose id is not in it are removed.
            final Set<String> traversed = new HashSet<>();
            // Becomes true if any update reports a change or any drawable is removed; it decides
            // whether the models are refreshed at the end.
            boolean triggerUpdate = false;
            for (PushPin modelPushPin : telestration.getPushPins()) {
                if (notOwnedByLocalParticipantH2G.test(modelPushPin)) {
                    traversed.add(modelPushPin.getId());
                    TelestrationDrawablePushPin glPushPin =
                        Optional.ofNullable(telestrationModel.getPushPin(modelPushPin.getId()))
                                .orElseGet(() -> telestrationModel.newPushPin(
                                        modelPushPin.getOwner(),
                                        modelPushPin.getId(),
                                        modelPushPin.getPosition(),
                                        modelPushPin.getZIndex(),
                                        modelPushPin.getColor()
                                ));
                    // A pin is looked up by id or created from the state. Its update returns true
                    // when the color, position or z-index differs from the state.
                    triggerUpdate |= glPushPin.update(modelPushPin.getPosition(),
                            modelPushPin.getZIndex(), modelPushPin.getColor());
                }
            }
            // The removal pass runs only if at least one state item of this kind passed the
            // filter. For example, a state with zero push pins leaves every push pin drawable in
            // the model in place.
            if (!traversed.isEmpty()) {
                for (TelestrationDrawablePushPin glPushPin : telestrationModel.getPushPins()) {
                    if (!traversed.contains(glPushPin.getUid())
                            && notOwnedByLocalParticipantG2H.test(glPushPin)) {
                        telestrationModel.removeTelestrationDrawableById(glPushPin.getUid());
                        triggerUpdate = true;
                    }
                }
            }

            traversed.clear();
            for (OverlayImage modelOverlayImage : telestration.getOverlayImages()) {
                if (notOwnedByLocalParticipantH2G.test(modelOverlayImage)) {
                    traversed.add(modelOverlayImage.getId());
                    // A new overlay is created with z-index Integer.MAX_VALUE, and the update call
                    // that follows applies the state's z-index and pose.
                    TelestrationDrawableKnowledge rdko = (TelestrationDrawableKnowledge)
                        Optional.ofNullable(modelQKO.getTelestrationById(modelOverlayImage.getId()))
                                .orElseGet(() -> modelQKO.newOverlaySticker(
                                        modelOverlayImage, Integer.MAX_VALUE));
                    triggerUpdate |= rdko.update(modelOverlayImage.getPose(),
                            modelOverlayImage.getZIndex());
                }
            }
            if (!traversed.isEmpty()) {
                for (TelestrationDrawableKnowledge rdko : modelQKO.getOverlayImages()) {
                    if (!traversed.contains(rdko.getUid())
                            && notOwnedByLocalParticipantG2H.test(rdko)) {
                        modelQKO.removeTelestrationDrawableById(rdko.getUid());
                        triggerUpdate = true;
                    }
                }
            }

            traversed.clear();
            for (Arrow modelArrow : telestration.getArrows()) {
                if (notOwnedByLocalParticipantH2G.test(modelArrow)) {
                    traversed.add(modelArrow.getId());
                    // Arrows, like curves below, are created with z-index Integer.MAX_VALUE, and
                    // the update call that follows sets the real z-index. Push pins, by contrast,
                    // are created with the state's z-index.
                    TelestrationDrawableArrow rdArrow =
                        Optional.ofNullable(telestrationModel.getArrow(modelArrow.getId()))
                                .orElseGet(() -> telestrationModel.newArrow(
                                        modelArrow.getOwner(),
                                        modelArrow.getId(),
                                        modelArrow.getStart(),
                                        modelArrow.getEnd(),
                                        Integer.MAX_VALUE,
                                        modelArrow.getColor()
                                ));
                    triggerUpdate |= rdArrow.update(modelArrow.getEnd(),
                            modelArrow.getZIndex(), modelArrow.getColor());
                }
            }
            if (!traversed.isEmpty()) {
                for (TelestrationDrawableArrow rdArrow : telestrationModel.getArrows()) {
                    if (!traversed.contains(rdArrow.getUid())
                            && notOwnedByLocalParticipantG2H.test(rdArrow)) {
                        telestrationModel.removeTelestrationDrawableById(rdArrow.getUid());
                        triggerUpdate = true;
                    }
                }
            }

            traversed.clear();
            for (Curve modelCurve : telestration.getCurves()) {
                if (notOwnedByLocalParticipantH2G.test(modelCurve)) {
                    traversed.add(modelCurve.getId());
                    TelestrationDrawableCurve rdCurve =
                        Optional.ofNullable(telestrationModel.getCurve(modelCurve.getId()))
                                .orElseGet(() -> telestrationModel.newCurve(
                                        modelCurve.getOwner(),
                                        modelCurve.getId(),
                                        modelCurve.getPoints(),
                                        Integer.MAX_VALUE,
                                        modelCurve.getColor()
                                ));
                    triggerUpdate |= rdCurve.update(modelCurve.getPoints(),
                            modelCurve.getZIndex(), modelCurve.getColor());
                }
            }
            if (!traversed.isEmpty()) {
                for (TelestrationDrawableCurve rdCurve : telestrationModel.getCurves()) {
                    if (!traversed.contains(rdCurve.getUid())
                            && notOwnedByLocalParticipantG2H.test(rdCurve)) {
                        telestrationModel.removeTelestrationDrawableById(rdCurve.getUid());
                        triggerUpdate = true;
                    }
                }
            }

            traversed.clear();
            for (ARCurve modelCurve : telestration.getARCurves()) {
                if (notOwnedByLocalParticipantH2G.test(modelCurve)) {
                    traversed.add(modelCurve.getId());
                    // AR curves created from state are marked drawingCompleted at once, since
                    // their points come complete from the state.
                    ARTelestrationDrawableCurve rdCurve =
                        Optional.ofNullable(telestrationModelAR.getARCurve(modelCurve.getId()))
                                .orElseGet(() -> {
                                    ARTelestrationDrawableCurve newRdCurve =
                                            telestrationModelAR.newARCurve(
                                                    modelCurve.getOwner(),
                                                    modelCurve.getId(),
                                                    modelCurve.getPoints(),
                                                    Integer.MAX_VALUE,
                                                    modelCurve.getColor(), null, true);
                                    newRdCurve.drawingCompleted = true;
                                    return newRdCurve;
                                });
                    triggerUpdate |= rdCurve.update(modelCurve);
                }
            }
            if (!traversed.isEmpty()) {
                for (ARTelestrationDrawableCurve rdCurve : telestrationModelAR.getARCurves()) {
                    if (!traversed.contains(rdCurve.getUid())
                            && notOwnedByLocalParticipantG2H.test(rdCurve)) {
                        telestrationModelAR.removeARCurve(rdCurve.getUid());
                        triggerUpdate = true;
                    }
                }
            }

            traversed.clear();
            for (ARPushPin arPushPin : telestration.getARPushPins()) {
                if (notOwnedByLocalParticipantH2G.test(arPushPin)) {
                    traversed.add(arPushPin.getId());
                    // New AR pins and arrows start with z-index 1 and are marked drawingCompleted;
                    // updateFromGss then applies the rest of the state item.
                    ARTelestrationDrawablePushPin rdPushPin =
                        Optional.ofNullable(telestrationModelAR.getARPushPin(arPushPin.getId()))
                                .orElseGet(() -> {
                                    ARTelestrationDrawablePushPin newRdPushPin =
                                            telestrationModelAR.newARPushPin(
                                                    arPushPin.getOwner(),
                                                    arPushPin.getId(),
                                                    1,
                                                    arPushPin.getColor(),
                                                    null, true);
                                    newRdPushPin.drawingCompleted = true;
                                    return newRdPushPin;
                                });
                    triggerUpdate |= rdPushPin.updateFromGss(arPushPin);
                }
            }
            if (!traversed.isEmpty()) {
                for (ARTelestrationDrawablePushPin rdPushPin : telestrationModelAR.getARPushPins()) {
                    if (!traversed.contains(rdPushPin.getUid())
                            && notOwnedByLocalParticipantG2H.test(rdPushPin)) {
                        telestrationModelAR.removeARPushPin(rdPushPin.getUid());
                        triggerUpdate = true;
                    }
                }
            }

            traversed.clear();
            for (ARArrow arArrow : telestration.getARArrows()) {
                if (notOwnedByLocalParticipantH2G.test(arArrow)) {
                    traversed.add(arArrow.getId());
                    ARTelestrationDrawableArrow rdArrow =
                        Optional.ofNullable(telestrationModelAR.getARArrow(arArrow.getId()))
                                .orElseGet(() -> {
                                    ARTelestrationDrawableArrow newRdArrow =
                                            telestrationModelAR.newARArrow(
                                                    arArrow.getOwner(),
                                                    arArrow.getId(),
                                                    1,
                                                    arArrow.getColor(),
                                                    null, true);
                                    newRdArrow.drawingCompleted = true;
                                    return newRdArrow;
                                });
                    triggerUpdate |= rdArrow.updateFromGss(arArrow);
                }
            }
            if (!traversed.isEmpty()) {
                for (ARTelestrationDrawableArrow rdPushPin : telestrationModelAR.getARArrows()) {
                    if (!traversed.contains(rdPushPin.getUid())
                            && notOwnedByLocalParticipantG2H.test(rdPushPin)) {
                        telestrationModelAR.removeARArrow(rdPushPin.getUid());
                        triggerUpdate = true;
                    }
                }
            }

            // Runs only when at least one drawable changed. It refreshes all three models and
            // recomputes their OpenGL z-order; when nothing changed, none of this runs.
            if (triggerUpdate) {
                telestrationModel.triggerUpdate();
                telestrationModelAR.requestMvpUpdate();
                telestrationModelAR.updateARCameraCurrentFrameLock();
                modelQKO.triggerUpdate();
                telestrationModel.invalidateOpenGLZIndex();
                modelQKO.invalidateOpenGLZIndex();
            }
            Timber.d("&&& redraw after");
        }

        /**
         * Copies the state z-index onto each drawable whose gssZIndex differs. Models with no
         * matching drawable, or that do not hold a z-index, are skipped.
         */
        public final void applyZIndices(Collection<? extends Ownable> models,
                                    TelestrationModelBase2D glModel) {
            boolean triggerUpdate = false;
            for (Ownable model : models) {
                TelestrationDrawable gl =
                        glModel.getTelestrationById(model.getId());
                if (gl != null && model instanceof ZIndexHolder
                        && gl.gssZIndex != ((ZIndexHolder)model).getZIndex()) {
                    triggerUpdate = true;
                    gl.gssZIndex = ((ZIndexHolder)model).getZIndex();
                }
            }
            // The z-order is recomputed only if at least one value changed.
            if (triggerUpdate) {
                glModel.invalidateOpenGLZIndex();
            }
        }
    }

}
