/*
 * Holds the values of an indirect-invite form: name, email, phone, message and an OTP check flag,
 * each behind a plain getter and setter. Because it extends ViewModel, the values live as long as
 * the ViewModel instance. A host can therefore write them before its view is torn down and read
 * them back afterwards.
 */
package com.renvevex.lime.fragments;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.lifecycle.ViewModel;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class SendIndirectInviteViewModel extends ViewModel {
    public static final int $stable = 8;
    /**
     * Defaults to false, and the string fields default to null, meaning nothing has been saved
     * yet. The setters do no validation, and null may be stored to clear a value.
     */
    private boolean savedOtpCheck;
    @Nullable
    private String savedName;

    @Nullable
    private String savedEmail;

    @Nullable
    private String savedPhone;

    @Nullable
    private String savedMessage;

    @Nullable
    public final String getSavedName() {
        return this.savedName;
    }

    public final void setSavedName(@Nullable String savedName) {
        this.savedName = savedName;
    }

    @Nullable
    public final String getSavedEmail() {
        return this.savedEmail;
    }

    public final void setSavedEmail(@Nullable String savedEmail) {
        this.savedEmail = savedEmail;
    }

    @Nullable
    public final String getSavedPhone() {
        return this.savedPhone;
    }

    public final void setSavedPhone(@Nullable String savedPhone) {
        this.savedPhone = savedPhone;
    }

    @Nullable
    public final String getSavedMessage() {
        return this.savedMessage;
    }

    public final void setSavedMessage(@Nullable String savedMessage) {
        this.savedMessage = savedMessage;
    }

    public final boolean getSavedOtpCheck() {
        return this.savedOtpCheck;
    }

    public final void setSavedOtpCheck(boolean savedOtpCheck) {
        this.savedOtpCheck = savedOtpCheck;
    }
}
