/*
 * Root Dagger component for the app: built from an SdkComponent, it injects LimeApp, exposes the
 * two workbox repositories, and hands out factories for the session-message, fragment, activity
 * and service subcomponents, which then see every binding this graph holds.
 */
package com.renvevex.lime.di;

import com.renvevex.lime.LimeApp;
import com.renvevex.lime.data.di.DatabaseModule;
import com.renvevex.lime.hlsdk.di.AppScope;
import com.renvevex.lime.hlsdk.di.SdkComponent;
import com.renvevex.lime.hlsdk.di.ViewModelBuilderModule;
import com.renvevex.lime.message.di.SessionMessageComponent;
import com.renvevex.lime.smartpins.di.SmartPinsModule;
import com.renvevex.lime.workbox.WorkboxRepository;
import com.renvevex.lime.workbox.di.WorkboxModule;
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepository;
import com.renvevex.lime.workboxmessages.di.WorkboxMessagesModule;

import dagger.Component;

import org.jetbrains.annotations.NotNull;

@AppScope
@Component(
    dependencies = {SdkComponent.class},
    modules = {
        LimeSubComponentsModule.class,
        ViewModelBuilderModule.class,
        WorkboxBindingModule.class,
        WorkboxModule.class,
        DatabaseModule.class,
        WorkboxMessagesModule.class,
        TalsatraModule.class,
        SmartPinsModule.class
    }
)
public interface AppComponent {

    void inject(@NotNull LimeApp limeApp);

    @NotNull
    WorkboxMessagesRepository getWorkboxChatRepository();
    @NotNull
    WorkboxRepository getWorkboxRepository();
    @NotNull
    SessionMessageComponent.Factory sessionMessageComponent();

    @NotNull
    LimeFragmentComponent.Factory limeFragmentComponent();

    @NotNull
    LimeActivityComponent.Factory limeActivityComponent();

    @NotNull
    LimeServiceComponent.Factory limeServiceComponent();


    // The only way to build this graph; create needs an already built SdkComponent instance.
    @Component.Factory
    interface Factory {

        @NotNull
        AppComponent create(
                @NotNull SdkComponent sdkComponent
        );

    }

}
