package com.renvevex.lime.zebracamera;

import android.os.Looper;

/**
 * A callback that takes the HUD service's events in place of the one it is set on (see
 * HudServiceCallback.delegate).
 */
public abstract class HudServiceCallbackDelegate extends HudServiceCallback {
    public HudServiceCallbackDelegate(Looper looper) {
        super(looper);
    }
}
