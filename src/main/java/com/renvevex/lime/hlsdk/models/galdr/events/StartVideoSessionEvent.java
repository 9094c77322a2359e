/*
 * Immutable request to start a video session with a contact, optionally with a contact token,
 * audio-plus mode and a mini-view start. Each of the four constructors assigns every field itself
 * and fills omitted values with null or false. HLGaldrClientState.startVideoSession receives it,
 * and its base version only logs.
 */
package com.renvevex.lime.hlsdk.models.galdr.events;

import androidx.annotation.Nullable;

import com.renvevex.libballyhooj.client.models.BriefContact;

public class StartVideoSessionEvent {
    public final BriefContact contact;
    public final boolean autoEnableAudioPlusMode;
    public final boolean startCallInMiniView;

    /**
     * Null when built through the one-argument constructor or when a caller passes null.
     */
    @Nullable
    public final String contactToken;

    public StartVideoSessionEvent(BriefContact contact) {
        this.contact = contact;
        this.contactToken = null;
        this.autoEnableAudioPlusMode = false;
        this.startCallInMiniView = false;
    }

    public StartVideoSessionEvent(BriefContact contact, @Nullable String contactToken) {
        this.contact = contact;
        this.contactToken = contactToken;
        this.autoEnableAudioPlusMode = false;
        this.startCallInMiniView = false;
    }

    public StartVideoSessionEvent(BriefContact contact, @Nullable String contactToken, boolean autoEnableAudioPlusMode) {
        this.contact = contact;
        this.contactToken = contactToken;
        this.autoEnableAudioPlusMode = autoEnableAudioPlusMode;
        this.startCallInMiniView = false;
    }

    /**
     * The only constructor that can set startCallInMiniView to true, through its startInMiniview
     * parameter.
     */
    public StartVideoSessionEvent(BriefContact contact, @Nullable String contactToken, boolean autoEnableAudioPlusMode, boolean startInMiniview) {
        this.contact = contact;
        this.contactToken = contactToken;
        this.autoEnableAudioPlusMode = autoEnableAudioPlusMode;
        this.startCallInMiniView = startInMiniview;
    }

    public BriefContact getContact() {
        return contact;
    }

    @Nullable
    public String getContactToken() {
        return contactToken;
    }

    public boolean isAutoEnableAudioPlusMode() {
        return autoEnableAudioPlusMode;
    }

    public boolean isStartCallInMiniView() {
        return startCallInMiniView;
    }
}
