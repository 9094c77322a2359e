package com.renvevex.libballyhooj.gss.models.state;

import android.util.SparseArray;

import com.renvevex.libballyhooj.gss.models.GssStateCommand;
import com.renvevex.libballyhooj.gss.models.PhotoLockType;
import com.renvevex.libballyhooj.gss.models.RoleType;
import com.renvevex.libballyhooj.gss.models.SessionArTrackingStatus;
import com.renvevex.libballyhooj.gss.models.SessionTelestrationMode;
import com.renvevex.libballyhooj.gss.models.StateParticipant;
import com.renvevex.libballyhooj.gss.models.Telestration;
import com.renvevex.libballyhooj.gss.models.ZoomingCapable;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GssSessionState {

    void addStateParticipant(@NotNull StateParticipant newStateParticipant);

    //  _region_ isParticipantCameraOn
    boolean isParticipantCameraOn(@NotNull String participantId);
    //  _endregion_ isParticipantCameraOn

    //  _region_ getLocalRoleType
    @NotNull
    RoleType getLocalRoleType(@NotNull String participantId);
    //  _endregion_ getLocalRoleType

    //  _region_ Values

    int getVersion();

    /**
     * Only the observer id is declared non-null. The receiver and helper ids may be absent.
     */
    @NotNull
    String getObserverId();

    @Nullable
    String getReceiverId();

    @Nullable
    String getHelperId();

    /**
     * May be null rather than empty, so check it before iterating.
     */
    @Nullable
    Map<String, PhotoLockType> getPhotoLocks();

    @NotNull
    Map<String, StateParticipant> getStateParticipants();

    /**
     * Accepts a map of any StateParticipant subtype, while getStateParticipants returns
     * Map<String, StateParticipant>.
     */
    void setStateParticipants(@NotNull Map<String, ? extends StateParticipant> participants);

    @NotNull
    String getUsePhotoResourceId();

    @Nullable
    String getUsePhotoInitiator();

    int getUsePhotoState();

    int getMaxParticipantAllowed();

    /**
     * May be null, so check it before reading the drawing maps.
     */
    @Nullable
    Telestration getTelestration();

    @NotNull
    SessionTelestrationMode getSessionTelestrationMode();

    @NotNull
    List<Feature> getFeatures();

    @NotNull
    List<Feature> getDisabledFeatures();

    @Nullable
    ShareMode getShareMode();

    @NotNull
    LastSharedVideo getLastSharedVideo();

    @Nullable
    String getDocSharingUuid();

    int getDocSharingTotalPages();

    int getDocSharingCurrentPage();

    /**
     * May be null, as may the participant page map below.
     */
    @Nullable
    SparseArray<String> getDocSharingPages();

    @Nullable
    Map<String, Integer> getDocSharingParticipantPageShowing();

    @NotNull
    PhotoMode getPhotoMode();

    boolean getInPhotoMode();

    boolean getPhotoLockRequired();

    /**
     * May be null, so check it before reading elements.
     */
    @Nullable
    float[] getPhotoTransformationMatrix();

    @Nullable
    SessionArTrackingStatus getSessionArTrackingStatus();

    @NotNull
    DocSharingMode getDocSharingMode();

    float getZoomingValue();

    @Nullable
    String getDocSharingPresenterParticipantId();

    boolean getFrozen();

    boolean getCallCenterModeEnabled();

    boolean getPenOnly();

    boolean getMicrophoneEnabled();

    boolean getFlashlightOn();

    boolean getTelestrationOnFieldEnabled();

    boolean getScreenSharingEnabled();

    boolean getDocSharingEnabled();

    boolean getThreePartyCallEnabled();

    boolean getRecordingEnabled();

    boolean getLiveCaptionsEnabled();

    boolean getPanZoomOnPhotoEnabled();

    boolean getGiveHelpOnPhotoEnabled();

    boolean getMessagingEnabled();

    @NotNull
    String getCallLanguage();

    @NotNull
    ScreenSharing getScreenSharing();

    @NotNull
    HLCallQuality getCallQuality();

    @NotNull
    TaskFieldType getTaskFieldType();

    boolean shouldShowOtherUserNeedsUpgradeMessage(@NotNull String connectedDeviceVersion);

    boolean shouldShowCurrentUserNeedsUpgradeMessage(@NotNull String connectedDeviceVersion);
    //  _endregion_ Values

    //      _region_ StateCommands
    @Nullable GssStateCommand buildUpdatePhotoTransformMatrixCommand(@NotNull float[] photoTransformationMatrix);
    @Nullable GssStateCommand buildUpdateSessionArTrackingStatusCommand(@NotNull SessionArTrackingStatus status);
    @Nullable GssStateCommand buildUpdateZoomingValueCommand(float value);
    @Nullable GssStateCommand buildUpdateUsePhotoCommand(int usePhotoState);
    @Nullable GssStateCommand buildUpdateVideoEstablishedTimeCommand(@NotNull String participantId, int status);
    @Nullable GssStateCommand buildUpdateCallQualityCommand(@NotNull String participantId, int quality);
    @Nullable GssStateCommand buildUpdateVideoEffectCommand(@NotNull String participantId, int videoEffect);
    @Nullable GssStateCommand buildUpdateViewWindowCommand(@NotNull String participantId, float viewWindowSideLength, float viewWindowBorderLength);
    @Nullable GssStateCommand buildUpdatePenOnlyCommand(boolean penOnly);
    @Nullable GssStateCommand buildUpdateFlashlightAvailableCommand(@NotNull String participantId, boolean available);
    /**
     * Declared non-null, so a role change always produces a command.
     */
    @NotNull GssStateCommand buildUpdateRoleCommand(@NotNull RoleType type, @NotNull String participantId, @NotNull String resourceId);
    @Nullable GssStateCommand buildUpdateFlashlightOnCommand(@NotNull String participantId, boolean flashOn);

    @Nullable GssStateCommand buildUpdateCameraStatusCommand(@NotNull String participantId, boolean cameraOn);
    @Nullable GssStateCommand buildUpdateMicOnCommand(@NotNull String participantId, boolean micOn);
    @Nullable GssStateCommand buildUpdateResourceStateCommand(@NotNull String resourceId, int state);
    @Nullable GssStateCommand buildUpdateFreezeCommand(boolean frozen);
    @Nullable GssStateCommand buildUpdatePhotoArMetaDataCommand(@NotNull PhotoArMetaData arMetaData);
    @Nullable GssStateCommand buildUpdateMirrorXCommand(@NotNull String participantId, boolean rotate);
    @Nullable GssStateCommand buildUpdateMirrorYCommand(@NotNull String participantId, boolean rotate);
    @Nullable GssStateCommand buildUpdatePhotoModeCommand(@NotNull PhotoMode photoMode);
    @Nullable GssStateCommand buildUpdatePhotoUriCommand(@NotNull String photoUri);

    @Nullable GssStateCommand buildUpdateZoomCapableCommand(@NotNull String participantId, @NotNull ZoomingCapable capable);
    @Nullable GssStateCommand buildUpdateArCapableCommand(@NotNull String participantId, boolean arCapable);
    @Nullable GssStateCommand buildUpdateCallProfileCommand(@NotNull String participantId, int callProfile);
    @Nullable GssStateCommand buildUpdateCaptionsEnabledCommand(@NotNull String participantId, boolean enabled);
    @Nullable GssStateCommand buildUpdateCameraTypeCommand(@NotNull String participantId, @NotNull String type);
    /**
     * Declared non-null and takes no arguments, so it always yields a command.
     */
    @NotNull GssStateCommand buildClearAllTelestrationCommand();
    @Nullable GssStateCommand buildUpdateOpenTokStreamIdCommand(@NotNull String participantId, @NotNull String openTokStreamId);

    @Nullable GssStateCommand buildUpdateCoopRolesCommand(@NotNull String participantId, @NotNull String roles);

    void setLastSharedVideo(@NotNull LastSharedVideo lastSharedVideo);

    void setSessionArTrackingStatus(@Nullable SessionArTrackingStatus sessionArTrackingStatus);

    void setUsePhotoInitiator(@Nullable String usePhotoInitiator);
    void setUsePhotoResourceId(@NotNull String usePhotoResourceId);

    //  _endregion_ StateCommands

    //  _region_ MetaData command processing
    int applyGssStateCommand(@NotNull GssStateChangedListeners gssStateChangedListeners, @NotNull MetaDataStateCommand command);
    //  _endregion_ MetaData command processing
}
