package com.renvevex.libballyhooj.gss.models.state;

import com.renvevex.libballyhooj.gss.models.PhotoLockType;
import com.renvevex.libballyhooj.gss.models.RoleType;
import com.renvevex.libballyhooj.gss.models.SessionArTrackingStatus;
import com.renvevex.libballyhooj.gss.models.SessionTelestrationMode;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Role-centred view of the session. Unlike Params, the helper id and photo mode are non-null here,
 * and locks cannot be replaced as a whole map.
 */
public interface Role {

    /**
     * Must return a role type for any participant id, never null.
     */
    @NotNull
    RoleType getRoleTypeFromParticipantId(@NotNull String participantId);

    boolean getPenOnly();

    void setPenOnly(boolean value);

    /**
     * Returns the role mode for the given session, indicating if the session has a duplicate roles in two directions
     * or in one direction.
     * @return Role Mode for the given Gss session
     */
    @NotNull
    RoleBase.RoleMode getRoleMode();

    /**
     * Returns the participant id as indication for the one mapped to the Gss live session observer role
     * @return Mapped Gss live session observer participant id
     */
    @NotNull
    String getObserverId();

    /**
     * Returns the participant id as indication for the one mapped to the Gss live session helper role
     * @return Mapped Gss live session helper participant id
     */
    @NotNull
    String getHelperId();
    void setHelperId(@NotNull String helperId);

    /**
     * Returns the participant id as indication for the one mapped to the Gss live session receiver role
     * @return Mapped Gss live session receiver participant id
     */
    @Nullable
    String getReceiverId();

    /**
     * Called getPhotoTransformationMatrix here but getPhotoTransformMatrix in Params. It may be
     * null.
     */
    @Nullable
    float[] getPhotoTransformationMatrix();
    void setPhotoTransformationMatrix(@Nullable float[] matrix);

    boolean getFlashlightOn();
    void setFlashlightOn(boolean value);

    float getZoomingValue();
    void setZoomingValue(float scaleFactor);

    boolean getFrozen();
    void setFrozen(boolean value);

    int getUsePhotoState();
    void setUsePhotoState(int state);

    @NotNull
    String getUsePhotoResourceId();
    void setUsePhotoResourceId(@NotNull String value);


    @Nullable
    String getUsePhotoInitiator();
    void setUsePhotoInitiator(@Nullable String value);

    @NotNull
    PhotoMode getUsePhotoMode();
    void setUsePhotoMode(@NotNull PhotoMode value);

    @Nullable
    PhotoArMetaData getPhotoArMetaData();
    void setPhotoArMetaData(@Nullable PhotoArMetaData value);

    // Photo lock section
    @Nullable
    Map<String, PhotoLockType> getPhotoLocks();
    /**
     * Locks are keyed by participant id. getPhotoLocks may return null, so check it before any
     * lookup.
     */
    void addPhotoLock(@NotNull String participantId, @NotNull PhotoLockType type);
    /**
     * The result is nullable, so callers must handle getting nothing back.
     */
    @Nullable
    PhotoLockType removePhotoLock(@NotNull String participantId);

    // end section

    @Nullable
    ShareMode getShareMode();
    void setShareMode(@Nullable ShareMode value);

    @Nullable
    SessionArTrackingStatus getSessionArTrackingStatus();
    void setSessionArTrackingStatus(@Nullable SessionArTrackingStatus trackingStatus);

    @NotNull
    SessionTelestrationMode getSessionTelestrationMode();
    void setSessionTelestrationMode(@NotNull SessionTelestrationMode mode);

}
