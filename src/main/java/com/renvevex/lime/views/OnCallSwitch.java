/*
 * Switch that sends the user's on-call choice to HLClient when toggled and puts itself back to the
 * user's stored value if the request fails. onCheckedChanged ignores any state equal to the
 * current user's on-call flag, so setExpertOnCall with a matching value, or the revert after a
 * failure, sends no request.
 */
package com.renvevex.lime.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.models.analytics.VIPAnalytics;

import java.lang.ref.WeakReference;

import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;

import timber.log.Timber;

public class OnCallSwitch extends SwitchCompat implements CompoundButton.OnCheckedChangeListener {
   /**
    * Holds the last value given to setExpertOnCall; onCheckedChanged compares against the current
    * user from HLClient, not this field.
    */
   boolean isExpertOnCall;

    public OnCallSwitch(@NonNull Context context) {
        super(context);
        setOnCheckedChangeListener(this);
    }

    public OnCallSwitch(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnCheckedChangeListener(this);
    }

    public OnCallSwitch(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        HLClient hlClient = HLClient.INSTANCE;
        if(isChecked != hlClient.getCurrentUser().isExpertOnCall()) {
            if(isChecked) {
                // The analytics event is sent before the request, so it is recorded whether or not
                // the change succeeds.
                VIPAnalytics.getInstance().sendGAEvent(this.getContext(), "GoOnCall");
            }
            else {
                VIPAnalytics.getInstance().sendGAEvent(this.getContext(), "GoOffCall");
            }
            Promise<Boolean, Throwable, Void> success = hlClient.setUserOnCall(isChecked);
            SetUserOnCallCallback onCallback = new SetUserOnCallCallback(this);
            // One callback object handles both outcomes; on success nothing changes because the
            // switch already shows the new state.
            success.then(onCallback, onCallback);
        }
    }

    public void setExpertOnCall(boolean expertOnCall) {
        isExpertOnCall = expertOnCall;
        setChecked(isExpertOnCall);
    }

    private static class SetUserOnCallCallback implements DoneCallback<Boolean>, FailCallback<Throwable> {
        /**
         * Held weakly so a pending request does not keep a detached switch alive; if the switch
         * has been collected, the failure is only logged.
         */
        WeakReference<OnCallSwitch> switchRef;
        SetUserOnCallCallback(OnCallSwitch sw) {
            this.switchRef = new WeakReference<OnCallSwitch>(sw);
        }
        @Override
        public void onDone(Boolean result) {
        }

        @Override
        public void onFail(Throwable result) {
            if(switchRef.get() != null) {
                switchRef.get().setChecked(HLClient.INSTANCE.getCurrentUser().isExpertOnCall());
            }
            else {
                Timber.w("switchCompat is null.");
            }
        }
    }
}
