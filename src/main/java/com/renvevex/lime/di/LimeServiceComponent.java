/*
 * Service-level subcomponent that fills the @Inject fields of the two listed services from
 * AppComponent's bindings; each create() call yields a fresh @ServiceScope instance.
 */
package com.renvevex.lime.di;

import com.renvevex.lime.hlsdk.di.ServiceScope;
import com.renvevex.lime.services.BallyhooService;
import com.renvevex.lime.services.FcmListenerService;

import dagger.Subcomponent;

import org.jetbrains.annotations.NotNull;

@ServiceScope
@Subcomponent
public interface LimeServiceComponent {
    void inject(@NotNull BallyhooService ballyhooService);
    void inject(@NotNull FcmListenerService fcmListenerService);
    @Subcomponent.Factory
    interface Factory {
        @NotNull
        LimeServiceComponent create();
    }
}
