/*
 * Read-only view of the current telestration tool and colour, plus whether telestration and debug
 * statistics are enabled.
 */
package com.renvevex.lime.hlsdk.views.actionbar;

import com.renvevex.lime.hlsdk.views.TelestrationColor;
import com.renvevex.lime.hlsdk.views.Tool;

public interface TelestrationHost {
    Tool getCurrentTelestrationTool();
    TelestrationColor getCurrentTelestrationColor();
    boolean isTelestrationEnabled();
    boolean isShowingDebugStats();
}
