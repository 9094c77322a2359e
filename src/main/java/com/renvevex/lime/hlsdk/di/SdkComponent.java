/*
 * Root Dagger graph of the SDK, built through Factory.create with an Android Context. It assembles
 * bindings from the six listed modules, exposes objects through no-argument getters, hands out
 * factories for child graphs, and fills fields of four target types through inject. Objects under
 * SdkScope are shared for the life of one component instance, so a second create call yields a
 * separate set.
 */
package com.renvevex.lime.hlsdk.di;

import android.content.Context;

import com.renvevex.lime.hlsdk.client.AwsCredentialsProvider;
import com.renvevex.lime.hlsdk.client.HLUserClient;
import com.renvevex.lime.hlsdk.client.smartPins.HLSmartPinsClient;
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient;
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxMessagesClient;
import com.renvevex.lime.hlsdk.message.ai.data.internal.AiInternalChatSendRepository;
import com.renvevex.lime.hlsdk.message.ai.data.mapper.AiInternalMessageDeserializer;
import com.renvevex.lime.hlsdk.message.di.MessageComponent;
import com.renvevex.lime.hlsdk.message.di.ai.AiMapperModule;
import com.renvevex.lime.hlsdk.message.di.ai.AiMessageComponent;
import com.renvevex.lime.hlsdk.message.galdr.GaldrChatDataSource;
import com.renvevex.lime.hlsdk.message.galdr.GaldrNetworkDataSource;
import com.renvevex.lime.hlsdk.message.gss.GssMessageMapper;
import com.renvevex.lime.hlsdk.message.mediaPreview.fragments.image.ImagePreviewFragment;
import com.renvevex.lime.hlsdk.message.mediaPreview.fragments.pdf.PdfPreviewFragment;
import com.renvevex.lime.hlsdk.misc.LocalFileCache;
import com.renvevex.lime.hlsdk.misc.PictureWorker;
import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository;
import com.renvevex.lime.hlsdk.models.galdr.GaldrChatManagerFacade;
import com.renvevex.lime.hlsdk.models.gss.captions.LiveCaptionsManager;
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationManager;

import dagger.BindsInstance;
import dagger.Component;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

@SdkScope
@Component(modules = {
        SdkModule.class,
        SubcomponentsModule.class,
        NetworkBindsModule.class,
        ViewModelBuilderModule.class,
        SdkBindingModule.class,
        AiMapperModule.class
})
public interface SdkComponent {

    @NotNull
    AppNameRepository applicationRepository();

    // Returns the Context passed to Factory.create; it is bound as an instance, not built by a
    // module.
    @NotNull
    Context context();

    // The @Gss qualifier selects the mapper from SdkModule.provideGssMessageMapper, which takes no
    // arguments.
    @NotNull
    @Gss
    GssMessageMapper defaultMessageMapper();

    // Qualified with @AiChat, this mapper comes from SdkModule.provideAiMessageMapper and is built
    // from a Gson instance, unlike the @Gss one.
    @NotNull
    @AiChat
    GssMessageMapper aiMessageMapper();

    @NotNull
    PictureWorker pictureWorker();

    // SDK/General utility components
    @NotNull
    LocalFileCache localFileCache();

    @NotNull
    SdkServiceComponent.Factory serviceComponent();

    // SdkActivityComponent.Factory.create takes no arguments, so everything the activity graph
    // injects must be reachable from this component.
    @NotNull
    SdkActivityComponent.Factory activityComponent();

    @NotNull
    MessageComponent.Factory messageComponent();

    @NotNull
    AiMessageComponent.Factory aiMessageComponent();

    // Comes from SdkModule.provideCoroutineScope under SdkScope, so every caller of this component
    // gets the same scope.
    @NotNull
    CoroutineScope externalScope();

    @NotNull
    CoroutineDispatcher ioDispathcher();

    // Galdr
    @NotNull
    GaldrNetworkDataSource galdrNetworkDataSource();

    @NotNull
    GaldrChatDataSource galdrChatDataSource();

    @NotNull
    GaldrChatManagerFacade galdrChatManagerFacade();

    @NotNull
    HLUserClient hlUserClient();

    @NotNull
    HLSmartPinsClient hlSmartPinsClient();

    @NotNull
    HLWorkboxClient hlWorkboxClient();

    @NotNull
    HLWorkboxMessagesClient hlWorkboxMessagesClient();

    // AWS-related
    @NotNull
    AwsCredentialsProvider getCredentialsProvider();

    // AI chat
    @NotNull
    AiInternalChatSendRepository aiInternalChatRepository();

    @NotNull
    AiInternalMessageDeserializer aiInternalMessageDeserializer();

    // This is the only way to build the graph. The Context given here becomes the Context binding
    // that context() returns and that the AppNameRepository provider receives.
    @Component.Factory
    interface Factory {
        @NotNull
        SdkComponent create(@BindsInstance @NotNull Context context);
    }

    // Member injectors: each call fills the target's injectable fields from this graph, so it must
    // run before the target uses them.
    void inject(@NotNull LiveCaptionsManager liveCaptionsManager);

    void inject(@NotNull TelestrationManager telestrationManager);

    void inject(@NotNull ImagePreviewFragment imagePreviewFragment);

    void inject(@NotNull PdfPreviewFragment pdfPreviewFragment);
}
