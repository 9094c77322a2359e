/*
 * Activity-scoped child graph, obtained through SdkComponent.activityComponent(). Its job here is
 * to fill the injectable fields of an InCallActivity.
 */
package com.renvevex.lime.hlsdk.di;

import com.renvevex.lime.hlsdk.controllers.InCallActivity;

import dagger.Subcomponent;

import org.jetbrains.annotations.NotNull;

@ActivityScope
@Subcomponent
public interface SdkActivityComponent {
    @Subcomponent.Factory
    interface Factory {
        @NotNull
        SdkActivityComponent create();
    }

    void inject(@NotNull InCallActivity inCallActivity);
}
