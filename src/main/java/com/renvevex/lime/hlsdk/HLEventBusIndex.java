/*
 * Maps each event-handling class to the handler methods EventBus should call on it, so registering
 * an instance of such a class can skip scanning it by reflection. The static initializer fills one
 * shared map once, when the class loads, by passing each class's record through putIndex. EventBus
 * then asks getSubscriberInfo for the record of each class being registered. Every entry names a
 * method and its single event type, optionally with a delivery thread mode, priority and sticky
 * flag. Renaming or retyping a listed handler requires changing its entry here too.
 */
package com.renvevex.lime.hlsdk;

import com.renvevex.lime.hlsdk.events.KnowledgeShareEvent;
import com.renvevex.lime.hlsdk.events.MinimizeCallEvent;
import com.renvevex.lime.hlsdk.events.NewSubscriberEvent;
import com.renvevex.lime.hlsdk.events.QuickKnowledgeSelectedEvent;
import com.renvevex.lime.hlsdk.events.ReturnToCallEvent;
import com.renvevex.lime.hlsdk.events.SetCameraZoomEvent;
import com.renvevex.lime.hlsdk.events.SetFlashlightEvent;
import com.renvevex.lime.hlsdk.events.TelestrationClearedEvent;
import com.renvevex.lime.hlsdk.events.TelestrationCreatedEvent;
import com.renvevex.lime.hlsdk.events.TelestrationDeletedEvent;
import com.renvevex.lime.hlsdk.models.galdr.events.UserPermissionsUpdatedEvent;
import com.renvevex.lime.hlsdk.models.gss.av.audioDevice.AudioDeviceHolder;
import com.renvevex.lime.hlsdk.models.gss.events.AudioEnabedInCallCenterModeEvent;
import com.renvevex.lime.hlsdk.models.gss.events.CallDidFreezeTaskFieldEvent;
import com.renvevex.lime.hlsdk.models.gss.events.CallFinishedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.CallWantsToFreezeLocalFieldEvent;
import com.renvevex.lime.hlsdk.models.gss.events.CaptureModeScreenshotRequestedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.ContinueUploadingCapturedImageEvent;
import com.renvevex.lime.hlsdk.models.gss.events.DisabledFeaturesUpdatedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.DocSharingResourceReadyEvent;
import com.renvevex.lime.hlsdk.models.gss.events.FeaturesUpdatedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.FirstFrameReadyEvent;
import com.renvevex.lime.hlsdk.models.gss.events.GssSessionAlertEvent;
import com.renvevex.lime.hlsdk.models.gss.events.GssSessionJoinedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.GssStateRefreshedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantAddedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantDeletedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantRejectedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantStreamChangedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantStreamReceivedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantUpdatedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.PhotoLockAcquiredEvent;
import com.renvevex.lime.hlsdk.models.gss.events.PhotoLockDeniedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.PhotoResourceEvent;
import com.renvevex.lime.hlsdk.models.gss.events.PhotoTransformationMatrixChangedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.QkoCreatedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.ReceptionRequestCanceledEvent;
import com.renvevex.lime.hlsdk.models.gss.events.ReceptionRequestedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.ReceptionRoomClearedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.SessionArTrackingStatusChangedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.SessionTelestrationModeChangedEvent;
import com.renvevex.lime.hlsdk.models.gss.events.ShouldTakeFrozenImageEvent;
import com.renvevex.lime.hlsdk.models.renderer.events.CameraOnOffEvent;
import com.renvevex.lime.hlsdk.models.renderer.events.ParticipantImageMirrorXEvent;
import com.renvevex.lime.hlsdk.models.renderer.events.ParticipantImageMirrorYEvent;
import com.renvevex.lime.hlsdk.models.renderer.events.ParticipantVideoEffectEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Only takes effect once an instance is added to the EventBus builder as an index; classes it does
 * not list fall back to the library's own lookup.
 */
public class HLEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber class, with one record per class; it is static, so every
     * instance of this index reads the same map.
     */
    public static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // A plain HashMap is enough because all entries below are written during class loading,
        // before any instance can be asked for a record.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // In each record the true flag tells EventBus to go on to the superclass when collecting
        // handlers. A method entry with only a name and event type uses the defaults: POSTING
        // thread mode, priority 0, not sticky.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.hlsdk.controllers.ParticipantsDialogViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onParticipantUpdated", ParticipantUpdatedEvent.class),
            new SubscriberMethodInfo("onParticipantAdded", ParticipantAddedEvent.class),
            new SubscriberMethodInfo("onParticipantDeleted", ParticipantDeletedEvent.class),
        }));

        // The same PhotoTransformationMatrixChangedEvent is listed for several renderer and
        // telestration classes, so one post reaches every registered instance of each of them.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationModelAR.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handlePhotoTransformationMatrixChangedEvent", PhotoTransformationMatrixChangedEvent.class),
        }));

        // Both this class and InCallViewModel list CaptureModeScreenshotRequestedEvent, so a
        // single screenshot request is delivered to both if both are registered.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.hlsdk.services.CaptureImageDelegate.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCaptureModeScreenshotRequested", CaptureModeScreenshotRequestedEvent.class),
            new SubscriberMethodInfo("onContinueUploadingCapturedImage", ContinueUploadingCapturedImageEvent.class),
        }));

        // At lookup the library finds each handler by its name and event type, so this class must
        // declare a method with exactly that name that takes that event.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.hlsdk.models.renderer.RenderableI420.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handlePhotoTransformationMatrixChangedEvent", PhotoTransformationMatrixChangedEvent.class),
        }));

        // The true flag means superclass handlers are also gathered when an instance of this class
        // is registered.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationModelBase2D.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handlePhotoTransformationMatrixChangedEvent", PhotoTransformationMatrixChangedEvent.class),
        }));

        // All seven handlers use POSTING mode, so each one runs on whichever thread posted the
        // event.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.hlsdk.services.InCallService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCallWantsToFreezeLocalField", CallWantsToFreezeLocalFieldEvent.class),
            new SubscriberMethodInfo("onSetCameraZoomEvent", SetCameraZoomEvent.class),
            new SubscriberMethodInfo("onSetFlashlightEvent", SetFlashlightEvent.class),
            new SubscriberMethodInfo("onShouldTakeFrozenImage", ShouldTakeFrozenImageEvent.class),
            new SubscriberMethodInfo("onCameraOnOffEvent", CameraOnOffEvent.class),
            new SubscriberMethodInfo("onParticipantDeleted", ParticipantDeletedEvent.class),
            new SubscriberMethodInfo("onParticipantAdded", ParticipantAddedEvent.class),
        }));

        // Here the handler for ParticipantUpdatedEvent is named onParticipantUpdatedEvent, unlike
        // the onParticipantUpdated used elsewhere. The entry must match the method name this class
        // actually declares.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.hlsdk.controllers.HangupDialogViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onParticipantAdded", ParticipantAddedEvent.class),
            new SubscriberMethodInfo("onParticipantDeleted", ParticipantDeletedEvent.class),
            new SubscriberMethodInfo("onParticipantUpdatedEvent", ParticipantUpdatedEvent.class),
        }));

        // The three entries given five arguments (POSTING, priority 0, true) are sticky. On
        // registration they receive the last event of that type that was posted as sticky, even if
        // it was posted before the activity existed. The three MAIN entries run on the Android
        // main thread whatever thread posts the event.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.hlsdk.controllers.InCallActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handlePhotoLockDeniedEvent", PhotoLockDeniedEvent.class),
            new SubscriberMethodInfo("handlePhotoLockAcquiredEvent", PhotoLockAcquiredEvent.class),
            new SubscriberMethodInfo("onNewSubscriberEvent", NewSubscriberEvent.class),
            new SubscriberMethodInfo("handleReceptionRequested", ReceptionRequestedEvent.class),
            new SubscriberMethodInfo("onParticipantRejected", ParticipantRejectedEvent.class),
            new SubscriberMethodInfo("handleReceptionRequestCanceled", ReceptionRequestCanceledEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("handleReceptionRoomClearedEvent", ReceptionRoomClearedEvent.class),
            new SubscriberMethodInfo("onCallFinished", CallFinishedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReturnToCallEvent", ReturnToCallEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMinimizeCallEvent", MinimizeCallEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGssSessionJoined", GssSessionJoinedEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("handleGssStateRefreshedEvent", GssStateRefreshedEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("onCallDidFreezeTaskField", CallDidFreezeTaskFieldEvent.class),
            new SubscriberMethodInfo("onCallWantsToFreezeLocalField", CallWantsToFreezeLocalFieldEvent.class),
            new SubscriberMethodInfo("onShouldTakeFrozenImage", ShouldTakeFrozenImageEvent.class),
            new SubscriberMethodInfo("onCameraOnOffToggled", CameraOnOffEvent.class),
            new SubscriberMethodInfo("onImageMirrorXEvent", ParticipantImageMirrorXEvent.class),
            new SubscriberMethodInfo("onImageMirrorYEvent", ParticipantImageMirrorYEvent.class),
            new SubscriberMethodInfo("onVideoEffectEvent", ParticipantVideoEffectEvent.class),
            new SubscriberMethodInfo("onAllTelestrationCleared", TelestrationClearedEvent.class),
            new SubscriberMethodInfo("onFirstFrameReady", FirstFrameReadyEvent.class),
            new SubscriberMethodInfo("onParticipantAdded", ParticipantAddedEvent.class),
            new SubscriberMethodInfo("onParticipantDeleted", ParticipantDeletedEvent.class),
            new SubscriberMethodInfo("onParticipantStreamChanged", ParticipantStreamChangedEvent.class),
            new SubscriberMethodInfo("onParticipantStreamReceived", ParticipantStreamReceivedEvent.class),
            new SubscriberMethodInfo("onSessionArTrackingStatusChanged", SessionArTrackingStatusChangedEvent.class),
            new SubscriberMethodInfo("onSessionTelestrationModeChanged", SessionTelestrationModeChangedEvent.class),
            new SubscriberMethodInfo("handleFeaturesUpdatedEvent", FeaturesUpdatedEvent.class),
            new SubscriberMethodInfo("handleDisabledFeaturesUpdatedEvent", DisabledFeaturesUpdatedEvent.class),
            new SubscriberMethodInfo("handleGssSessionAlertEvent", GssSessionAlertEvent.class),
        }));

        // Two non-sticky POSTING handlers; they only see participant and feature updates that are
        // posted while an instance is registered.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.hlsdk.controllers.ShareDialogViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onParticipantUpdated", ParticipantUpdatedEvent.class),
            new SubscriberMethodInfo("onFeaturesUpdated", FeaturesUpdatedEvent.class),
        }));

        // Its only handler is switched to the main thread, while the other participant-update
        // handlers outside InCallViewModel run on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.hlsdk.controllers.dialogs.LiveCaptionsDialogViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onParticipantUpdated", ParticipantUpdatedEvent.class, ThreadMode.MAIN),
        }));

        // Thread modes are mixed: the MAIN entries are moved to the main thread and the rest run
        // on the posting thread. AudioDeviceHolder shows that any class can serve as an event
        // type, not just classes in the events packages.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.hlsdk.controllers.InCallViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handleFeaturesUpdatedEvent", FeaturesUpdatedEvent.class),
            new SubscriberMethodInfo("onCameraOnOffEvent", CameraOnOffEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAudioEnabledEvent", AudioEnabedInCallCenterModeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCaptureModeScreenshotRequested", CaptureModeScreenshotRequestedEvent.class),
            new SubscriberMethodInfo("onTelestrationCreatedEvent", TelestrationCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onQkoCreatedEvent", QkoCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAllTelestrationCleared", TelestrationClearedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTelestrationDeletedEvent", TelestrationDeletedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPhotoTransformationMatrixChanged", PhotoTransformationMatrixChangedEvent.class),
            new SubscriberMethodInfo("onParticipantUpdated", ParticipantUpdatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onKnowledgeSelected", KnowledgeShareEvent.class),
            new SubscriberMethodInfo("handleBluetoothSwitchError", AudioDeviceHolder.class),
            new SubscriberMethodInfo("onQuickKnowledgeOverlaySelected", QuickKnowledgeSelectedEvent.class),
            new SubscriberMethodInfo("onUserPermissionsUpdatedEvent", UserPermissionsUpdatedEvent.class),
        }));

        // The same handler name and event are used in the renderer classes above, but each class
        // gets its own record because the map is keyed by the concrete class.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.hlsdk.models.renderer.RenderableARGB.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handlePhotoTransformationMatrixChangedEvent", PhotoTransformationMatrixChangedEvent.class),
        }));

        // The method name onParticipantStreamIdChanged differs from the event name
        // ParticipantStreamChangedEvent. Matching is by the name string and the parameter type,
        // not by naming convention.
        putIndex(new SimpleSubscriberInfo(com.renvevex.lime.hlsdk.controllers.LiveViewLayout.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPhotoResourceEvent", PhotoResourceEvent.class),
            new SubscriberMethodInfo("onDocumentSharingResourceReady", DocSharingResourceReadyEvent.class),
            new SubscriberMethodInfo("onParticipantStreamIdChanged", ParticipantStreamChangedEvent.class),
        }));
    }

    /**
     * Public and static, so other code can add records after loading.
     */
    public static void putIndex(SubscriberInfo info) {
        // The key comes from the record itself. A second record for the same class replaces the
        // first instead of merging its methods.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Called by EventBus with the class of the object being registered and, when superclasses are
     * checked, with each superclass in turn.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Only an exact class match succeeds. A subclass that has no record of its own gets null
        // here, even if its parent has a record.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // A null result is what EventBus takes to mean that this index has no record for the
        // class.
        if (info != null) {
            // The same shared record object is returned on every call for this class.
            return info;
        } else {
            // Null lets EventBus try its other indexes or its reflection lookup for this class.
            return null;
        }
    }
}
