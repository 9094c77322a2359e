/*
 * Builds the SDK's dependency graph with Dagger. factory() returns a Factory whose create(Context)
 * makes one SdkComponentImpl, and that root's initialize wires all its provider fields once, in
 * dependency order, so singletons held in DoubleCheck are built lazily on first get() and reused
 * after that. Four child components (activity, service, standard chat, AI chat) are made through
 * small factory classes that hold the root and read its public provider fields directly, so they
 * share its singletons. The two chat components add their own chat-scoped repositories and
 * view-model providers, and hand them to fragments through a LimeViewModelFactory keyed by
 * view-model class.
 */
package com.renvevex.lime.hlsdk.di;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.gson.Gson;
import com.renvevex.lime.hlsdk.client.AwsCredentialsProvider;
import com.renvevex.lime.hlsdk.client.HLNetworkFacade;
import com.renvevex.lime.hlsdk.client.HLUserClient;
import com.renvevex.lime.hlsdk.client.smartPins.HLSmartPinsClient;
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient;
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxMessagesClient;
import com.renvevex.lime.hlsdk.controllers.InCallActivity;
import com.renvevex.lime.hlsdk.controllers.InCallActivity_MembersInjector;
import com.renvevex.lime.hlsdk.controllers.InCallViewModel;
import com.renvevex.lime.hlsdk.controllers.InCallViewModel_Factory;
import com.renvevex.lime.hlsdk.message.LoadMessageRepository;
import com.renvevex.lime.hlsdk.message.ResourceRepository;
import com.renvevex.lime.hlsdk.message.SendMessageRepository;
import com.renvevex.lime.hlsdk.message.ai.AiChatBoxFragment;
import com.renvevex.lime.hlsdk.message.ai.AiChatBoxFragment_MembersInjector;
import com.renvevex.lime.hlsdk.message.ai.AiChatBoxViewModel;
import com.renvevex.lime.hlsdk.message.ai.AiChatBoxViewModel_Factory;
import com.renvevex.lime.hlsdk.message.ai.data.AiChatNetworkDataSource;
import com.renvevex.lime.hlsdk.message.ai.data.AiChatNetworkDataSource_Factory;
import com.renvevex.lime.hlsdk.message.ai.data.internal.AiInternalChatNetworkDataSource;
import com.renvevex.lime.hlsdk.message.ai.data.internal.AiInternalChatNetworkDataSource_Factory;
import com.renvevex.lime.hlsdk.message.ai.data.internal.AiInternalChatSendRepository;
import com.renvevex.lime.hlsdk.message.ai.data.internal.AiInternalChatSendRepository_Factory;
import com.renvevex.lime.hlsdk.message.ai.data.mapper.AdaptiveCardParamsDeserializer;
import com.renvevex.lime.hlsdk.message.ai.data.mapper.AiChatMessageDeserializer;
import com.renvevex.lime.hlsdk.message.ai.data.mapper.AiInternalMessageDeserializer;
import com.renvevex.lime.hlsdk.message.di.GssChatScopeData;
import com.renvevex.lime.hlsdk.message.di.GssMessageModule_ProvideGssLoadMessageRepositoryFactory;
import com.renvevex.lime.hlsdk.message.di.GssMessageModule_ProvideGssMessageRepositoryFactory;
import com.renvevex.lime.hlsdk.message.di.MessageComponent;
import com.renvevex.lime.hlsdk.message.di.ai.AiMapperModule_ProvideAdaptiveCardParamsDeserializerFactory;
import com.renvevex.lime.hlsdk.message.di.ai.AiMapperModule_ProvideAiChatMessageDeserializerFactory;
import com.renvevex.lime.hlsdk.message.di.ai.AiMapperModule_ProvideGsonForAiMessageMapperFactory;
import com.renvevex.lime.hlsdk.message.di.ai.AiMessageComponent;
import com.renvevex.lime.hlsdk.message.di.ai.AiMessageModule_ProvideAiLoadMessageRepositoryFactory;
import com.renvevex.lime.hlsdk.message.di.ai.AiMessageModule_ProvideAiMessageRepositoryFactory;
import com.renvevex.lime.hlsdk.message.galdr.GaldrChatDataSource;
import com.renvevex.lime.hlsdk.message.galdr.GaldrChatDataSourceImpl;
import com.renvevex.lime.hlsdk.message.galdr.GaldrChatDataSourceImpl_Factory;
import com.renvevex.lime.hlsdk.message.galdr.GaldrNetworkDataSource;
import com.renvevex.lime.hlsdk.message.galdr.GaldrNetworkDataSourceImpl;
import com.renvevex.lime.hlsdk.message.galdr.GaldrNetworkDataSourceImpl_Factory;
import com.renvevex.lime.hlsdk.message.gss.ChatBoxFragment;
import com.renvevex.lime.hlsdk.message.gss.ChatBoxFragment_MembersInjector;
import com.renvevex.lime.hlsdk.message.gss.ChatBoxViewModel;
import com.renvevex.lime.hlsdk.message.gss.ChatBoxViewModel_Factory;
import com.renvevex.lime.hlsdk.message.gss.GssMessageMapper;
import com.renvevex.lime.hlsdk.message.gss.GssNetworkDataSource;
import com.renvevex.lime.hlsdk.message.gss.GssNetworkDataSource_Factory;
import com.renvevex.lime.hlsdk.message.mediaPreview.fragments.image.ImagePreviewFragment;
import com.renvevex.lime.hlsdk.message.mediaPreview.fragments.image.ImagePreviewFragment_MembersInjector;
import com.renvevex.lime.hlsdk.message.mediaPreview.fragments.image.ImagePreviewViewModel;
import com.renvevex.lime.hlsdk.message.mediaPreview.fragments.image.ImagePreviewViewModel_Factory;
import com.renvevex.lime.hlsdk.message.mediaPreview.fragments.image.ImagePreviewViewModel_Factory_Impl;
import com.renvevex.lime.hlsdk.message.mediaPreview.fragments.pdf.PdfPreviewFragment;
import com.renvevex.lime.hlsdk.message.mediaPreview.fragments.pdf.PdfPreviewFragment_MembersInjector;
import com.renvevex.lime.hlsdk.message.mediaPreview.fragments.pdf.PdfPreviewViewModel;
import com.renvevex.lime.hlsdk.message.mediaPreview.fragments.pdf.PdfPreviewViewModel_Factory;
import com.renvevex.lime.hlsdk.message.mediaPreview.fragments.pdf.PdfPreviewViewModel_Factory_Impl;
import com.renvevex.lime.hlsdk.misc.LocalFileCache;
import com.renvevex.lime.hlsdk.misc.PictureWorker;
import com.renvevex.lime.hlsdk.misc.LocalFileCacheImpl;
import com.renvevex.lime.hlsdk.misc.PictureWorkerImpl;
import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository;
import com.renvevex.lime.hlsdk.models.galdr.GaldrChatManagerFacade;
import com.renvevex.lime.hlsdk.models.gss.captions.LiveCaptionsManager;
import com.renvevex.lime.hlsdk.models.gss.GssSessionFacade;
import com.renvevex.lime.hlsdk.models.renderer.telestration.DrawableKnowledgeFactory;
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationManager;
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationManager_MembersInjector;
import com.renvevex.lime.hlsdk.services.InCallService;
import com.renvevex.lime.hlsdk.services.InCallService_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class DaggerSdkComponent {
  // Each call returns a new Factory, and each create on it builds a separate root, so two roots
  // never share singletons.
  public static SdkComponent.Factory factory() {
    return new Factory();
  }

  public static final class Factory implements SdkComponent.Factory {
    @Override
    public SdkComponent create(Context context) {
      // A null context is rejected with a NullPointerException before any provider is wired; the
      // same context later becomes the graph's bound Context for every provider that asks for one.
      Preconditions.checkNotNull(context);
      return new SdkComponentImpl(context);
    }
  }

  // Child component for the in-call activity; it owns no providers and takes everything from the
  // root, so it holds no state beyond the root reference and costs little to create.
  public static final class SdkActivityComponentImpl implements SdkActivityComponent {
    public final SdkComponentImpl sdkComponentImpl;

    public final SdkActivityComponentImpl sdkActivityComponentImpl = this;

    public SdkActivityComponentImpl(SdkComponentImpl sdkComponentImpl) {
      this.sdkComponentImpl = sdkComponentImpl;


    }

    /**
     * Fills the activity's two members: the app-name repository is the root's memoized instance,
     * while the view-model factory is built anew on each call and its map holds only
     * InCallViewModel.
     */
    @CanIgnoreReturnValue
    public final InCallActivity injectInCallActivity(InCallActivity instance) {
      InCallActivity_MembersInjector.injectAppNameRepository(instance, sdkComponentImpl.appNameRepositoryProvider.get());
      InCallActivity_MembersInjector.injectViewModelFactory(instance, sdkComponentImpl.limeViewModelFactory());
      return instance;
    }

    @Override
    public void inject(InCallActivity activity) {
      injectInCallActivity(activity);
    }
  }

  // Child component for the in-call service; like the activity component it has no providers of
  // its own.
  public static final class SdkServiceComponentImpl implements SdkServiceComponent {
    public final SdkComponentImpl sdkComponentImpl;

    public final SdkServiceComponentImpl sdkServiceComponentImpl = this;

    public SdkServiceComponentImpl(SdkComponentImpl sdkComponentImpl) {
      this.sdkComponentImpl = sdkComponentImpl;


    }

    /**
     * Only the app-name repository is injected, and it is the same memoized instance the activity
     * receives from this root.
     */
    @CanIgnoreReturnValue
    public final InCallService injectInCallService(InCallService instance) {
      InCallService_MembersInjector.injectAppNameRepository(instance, sdkComponentImpl.appNameRepositoryProvider.get());
      return instance;
    }

    @Override
    public void inject(InCallService service) {
      injectInCallService(service);
    }
  }

  // Chat-scoped component for the AI chat box: its data source and repositories are memoized per
  // component instance, so two AI chat components get separate repositories while sharing the
  // root's session facade, mappers, deserializers and picture worker.
  public static final class AiMessageComponentImpl implements AiMessageComponent {
    public final SdkComponentImpl sdkComponentImpl;

    public final AiMessageComponentImpl aiMessageComponentImpl = this;

    public Provider<AiChatNetworkDataSource> aiChatNetworkDataSourceProvider;

    public Provider<SendMessageRepository> sendMessageRepositoryProvider;

    public Provider<LoadMessageRepository> loadMessageRepositoryProvider;

    public Provider<AiChatBoxViewModel> aiChatBoxViewModelProvider;

    public AiMessageComponentImpl(SdkComponentImpl sdkComponentImpl,
        GssChatScopeData gssChatComponentDataParam) {
      this.sdkComponentImpl = sdkComponentImpl;

      initialize(gssChatComponentDataParam);

    }

    /**
     * Order matters: each factory keeps the provider objects it is given at create time, so the
     * data source must be assigned before the two repositories that wrap it, and both before the
     * view-model factory. Every root field is already set here, because the root's constructor
     * finishes initialize before any child factory can be obtained from it.
     */
    @SuppressWarnings("unchecked")
    public final void initialize(final GssChatScopeData gssChatComponentDataParam) {
      // The AI chat data source combines the root's session facade with the AI message mapper
      // rather than the default mapper used by the standard chat path.
      this.aiChatNetworkDataSourceProvider = DoubleCheck.provider(AiChatNetworkDataSource_Factory.create(sdkComponentImpl.gssNetworkFacadeProvider, sdkComponentImpl.aiMessageMapperProvider));
      this.sendMessageRepositoryProvider = DoubleCheck.provider(AiMessageModule_ProvideAiMessageRepositoryFactory.create(aiChatNetworkDataSourceProvider));
      // Loading needs more than sending: it also takes the root's resource provider, the AI mapper
      // and the internal-message deserializer, all shared singletons from the root.
      this.loadMessageRepositoryProvider = DoubleCheck.provider(AiMessageModule_ProvideAiLoadMessageRepositoryFactory.create(aiChatNetworkDataSourceProvider, sdkComponentImpl.resourceRepositoryProvider, sdkComponentImpl.aiMessageMapperProvider, sdkComponentImpl.aiInternalMessageDeserializerProvider));
      // Not wrapped in DoubleCheck, so this component does not cache the view model; each get()
      // goes through the factory, while the repositories it receives are the memoized ones above.
      this.aiChatBoxViewModelProvider = AiChatBoxViewModel_Factory.create(sendMessageRepositoryProvider, sdkComponentImpl.resourceRepositoryProvider, loadMessageRepositoryProvider, sdkComponentImpl.aiInternalChatSendRepositoryProvider, sdkComponentImpl.pictureWorkerProvider);
    }

    @CanIgnoreReturnValue
    public final AiChatBoxFragment injectAiChatBoxFragment(AiChatBoxFragment instance) {
      // The view-model factory comes from this component's own map, so it can create both
      // InCallViewModel and AiChatBoxViewModel; the resource repository comes through the root's
      // module method on each call.
      AiChatBoxFragment_MembersInjector.injectViewModelFactory(instance, limeViewModelFactory());
      AiChatBoxFragment_MembersInjector.injectResourceRepository(instance, sdkComponentImpl.gssResourceRepository());
      return instance;
    }

    public final LimeViewModelFactory limeViewModelFactory() {
      return new LimeViewModelFactory(viewModelProviders());
    }

    /**
     * Maps each view-model class to its provider; the raw casts let typed providers sit under the
     * shared Provider<ViewModel> value type. The InCallViewModel entry is the root's provider, so
     * a chat fragment's factory can build that view model too.
     */
    public final Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> viewModelProviders(
        ) {
      return ImmutableMap.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>of(InCallViewModel.class, (javax.inject.Provider) sdkComponentImpl.inCallViewModelProvider, AiChatBoxViewModel.class, (javax.inject.Provider) aiChatBoxViewModelProvider);
    }

    @Override
    public void inject(AiChatBoxFragment fragment) {
      injectAiChatBoxFragment(fragment);
    }
  }

  // Standard chat counterpart of the AI component: its repositories wrap the root's shared
  // GssNetworkDataSource instead of a chat-scoped data source, and are memoized per component
  // instance.
  public static final class MessageComponentImpl implements MessageComponent {
    public final SdkComponentImpl sdkComponentImpl;

    public final MessageComponentImpl messageComponentImpl = this;

    public Provider<SendMessageRepository> sendMessageRepositoryProvider;

    public Provider<LoadMessageRepository> loadMessageRepositoryProvider;

    public Provider<ChatBoxViewModel> chatBoxViewModelProvider;

    public MessageComponentImpl(SdkComponentImpl sdkComponentImpl,
        GssChatScopeData gssChatComponentDataParam) {
      this.sdkComponentImpl = sdkComponentImpl;

      initialize(gssChatComponentDataParam);

    }

    @SuppressWarnings("unchecked")
    public final void initialize(final GssChatScopeData gssChatComponentDataParam) {
      // Both repositories are memoized per component, so a new MessageComponentImpl yields new
      // repositories; the load repository also receives the root's resource provider and default
      // mapper.
      this.sendMessageRepositoryProvider = DoubleCheck.provider(GssMessageModule_ProvideGssMessageRepositoryFactory.create(sdkComponentImpl.gssNetworkDataSourceProvider));
      this.loadMessageRepositoryProvider = DoubleCheck.provider(GssMessageModule_ProvideGssLoadMessageRepositoryFactory.create(sdkComponentImpl.resourceRepositoryProvider, sdkComponentImpl.gssNetworkDataSourceProvider, sdkComponentImpl.defaultGssMessageMapperProvider));
      // Unscoped, unlike the repositories above; the picture worker passed in is the root
      // singleton, so every chat box from this root shares one picture worker.
      this.chatBoxViewModelProvider = ChatBoxViewModel_Factory.create(sendMessageRepositoryProvider, sdkComponentImpl.resourceRepositoryProvider, loadMessageRepositoryProvider, sdkComponentImpl.pictureWorkerProvider);
    }

    @CanIgnoreReturnValue
    public final ChatBoxFragment injectChatBoxFragment(ChatBoxFragment instance) {
      // Same injection shape as the AI fragment, but the factory's map pairs InCallViewModel with
      // ChatBoxViewModel instead of AiChatBoxViewModel.
      ChatBoxFragment_MembersInjector.injectViewModelFactory(instance, limeViewModelFactory());
      ChatBoxFragment_MembersInjector.injectResourceRepository(instance, sdkComponentImpl.gssResourceRepository());
      return instance;
    }

    public final LimeViewModelFactory limeViewModelFactory() {
      return new LimeViewModelFactory(viewModelProviders());
    }

    public final Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> viewModelProviders(
        ) {
      return ImmutableMap.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>of(InCallViewModel.class, (javax.inject.Provider) sdkComponentImpl.inCallViewModelProvider, ChatBoxViewModel.class, (javax.inject.Provider) chatBoxViewModelProvider);
    }

    @Override
    public void inject(ChatBoxFragment fragment) {
      injectChatBoxFragment(fragment);
    }
  }

  // Root component holding the application-wide providers; the fields are public so the child
  // components can read them directly, and non-final because initialize assigns them after the
  // constructor has stored the context.
  public static final class SdkComponentImpl implements SdkComponent {
    public final Context appContext;

    public final SdkComponentImpl sdkComponentImpl = this;

    public Provider<HLNetworkFacade> networkFacadeProvider;

    public Provider<GaldrNetworkDataSourceImpl> galdrNetworkDataSourceImplProvider;

    public Provider<GaldrNetworkDataSource> galdrNetworkDataSourceProvider;

    public Provider<GaldrChatManagerFacade> galdrChatManagerFacadeProvider;

    public Provider<GaldrChatDataSourceImpl> galdrChatDataSourceImplProvider;

    public Provider<GaldrChatDataSource> galdrChatDataSourceProvider;

    public Provider<CoroutineScope> externalScopeProvider;

    public Provider<CoroutineDispatcher> ioDispatcherProvider;

    public Provider<Context> contextProvider;

    public Provider<PictureWorker> pictureWorkerProvider;

    public Provider<LocalFileCache> localFileCacheProvider;

    public Provider<AppNameRepository> appNameRepositoryProvider;

    public Provider<HLWorkboxClient> workboxClientProvider;

    public Provider<HLWorkboxMessagesClient> workboxMessagesClientProvider;

    public Provider<Gson> pureGsonProvider;

    public Provider<AdaptiveCardParamsDeserializer> adaptiveCardParamsDeserializerProvider;

    public Provider<AiChatMessageDeserializer> aiChatMessageDeserializerProvider;

    public Provider<Gson> aiMapperGsonProvider;

    public Provider<AiInternalMessageDeserializer> aiInternalMessageDeserializerProvider;

    public Provider<AwsCredentialsProvider> awsCredentialsProviderProvider;

    public Provider<GssSessionFacade> gssNetworkFacadeProvider;

    public Provider<GssMessageMapper> defaultGssMessageMapperProvider;

    public Provider<AiInternalChatNetworkDataSource> aiInternalChatNetworkDataSourceProvider;

    public Provider<AiInternalChatSendRepository> aiInternalChatSendRepositoryProvider;

    public Provider<HLUserClient> userClientProvider;

    public Provider<HLSmartPinsClient> smartPinsClientProvider;

    public Provider<GssMessageMapper> aiMessageMapperProvider;

    public Provider<GssNetworkDataSource> gssNetworkDataSourceProvider;

    public PdfPreviewViewModel_Factory pdfPreviewViewModelFactory;

    public Provider<PdfPreviewViewModel.Factory> pdfPreviewViewModelFactoryProvider;

    public ImagePreviewViewModel_Factory imagePreviewViewModelFactory;

    public Provider<ImagePreviewViewModel.Factory> imagePreviewViewModelFactoryProvider;

    public Provider<InCallViewModel> inCallViewModelProvider;

    public Provider<ResourceRepository> resourceRepositoryProvider;

    public SdkComponentImpl(Context appContextParam) {


      // The context is stored before initialize runs, so context() and drawableKnowledgeFactory()
      // read the same object that initialize binds as the graph's Context.
      this.appContext = appContextParam;
      initialize(appContextParam);

    }

    /**
     * The root-level factory knows only InCallViewModel; chat fragments use their own component's
     * factory, which adds their chat view model.
     */
    public final LimeViewModelFactory limeViewModelFactory() {
      return new LimeViewModelFactory(viewModelProviders());
    }

    /**
     * Calls the module method directly with the current singletons on each call, so the result is
     * not cached by this component; resourceRepositoryProvider, set at the end of initialize, goes
     * through the same module factory without DoubleCheck.
     */
    public final ResourceRepository gssResourceRepository() {
      return SdkModule_ProvideGssResourceRepositoryFactory.provideGssResourceRepository(gssNetworkDataSourceProvider.get(), localFileCacheProvider.get());
    }

    /**
     * A new DrawableKnowledgeFactory is built per call from a repository from
     * gssResourceRepository(), the shared coroutine scope, the application context and the shared
     * session facade.
     */
    public final DrawableKnowledgeFactory drawableKnowledgeFactory() {
      return new DrawableKnowledgeFactory(gssResourceRepository(), externalScopeProvider.get(), appContext, gssNetworkFacadeProvider.get());
    }

    public final Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> viewModelProviders(
        ) {
      return ImmutableMap.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>of(InCallViewModel.class, (javax.inject.Provider) inCallViewModelProvider);
    }

    /**
     * Each factory keeps the provider fields as they are at the moment it is created, so moving a
     * line above the provider it consumes would hand it a field that is still null. For example
     * the AI chain runs pureGson, then the adaptive card deserializer, then the chat message
     * deserializer, then the AI mapper Gson, which the internal deserializer, the internal send
     * repository and the AI message mapper all reuse.
     */
    @SuppressWarnings("unchecked")
    public final void initialize(final Context appContextParam) {
      this.networkFacadeProvider = DoubleCheck.provider((Provider) SdkModule_ProvideHLNetworkFacadeFactory.create());
      this.galdrNetworkDataSourceImplProvider = GaldrNetworkDataSourceImpl_Factory.create(networkFacadeProvider);
      // The Impl factory builds a new object per call; wrapping it in DoubleCheck under the
      // interface type makes galdrNetworkDataSource() return one shared instance, and the raw cast
      // bridges the Impl provider type to the interface provider type.
      this.galdrNetworkDataSourceProvider = DoubleCheck.provider((Provider) galdrNetworkDataSourceImplProvider);
      this.galdrChatManagerFacadeProvider = DoubleCheck.provider((Provider) SdkModule_ProvideGaldrChatManagerFacadeFactory.create());
      this.galdrChatDataSourceImplProvider = GaldrChatDataSourceImpl_Factory.create(galdrChatManagerFacadeProvider);
      // Same pattern as the network data source: the shared instance lives behind the interface
      // provider, while galdrChatDataSourceImplProvider itself stays unscoped.
      this.galdrChatDataSourceProvider = DoubleCheck.provider((Provider) galdrChatDataSourceImplProvider);
      this.externalScopeProvider = DoubleCheck.provider((Provider) SdkModule_ProvideCoroutineScopeFactory.create());
      this.ioDispatcherProvider = DoubleCheck.provider((Provider) SdkModule_ProvideIoDispatcherFactory.create());
      // InstanceFactory returns the given context on every get(), so every consumer sees the
      // Context the root was created with.
      this.contextProvider = InstanceFactory.create(appContextParam);
      this.pictureWorkerProvider = DoubleCheck.provider((Provider) new PictureWorkerImpl(contextProvider, ioDispatcherProvider));
      this.localFileCacheProvider = DoubleCheck.provider((Provider) new LocalFileCacheImpl(contextProvider, ioDispatcherProvider));
      this.appNameRepositoryProvider = DoubleCheck.provider((Provider) SdkModule_ProvideAppNameRepositoryFactory.create(contextProvider));
      this.workboxClientProvider = DoubleCheck.provider((Provider) SdkModule_ProvideHLWorkboxClientFactory.create());
      this.workboxMessagesClientProvider = DoubleCheck.provider((Provider) SdkModule_ProvideHLWorkboxMessagesClientFactory.create());
      this.pureGsonProvider = DoubleCheck.provider((Provider) SdkModule_ProvidePureGsonFactory.create());
      this.adaptiveCardParamsDeserializerProvider = DoubleCheck.provider((Provider) AiMapperModule_ProvideAdaptiveCardParamsDeserializerFactory.create(pureGsonProvider));
      this.aiChatMessageDeserializerProvider = DoubleCheck.provider((Provider) AiMapperModule_ProvideAiChatMessageDeserializerFactory.create(adaptiveCardParamsDeserializerProvider));
      this.aiMapperGsonProvider = DoubleCheck.provider((Provider) AiMapperModule_ProvideGsonForAiMessageMapperFactory.create(aiChatMessageDeserializerProvider));
      this.aiInternalMessageDeserializerProvider = DoubleCheck.provider((Provider) SdkModule_ProvideAiInternalMessageDeserializerFactory.create(aiMapperGsonProvider));
      this.awsCredentialsProviderProvider = DoubleCheck.provider((Provider) SdkModule_GetAwsCredentialsProviderFactory.create());
      // This single session facade is shared by the internal AI data source, the GSS data source,
      // the AI chat data source in child components and each DrawableKnowledgeFactory.
      this.gssNetworkFacadeProvider = DoubleCheck.provider((Provider) SdkModule_ProvideGssNetworkFacadeFactory.create());
      this.defaultGssMessageMapperProvider = DoubleCheck.provider((Provider) SdkModule_ProvideGssMessageMapperFactory.create());
      this.aiInternalChatNetworkDataSourceProvider = DoubleCheck.provider((Provider) AiInternalChatNetworkDataSource_Factory.create(gssNetworkFacadeProvider, defaultGssMessageMapperProvider));
      this.aiInternalChatSendRepositoryProvider = DoubleCheck.provider((Provider) AiInternalChatSendRepository_Factory.create(aiInternalChatNetworkDataSourceProvider, aiMapperGsonProvider));
      this.userClientProvider = DoubleCheck.provider((Provider) SdkModule_ProvideHLUserClientFactory.create());
      this.smartPinsClientProvider = DoubleCheck.provider((Provider) SdkModule_ProvideHLSmartPinsClientFactory.create());
      // Two GssMessageMapper singletons exist side by side: the default one built with no inputs,
      // and this one built from the AI Gson; the standard chat path uses the default, the AI chat
      // path uses this one.
      this.aiMessageMapperProvider = DoubleCheck.provider((Provider) SdkModule_ProvideAiMessageMapperFactory.create(aiMapperGsonProvider));
      // Must be assigned before resourceRepositoryProvider at the end of initialize and before any
      // MessageComponentImpl reads it.
      this.gssNetworkDataSourceProvider = DoubleCheck.provider((Provider) GssNetworkDataSource_Factory.create(gssNetworkFacadeProvider, defaultGssMessageMapperProvider));
      this.pdfPreviewViewModelFactory = PdfPreviewViewModel_Factory.create(localFileCacheProvider);
      // The plain factory builds preview view models from the local file cache;
      // createFactoryProvider turns it into a provider of the PdfPreviewViewModel.Factory
      // interface that injectPdfPreviewFragment reads.
      this.pdfPreviewViewModelFactoryProvider = (Provider) PdfPreviewViewModel_Factory_Impl.createFactoryProvider(pdfPreviewViewModelFactory);
      this.imagePreviewViewModelFactory = ImagePreviewViewModel_Factory.create(localFileCacheProvider);
      // Same wrapping as the PDF preview, read by injectImagePreviewFragment.
      this.imagePreviewViewModelFactoryProvider = (Provider) ImagePreviewViewModel_Factory_Impl.createFactoryProvider(imagePreviewViewModelFactory);
      // Unscoped, so the root does not cache this view model; the same provider object is placed
      // in the root's map and in both chat components' maps.
      this.inCallViewModelProvider = InCallViewModel_Factory.create(contextProvider, pictureWorkerProvider, localFileCacheProvider);
      // Set last because it needs gssNetworkDataSourceProvider and localFileCacheProvider; unlike
      // most root providers it is not wrapped in DoubleCheck.
      this.resourceRepositoryProvider = SdkModule_ProvideGssResourceRepositoryFactory.create(gssNetworkDataSourceProvider, localFileCacheProvider);
    }

    /**
     * context() returns the stored field, and each accessor below returns the instance memoized by
     * its DoubleCheck provider, so repeated calls and child components see the same object.
     */
    @Override
    public Context context() {
      return appContext;
    }

    @Override
    public GaldrNetworkDataSource galdrNetworkDataSource() {
      return galdrNetworkDataSourceProvider.get();
    }

    @Override
    public GaldrChatDataSource galdrChatDataSource() {
      return galdrChatDataSourceProvider.get();
    }

    @Override
    public GaldrChatManagerFacade galdrChatManagerFacade() {
      return galdrChatManagerFacadeProvider.get();
    }

    @Override
    public CoroutineScope externalScope() {
      return externalScopeProvider.get();
    }

    @Override
    public CoroutineDispatcher ioDispathcher() {
      return ioDispatcherProvider.get();
    }

    @Override
    public LocalFileCache localFileCache() {
      return localFileCacheProvider.get();
    }

    @Override
    public PictureWorker pictureWorker() {
      return pictureWorkerProvider.get();
    }

    @Override
    public AppNameRepository applicationRepository() {
      return appNameRepositoryProvider.get();
    }

    @Override
    public HLWorkboxClient hlWorkboxClient() {
      return workboxClientProvider.get();
    }

    @Override
    public HLWorkboxMessagesClient hlWorkboxMessagesClient() {
      return workboxMessagesClientProvider.get();
    }

    @Override
    public AiInternalMessageDeserializer aiInternalMessageDeserializer() {
      return aiInternalMessageDeserializerProvider.get();
    }

    @Override
    public AwsCredentialsProvider getCredentialsProvider() {
      return awsCredentialsProviderProvider.get();
    }

    @Override
    public GssMessageMapper defaultMessageMapper() {
      return defaultGssMessageMapperProvider.get();
    }

    @Override
    public AiInternalChatSendRepository aiInternalChatRepository() {
      return aiInternalChatSendRepositoryProvider.get();
    }

    @Override
    public HLUserClient hlUserClient() {
      return userClientProvider.get();
    }

    @Override
    public HLSmartPinsClient hlSmartPinsClient() {
      return smartPinsClientProvider.get();
    }

    @Override
    public GssMessageMapper aiMessageMapper() {
      return aiMessageMapperProvider.get();
    }

    /**
     * Each call returns a new factory bound to this root, and each create on it a new child; the
     * chat components thus get fresh chat-scoped repositories per create, while the activity and
     * service components share everything with the root.
     */
    @Override
    public SdkActivityComponent.Factory activityComponent() {
      return new SdkActivityComponentFactory(sdkComponentImpl);
    }

    @Override
    public SdkServiceComponent.Factory serviceComponent() {
      return new SdkServiceComponentFactory(sdkComponentImpl);
    }

    @Override
    public MessageComponent.Factory messageComponent() {
      return new MessageComponentFactory(sdkComponentImpl);
    }

    @Override
    public AiMessageComponent.Factory aiMessageComponent() {
      return new AiMessageComponentFactory(sdkComponentImpl);
    }

    @Override
    public void inject(TelestrationManager telestrationManager) {
      injectTelestrationManager(telestrationManager);
    }

    @Override
    public void inject(LiveCaptionsManager liveCaptionsManager) {
    }

    @Override
    public void inject(PdfPreviewFragment fragment) {
      injectPdfPreviewFragment(fragment);
    }

    @Override
    public void inject(ImagePreviewFragment fragment) {
      injectImagePreviewFragment(fragment);
    }

    /**
     * TelestrationManager receives a freshly built DrawableKnowledgeFactory on every injection,
     * because drawableKnowledgeFactory() does not cache.
     */
    @CanIgnoreReturnValue
    public final TelestrationManager injectTelestrationManager(TelestrationManager instance) {
      TelestrationManager_MembersInjector.injectDrawableKnowledgeFactory(instance, drawableKnowledgeFactory());
      return instance;
    }

    @CanIgnoreReturnValue
    public final PdfPreviewFragment injectPdfPreviewFragment(PdfPreviewFragment instance) {
      // The fragment receives the Factory interface instance from the wrapped provider, not a view
      // model.
      PdfPreviewFragment_MembersInjector.injectViewModelFactory(instance, pdfPreviewViewModelFactoryProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    public final ImagePreviewFragment injectImagePreviewFragment(ImagePreviewFragment instance) {
      ImagePreviewFragment_MembersInjector.injectViewModelFactory(instance, imagePreviewViewModelFactoryProvider.get());
      return instance;
    }
  }

  // Holds only the root reference; create() builds a new activity component each time.
  public static final class SdkActivityComponentFactory implements SdkActivityComponent.Factory {
    public final SdkComponentImpl sdkComponentImpl;

    public SdkActivityComponentFactory(SdkComponentImpl sdkComponentImpl) {
      this.sdkComponentImpl = sdkComponentImpl;


    }

    @Override
    public SdkActivityComponent create() {
      return new SdkActivityComponentImpl(sdkComponentImpl);
    }
  }

  // Holds only the root reference; create() builds a new service component each time.
  public static final class SdkServiceComponentFactory implements SdkServiceComponent.Factory {
    public final SdkComponentImpl sdkComponentImpl;

    public SdkServiceComponentFactory(SdkComponentImpl sdkComponentImpl) {
      this.sdkComponentImpl = sdkComponentImpl;


    }

    @Override
    public SdkServiceComponent create() {
      return new SdkServiceComponentImpl(sdkComponentImpl);
    }
  }

  public static final class MessageComponentFactory implements MessageComponent.Factory {
    public final SdkComponentImpl sdkComponentImpl;

    public MessageComponentFactory(SdkComponentImpl sdkComponentImpl) {
      this.sdkComponentImpl = sdkComponentImpl;


    }

    @Override
    public MessageComponent create(GssChatScopeData gssChatComponentData) {
      // The chat scope data is null-checked here, so a missing scope fails with a
      // NullPointerException at creation rather than later inside the child component.
      Preconditions.checkNotNull(gssChatComponentData);
      return new MessageComponentImpl(sdkComponentImpl, gssChatComponentData);
    }
  }

  public static final class AiMessageComponentFactory implements AiMessageComponent.Factory {
    public final SdkComponentImpl sdkComponentImpl;

    public AiMessageComponentFactory(SdkComponentImpl sdkComponentImpl) {
      this.sdkComponentImpl = sdkComponentImpl;


    }

    @Override
    public AiMessageComponent create(GssChatScopeData gssChatComponentData) {
      // Same null check as the standard chat factory, before the AI component's chat-scoped
      // providers are wired.
      Preconditions.checkNotNull(gssChatComponentData);
      return new AiMessageComponentImpl(sdkComponentImpl, gssChatComponentData);
    }
  }
}
