/*
 * A ConnectingToHelpSpaceViewModel variant whose shouldPlayRingtone override always returns false;
 * all other behaviour comes from the parent class.
 */
package com.renvevex.lime.controllers.session;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class JoinLinkViewModel extends ConnectingToHelpSpaceViewModel {
    public static final int $stable = 0;

    @Override
    protected boolean shouldPlayRingtone() {
        return false;
    }
}
