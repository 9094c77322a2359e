/*
 * Event for a password-policy fetch: the policy constructor stores the result, and the field is
 * public and can be reassigned.
 */
package com.renvevex.lime.hlsdk.client.events;

import com.renvevex.libballyhooj.client.models.PasswordPolicy;
import com.renvevex.lime.hlsdk.events.SuccessOrErrorEvent;

import org.jetbrains.annotations.Nullable;

public final class PasswordPolicyRetrievedEvent extends SuccessOrErrorEvent {
    @Nullable public PasswordPolicy policy;

    public PasswordPolicyRetrievedEvent(@Nullable PasswordPolicy policy) {
        super();

        this.policy = policy;
    }

    /**
     * This path leaves policy null, so getPolicy returns null whenever an error was supplied.
     */
    public PasswordPolicyRetrievedEvent(@Nullable Throwable error) {
        super(error);
    }

    @Nullable
    public final PasswordPolicy getPolicy() {
        return this.policy;
    }
}
