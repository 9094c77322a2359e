/*
 * Contract for a call holder that exposes minimized call info as LiveData and can return to, end
 * or report the minimized state of the active call.
 */
package com.renvevex.lime.hlsdk.core.android_util.miniview;

import org.jetbrains.annotations.NotNull;

public interface CallViewHolder {
    
    @NotNull
    public abstract androidx.lifecycle.LiveData<com.renvevex.lime.hlsdk.core.android_util.miniview.OngoingCallInfo> getMinimizedCall();
    
    public abstract void returnToActiveCall();
    
    public abstract void endActiveCall(@NotNull
    androidx.fragment.app.FragmentActivity viewLifecycleOwner);
    
    public abstract boolean isCallMinimized();
}
