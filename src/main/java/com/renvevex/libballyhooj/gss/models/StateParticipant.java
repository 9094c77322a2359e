/*
 * Holds one participant's state: identity, device, media flags, video layout, and AR and zoom
 * capabilities, as public mutable fields with getters and setters. An instance comes either from
 * the 28-argument constructor or from the nested Builder, whose build() passes its fields in order
 * to that constructor. The constructor replaces a null supportedSchemas, viewWindow or cameraType
 * with a default. setSupportedSchemas does the same for null, while the other setters store
 * whatever they are given. Participants sort by join time and then by name through compareTo, and
 * toString produces a multi-line dump.
 */
package com.renvevex.libballyhooj.gss.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvevex.libballyhooj.model.AbstractNamedAvatarIdentifiable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Comparable lets lists of participants be sorted by join order. The id and name also go to the
 * base class constructor, in addition to the local fields.
 */
public class StateParticipant extends AbstractNamedAvatarIdentifiable implements Comparable<StateParticipant> {
    public String participantId;
    public String name;
    /**
     * Typed Object. isAnonymous calls toString() on it, so any non-null value works, such as a
     * String or a number. The Builder default is "".
     */
    public Object userId;
    public String deviceId;
    /**
     * getVideoProfile unboxes this to int, so a null here makes that getter throw
     * NullPointerException.
     */
    public Integer videoProfile;
    public String status;
    public boolean cameraOn;
    public String openTokStreamId;
    public boolean mirrorX;
    public boolean mirrorY;
    /**
     * The constructor and setSupportedSchemas both turn null into an empty list, but direct writes
     * to this public field bypass that.
     */
    public List<Integer> supportedSchemas;
    /**
     * Its length depends on how the participant was made: the constructor's null fallback has two
     * elements, while the Builder default has nine.
     */
    public float[] viewWindow;
    public CameraType cameraType;
    public boolean micOn;
    public boolean coHost;
    /**
     * The primary sort key in compareTo.
     */
    public double joinedAt;
    public String avatarUrl;
    public String title;
    public String location;
    public String userInitials;
    public String avatarColor;
    public Integer videoEstablishedTime;
    /**
     * This initializer runs before the constructor body, which then assigns the argument, so a
     * null passed in leaves the field null.
     */
    public Integer videoEffect = 0;
    public boolean flashlightAvailable;
    public boolean captionsEnabled;
    public boolean arCapable;
    @Nullable
    public ZoomingCapable zoomingCapable;
    /**
     * The annotation is the only guard; the constructor and the setter store the argument without
     * a null check.
     */
    @NonNull
    public List<String> supportedArChannels;

    public StateParticipant(String participantId, Object userId, String name, String deviceId, Integer videoProfile, String status, boolean cameraOn, String openTokStreamId, boolean mirrorX, boolean mirrorY, List<Integer> supportedSchemas, float[] viewWindow, CameraType cameraType, @NonNull List<String> supportedArChannels, boolean arCapable, boolean micOn, boolean coHost, double joinedAt, String avatarUrl, String title, String location, String userInitials, String avatarColor, Integer videoEstablishedTime, Integer videoEffect, boolean flashlightAvailable, ZoomingCapable zoomingCapable, boolean captionsEnabled) {
        super(participantId, name);
        this.participantId = participantId;
        this.name = name;
        this.userId = userId;
        this.deviceId = deviceId;
        this.videoProfile = videoProfile;
        this.status = status;
        this.cameraOn = cameraOn;
        this.openTokStreamId = openTokStreamId;
        this.mirrorX = mirrorX;
        this.mirrorY = mirrorY;
        // Swapping null for a fresh empty list lets getSupportedSchemas wrap the field without a
        // null check. A non-null list is stored by reference, so later changes the caller makes to
        // it show up here.
        this.supportedSchemas = supportedSchemas == null ? new ArrayList<>(0) : supportedSchemas;
        // The fallback has two elements, e.g. passing null gives {0, 0}, so code that reads
        // further indexes needs to check the length first.
        this.viewWindow = viewWindow == null ? new float[] {0, 0} : viewWindow;
        // A null camera type becomes CameraType.DEFAULT, so getCameraType returns non-null right
        // after construction.
        this.cameraType = cameraType == null ? CameraType.DEFAULT : cameraType;
        // Stored as given with no null check, unlike the three fields above.
        this.supportedArChannels = supportedArChannels;
        this.arCapable = arCapable;
        this.micOn = micOn;
        this.coHost = coHost;
        this.joinedAt = joinedAt;
        this.avatarUrl = avatarUrl;
        this.title = title;
        this.location = location;
        this.userInitials = userInitials;
        this.avatarColor = avatarColor;
        this.videoEstablishedTime = videoEstablishedTime;
        this.videoEffect = videoEffect;
        this.flashlightAvailable = flashlightAvailable;
        this.zoomingCapable = zoomingCapable;
        this.captionsEnabled = captionsEnabled;
    }

    @Override
    public String getAvatarColor() {
        return avatarColor;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public double getJoinedAt() {
        return joinedAt;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Returns this class's own name field, which the constructor sets. No setter changes it
     * afterwards.
     */
    @Override
    public String getName() {
        return name;
    }

    public String getOpenTokStreamId() {
        return openTokStreamId;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getStatus() {
        return status;
    }

    public List<String> getSupportedArChannels() {
        return supportedArChannels;
    }

    /**
     * Returns a read-only view, not a copy. Calling add on the result throws
     * UnsupportedOperationException, yet changes made through the public field's list or the
     * caller's original list are still visible through it.
     */
    public List<Integer> getSupportedSchemas() {
        return Collections.unmodifiableList(supportedSchemas);
    }

    public String getTitle() {
        return title;
    }

    public Object getUserId() {
        return userId;
    }

    @Override
    public String getUserInitials() {
        return userInitials;
    }

    /**
     * Returns the same name field as getName.
     */
    @Override
    public String getUsername() {
        return name;
    }

    public Integer getVideoEffect() {
        return videoEffect;
    }

    /**
     * Unboxes the Integer field, so it throws NullPointerException when videoProfile is null.
     */
    public int getVideoProfile() {
        return videoProfile;
    }

    /**
     * Returns the stored array itself, so writing into the result changes this participant's view
     * window.
     */
    public float[] getViewWindow() {
        return viewWindow;
    }

    @Nullable
    public ZoomingCapable getZoomingCapable() {
        return zoomingCapable;
    }

    /**
     * userId must be non-null. Examples: "anon_42" gives true, "user_1" gives false, and the
     * number 42 becomes "42" and gives false.
     */
    public boolean isAnonymous() {
        return userId.toString().startsWith("anon_");
    }

    public boolean isArCapable() {
        return arCapable;
    }

    public boolean isCameraOn() {
        return cameraOn;
    }

    public boolean isCaptionsEnabled() {
        return captionsEnabled;
    }

    public boolean isCoHost() {
        return coHost;
    }

    public boolean isFlashlightAvailable() {
        return flashlightAvailable;
    }

    public boolean isMicOn() {
        return micOn;
    }

    public boolean isMirrorX() {
        return mirrorX;
    }

    public boolean isMirrorY() {
        return mirrorY;
    }

    public void setArCapable(boolean arCapable) {
        this.arCapable = arCapable;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setCameraOn(boolean cameraOn) {
        this.cameraOn = cameraOn;
    }

    /**
     * Stores null as-is; the DEFAULT fallback applies only in the constructor.
     */
    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public void setCaptionsEnabled(boolean captionsEnabled) { this.captionsEnabled = captionsEnabled; }

    public void setCoHost(boolean coHost) {
        this.coHost = coHost;
    }

    public void setFlashlightAvailable(boolean flashlightAvailable) {
        this.flashlightAvailable = flashlightAvailable;
    }

    public void setJoinedAt(double joinedAt) {
        this.joinedAt = joinedAt;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMicOn(boolean micOn) {
        this.micOn = micOn;
    }

    public void setMirrorX(boolean mirrorX) {
        this.mirrorX = mirrorX;
    }

    public void setMirrorY(boolean mirrorY) {
        this.mirrorY = mirrorY;
    }

    public void setOpenTokStreamId(String openTokStreamId) {
        this.openTokStreamId = openTokStreamId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSupportedArChannels(List<String> supportedArChannels) {
        this.supportedArChannels = supportedArChannels;
    }

    public void setSupportedSchemas(List<Integer> supportedSchemas) {
        // Repeats the constructor's null handling so the field stays non-null after this call.
        this.supportedSchemas = supportedSchemas == null ? new ArrayList<>(0) : supportedSchemas;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoEffect(Integer videoEffect) {
        this.videoEffect = videoEffect;
    }

    public void setVideoEstablishedTime(Integer videoEstablishedTime) {
        this.videoEstablishedTime = videoEstablishedTime;
    }

    /**
     * Accepts null, but getVideoProfile then throws when it unboxes the value.
     */
    public void setVideoProfile(Integer videoProfile) {
        this.videoProfile = videoProfile;
    }

    /**
     * Stores null as-is, unlike the constructor, which falls back to {0, 0}.
     */
    public void setViewWindow(float[] viewWindow) {
        this.viewWindow = viewWindow;
    }

    public void setZoomingCapable(ZoomingCapable zoomingCapable) {
        this.zoomingCapable = zoomingCapable;
    }

    /**
     * Prints a header line, then one "label<tab>value" line per field, and String.format turns
     * null values into "null". videoEffect, captionsEnabled, arCapable and supportedArChannels are
     * not included.
     */
    @NonNull
    @Override
    public String toString() {
        return ">>>>>>>> State Participant\n"
                + String.format("Paticipant id \t%s\n", participantId)
                + String.format("User id \t%s\n", userId)
                + String.format("Name \t%s\n", name)
                + String.format("DeviceId \t%s\n", deviceId)
                + String.format("Video Profile \t%s\n", videoProfile)
                + String.format("Status \t%s\n", status)
                + String.format("Camera On \t%s\n", cameraOn)
                + String.format("OpenTok Stream id \t%s\n", openTokStreamId)
                + String.format("Mirror X \t%s\n", mirrorX)
                + String.format("Mirror Y \t%s\n", mirrorY)
                + String.format("Supported Schemas \t%s\n", supportedSchemas)
                + String.format("View Window \t%s\n", Arrays.toString(viewWindow))
                + String.format("Camera Type \t%s\n", cameraType)
                + String.format("Mic on \t%s\n", micOn)
                + String.format("is co host \t%s\n", coHost)
                + String.format("Joined at \t%s\n", joinedAt)
                + String.format("Avatar url \t%s\n", avatarUrl)
                + String.format("Title \t%s\n", title)
                + String.format("Location \t%s\n", location)
                + String.format("User initials \t%s\n", userInitials)
                + String.format("Avatar color \t%s\n", avatarColor)
                + String.format("Video Established Time: \t%s\n", videoEstablishedTime)
                + String.format("Flashlight Availabe: \t%s\n", flashlightAvailable)
                + String.format("Zooming Capable: \t%s\n", zoomingCapable);
    }

    @Override
    public int compareTo(StateParticipant stateParticipant) {
        // Join times are compared as doubles, so only equal times fall through to the name
        // comparison.
        int compareInt = Double.compare(this.joinedAt, stateParticipant.getJoinedAt());
        // Example: joinedAt 10.0 against 12.5 gives a negative result, so this participant sorts
        // first. If both are 10.0, String.compareTo decides, which is case-sensitive, so "Zoe"
        // sorts before "adam". this.name must be non-null.
        if (compareInt == 0)
            compareInt = this.name.compareTo(stateParticipant.getName());

        return compareInt;
    }

    /**
     * Every field is public with a starting value, so it can be set through chained setters or by
     * direct assignment. Each build() returns a new participant, but the default lists and
     * viewWindow array are this builder's own objects and are shared by every participant built
     * from it.
     */
    public static class Builder {
        public String participantId = "";
        public Object userId = "";
        public String name = "";
        public String deviceId = "";
        public Integer videoProfile = 0;
        public String status = "";
        public boolean cameraOn = false;
        public String openTokStreamId = "";
        public boolean mirrorX = false;
        public boolean mirrorY = false;
        public List<Integer> supportedSchemas = new ArrayList<>();
        /**
         * Nine zeros here, while the constructor's own fallback for null is two zeros.
         */
        public float[] viewWindow = new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        public CameraType cameraType = CameraType.DEFAULT;
        public boolean micOn = false;
        public boolean coHost = false;
        public double joinedAt = 0;
        public String avatarUrl = "";
        public String title = "";
        public String location = "";
        /**
         * userInitials, avatarColor and zoomingCapable have no initializer, so they stay null
         * unless set.
         */
        public String userInitials;
        public String avatarColor;
        public Integer videoEstablishedTime = 0;
        public Integer videoEffect = 0;
        public boolean flashlightAvailable = false;
        @Nullable
        public ZoomingCapable zoomingCapable;
        public boolean captionsEnabled = false;
        @NonNull
        public List<String> supportedArChannels = new ArrayList<>();
        public boolean arCapable = false;

        public Builder() {
        }

        /**
         * Arguments go in the constructor's parameter order, which differs from the field order in
         * this class; for example, userId comes before name, and supportedArChannels follows
         * cameraType. Adding a field means changing the constructor signature and this call
         * together.
         */
        public StateParticipant build() {
            return new StateParticipant(participantId, userId, name, deviceId, videoProfile, status,
                                        cameraOn, openTokStreamId, mirrorX, mirrorY,
                                        supportedSchemas, viewWindow, cameraType, supportedArChannels,
                                        arCapable, micOn, coHost, joinedAt, avatarUrl, title,
                                        location, userInitials, avatarColor, videoEstablishedTime,
                                        videoEffect, flashlightAvailable, zoomingCapable, captionsEnabled);
        }

        public Builder setArCapable(boolean arCapable) {
            this.arCapable = arCapable;
            return this;
        }

        public Builder setAvatarColor(String avatarColor) {
            this.avatarColor = avatarColor;
            return this;
        }

        public Builder setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        public Builder setCameraOn(boolean cameraOn) {
            this.cameraOn = cameraOn;
            return this;
        }

        /**
         * A null passed here becomes CameraType.DEFAULT when build() runs.
         */
        public Builder setCameraType(CameraType cameraType) {
            this.cameraType = cameraType;
            return this;
        }

        public Builder setCaptionsEnabled(boolean captionsEnabled) { this.captionsEnabled = captionsEnabled; return this; }

        public Builder setCoHost(boolean coHost) {
            this.coHost = coHost;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setFlashlightAvailable(boolean flashlightAvailable) {
            this.flashlightAvailable = flashlightAvailable;
            return this;
        }

        public Builder setJoinedAt(double joinedAt) {
            this.joinedAt = joinedAt;
            return this;
        }

        public Builder setLocation(String location) {
            this.location = location;
            return this;
        }

        public Builder setMicOn(boolean micOn) {
            this.micOn = micOn;
            return this;
        }

        public Builder setMirrorX(boolean mirrorX) {
            this.mirrorX = mirrorX;
            return this;
        }

        public Builder setMirrorY(boolean mirrorY) {
            this.mirrorY = mirrorY;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setOpenTokStreamId(String openTokStreamId) {
            this.openTokStreamId = openTokStreamId;
            return this;
        }

        public Builder setParticipantId(String participantId) {
            this.participantId = participantId;
            return this;
        }

        public Builder setStatus(String status) {
            this.status = status;
            return this;
        }

        /**
         * Stores the argument without a null check, and build() passes it on unchanged.
         */
        public Builder setSupportedArChannels(@NonNull List<String> supportedArChannels) {
            this.supportedArChannels = supportedArChannels;
            return this;
        }

        /**
         * Null is accepted here, and build() then produces a participant with a fresh empty list.
         */
        public Builder setSupportedSchemas(List<Integer> supportedSchemas) {
            this.supportedSchemas = supportedSchemas;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUserId(Object userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserInitials(String userInitials) {
            this.userInitials = userInitials;
            return this;
        }

        public Builder setVideoEffect(Integer videoEffect) {
            this.videoEffect = videoEffect;
            return this;
        }

        public Builder setVideoEstablishedTime(Integer videoEstablishedTime) {
            this.videoEstablishedTime = videoEstablishedTime;
            return this;
        }

        public Builder setVideoProfile(Integer videoProfile) {
            this.videoProfile = videoProfile;
            return this;
        }

        /**
         * Null is accepted here, and build() then produces the two-element {0, 0} array.
         */
        public Builder setViewWindow(float[] viewWindow) {
            this.viewWindow = viewWindow;
            return this;
        }

        public Builder setZoomingCapable(ZoomingCapable zoomingCapable) {
            this.zoomingCapable = zoomingCapable;
            return this;
        }
    }
}
