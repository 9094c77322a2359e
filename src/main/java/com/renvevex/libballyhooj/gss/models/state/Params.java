package com.renvevex.libballyhooj.gss.models.state;

import com.renvevex.libballyhooj.gss.models.ARChannel;
import com.renvevex.libballyhooj.gss.models.PhotoLockType;
import com.renvevex.libballyhooj.gss.models.SessionArTrackingStatus;
import com.renvevex.libballyhooj.gss.models.SessionTelestrationMode;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mutable view of the Gss live session state. The observer id is required, while helper and
 * receiver ids may be null.
 */
public interface Params {

    /**
     * Returns the observer id as indication for the one mapped to the Gss live session observer role
     * @return Mapped Gss live session observer participant id
     */
    @NotNull
    String getObserverId();
    void setObserverId(@NotNull String value);

    /**
     * Returns the helper id as indication for the one mapped to the Gss live session helper role
     * @return Mapped Gss live session helper participant id
     */
    @Nullable
    String getHelperId();
    void setHelperId(@Nullable String value);

    /**
     * Returns the receiver id as indication for the one mapped to the Gss live session receiver role
     * @return Mapped Gss live session receiver participant id
     */
    @Nullable
    String getReceiverId();
    void setReceiverId(@Nullable String value);

    /**
     * May be null, so callers must check before reading the matrix.
     */
    @Nullable
    float[] getPhotoTransformMatrix();
    void setPhotoTransformMatrix(@Nullable float[] matrix);

    boolean getFlashlightOn();
    void setFlashlightOn(boolean value);

    float getZoomingValue();
    void setZoomingValue(float scaleFactor);

    boolean getPenOnly();
    void setPenOnly(boolean value);

    boolean getFrozen();
    void setFrozen(boolean value);

    int getUsePhotoState();
    void setUsePhotoState(int state);

    @NotNull
    String getUsePhotoResourceId();
    void setUsePhotoResourceId(@NotNull String value);

    @Nullable
    PhotoMode getUsePhotoMode();
    void setUsePhotoMode(@Nullable PhotoMode value);

    @Nullable
    String getUsePhotoInitiator();
    void setUsePhotoInitiator(@Nullable String value);

    @Nullable
    PhotoArMetaData getPhotoArMetaData();
    void setPhotoArMetaData(@Nullable PhotoArMetaData value);

    // Photo lock section
    @Nullable
    Map<String, PhotoLockType> getPhotoLocks();
    /**
     * The lock map itself may be null, so callers must handle both a null map and a missing
     * participant.
     */
    void setPhotoLocks(@Nullable Map<String, PhotoLockType> photoLocks);
    /**
     * Locks are keyed by participant id, so each participant holds one lock type at most.
     */
    void addPhotoLock(@NotNull String participantId, @NotNull PhotoLockType type);
    /**
     * The result is nullable, so callers must handle getting nothing back.
     */
    @Nullable
    PhotoLockType removePhotoLock(@NotNull String participantId);
    // end section

    @Nullable
    SessionArTrackingStatus getSessionArTrackingStatus();
    void setSessionArTrackingStatus(@Nullable SessionArTrackingStatus value);

    @Nullable
    ShareMode getShareMode();
    void setShareMode(@Nullable ShareMode value);

    /**
     * Telestration mode and AR channel are non-null, unlike most other session fields here.
     */
    @NotNull
    SessionTelestrationMode getSessionTelestrationMode();
    void setSessionTelestrationMode(@NotNull SessionTelestrationMode trMode);

    @NotNull
    ARChannel getSessionArChannel();
    void setSessionArChannel(@NotNull ARChannel sessionArChannel);

}
