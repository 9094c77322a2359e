/*
 * Callback contract the session state uses to report each change after applying it, grouped into
 * telestration, photo and role, document and screen sharing, features and call quality, and
 * participant fields. It is a plain Java interface with no default methods, so an implementer must
 * supply every callback, even ones it ignores. Most callbacks name the participant involved and
 * the new value. A few pass only the previous value or nothing, so the current value has to be
 * read from the state.
 */
package com.renvevex.libballyhooj.gss.models.state;

import com.renvevex.libballyhooj.gss.models.CameraType;
import com.renvevex.libballyhooj.gss.models.PhotoLockType;
import com.renvevex.libballyhooj.gss.models.SessionArTrackingStatus;
import com.renvevex.libballyhooj.gss.models.SessionTelestrationMode;
import com.renvevex.libballyhooj.gss.models.StateParticipant;

import java.util.List;

/**
 * Told by the session state, after it has applied a state command, what changed.
 */
public interface GssSessionStateChangedListener {
    void onTelestrationChanged(String participantFrom, boolean replaced);
    void onTelestrationDeleted(String participantFrom, String id);
    void onTelestrationCleared(String participantFrom);
    /**
     * Separate from onTelestrationCleared above, so a listener can react to a clear of only the 2D
     * or only the 3D drawings.
     */
    void onTelestration2dCleared(String participantFrom);
    void onTelestration3dCleared(String participantFrom);
    void onQkoCreated(String participantFrom, String id);

    /**
     * Passes the mode before the change; the new one is not an argument, and PhotoMode's ordinal
     * is its use_mode number.
     */
    void onUsePhotoStateChanged(PhotoMode previousMode);
    /**
     * Only a flag is passed; the new RoleMode has to be read from the role.
     */
    void onRoleModeChanged(boolean sameMode);
    void onFreezeChanged();
    void onPhotoLockAcquired(String participantId, PhotoLockType photoLockType);
    void onPhotoTransformMatrixChanged(String participantId, float[] matrix);
    void onPhotoArMetaDataChanged(String participantId, PhotoArMetaData photoArMetaData);
    void onSessionArTrackingStatusChanged(String participantId, SessionArTrackingStatus status);
    void onSessionTelestrationModeChanged(String participantId, SessionTelestrationMode mode);
    void onTaskFieldChanged(TaskFieldType taskFieldType);

    /**
     * Like onDocSharingModeChanged below, this passes the previous DocSharingMode, not the new
     * one.
     */
    void onDocSharingChanged(String participantId, DocSharingMode previousMode);
    void onDocSharingModeChanged(String participantId, DocSharingMode previousMode);
    void onDocSharingPageChanged(String participantId, int page);
    void onDocSharingParticipantPageShowingUpdated(String participantId, String showingParticipantId);
    /**
     * Unlike onDocSharingPageChanged, the int here is the page before the change.
     */
    void onDocSharingCurrentPageChanged(String participantId, int previousCurrentPage);
    void onScreenSharingChanged(String participantId, ScreenSharing screenSharing);

    void onFeaturesChanged(List<Feature> changedFeatures);
    void onDisabledFeaturesChanged();
    /**
     * HLCallQuality keeps the raw status number; its status getter turns numbers it does not know
     * into UNKNOWN.
     */
    void onCallQualityChanged(String participantId, HLCallQuality callQuality);

    /**
     * These two pass the whole StateParticipant; every callback after them identifies the
     * participant by id only.
     */
    void onParticipantAdded(StateParticipant participant);
    void onParticipantDeleted(StateParticipant participant);
    void onParticipantStatusChanged(String participantId, String status);
    void onParticipantCameraOnOffChanged(String participantId, boolean cameraOn);
    void onParticipantMirrorXChanged(String participantId, boolean mirrorX);
    void onParticipantMirrorYChanged(String participantId, boolean mirrorY);
    void onParticipantStreamIdChanged(String participantId, String streamId);
    void onParticipantVideoProfileChanged(String participantId, int videoProfile);
    void onParticipantViewWindowChanged(String participantId, float[] viewWindow);
    void onParticipantCameraTypeChanged(String participantId, CameraType cameraType);
    void onParticipantArCapableChanged(String participantId, boolean arCapable);
    void onParticipantVideoEffectChanged(String participantId, int videoEffect);
    void onParticipantVideoEstablishedTimeChanged(String participantId, int videoEstablishedTime);
    void onParticipantMicOnChanged(String participantId, boolean micOn);
    void onParticipantIsCoHostChanged(String participantId, boolean coHost);
    void onParticipantJoinedAtChanged(String participantId, double joinedAt);
    void onParticipantAvatarUrlChanged(String participantId, String avatarUrl);
    void onParticipantTitleChanged(String participantId, String title);
}
