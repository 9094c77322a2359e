/*
 * Activity-level subcomponent: the listed activities get their @Inject fields filled from
 * AppComponent's bindings, and any @ActivityScope binding is shared only within one created
 * instance.
 */
package com.renvevex.lime.di;

import com.renvevex.lime.controllers.AppMainScreen;
import com.renvevex.lime.controllers.ClientActivity;
import com.renvevex.lime.controllers.LimeSingleActivity;
import com.renvevex.lime.controllers.firebaseLingResolve.FirebaseLinkResolveActivity;
import com.renvevex.lime.controllers.post_call_workbox.WorkboxLoadingActivity;
import com.renvevex.lime.controllers.workbox.WorkboxAndKnowledgeLinkActivity;
import com.renvevex.lime.hlsdk.di.ActivityScope;

import dagger.Subcomponent;

import org.jetbrains.annotations.NotNull;

@ActivityScope
@Subcomponent
public interface LimeActivityComponent {
    /**
     * Dagger picks the overload by the argument's static type, so a subclass of one of these
     * activities gets only the listed class's fields unless it has its own method.
     */
    void inject(@NotNull AppMainScreen appMainScreen);
    void inject(@NotNull ClientActivity clientActivity);
    void inject(@NotNull LimeSingleActivity limeSingleActivity);
    void inject(@NotNull FirebaseLinkResolveActivity firebaseLinkResolveActivity);
    void inject(@NotNull WorkboxLoadingActivity workboxLoadingActivity);
    void inject(@NotNull WorkboxAndKnowledgeLinkActivity workboxAndKnowledgeLinkActivity);
    @Subcomponent.Factory
    interface Factory {
        @NotNull
        LimeActivityComponent create();
    }
}
