/*
 * Builds the app's object graph on top of an SdkComponent. A root AppComponentImpl wires
 * repositories, data sources, background-worker factories and view-model providers. Four kinds of
 * child component (session messaging, fragments, activities, services) reuse its provider fields
 * to fill the fields of Android objects. Construction goes through factory().create(sdkComponent),
 * whose constructor runs initialize() once, so every root provider field is set before any child
 * component or inject call reads it. Objects behind DoubleCheck are built on first get() and then
 * shared for the life of the component that owns that wrapper; the rest are rebuilt or fetched
 * again on each request. Every value the SDK supplies is fetched through an SdkComponent getter
 * and turned into a NullPointerException if that getter returns null.
 */
package com.renvevex.lime.di;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.work.WorkManager;

import com.google.common.collect.ImmutableMap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.renvevex.lime.LimeApp;
import com.renvevex.lime.LimeApp_MembersInjector;
import com.renvevex.lime.controllers.AppMainScreen;
import com.renvevex.lime.controllers.AppMainScreen_MembersInjector;
import com.renvevex.lime.controllers.ClientActivity;
import com.renvevex.lime.controllers.ClientActivity_MembersInjector;
import com.renvevex.lime.controllers.LimeSingleActivity;
import com.renvevex.lime.controllers.LimeSingleActivity_MembersInjector;
import com.renvevex.lime.controllers.LimeSingleViewModel;
import com.renvevex.lime.controllers.LimeSingleViewModel_Factory;
import com.renvevex.lime.controllers.firebaseLingResolve.FirebaseLinkResolveActivity;
import com.renvevex.lime.controllers.firebaseLingResolve.FirebaseLinkResolveActivity_MembersInjector;
import com.renvevex.lime.controllers.firebaseLingResolve.FirebaseLinkResolveViewModel;
import com.renvevex.lime.controllers.firebaseLingResolve.FirebaseLinkResolveViewModel_Factory;
import com.renvevex.lime.controllers.firebaseLingResolve.FirebaseLinkResolveViewModel_Factory_Impl;
import com.renvevex.lime.controllers.image_resize.ImageResizeViewModel;
import com.renvevex.lime.controllers.image_resize.ImageResizeViewModel_Factory;
import com.renvevex.lime.controllers.image_resize.ImageResizeViewModel_Factory_Impl;
import com.renvevex.lime.controllers.post_call_workbox.WorkboxLoadingActivity;
import com.renvevex.lime.controllers.post_call_workbox.WorkboxLoadingActivity_MembersInjector;
import com.renvevex.lime.controllers.post_call_workbox.WorkboxLoadingViewModel;
import com.renvevex.lime.controllers.post_call_workbox.WorkboxLoadingViewModel_Factory;
import com.renvevex.lime.controllers.post_call_workbox.WorkboxLoadingViewModel_Factory_Impl;
import com.renvevex.lime.controllers.shareMedia.ShareMediaScreenViewModel;
import com.renvevex.lime.controllers.shareMedia.ShareMediaScreenViewModel_Factory;
import com.renvevex.lime.controllers.shareMedia.ShareMediaScreenViewModel_Factory_Impl;
import com.renvevex.lime.controllers.smartPins.area.AddEditAreaViewModel;
import com.renvevex.lime.controllers.smartPins.area.AddEditAreaViewModel_Factory;
import com.renvevex.lime.controllers.smartPins.area.AddEditAreaViewModel_Factory_Impl;
import com.renvevex.lime.controllers.smartPins.asset.AddEditAssetViewModel;
import com.renvevex.lime.controllers.smartPins.asset.AddEditAssetViewModel_Factory;
import com.renvevex.lime.controllers.smartPins.asset.AddEditAssetViewModel_Factory_Impl;
import com.renvevex.lime.controllers.smartPins.asset.ShowAssetViewModel;
import com.renvevex.lime.controllers.smartPins.asset.ShowAssetViewModel_Factory;
import com.renvevex.lime.controllers.smartPins.asset.ShowAssetViewModel_Factory_Impl;
import com.renvevex.lime.controllers.welcome.HLWelcomeFragment;
import com.renvevex.lime.controllers.welcome.HLWelcomeFragment_MembersInjector;
import com.renvevex.lime.controllers.workbox.WorkboxAndKnowledgeLinkActivity;
import com.renvevex.lime.controllers.workbox.WorkboxAndKnowledgeLinkActivity_MembersInjector;
import com.renvevex.lime.controllers.workbox.WorkboxAndKnowledgeLinkViewModel;
import com.renvevex.lime.controllers.workbox.WorkboxAndKnowledgeLinkViewModel_Factory;
import com.renvevex.lime.controllers.workbox.WorkboxAndKnowledgeLinkViewModel_Factory_Impl;
import com.renvevex.lime.customfields.storage.CustomFieldsHolder;
import com.renvevex.lime.customfields.storage.CustomFieldsHolderImpl;
import com.renvevex.lime.customfields.storage.CustomFieldsHolderImpl_Factory;
import com.renvevex.lime.data.database.AppDatabase;
import com.renvevex.lime.data.di.DatabaseModule_ProvidesDatabaseFactory;
import com.renvevex.lime.fragments.PersonalContactCollectionFragment;
import com.renvevex.lime.fragments.PersonalContactCollectionFragment_MembersInjector;
import com.renvevex.lime.fragments.SendIndirectInviteFragment;
import com.renvevex.lime.fragments.SendIndirectInviteFragment_MembersInjector;
import com.renvevex.lime.fragments.StandardPostCallFragment;
import com.renvevex.lime.fragments.StandardPostCallFragment_MembersInjector;
import com.renvevex.lime.fragments.more.MoreItemsFragment;
import com.renvevex.lime.fragments.more.MoreItemsFragment_MembersInjector;
import com.renvevex.lime.fragments.smartpins.SmartPinsFragment;
import com.renvevex.lime.fragments.smartpins.SmartPinsFragment_MembersInjector;
import com.renvevex.lime.fragments.smartpins.SmartPinsViewModel;
import com.renvevex.lime.fragments.smartpins.SmartPinsViewModel_Factory;
import com.renvevex.lime.fragments.workbox.active.ActiveWorkboxListFragment;
import com.renvevex.lime.fragments.workbox.active.ActiveWorkboxListFragment_MembersInjector;
import com.renvevex.lime.fragments.workbox.active.ActiveWorkboxListViewModel;
import com.renvevex.lime.fragments.workbox.active.ActiveWorkboxListViewModel_Factory;
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatFragment;
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatFragment_MembersInjector;
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatViewModel;
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatViewModel_Factory;
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatViewModel_Factory_Impl;
import com.renvevex.lime.fragments.workbox.chat.messageDialog.recipients.WorkboxMessageDialogViewModel;
import com.renvevex.lime.fragments.workbox.chat.messageDialog.recipients.WorkboxMessageDialogViewModel_Factory;
import com.renvevex.lime.fragments.workbox.chat.messageDialog.recipients.WorkboxMessageDialogViewModel_Factory_Impl;
import com.renvevex.lime.fragments.workbox.chat.messageDialog.recipients.WorkboxMessageRecipientsDialog;
import com.renvevex.lime.fragments.workbox.chat.messageDialog.recipients.WorkboxMessageRecipientsDialog_MembersInjector;
import com.renvevex.lime.fragments.workbox.chat.model.WorkboxMessageMapper;
import com.renvevex.lime.fragments.workbox.chat.model.WorkboxMessageMapper_Factory;
import com.renvevex.lime.fragments.workbox.details.WorkboxDetailsFragment;
import com.renvevex.lime.fragments.workbox.details.WorkboxDetailsFragment_MembersInjector;
import com.renvevex.lime.fragments.workbox.details.WorkboxDetailsViewModel;
import com.renvevex.lime.fragments.workbox.details.WorkboxDetailsViewModel_Factory;
import com.renvevex.lime.fragments.workbox.details.WorkboxDetailsViewModel_Factory_Impl;
import com.renvevex.lime.fragments.workbox.history.HistoryWorkboxListFragment;
import com.renvevex.lime.fragments.workbox.history.HistoryWorkboxListFragment_MembersInjector;
import com.renvevex.lime.fragments.workbox.history.HistoryWorkboxListViewModel;
import com.renvevex.lime.fragments.workbox.history.HistoryWorkboxListViewModel_Factory;
import com.renvevex.lime.fragments.workbox.media.MediaCache;
import com.renvevex.lime.fragments.workbox.media.MediaCache_Factory;
import com.renvevex.lime.fragments.workbox.media.WorkboxMediaFragment;
import com.renvevex.lime.fragments.workbox.media.WorkboxMediaFragment_MembersInjector;
import com.renvevex.lime.fragments.workbox.media.WorkboxMediaViewModel;
import com.renvevex.lime.fragments.workbox.media.WorkboxMediaViewModel_Factory;
import com.renvevex.lime.fragments.workbox.media.WorkboxMediaViewModel_Factory_Impl;
import com.renvevex.lime.fragments.workbox.select.SelectWorkboxFragment;
import com.renvevex.lime.fragments.workbox.select.SelectWorkboxFragment_MembersInjector;
import com.renvevex.lime.fragments.workbox.select.SelectWorkboxViewModel;
import com.renvevex.lime.fragments.workbox.select.SelectWorkboxViewModel_Factory;
import com.renvevex.lime.fragments.workbox.select.SelectWorkboxViewModel_Factory_Impl;
import com.renvevex.lime.fragments.workbox.settings.WorkboxSettingsFragment;
import com.renvevex.lime.fragments.workbox.settings.WorkboxSettingsFragment_MembersInjector;
import com.renvevex.lime.fragments.workbox.settings.WorkboxSettingsViewModel;
import com.renvevex.lime.fragments.workbox.settings.WorkboxSettingsViewModel_Factory;
import com.renvevex.lime.fragments.workbox.settings.WorkboxSettingsViewModel_Factory_Impl;
import com.renvevex.lime.fragments.workbox.workbox.WorkboxDisplayFragment;
import com.renvevex.lime.fragments.workbox.workbox.WorkboxDisplayFragment_MembersInjector;
import com.renvevex.lime.fragments.workbox.workbox.WorkboxDisplayViewModel;
import com.renvevex.lime.fragments.workbox.workbox.WorkboxDisplayViewModel_Factory;
import com.renvevex.lime.fragments.workbox.workbox.WorkboxDisplayViewModel_Factory_Impl;
import com.renvevex.lime.fragments.workbox.workbox.participants.WorkboxParticipantsFragment;
import com.renvevex.lime.fragments.workbox.workbox.participants.WorkboxParticipantsFragment_MembersInjector;
import com.renvevex.lime.fragments.workbox.workbox.participants.WorkboxParticipantsViewModel;
import com.renvevex.lime.fragments.workbox.workbox.participants.WorkboxParticipantsViewModel_Factory;
import com.renvevex.lime.fragments.workbox.workbox.participants.WorkboxParticipantsViewModel_Factory_Impl;
import com.renvevex.lime.fragments.workbox.workbox.participants.add.InviteWorkboxParticipantFragment;
import com.renvevex.lime.fragments.workbox.workbox.participants.add.InviteWorkboxParticipantFragment_MembersInjector;
import com.renvevex.lime.fragments.workbox.workbox.participants.add.InviteWorkboxParticipantViewModel;
import com.renvevex.lime.fragments.workbox.workbox.participants.add.InviteWorkboxParticipantViewModel_Factory;
import com.renvevex.lime.fragments.workbox.workbox.participants.add.InviteWorkboxParticipantViewModel_Factory_Impl;
import com.renvevex.lime.fragments.workbox.workbox.participants.add.external.InviteWorkboxExternalParticipantFragment;
import com.renvevex.lime.fragments.workbox.workbox.participants.add.external.InviteWorkboxExternalParticipantFragment_MembersInjector;
import com.renvevex.lime.fragments.workbox.workbox.participants.add.external.InviteWorkboxExternalParticipantViewModel;
import com.renvevex.lime.fragments.workbox.workbox.participants.add.external.InviteWorkboxExternalParticipantViewModel_Factory;
import com.renvevex.lime.fragments.workbox.workbox.participants.add.external.InviteWorkboxExternalParticipantViewModel_Factory_Impl;
import com.renvevex.lime.fragments.workbox.workbox.participants.add.internal.InviteWorkboxInternalParticipantFragment;
import com.renvevex.lime.fragments.workbox.workbox.participants.add.internal.InviteWorkboxInternalParticipantFragment_MembersInjector;
import com.renvevex.lime.fragments.workbox.workbox.participants.add.internal.InviteWorkboxInternalParticipantViewModel;
import com.renvevex.lime.fragments.workbox.workbox.participants.add.internal.InviteWorkboxInternalParticipantViewModel_Factory;
import com.renvevex.lime.fragments.workbox.workbox.participants.add.internal.InviteWorkboxInternalParticipantViewModel_Factory_Impl;
import com.renvevex.lime.hlsdk.client.AwsCredentialsProvider;
import com.renvevex.lime.hlsdk.client.HLUserClient;
import com.renvevex.lime.hlsdk.client.smartPins.HLSmartPinsClient;
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient;
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxMessagesClient;
import com.renvevex.lime.hlsdk.di.LimeViewModelFactory;
import com.renvevex.lime.hlsdk.di.SdkComponent;
import com.renvevex.lime.hlsdk.message.LoadMessageRepository;
import com.renvevex.lime.hlsdk.message.ResourceRepository;
import com.renvevex.lime.hlsdk.message.SendMessageRepository;
import com.renvevex.lime.hlsdk.message.galdr.GaldrChatDataSource;
import com.renvevex.lime.hlsdk.message.galdr.GaldrNetworkDataSource;
import com.renvevex.lime.hlsdk.misc.LocalFileCache;
import com.renvevex.lime.hlsdk.misc.PictureWorker;
import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository;
import com.renvevex.lime.hlsdk.models.galdr.GaldrChatManagerFacade;
import com.renvevex.lime.message.ChatDeleteRepository;
import com.renvevex.lime.message.SessionChatFragment;
import com.renvevex.lime.message.SessionChatFragment_MembersInjector;
import com.renvevex.lime.message.SessionChatViewModel;
import com.renvevex.lime.message.SessionChatViewModel_Factory;
import com.renvevex.lime.message.SessionChatViewModel_Factory_Impl;
import com.renvevex.lime.message.di.GaldrMessageModule_GetGaldrResourceRepositoryFactory;
import com.renvevex.lime.message.di.GaldrMessageModule_ProvideChatDeleteRepositoryFactory;
import com.renvevex.lime.message.di.GaldrMessageModule_ProvideGaldrLoadMessageRepositoryFactory;
import com.renvevex.lime.message.di.GaldrMessageModule_ProvideGaldrNetworkRepositoryFactory;
import com.renvevex.lime.message.di.SessionData;
import com.renvevex.lime.message.di.SessionMessageComponent;
import com.renvevex.lime.misc.field_bit.HLWorkboxManager;
import com.renvevex.lime.misc.field_bit.HLWorkboxManager_Factory;
import com.renvevex.lime.services.BallyhooService;
import com.renvevex.lime.services.BallyhooService_MembersInjector;
import com.renvevex.lime.services.FcmListenerService;
import com.renvevex.lime.services.FcmListenerService_MembersInjector;
import com.renvevex.lime.services.WorkboxEventsProcessor;
import com.renvevex.lime.services.WorkboxEventsProcessor_Factory;
import com.renvevex.lime.smartpins.SmartPinsRepository;
import com.renvevex.lime.smartpins.SmartPinsRepositoryImpl;
import com.renvevex.lime.smartpins.SmartPinsRepositoryImpl_Factory;
import com.renvevex.lime.smartpins.data.area.AreaLocalDataSource;
import com.renvevex.lime.smartpins.data.area.AreaLocalDataSourceImpl;
import com.renvevex.lime.smartpins.data.area.AreaLocalDataSourceImpl_Factory;
import com.renvevex.lime.smartpins.data.area.AreaNetworkDataSource;
import com.renvevex.lime.smartpins.data.area.AreaNetworkDataSourceImpl;
import com.renvevex.lime.smartpins.data.area.AreaNetworkDataSourceImpl_Factory;
import com.renvevex.lime.smartpins.data.asset.AssetLocalDataSource;
import com.renvevex.lime.smartpins.data.asset.AssetLocalDataSourceImpl;
import com.renvevex.lime.smartpins.data.asset.AssetLocalDataSourceImpl_Factory;
import com.renvevex.lime.smartpins.data.asset.AssetNetworkDataSource;
import com.renvevex.lime.smartpins.data.asset.AssetNetworkDataSourceImpl;
import com.renvevex.lime.smartpins.data.asset.AssetNetworkDataSourceImpl_Factory;
import com.renvevex.lime.smartpins.util.AreaSettingsHolder;
import com.renvevex.lime.smartpins.util.AreaSettingsHolderImpl;
import com.renvevex.lime.smartpins.util.AreaSettingsHolderImpl_Factory;
import com.renvevex.lime.smartpins.util.AssetSettingsHolder;
import com.renvevex.lime.smartpins.util.AssetSettingsHolderImpl;
import com.renvevex.lime.smartpins.util.AssetSettingsHolderImpl_Factory;
import com.renvevex.lime.smartpins.worker.AreaCUDWorker;
import com.renvevex.lime.smartpins.worker.AreaCUDWorker_Factory;
import com.renvevex.lime.smartpins.worker.AreaCUDWorker_Factory_Impl;
import com.renvevex.lime.smartpins.worker.AssetCUDWorker;
import com.renvevex.lime.smartpins.worker.AssetCUDWorker_Factory;
import com.renvevex.lime.smartpins.worker.AssetCUDWorker_Factory_Impl;
import com.renvevex.lime.smartpins.worker.SyncSmartPinsWorker;
import com.renvevex.lime.smartpins.worker.SyncSmartPinsWorker_Factory;
import com.renvevex.lime.smartpins.worker.SyncSmartPinsWorker_Factory_Impl;
import com.renvevex.lime.viewmodels.AppMainScreenViewModel;
import com.renvevex.lime.viewmodels.AppMainScreenViewModel_Factory;
import com.renvevex.lime.workbox.WorkboxRepository;
import com.renvevex.lime.workbox.WorkboxRepositoryImpl;
import com.renvevex.lime.workbox.WorkboxRepositoryImpl_Factory;
import com.renvevex.lime.workbox.data.WorkboxLocalDataSource;
import com.renvevex.lime.workbox.data.WorkboxLocalDataSourceImpl;
import com.renvevex.lime.workbox.data.WorkboxLocalDataSourceImpl_Factory;
import com.renvevex.lime.workbox.data.WorkboxNetworkDataSource;
import com.renvevex.lime.workbox.data.WorkboxNetworkDataSourceImpl;
import com.renvevex.lime.workbox.data.WorkboxNetworkDataSourceImpl_Factory;
import com.renvevex.lime.workbox.di.WorkerModule_ProvidesWorkManagerFactory;
import com.renvevex.lime.workbox.util.WorkboxSettingHolderImpl;
import com.renvevex.lime.workbox.util.WorkboxSettingHolderImpl_Factory;
import com.renvevex.lime.workbox.util.WorkboxSettingsHolder;
import com.renvevex.lime.workbox.worker.GetAllWorkboxesWorker;
import com.renvevex.lime.workbox.worker.GetAllWorkboxesWorker_Factory;
import com.renvevex.lime.workbox.worker.GetAllWorkboxesWorker_Factory_Impl;
import com.renvevex.lime.workbox.worker.SendLastReadMessageWorker;
import com.renvevex.lime.workbox.worker.SendLastReadMessageWorker_Factory;
import com.renvevex.lime.workbox.worker.SendLastReadMessageWorker_Factory_Impl;
import com.renvevex.lime.workbox.worker.UpdateSingleWorkboxWorker;
import com.renvevex.lime.workbox.worker.UpdateSingleWorkboxWorker_Factory;
import com.renvevex.lime.workbox.worker.UpdateSingleWorkboxWorker_Factory_Impl;
import com.renvevex.lime.workbox.worker.procedures.ForwardProcedureToWorkboxWorker;
import com.renvevex.lime.workbox.worker.procedures.ForwardProcedureToWorkboxWorker_Factory;
import com.renvevex.lime.workbox.worker.procedures.ForwardProcedureToWorkboxWorker_Factory_Impl;
import com.renvevex.lime.workbox.worker.procedures.UpdateProcedureStateWorker;
import com.renvevex.lime.workbox.worker.procedures.UpdateProcedureStateWorker_Factory;
import com.renvevex.lime.workbox.worker.procedures.UpdateProcedureStateWorker_Factory_Impl;
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepository;
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepositoryImpl;
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepositoryImpl_Factory;
import com.renvevex.lime.workboxmessages.data.WorkboxMessagesLocalDataSource;
import com.renvevex.lime.workboxmessages.data.WorkboxMessagesLocalDataSourceImpl;
import com.renvevex.lime.workboxmessages.data.WorkboxMessagesLocalDataSourceImpl_Factory;
import com.renvevex.lime.workboxmessages.data.WorkboxMessagesNetworkDataSource;
import com.renvevex.lime.workboxmessages.data.WorkboxMessagesNetworkDataSourceImpl;
import com.renvevex.lime.workboxmessages.data.WorkboxMessagesNetworkDataSourceImpl_Factory;
import com.renvevex.lime.workboxmessages.worker.DeleteWorkboxMessageWorker;
import com.renvevex.lime.workboxmessages.worker.DeleteWorkboxMessageWorker_Factory;
import com.renvevex.lime.workboxmessages.worker.DeleteWorkboxMessageWorker_Factory_Impl;
import com.renvevex.lime.workboxmessages.worker.SendWorkboxMessageWorker;
import com.renvevex.lime.workboxmessages.worker.SendWorkboxMessageWorker_Factory;
import com.renvevex.lime.workboxmessages.worker.SendWorkboxMessageWorker_Factory_Impl;
import com.renvevex.lime.workboxmessages.worker.UploadAWSS3Worker;
import com.renvevex.lime.workboxmessages.worker.UploadAWSS3Worker_Factory;
import com.renvevex.lime.workboxmessages.worker.UploadAWSS3Worker_Factory_Impl;
import com.renvevex.lime.worker.LimeWorkerFactory;
import com.renvevex.lime.worker.workers.UpdateWorkspaceWorkboxesInfoWorker;
import com.renvevex.lime.worker.workers.UpdateWorkspaceWorkboxesInfoWorker_Factory;
import com.renvevex.lime.worker.workers.UpdateWorkspaceWorkboxesInfoWorker_Factory_Impl;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

/**
 * Serves only as a holder for factory() and the nested component classes; the private constructor
 * means it is never instantiated itself.
 */
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerAppComponent {
  private DaggerAppComponent() {
  }

  // Returns a new, stateless Factory on every call. No graph exists until create(...) is called on
  // it, and each create call yields an independent graph with its own DoubleCheck caches. For
  // example, two create calls mean two AppDatabase instances.
  public static AppComponent.Factory factory() {
    return new Factory();
  }

  // Entry point that turns an SdkComponent into the root component; the SdkComponent is the only
  // external input the whole graph needs.
  private static final class Factory implements AppComponent.Factory {
    @Override
    public AppComponent create(SdkComponent sdkComponent) {
      // Fails fast with a NullPointerException on a null SdkComponent. Without it the failure
      // would surface later, inside whichever provider first calls into the SDK.
      Preconditions.checkNotNull(sdkComponent);
      return new AppComponentImpl(sdkComponent);
    }
  }

  // Root component. It owns one provider field per binding, assigned once in initialize(), and
  // exposes factories for child components that read those fields directly. Any binding wrapped in
  // DoubleCheck here is shared by every child component created from this instance.
  private static final class AppComponentImpl implements AppComponent {
    /**
     * Kept so that inject methods here and in child components can call applicationRepository()
     * directly, instead of going through applicationRepositoryProvider.
     */
    private final SdkComponent sdkComponent;

    /**
     * Passed to each child component factory so the children read this instance's provider fields
     * and so share its cached singletons.
     */
    private final AppComponentImpl appComponentImpl = this;

    private Provider<HLWorkboxClient> hlWorkboxClientProvider;

    private Provider<WorkboxNetworkDataSourceImpl> workboxNetworkDataSourceImplProvider;

    /**
     * Cached interface binding: the DoubleCheck wrapper builds one WorkboxNetworkDataSourceImpl on
     * first get() and returns it afterwards. The unwrapped Impl provider above is only read when
     * building this wrapper.
     */
    private Provider<WorkboxNetworkDataSource> bindWorkboxNetworkDataSourceProvider;

    /**
     * Behind DoubleCheck, so one AppDatabase exists per root component. The workbox,
     * workbox-message, area and asset local data sources all receive this same instance.
     */
    private Provider<AppDatabase> providesDatabaseProvider;

    private Provider<HLUserClient> hlUserClientProvider;

    private Provider<CustomFieldsHolderImpl> customFieldsHolderImplProvider;

    private Provider<CustomFieldsHolder> bindCustomFieldsHolderProvider;

    /**
     * Bridge to SdkComponent.context(); it asks the SDK again on each get() rather than caching
     * the value here.
     */
    private Provider<Context> contextProvider;

    private Provider<WorkboxLocalDataSourceImpl> workboxLocalDataSourceImplProvider;

    private Provider<WorkboxLocalDataSource> bindWorkboxLocalDataSourceProvider;

    /**
     * Not wrapped in DoubleCheck, so every get() calls the module method with the current Context.
     * Whatever instance sharing occurs depends on that method.
     */
    private Provider<WorkManager> providesWorkManagerProvider;

    private Provider<WorkboxSettingHolderImpl> workboxSettingHolderImplProvider;

    private Provider<WorkboxSettingsHolder> bindWorkboxSettingHolderProvider;

    /**
     * Coroutine scope taken from the SDK. The workbox repository, HLWorkboxManager,
     * WorkboxEventsProcessor and SelectWorkboxViewModel all receive it through this provider.
     */
    private Provider<CoroutineScope> externalScopeProvider;

    /**
     * Dispatcher from the SDK's ioDispathcher() getter. It goes to the workbox repository and to
     * the session-scoped Galdr repositories.
     */
    private Provider<CoroutineDispatcher> ioDispathcherProvider;

    private Provider<WorkboxRepositoryImpl> workboxRepositoryImplProvider;

    /**
     * Shared WorkboxRepository used by most workers, view models, FcmListenerService and
     * getWorkboxRepository(); all of them receive the same cached instance.
     */
    private Provider<WorkboxRepository> bindWorkboxRepositoryProvider;

    /**
     * Kept as the concrete _Factory type because the matching _Factory_Impl.createFactoryProvider
     * takes that type to build the assisted worker factory in factoryProvider.
     */
    private GetAllWorkboxesWorker_Factory getAllWorkboxesWorkerProvider;

    /**
     * Provider of the assisted GetAllWorkboxesWorker.Factory. It is the first of the twelve worker
     * factories passed to LimeWorkerFactory, with the numbered factoryProvider2 to
     * factoryProvider12 following in order.
     */
    private Provider<GetAllWorkboxesWorker.Factory> factoryProvider;

    private Provider<HLWorkboxMessagesClient> hlWorkboxMessagesClientProvider;

    private Provider<WorkboxMessagesNetworkDataSourceImpl> workboxMessagesNetworkDataSourceImplProvider;

    private Provider<WorkboxMessagesNetworkDataSource> bindWorkboxMessagesNetworkDataSourceProvider;

    private Provider<WorkboxMessagesLocalDataSourceImpl> workboxMessagesLocalDataSourceImplProvider;

    private Provider<WorkboxMessagesLocalDataSource> bindWorkboxMessagesLocalDataSourceProvider;

    private Provider<WorkboxMessagesRepositoryImpl> workboxMessagesRepositoryImplProvider;

    /**
     * Shared WorkboxMessagesRepository used by the send, upload and delete message workers,
     * several fragment view models and getWorkboxChatRepository().
     */
    private Provider<WorkboxMessagesRepository> bindWorkboxMessagesRepositoryProvider;

    private SendWorkboxMessageWorker_Factory sendWorkboxMessageWorkerProvider;

    private Provider<SendWorkboxMessageWorker.Factory> factoryProvider2;

    /**
     * Credentials provider from the SDK. The S3 upload worker factory and MediaCache read it.
     */
    private Provider<AwsCredentialsProvider> getCredentialsProvider;

    private UploadAWSS3Worker_Factory uploadAWSS3WorkerProvider;

    private Provider<UploadAWSS3Worker.Factory> factoryProvider3;

    private ForwardProcedureToWorkboxWorker_Factory forwardProcedureToWorkboxWorkerProvider;

    private Provider<ForwardProcedureToWorkboxWorker.Factory> factoryProvider4;

    private UpdateProcedureStateWorker_Factory updateProcedureStateWorkerProvider;

    private Provider<UpdateProcedureStateWorker.Factory> factoryProvider5;

    private DeleteWorkboxMessageWorker_Factory deleteWorkboxMessageWorkerProvider;

    private Provider<DeleteWorkboxMessageWorker.Factory> factoryProvider6;

    private UpdateSingleWorkboxWorker_Factory updateSingleWorkboxWorkerProvider;

    private Provider<UpdateSingleWorkboxWorker.Factory> factoryProvider7;

    private UpdateWorkspaceWorkboxesInfoWorker_Factory updateWorkspaceWorkboxesInfoWorkerProvider;

    private Provider<UpdateWorkspaceWorkboxesInfoWorker.Factory> factoryProvider8;

    private SendLastReadMessageWorker_Factory sendLastReadMessageWorkerProvider;

    private Provider<SendLastReadMessageWorker.Factory> factoryProvider9;

    private Provider<AreaLocalDataSourceImpl> areaLocalDataSourceImplProvider;

    private Provider<AssetLocalDataSourceImpl> assetLocalDataSourceImplProvider;

    private Provider<AreaLocalDataSource> bindAreaLocalDataSourceProvider;

    private Provider<AssetLocalDataSource> bindAssetLocalDataSourceProvider;

    private Provider<AreaNetworkDataSourceImpl> areaNetworkDataSourceImplProvider;

    private Provider<HLSmartPinsClient> hlSmartPinsClientProvider;

    private Provider<AreaNetworkDataSource> bindAreaNetworkDataSourceProvider;

    private Provider<AssetNetworkDataSourceImpl> assetNetworkDataSourceImplProvider;

    private Provider<AssetNetworkDataSource> bindAssetNetworkDataSourceProvider;

    private Provider<SmartPinsRepositoryImpl> smartPinsRepositoryImplProvider;

    /**
     * Shared SmartPinsRepository, built over both area and both asset data sources plus
     * WorkManager. The sync and create/update/delete workers and the smart-pins view models use
     * it.
     */
    private Provider<SmartPinsRepository> bindSmartPinsRepositoryProvider;

    private Provider<AreaSettingsHolderImpl> areaSettingsHolderImplProvider;

    private Provider<AreaSettingsHolder> bindAreaSettingsHolderProvider;

    private Provider<AssetSettingsHolderImpl> assetSettingsHolderImplProvider;

    private Provider<AssetSettingsHolder> bindAssetSettingsHolderProvider;

    private SyncSmartPinsWorker_Factory syncSmartPinsWorkerProvider;

    private Provider<SyncSmartPinsWorker.Factory> factoryProvider10;

    private AssetCUDWorker_Factory assetCUDWorkerProvider;

    private Provider<AssetCUDWorker.Factory> factoryProvider11;

    private AreaCUDWorker_Factory areaCUDWorkerProvider;

    private Provider<AreaCUDWorker.Factory> factoryProvider12;

    /**
     * Cached once per root component and injected into LimeApp. No other consumer reads it in this
     * graph.
     */
    private Provider<HLWorkboxManager> hLWorkboxManagerProvider;

    private Provider<WorkboxEventsProcessor> workboxEventsProcessorProvider;

    /**
     * The four Galdr and cache bridges below are set in initialize() but are read only by
     * SessionMessageComponentImpl.
     */
    private Provider<GaldrNetworkDataSource> galdrNetworkDataSourceProvider;

    private Provider<LocalFileCache> localFileCacheProvider;

    private Provider<GaldrChatDataSource> galdrChatDataSourceProvider;

    private Provider<GaldrChatManagerFacade> galdrChatManagerFacadeProvider;

    private Provider<ActiveWorkboxListViewModel> activeWorkboxListViewModelProvider;

    private Provider<HistoryWorkboxListViewModel> historyWorkboxListViewModelProvider;

    private Provider<AppMainScreenViewModel> appMainScreenViewModelProvider;

    /**
     * Bridge to SdkComponent.applicationRepository(). View models get the repository through this
     * field, while inject methods call the SDK getter directly; both paths end at the same SDK
     * call.
     */
    private Provider<AppNameRepository> applicationRepositoryProvider;

    private Provider<LimeSingleViewModel> limeSingleViewModelProvider;

    private Provider<SmartPinsViewModel> smartPinsViewModelProvider;

    private Provider<PictureWorker> pictureWorkerProvider;

    /**
     * One MediaCache per root component, shared by WorkboxChatViewModel and WorkboxMediaViewModel
     * instances created in any fragment component.
     */
    private Provider<MediaCache> mediaCacheProvider;

    /**
     * The SDK reference is stored before initialize() runs. initialize() itself uses only the
     * parameter, but the inject methods later read the field.
     */
    private AppComponentImpl(SdkComponent sdkComponentParam) {
      this.sdkComponent = sdkComponentParam;
      initialize(sdkComponentParam);

    }

    /**
     * Builds a new LimeWorkerFactory on every call from the twelve assisted worker factories. The
     * argument order must match the LimeWorkerFactory constructor, because all twelve are distinct
     * types passed positionally. It is only called while injecting LimeApp.
     */
    private LimeWorkerFactory limeWorkerFactory() {
      return new LimeWorkerFactory(factoryProvider.get(), factoryProvider2.get(), factoryProvider3.get(), factoryProvider4.get(), factoryProvider5.get(), factoryProvider6.get(), factoryProvider7.get(), factoryProvider8.get(), factoryProvider9.get(), factoryProvider10.get(), factoryProvider11.get(), factoryProvider12.get());
    }

    /**
     * Builds a new five-entry map from ViewModel class to provider on each call:
     * ActiveWorkboxList, HistoryWorkboxList, AppMainScreen, LimeSingle and SmartPins.
     * ImmutableMap.of throws IllegalArgumentException if a key repeats, so adding a view model
     * with an existing class would fail at the first injection.
     */
    private Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
        ) {
      // The raw casts let each typed Provider stand in as javax.inject.Provider<ViewModel>. The
      // providers are unscoped, so each get() from the map creates a new view model at this level.
      return ImmutableMap.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>of(ActiveWorkboxListViewModel.class, ((javax.inject.Provider) (activeWorkboxListViewModelProvider)), HistoryWorkboxListViewModel.class, ((javax.inject.Provider) (historyWorkboxListViewModelProvider)), AppMainScreenViewModel.class, ((javax.inject.Provider) (appMainScreenViewModelProvider)), LimeSingleViewModel.class, ((javax.inject.Provider) (limeSingleViewModelProvider)), SmartPinsViewModel.class, ((javax.inject.Provider) (smartPinsViewModelProvider)));
    }

    /**
     * Creates a fresh map and LimeViewModelFactory per call; nothing is cached. Injecting
     * ActiveWorkboxListFragment twice yields two factory objects, though both wrap the same five
     * underlying provider fields.
     */
    private LimeViewModelFactory limeViewModelFactory() {
      return new LimeViewModelFactory(mapOfClassOfAndProviderOfViewModel());
    }

    /**
     * Assigns every root provider field exactly once. Each factory's create(...) captures the
     * provider objects passed to it at that moment, so a field must be assigned before any line
     * that passes it on. For example, contextProvider is set just before the database provider
     * that consumes it; moving it later would hand a null provider to the database factory and
     * fail on first use.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SdkComponent sdkComponentParam) {
      // Wraps the SDK's workbox client. It is reused by the network data source, several workers,
      // HLWorkboxManager, WorkboxEventsProcessor and multiple fragment view models.
      this.hlWorkboxClientProvider = new HlWorkboxClientProvider(sdkComponentParam);
      this.workboxNetworkDataSourceImplProvider = WorkboxNetworkDataSourceImpl_Factory.create(hlWorkboxClientProvider);
      // The raw cast lets the Impl provider serve as the interface binding. DoubleCheck makes the
      // first built Impl the one every later get() returns.
      this.bindWorkboxNetworkDataSourceProvider = DoubleCheck.provider((Provider) workboxNetworkDataSourceImplProvider);
      this.contextProvider = new ContextProvider(sdkComponentParam);
      // Wrapping the database module call in DoubleCheck means the database is opened once per
      // root component, no matter how many data sources are built from it.
      this.providesDatabaseProvider = DoubleCheck.provider(DatabaseModule_ProvidesDatabaseFactory.create(contextProvider));
      this.hlUserClientProvider = new HlUserClientProvider(sdkComponentParam);
      this.customFieldsHolderImplProvider = CustomFieldsHolderImpl_Factory.create(contextProvider);
      this.bindCustomFieldsHolderProvider = DoubleCheck.provider((Provider) customFieldsHolderImplProvider);
      // The local workbox data source combines the shared database, the SDK user client and the
      // cached custom-fields holder; all three providers must already be set at this point.
      this.workboxLocalDataSourceImplProvider = WorkboxLocalDataSourceImpl_Factory.create(providesDatabaseProvider, hlUserClientProvider, bindCustomFieldsHolderProvider);
      this.bindWorkboxLocalDataSourceProvider = DoubleCheck.provider((Provider) workboxLocalDataSourceImplProvider);
      // Left unscoped, so every consumer gets whatever the WorkManager module method returns on
      // each call.
      this.providesWorkManagerProvider = WorkerModule_ProvidesWorkManagerFactory.create(contextProvider);
      this.workboxSettingHolderImplProvider = WorkboxSettingHolderImpl_Factory.create(contextProvider);
      this.bindWorkboxSettingHolderProvider = DoubleCheck.provider((Provider) workboxSettingHolderImplProvider);
      this.externalScopeProvider = new ExternalScopeProvider(sdkComponentParam);
      this.ioDispathcherProvider = new IoDispathcherProvider(sdkComponentParam);
      // The repository takes six providers in constructor order: network source, local source,
      // WorkManager, settings holder, external scope and IO dispatcher. All six must be assigned
      // above this line.
      this.workboxRepositoryImplProvider = WorkboxRepositoryImpl_Factory.create(bindWorkboxNetworkDataSourceProvider, bindWorkboxLocalDataSourceProvider, providesWorkManagerProvider, bindWorkboxSettingHolderProvider, externalScopeProvider, ioDispathcherProvider);
      this.bindWorkboxRepositoryProvider = DoubleCheck.provider((Provider) workboxRepositoryImplProvider);
      // GetAllWorkboxesWorker needs the repository, the raw workbox client and the settings
      // holder; the other assisted factory is then built over it.
      this.getAllWorkboxesWorkerProvider = GetAllWorkboxesWorker_Factory.create(bindWorkboxRepositoryProvider, hlWorkboxClientProvider, bindWorkboxSettingHolderProvider);
      // The assisted factory accepts the runtime worker arguments and supplies the injected
      // dependencies from the providers captured in getAllWorkboxesWorkerProvider.
      this.factoryProvider = GetAllWorkboxesWorker_Factory_Impl.createFactoryProvider(getAllWorkboxesWorkerProvider);
      this.hlWorkboxMessagesClientProvider = new HlWorkboxMessagesClientProvider(sdkComponentParam);
      this.workboxMessagesNetworkDataSourceImplProvider = WorkboxMessagesNetworkDataSourceImpl_Factory.create(hlWorkboxMessagesClientProvider);
      this.bindWorkboxMessagesNetworkDataSourceProvider = DoubleCheck.provider((Provider) workboxMessagesNetworkDataSourceImplProvider);
      // Message local storage reads only the shared database, unlike the workbox local source,
      // which also needs the user client and custom fields.
      this.workboxMessagesLocalDataSourceImplProvider = WorkboxMessagesLocalDataSourceImpl_Factory.create(providesDatabaseProvider);
      this.bindWorkboxMessagesLocalDataSourceProvider = DoubleCheck.provider((Provider) workboxMessagesLocalDataSourceImplProvider);
      // The message repository holds both the message data sources, the raw messages client and
      // WorkManager. Its DoubleCheck wrapper on the next line makes it a single shared instance.
      this.workboxMessagesRepositoryImplProvider = WorkboxMessagesRepositoryImpl_Factory.create(bindWorkboxMessagesNetworkDataSourceProvider, bindWorkboxMessagesLocalDataSourceProvider, hlWorkboxMessagesClientProvider, providesWorkManagerProvider);
      this.bindWorkboxMessagesRepositoryProvider = DoubleCheck.provider((Provider) workboxMessagesRepositoryImplProvider);
      this.sendWorkboxMessageWorkerProvider = SendWorkboxMessageWorker_Factory.create(bindWorkboxMessagesRepositoryProvider);
      this.factoryProvider2 = SendWorkboxMessageWorker_Factory_Impl.createFactoryProvider(sendWorkboxMessageWorkerProvider);
      // Credential bridge created here because the upload worker, and later MediaCache, need it;
      // it must precede both.
      this.getCredentialsProvider = new GetCredentialsProviderProvider(sdkComponentParam);
      // The S3 upload worker is the only worker that combines the message repository, the
      // credentials provider and the workbox client.
      this.uploadAWSS3WorkerProvider = UploadAWSS3Worker_Factory.create(bindWorkboxMessagesRepositoryProvider, getCredentialsProvider, hlWorkboxClientProvider);
      this.factoryProvider3 = UploadAWSS3Worker_Factory_Impl.createFactoryProvider(uploadAWSS3WorkerProvider);
      // The five workers from here to the last-read worker each depend only on the shared workbox
      // repository, so they all observe the same cached instance.
      this.forwardProcedureToWorkboxWorkerProvider = ForwardProcedureToWorkboxWorker_Factory.create(bindWorkboxRepositoryProvider);
      this.factoryProvider4 = ForwardProcedureToWorkboxWorker_Factory_Impl.createFactoryProvider(forwardProcedureToWorkboxWorkerProvider);
      this.updateProcedureStateWorkerProvider = UpdateProcedureStateWorker_Factory.create(bindWorkboxRepositoryProvider);
      this.factoryProvider5 = UpdateProcedureStateWorker_Factory_Impl.createFactoryProvider(updateProcedureStateWorkerProvider);
      // The delete-message worker depends on the message repository, not the workbox repository.
      this.deleteWorkboxMessageWorkerProvider = DeleteWorkboxMessageWorker_Factory.create(bindWorkboxMessagesRepositoryProvider);
      this.factoryProvider6 = DeleteWorkboxMessageWorker_Factory_Impl.createFactoryProvider(deleteWorkboxMessageWorkerProvider);
      this.updateSingleWorkboxWorkerProvider = UpdateSingleWorkboxWorker_Factory.create(bindWorkboxRepositoryProvider);
      this.factoryProvider7 = UpdateSingleWorkboxWorker_Factory_Impl.createFactoryProvider(updateSingleWorkboxWorkerProvider);
      this.updateWorkspaceWorkboxesInfoWorkerProvider = UpdateWorkspaceWorkboxesInfoWorker_Factory.create(bindWorkboxRepositoryProvider);
      this.factoryProvider8 = UpdateWorkspaceWorkboxesInfoWorker_Factory_Impl.createFactoryProvider(updateWorkspaceWorkboxesInfoWorkerProvider);
      this.sendLastReadMessageWorkerProvider = SendLastReadMessageWorker_Factory.create(bindWorkboxRepositoryProvider);
      this.factoryProvider9 = SendLastReadMessageWorker_Factory_Impl.createFactoryProvider(sendLastReadMessageWorkerProvider);
      // Area local storage needs the database and the user client, while asset local storage on
      // the next line needs only the database.
      this.areaLocalDataSourceImplProvider = AreaLocalDataSourceImpl_Factory.create(providesDatabaseProvider, hlUserClientProvider);
      this.assetLocalDataSourceImplProvider = AssetLocalDataSourceImpl_Factory.create(providesDatabaseProvider);
      this.bindAreaLocalDataSourceProvider = DoubleCheck.provider((Provider) areaLocalDataSourceImplProvider);
      this.bindAssetLocalDataSourceProvider = DoubleCheck.provider((Provider) assetLocalDataSourceImplProvider);
      // Smart-pins client bridge; both the area and asset network data sources are built over it.
      this.hlSmartPinsClientProvider = new HlSmartPinsClientProvider(sdkComponentParam);
      this.areaNetworkDataSourceImplProvider = AreaNetworkDataSourceImpl_Factory.create(hlSmartPinsClientProvider);
      this.bindAreaNetworkDataSourceProvider = DoubleCheck.provider((Provider) areaNetworkDataSourceImplProvider);
      this.assetNetworkDataSourceImplProvider = AssetNetworkDataSourceImpl_Factory.create(hlSmartPinsClientProvider);
      this.bindAssetNetworkDataSourceProvider = DoubleCheck.provider((Provider) assetNetworkDataSourceImplProvider);
      // The smart-pins repository takes the four cached data sources plus WorkManager, so all its
      // consumers share one set of sources.
      this.smartPinsRepositoryImplProvider = SmartPinsRepositoryImpl_Factory.create(bindAreaLocalDataSourceProvider, bindAssetLocalDataSourceProvider, bindAreaNetworkDataSourceProvider, bindAssetNetworkDataSourceProvider, providesWorkManagerProvider);
      this.bindSmartPinsRepositoryProvider = DoubleCheck.provider((Provider) smartPinsRepositoryImplProvider);
      // The area and asset settings holders are each built from Context and cached. The sync
      // worker and SmartPinsViewModel read the area holder; only the sync worker reads the asset
      // holder.
      this.areaSettingsHolderImplProvider = AreaSettingsHolderImpl_Factory.create(contextProvider);
      this.bindAreaSettingsHolderProvider = DoubleCheck.provider((Provider) areaSettingsHolderImplProvider);
      this.assetSettingsHolderImplProvider = AssetSettingsHolderImpl_Factory.create(contextProvider);
      this.bindAssetSettingsHolderProvider = DoubleCheck.provider((Provider) assetSettingsHolderImplProvider);
      // The sync worker factory needs the repository, the user client and both settings holders;
      // all four must be assigned above.
      this.syncSmartPinsWorkerProvider = SyncSmartPinsWorker_Factory.create(bindSmartPinsRepositoryProvider, hlUserClientProvider, bindAreaSettingsHolderProvider, bindAssetSettingsHolderProvider);
      this.factoryProvider10 = SyncSmartPinsWorker_Factory_Impl.createFactoryProvider(syncSmartPinsWorkerProvider);
      this.assetCUDWorkerProvider = AssetCUDWorker_Factory.create(bindSmartPinsRepositoryProvider);
      this.factoryProvider11 = AssetCUDWorker_Factory_Impl.createFactoryProvider(assetCUDWorkerProvider);
      this.areaCUDWorkerProvider = AreaCUDWorker_Factory.create(bindSmartPinsRepositoryProvider);
      this.factoryProvider12 = AreaCUDWorker_Factory_Impl.createFactoryProvider(areaCUDWorkerProvider);
      // Assigned just before HLWorkboxManager because that factory captures it. The fragment and
      // activity view models also read it later.
      this.pictureWorkerProvider = new PictureWorkerProvider(sdkComponentParam);
      // One HLWorkboxManager per root component, built on first get() from the workbox client,
      // external scope, Context and picture worker.
      this.hLWorkboxManagerProvider = DoubleCheck.provider(HLWorkboxManager_Factory.create(hlWorkboxClientProvider, externalScopeProvider, contextProvider, pictureWorkerProvider));
      // One WorkboxEventsProcessor per root component, driven by the external scope and the
      // workbox client.
      this.workboxEventsProcessorProvider = DoubleCheck.provider(WorkboxEventsProcessor_Factory.create(externalScopeProvider, hlWorkboxClientProvider));
      // These four SDK bridges are used only by the session messaging component, which reads them
      // from this instance when each session component is built.
      this.galdrNetworkDataSourceProvider = new GaldrNetworkDataSourceProvider(sdkComponentParam);
      this.localFileCacheProvider = new LocalFileCacheProvider(sdkComponentParam);
      this.galdrChatDataSourceProvider = new GaldrChatDataSourceProvider(sdkComponentParam);
      this.galdrChatManagerFacadeProvider = new GaldrChatManagerFacadeProvider(sdkComponentParam);
      // Active and history list view models take the same repository and WorkManager; they are
      // separate bindings only because the map keys them by class.
      this.activeWorkboxListViewModelProvider = ActiveWorkboxListViewModel_Factory.create(bindWorkboxRepositoryProvider, providesWorkManagerProvider);
      this.historyWorkboxListViewModelProvider = HistoryWorkboxListViewModel_Factory.create(bindWorkboxRepositoryProvider, providesWorkManagerProvider);
      // AppMainScreenViewModel combines Context, the repository, WorkManager and the user client.
      this.appMainScreenViewModelProvider = AppMainScreenViewModel_Factory.create(contextProvider, bindWorkboxRepositoryProvider, providesWorkManagerProvider, hlUserClientProvider);
      this.applicationRepositoryProvider = new ApplicationRepositoryProvider(sdkComponentParam);
      // applicationRepositoryProvider is assigned on the previous line because this factory
      // captures it. WorkboxDisplayViewModel in the fragment component reads it too.
      this.limeSingleViewModelProvider = LimeSingleViewModel_Factory.create(applicationRepositoryProvider, contextProvider);
      this.smartPinsViewModelProvider = SmartPinsViewModel_Factory.create(bindSmartPinsRepositoryProvider, providesWorkManagerProvider, hlUserClientProvider, bindAreaSettingsHolderProvider);
      // Last assignment because no other root binding depends on MediaCache. Fragment components
      // read it only after construction finishes. The HTTP client argument comes from a
      // no-argument factory in this package, and MediaCache is cached once per root component.
      this.mediaCacheProvider = DoubleCheck.provider(MediaCache_Factory.create(contextProvider, getCredentialsProvider, TalsatraModule_GetCustomHttpClientFactory.create()));
    }

    /**
     * Returns a new factory on each call. Each SessionMessageComponent it creates gets its own
     * session-level caches, built over this root instance.
     */
    @Override
    public SessionMessageComponent.Factory sessionMessageComponent() {
      return new SessionMessageComponentFactory(appComponentImpl);
    }

    /**
     * Returns a new factory per call; the fragment component has no scoped state of its own, so
     * each one only re-links this root's providers.
     */
    @Override
    public LimeFragmentComponent.Factory limeFragmentComponent() {
      return new LimeFragmentComponentFactory(appComponentImpl);
    }

    /**
     * Returns a new factory per call, bound to this root so activity view models share its cached
     * repositories.
     */
    @Override
    public LimeActivityComponent.Factory limeActivityComponent() {
      return new LimeActivityComponentFactory(appComponentImpl);
    }

    /**
     * Returns a new factory per call for the service component.
     */
    @Override
    public LimeServiceComponent.Factory limeServiceComponent() {
      return new LimeServiceComponentFactory(appComponentImpl);
    }

    /**
     * Returns the cached repository; repeated calls and FcmListenerService all receive the same
     * object.
     */
    @Override
    public WorkboxRepository getWorkboxRepository() {
      return bindWorkboxRepositoryProvider.get();
    }

    /**
     * Returns the cached message repository; despite the method name, this is the same
     * WorkboxMessagesRepository the message workers use.
     */
    @Override
    public WorkboxMessagesRepository getWorkboxChatRepository() {
      return bindWorkboxMessagesRepositoryProvider.get();
    }

    @Override
    public void inject(LimeApp limeApp) {
      injectLimeApp(limeApp);
    }

    /**
     * Fills LimeApp's three fields in order. Each call builds a new LimeWorkerFactory, while the
     * manager and events processor come from DoubleCheck and stay the same across calls.
     */
    @CanIgnoreReturnValue
    private LimeApp injectLimeApp(LimeApp instance) {
      // The worker factory is built here on demand; this call is its only caller in this graph.
      LimeApp_MembersInjector.injectLimeWorkerFactory(instance, limeWorkerFactory());
      LimeApp_MembersInjector.injectWorkboxManager(instance, hLWorkboxManagerProvider.get());
      LimeApp_MembersInjector.injectWorkboxEvensProcessor(instance, workboxEventsProcessorProvider.get());
      return instance;
    }

    /**
     * Bridges one SDK getter into a Provider. Each get() calls hlWorkboxClient() again, so any
     * caching is up to the SdkComponent. checkNotNullFromComponent throws NullPointerException if
     * the SDK returns null.
     */
    private static final class HlWorkboxClientProvider implements Provider<HLWorkboxClient> {
      private final SdkComponent sdkComponent;

      HlWorkboxClientProvider(SdkComponent sdkComponent) {
        this.sdkComponent = sdkComponent;
      }

      @Override
      public HLWorkboxClient get() {
        // A null from the SDK stops here with an exception rather than being handed to a data
        // source.
        return Preconditions.checkNotNullFromComponent(sdkComponent.hlWorkboxClient());
      }
    }

    /**
     * Like the other bridges, it holds the SdkComponent and re-reads context() on each get().
     * Every Context-dependent factory in this graph goes through it.
     */
    private static final class ContextProvider implements Provider<Context> {
      private final SdkComponent sdkComponent;

      ContextProvider(SdkComponent sdkComponent) {
        this.sdkComponent = sdkComponent;
      }

      @Override
      public Context get() {
        return Preconditions.checkNotNullFromComponent(sdkComponent.context());
      }
    }

    /**
     * Bridge for the SDK user client; the workbox and area local sources, the sync worker and two
     * view models read it.
     */
    private static final class HlUserClientProvider implements Provider<HLUserClient> {
      private final SdkComponent sdkComponent;

      HlUserClientProvider(SdkComponent sdkComponent) {
        this.sdkComponent = sdkComponent;
      }

      @Override
      public HLUserClient get() {
        return Preconditions.checkNotNullFromComponent(sdkComponent.hlUserClient());
      }
    }

    /**
     * Bridge for the SDK's external coroutine scope; the value is not captured, so a later get()
     * reflects whatever the SDK returns then.
     */
    private static final class ExternalScopeProvider implements Provider<CoroutineScope> {
      private final SdkComponent sdkComponent;

      ExternalScopeProvider(SdkComponent sdkComponent) {
        this.sdkComponent = sdkComponent;
      }

      @Override
      public CoroutineScope get() {
        return Preconditions.checkNotNullFromComponent(sdkComponent.externalScope());
      }
    }

    /**
     * Bridge for the SDK's ioDispathcher() getter, re-read on every get().
     */
    private static final class IoDispathcherProvider implements Provider<CoroutineDispatcher> {
      private final SdkComponent sdkComponent;

      IoDispathcherProvider(SdkComponent sdkComponent) {
        this.sdkComponent = sdkComponent;
      }

      @Override
      public CoroutineDispatcher get() {
        return Preconditions.checkNotNullFromComponent(sdkComponent.ioDispathcher());
      }
    }

    /**
     * Bridge for the SDK messages client, used by both the message network source and the message
     * repository itself.
     */
    private static final class HlWorkboxMessagesClientProvider implements Provider<HLWorkboxMessagesClient> {
      private final SdkComponent sdkComponent;

      HlWorkboxMessagesClientProvider(SdkComponent sdkComponent) {
        this.sdkComponent = sdkComponent;
      }

      @Override
      public HLWorkboxMessagesClient get() {
        return Preconditions.checkNotNullFromComponent(sdkComponent.hlWorkboxMessagesClient());
      }
    }

    /**
     * Bridge for the SDK credentials provider. Note the field name getCredentialsProvider, while
     * this class is named GetCredentialsProviderProvider.
     */
    private static final class GetCredentialsProviderProvider implements Provider<AwsCredentialsProvider> {
      private final SdkComponent sdkComponent;

      GetCredentialsProviderProvider(SdkComponent sdkComponent) {
        this.sdkComponent = sdkComponent;
      }

      @Override
      public AwsCredentialsProvider get() {
        return Preconditions.checkNotNullFromComponent(sdkComponent.getCredentialsProvider());
      }
    }

    /**
     * Bridge for the SDK smart-pins client.
     */
    private static final class HlSmartPinsClientProvider implements Provider<HLSmartPinsClient> {
      private final SdkComponent sdkComponent;

      HlSmartPinsClientProvider(SdkComponent sdkComponent) {
        this.sdkComponent = sdkComponent;
      }

      @Override
      public HLSmartPinsClient get() {
        return Preconditions.checkNotNullFromComponent(sdkComponent.hlSmartPinsClient());
      }
    }

    /**
     * Bridge for the Galdr network data source. Session components read it for their send,
     * resource and delete repositories.
     */
    private static final class GaldrNetworkDataSourceProvider implements Provider<GaldrNetworkDataSource> {
      private final SdkComponent sdkComponent;

      GaldrNetworkDataSourceProvider(SdkComponent sdkComponent) {
        this.sdkComponent = sdkComponent;
      }

      @Override
      public GaldrNetworkDataSource get() {
        return Preconditions.checkNotNullFromComponent(sdkComponent.galdrNetworkDataSource());
      }
    }

    /**
     * Bridge for the SDK local file cache, read by the session send and resource repositories.
     */
    private static final class LocalFileCacheProvider implements Provider<LocalFileCache> {
      private final SdkComponent sdkComponent;

      LocalFileCacheProvider(SdkComponent sdkComponent) {
        this.sdkComponent = sdkComponent;
      }

      @Override
      public LocalFileCache get() {
        return Preconditions.checkNotNullFromComponent(sdkComponent.localFileCache());
      }
    }

    /**
     * Bridge for the Galdr chat data source, read by the session load-message and delete
     * repositories.
     */
    private static final class GaldrChatDataSourceProvider implements Provider<GaldrChatDataSource> {
      private final SdkComponent sdkComponent;

      GaldrChatDataSourceProvider(SdkComponent sdkComponent) {
        this.sdkComponent = sdkComponent;
      }

      @Override
      public GaldrChatDataSource get() {
        return Preconditions.checkNotNullFromComponent(sdkComponent.galdrChatDataSource());
      }
    }

    /**
     * Bridge for the Galdr chat manager facade, read only by the session load-message repository.
     */
    private static final class GaldrChatManagerFacadeProvider implements Provider<GaldrChatManagerFacade> {
      private final SdkComponent sdkComponent;

      GaldrChatManagerFacadeProvider(SdkComponent sdkComponent) {
        this.sdkComponent = sdkComponent;
      }

      @Override
      public GaldrChatManagerFacade get() {
        return Preconditions.checkNotNullFromComponent(sdkComponent.galdrChatManagerFacade());
      }
    }

    /**
     * Bridge exposing applicationRepository() as a provider for view model factories.
     */
    private static final class ApplicationRepositoryProvider implements Provider<AppNameRepository> {
      private final SdkComponent sdkComponent;

      ApplicationRepositoryProvider(SdkComponent sdkComponent) {
        this.sdkComponent = sdkComponent;
      }

      @Override
      public AppNameRepository get() {
        return Preconditions.checkNotNullFromComponent(sdkComponent.applicationRepository());
      }
    }

    /**
     * Bridge for the SDK picture worker, used by HLWorkboxManager, the session send repository and
     * several view models.
     */
    private static final class PictureWorkerProvider implements Provider<PictureWorker> {
      private final SdkComponent sdkComponent;

      PictureWorkerProvider(SdkComponent sdkComponent) {
        this.sdkComponent = sdkComponent;
      }

      @Override
      public PictureWorker get() {
        return Preconditions.checkNotNullFromComponent(sdkComponent.pictureWorker());
      }
    }
  }

  // Creates a session component per SessionData. Each call returns a separate component, so two
  // sessions never share session-scoped repositories.
  private static final class SessionMessageComponentFactory implements SessionMessageComponent.Factory {
    private final AppComponentImpl appComponentImpl;

    private SessionMessageComponentFactory(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public SessionMessageComponent create(SessionData sessionData) {
      // Rejects null SessionData before any session provider captures it.
      Preconditions.checkNotNull(sessionData);
      return new SessionMessageComponentImpl(appComponentImpl, sessionData);
    }
  }

  // Session-scoped child component. Its four DoubleCheck repositories live as long as this
  // instance, and each one combines the fixed SessionData with SDK bridges borrowed from the root.
  private static final class SessionMessageComponentImpl implements SessionMessageComponent {
    private final AppComponentImpl appComponentImpl;

    private final SessionMessageComponentImpl sessionMessageComponentImpl = this;

    private Provider<SendMessageRepository> provideGaldrNetworkRepositoryProvider;

    private Provider<SessionData> sessionDataProvider;

    private Provider<ResourceRepository> getGaldrResourceRepositoryProvider;

    private Provider<LoadMessageRepository> provideGaldrLoadMessageRepositoryProvider;

    private Provider<ChatDeleteRepository> provideChatDeleteRepositoryProvider;

    /**
     * Concrete _Factory type kept so SessionChatViewModel_Factory_Impl can build the assisted
     * factory over it.
     */
    private SessionChatViewModel_Factory sessionChatViewModelProvider;

    private Provider<SessionChatViewModel.Factory> factoryProvider;

    /**
     * initialize() runs after the root reference is stored, because it reads the root's bridge
     * providers through appComponentImpl.
     */
    private SessionMessageComponentImpl(AppComponentImpl appComponentImpl,
        SessionData sessionDataParam) {
      this.appComponentImpl = appComponentImpl;

      initialize(sessionDataParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SessionData sessionDataParam) {
      // Wraps the given SessionData so every session repository receives this exact object.
      this.sessionDataProvider = InstanceFactory.create(sessionDataParam);
      // The send repository is cached per session. It uses session data, Galdr network source,
      // picture worker, file cache and IO dispatcher from the root.
      this.provideGaldrNetworkRepositoryProvider = DoubleCheck.provider(GaldrMessageModule_ProvideGaldrNetworkRepositoryFactory.create(sessionDataProvider, appComponentImpl.galdrNetworkDataSourceProvider, appComponentImpl.pictureWorkerProvider, appComponentImpl.localFileCacheProvider, appComponentImpl.ioDispathcherProvider));
      // The resource repository is cached per session and must be built before the load
      // repository, which captures this provider on the next line.
      this.getGaldrResourceRepositoryProvider = DoubleCheck.provider(GaldrMessageModule_GetGaldrResourceRepositoryFactory.create(sessionDataProvider, appComponentImpl.galdrNetworkDataSourceProvider, appComponentImpl.localFileCacheProvider, appComponentImpl.ioDispathcherProvider));
      // The load repository takes the session's own resource repository, so both share one
      // resource instance within a session.
      this.provideGaldrLoadMessageRepositoryProvider = DoubleCheck.provider(GaldrMessageModule_ProvideGaldrLoadMessageRepositoryFactory.create(sessionDataProvider, getGaldrResourceRepositoryProvider, appComponentImpl.galdrChatDataSourceProvider, appComponentImpl.galdrChatManagerFacadeProvider));
      // The delete repository is cached per session and combines session data with the Galdr chat
      // and network sources.
      this.provideChatDeleteRepositoryProvider = DoubleCheck.provider(GaldrMessageModule_ProvideChatDeleteRepositoryFactory.create(sessionDataProvider, appComponentImpl.galdrChatDataSourceProvider, appComponentImpl.galdrNetworkDataSourceProvider));
      // The chat view model takes the four cached session repositories, so every view model made
      // from this component shares them.
      this.sessionChatViewModelProvider = SessionChatViewModel_Factory.create(provideGaldrNetworkRepositoryProvider, getGaldrResourceRepositoryProvider, provideGaldrLoadMessageRepositoryProvider, provideChatDeleteRepositoryProvider);
      // Assisted factory for SessionChatViewModel; the fragment receives this and supplies its
      // runtime arguments itself.
      this.factoryProvider = SessionChatViewModel_Factory_Impl.createFactoryProvider(sessionChatViewModelProvider);
    }

    @Override
    public void inject(SessionChatFragment sessionChatFragment) {
      injectSessionChatFragment(sessionChatFragment);
    }

    @CanIgnoreReturnValue
    private SessionChatFragment injectSessionChatFragment(SessionChatFragment instance) {
      // The fragment gets the assisted view-model factory plus the same cached resource repository
      // that the view model and load repository use.
      SessionChatFragment_MembersInjector.injectViewModelFactory(instance, factoryProvider.get());
      SessionChatFragment_MembersInjector.injectResourceRepository(instance, getGaldrResourceRepositoryProvider.get());
      return instance;
    }
  }

  // Returns a new fragment component each time; none of its bindings are cached, so separate
  // instances behave the same apart from object identity.
  private static final class LimeFragmentComponentFactory implements LimeFragmentComponent.Factory {
    private final AppComponentImpl appComponentImpl;

    private LimeFragmentComponentFactory(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public LimeFragmentComponent create() {
      return new LimeFragmentComponentImpl(appComponentImpl);
    }
  }

  // Fragment-level child component. Its providers only combine root providers into eleven assisted
  // view-model factories; two fragment types instead get a LimeViewModelFactory from the root, and
  // several others get only the app-name repository.
  private static final class LimeFragmentComponentImpl implements LimeFragmentComponent {
    private final AppComponentImpl appComponentImpl;

    private final LimeFragmentComponentImpl limeFragmentComponentImpl = this;

    /**
     * Concrete _Factory kept for the assisted Impl; the numbered factoryProvider fields that
     * follow pair with each view model in order.
     */
    private WorkboxDetailsViewModel_Factory workboxDetailsViewModelProvider;

    private Provider<WorkboxDetailsViewModel.Factory> factoryProvider;

    private WorkboxDisplayViewModel_Factory workboxDisplayViewModelProvider;

    private Provider<WorkboxDisplayViewModel.Factory> factoryProvider2;

    private WorkboxParticipantsViewModel_Factory workboxParticipantsViewModelProvider;

    private Provider<WorkboxParticipantsViewModel.Factory> factoryProvider3;

    private InviteWorkboxInternalParticipantViewModel_Factory inviteWorkboxInternalParticipantViewModelProvider;

    private Provider<InviteWorkboxInternalParticipantViewModel.Factory> factoryProvider4;

    /**
     * Unscoped mapper built over the shared workbox repository; each chat view model created
     * through the factory may receive its own mapper.
     */
    private Provider<WorkboxMessageMapper> workboxMessageMapperProvider;

    private WorkboxChatViewModel_Factory workboxChatViewModelProvider;

    private Provider<WorkboxChatViewModel.Factory> factoryProvider5;

    private SelectWorkboxViewModel_Factory selectWorkboxViewModelProvider;

    private Provider<SelectWorkboxViewModel.Factory> factoryProvider6;

    private WorkboxMediaViewModel_Factory workboxMediaViewModelProvider;

    private Provider<WorkboxMediaViewModel.Factory> factoryProvider7;

    private InviteWorkboxParticipantViewModel_Factory inviteWorkboxParticipantViewModelProvider;

    private Provider<InviteWorkboxParticipantViewModel.Factory> factoryProvider8;

    private InviteWorkboxExternalParticipantViewModel_Factory inviteWorkboxExternalParticipantViewModelProvider;

    private Provider<InviteWorkboxExternalParticipantViewModel.Factory> factoryProvider9;

    private WorkboxSettingsViewModel_Factory workboxSettingsViewModelProvider;

    private Provider<WorkboxSettingsViewModel.Factory> factoryProvider10;

    private WorkboxMessageDialogViewModel_Factory workboxMessageDialogViewModelProvider;

    private Provider<WorkboxMessageDialogViewModel.Factory> factoryProvider11;

    /**
     * initialize() runs in the constructor, so the root's fields must already be set. They are,
     * because this component is only reachable after the root constructor returns.
     */
    private LimeFragmentComponentImpl(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;

      initialize();

    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // Details view model uses the repository, Context and WorkManager from the root.
      this.workboxDetailsViewModelProvider = WorkboxDetailsViewModel_Factory.create(appComponentImpl.bindWorkboxRepositoryProvider, appComponentImpl.contextProvider, appComponentImpl.providesWorkManagerProvider);
      this.factoryProvider = WorkboxDetailsViewModel_Factory_Impl.createFactoryProvider(workboxDetailsViewModelProvider);
      // The display view model needs seven root providers, including both repositories and the
      // app-name repository. The argument order must match its _Factory.create signature.
      this.workboxDisplayViewModelProvider = WorkboxDisplayViewModel_Factory.create(appComponentImpl.bindWorkboxRepositoryProvider, appComponentImpl.bindWorkboxMessagesRepositoryProvider, appComponentImpl.providesWorkManagerProvider, appComponentImpl.pictureWorkerProvider, appComponentImpl.applicationRepositoryProvider, appComponentImpl.hlWorkboxClientProvider, appComponentImpl.contextProvider);
      this.factoryProvider2 = WorkboxDisplayViewModel_Factory_Impl.createFactoryProvider(workboxDisplayViewModelProvider);
      this.workboxParticipantsViewModelProvider = WorkboxParticipantsViewModel_Factory.create(appComponentImpl.bindWorkboxRepositoryProvider, appComponentImpl.providesWorkManagerProvider);
      this.factoryProvider3 = WorkboxParticipantsViewModel_Factory_Impl.createFactoryProvider(workboxParticipantsViewModelProvider);
      this.inviteWorkboxInternalParticipantViewModelProvider = InviteWorkboxInternalParticipantViewModel_Factory.create(appComponentImpl.bindWorkboxRepositoryProvider);
      this.factoryProvider4 = InviteWorkboxInternalParticipantViewModel_Factory_Impl.createFactoryProvider(inviteWorkboxInternalParticipantViewModelProvider);
      // The mapper is built before the chat view model factory because that factory captures
      // workboxMessageMapperProvider.
      this.workboxMessageMapperProvider = WorkboxMessageMapper_Factory.create(appComponentImpl.bindWorkboxRepositoryProvider);
      // The chat view model draws on both repositories, the local mapper, the workbox client, the
      // picture worker, the cached MediaCache and WorkManager.
      this.workboxChatViewModelProvider = WorkboxChatViewModel_Factory.create(appComponentImpl.bindWorkboxMessagesRepositoryProvider, appComponentImpl.bindWorkboxRepositoryProvider, workboxMessageMapperProvider, appComponentImpl.hlWorkboxClientProvider, appComponentImpl.pictureWorkerProvider, appComponentImpl.mediaCacheProvider, appComponentImpl.providesWorkManagerProvider);
      this.factoryProvider5 = WorkboxChatViewModel_Factory_Impl.createFactoryProvider(workboxChatViewModelProvider);
      // The select-workbox view model is the only fragment view model that takes the external
      // coroutine scope.
      this.selectWorkboxViewModelProvider = SelectWorkboxViewModel_Factory.create(appComponentImpl.bindWorkboxRepositoryProvider, appComponentImpl.bindWorkboxMessagesRepositoryProvider, appComponentImpl.providesWorkManagerProvider, appComponentImpl.hlWorkboxClientProvider, appComponentImpl.pictureWorkerProvider, appComponentImpl.externalScopeProvider, appComponentImpl.contextProvider);
      this.factoryProvider6 = SelectWorkboxViewModel_Factory_Impl.createFactoryProvider(selectWorkboxViewModelProvider);
      // The media view model uses the message repository and the root's cached MediaCache, so
      // cached media is shared with chat view models.
      this.workboxMediaViewModelProvider = WorkboxMediaViewModel_Factory.create(appComponentImpl.bindWorkboxMessagesRepositoryProvider, appComponentImpl.mediaCacheProvider);
      this.factoryProvider7 = WorkboxMediaViewModel_Factory_Impl.createFactoryProvider(workboxMediaViewModelProvider);
      this.inviteWorkboxParticipantViewModelProvider = InviteWorkboxParticipantViewModel_Factory.create(appComponentImpl.bindWorkboxRepositoryProvider);
      this.factoryProvider8 = InviteWorkboxParticipantViewModel_Factory_Impl.createFactoryProvider(inviteWorkboxParticipantViewModelProvider);
      this.inviteWorkboxExternalParticipantViewModelProvider = InviteWorkboxExternalParticipantViewModel_Factory.create(appComponentImpl.bindWorkboxRepositoryProvider);
      this.factoryProvider9 = InviteWorkboxExternalParticipantViewModel_Factory_Impl.createFactoryProvider(inviteWorkboxExternalParticipantViewModelProvider);
      this.workboxSettingsViewModelProvider = WorkboxSettingsViewModel_Factory.create(appComponentImpl.bindWorkboxRepositoryProvider, appComponentImpl.providesWorkManagerProvider);
      this.factoryProvider10 = WorkboxSettingsViewModel_Factory_Impl.createFactoryProvider(workboxSettingsViewModelProvider);
      // The recipients dialog view model uses both repositories and the workbox client.
      this.workboxMessageDialogViewModelProvider = WorkboxMessageDialogViewModel_Factory.create(appComponentImpl.bindWorkboxMessagesRepositoryProvider, appComponentImpl.bindWorkboxRepositoryProvider, appComponentImpl.hlWorkboxClientProvider);
      this.factoryProvider11 = WorkboxMessageDialogViewModel_Factory_Impl.createFactoryProvider(workboxMessageDialogViewModelProvider);
    }

    /**
     * Each inject(...) override forwards to a private helper that fills that type's fields and
     * returns the same instance.
     */
    @Override
    public void inject(StandardPostCallFragment standardPostCallFragment) {
      injectStandardPostCallFragment(standardPostCallFragment);
    }

    @Override
    public void inject(PersonalContactCollectionFragment personalContactCollectionFragment) {
      injectPersonalContactCollectionFragment(personalContactCollectionFragment);
    }

    @Override
    public void inject(SendIndirectInviteFragment sendIndirectInviteFragment) {
      injectSendIndirectInviteFragment(sendIndirectInviteFragment);
    }

    @Override
    public void inject(HLWelcomeFragment hlWelcomeFragment) {
      injectHLWelcomeFragment(hlWelcomeFragment);
    }

    @Override
    public void inject(ActiveWorkboxListFragment activeWorkboxListFragment) {
      injectActiveWorkboxListFragment(activeWorkboxListFragment);
    }

    @Override
    public void inject(HistoryWorkboxListFragment historyWorkboxListFragment) {
      injectHistoryWorkboxListFragment(historyWorkboxListFragment);
    }

    @Override
    public void inject(WorkboxDetailsFragment workboxDetailsFragment) {
      injectWorkboxDetailsFragment(workboxDetailsFragment);
    }

    @Override
    public void inject(WorkboxDisplayFragment workboxDisplayFragment) {
      injectWorkboxDisplayFragment(workboxDisplayFragment);
    }

    @Override
    public void inject(WorkboxParticipantsFragment workboxParticipantsFragment) {
      injectWorkboxParticipantsFragment(workboxParticipantsFragment);
    }

    @Override
    public void inject(InviteWorkboxInternalParticipantFragment inviteWorkboxInternalParticipantFragment) {
      injectInviteWorkboxInternalParticipantFragment(inviteWorkboxInternalParticipantFragment);
    }

    @Override
    public void inject(WorkboxChatFragment workboxChatFragment) {
      injectWorkboxChatFragment(workboxChatFragment);
    }

    @Override
    public void inject(SelectWorkboxFragment selectWorkboxFragment) {
      injectSelectWorkboxFragment(selectWorkboxFragment);
    }

    @Override
    public void inject(WorkboxMediaFragment workboxMediaFragment) {
      injectWorkboxMediaFragment(workboxMediaFragment);
    }

    @Override
    public void inject(InviteWorkboxParticipantFragment inviteWorkboxParticipantFragment) {
      injectInviteWorkboxParticipantFragment(inviteWorkboxParticipantFragment);
    }

    @Override
    public void inject(InviteWorkboxExternalParticipantFragment inviteWorkboxExternalParticipantFragment) {
      injectInviteWorkboxExternalParticipantFragment(inviteWorkboxExternalParticipantFragment);
    }

    @Override
    public void inject(WorkboxSettingsFragment workboxSettingsFragment) {
      injectWorkboxSettingsFragment(workboxSettingsFragment);
    }

    @Override
    public void inject(SmartPinsFragment smartPinsFragment) {
      injectSmartPinsFragment(smartPinsFragment);
    }

    @Override
    public void inject(MoreItemsFragment moreItemsFragment) {
      injectMoreItemsFragment(moreItemsFragment);
    }

    @Override
    public void inject(WorkboxMessageRecipientsDialog workboxMessageRecipientsDialog) {
      injectWorkboxMessageRecipientsDialog(workboxMessageRecipientsDialog);
    }

    /**
     * Calls the SDK getter directly on each injection; a null result throws before the field is
     * set.
     */
    @CanIgnoreReturnValue
    private StandardPostCallFragment injectStandardPostCallFragment(StandardPostCallFragment instance) {
      StandardPostCallFragment_MembersInjector.injectAppNameRepository(instance, Preconditions.checkNotNullFromComponent(appComponentImpl.sdkComponent.applicationRepository()));
      return instance;
    }

    @CanIgnoreReturnValue
    private PersonalContactCollectionFragment injectPersonalContactCollectionFragment(
        PersonalContactCollectionFragment instance) {
      PersonalContactCollectionFragment_MembersInjector.injectAppNameRepository(instance, Preconditions.checkNotNullFromComponent(appComponentImpl.sdkComponent.applicationRepository()));
      return instance;
    }

    @CanIgnoreReturnValue
    private SendIndirectInviteFragment injectSendIndirectInviteFragment(
        SendIndirectInviteFragment instance) {
      SendIndirectInviteFragment_MembersInjector.injectAppNameRepository(instance, Preconditions.checkNotNullFromComponent(appComponentImpl.sdkComponent.applicationRepository()));
      return instance;
    }

    @CanIgnoreReturnValue
    private HLWelcomeFragment injectHLWelcomeFragment(HLWelcomeFragment instance) {
      HLWelcomeFragment_MembersInjector.injectAppNameRepository(instance, Preconditions.checkNotNullFromComponent(appComponentImpl.sdkComponent.applicationRepository()));
      return instance;
    }

    /**
     * Gets a new LimeViewModelFactory per injection, backed by the root's five shared view-model
     * providers.
     */
    @CanIgnoreReturnValue
    private ActiveWorkboxListFragment injectActiveWorkboxListFragment(
        ActiveWorkboxListFragment instance) {
      ActiveWorkboxListFragment_MembersInjector.injectViewModelFactory(instance, appComponentImpl.limeViewModelFactory());
      return instance;
    }

    @CanIgnoreReturnValue
    private HistoryWorkboxListFragment injectHistoryWorkboxListFragment(
        HistoryWorkboxListFragment instance) {
      HistoryWorkboxListFragment_MembersInjector.injectViewModelFactory(instance, appComponentImpl.limeViewModelFactory());
      return instance;
    }

    /**
     * Injects the assisted factory held in factoryProvider; the fragment must supply the runtime
     * arguments when it asks for a view model.
     */
    @CanIgnoreReturnValue
    private WorkboxDetailsFragment injectWorkboxDetailsFragment(WorkboxDetailsFragment instance) {
      WorkboxDetailsFragment_MembersInjector.injectViewModelFactory(instance, factoryProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private WorkboxDisplayFragment injectWorkboxDisplayFragment(WorkboxDisplayFragment instance) {
      WorkboxDisplayFragment_MembersInjector.injectViewModelFactory(instance, factoryProvider2.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private WorkboxParticipantsFragment injectWorkboxParticipantsFragment(
        WorkboxParticipantsFragment instance) {
      WorkboxParticipantsFragment_MembersInjector.injectViewModelFactory(instance, factoryProvider3.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private InviteWorkboxInternalParticipantFragment injectInviteWorkboxInternalParticipantFragment(
        InviteWorkboxInternalParticipantFragment instance) {
      InviteWorkboxInternalParticipantFragment_MembersInjector.injectViewModelFactory(instance, factoryProvider4.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private WorkboxChatFragment injectWorkboxChatFragment(WorkboxChatFragment instance) {
      WorkboxChatFragment_MembersInjector.injectViewModelFactory(instance, factoryProvider5.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private SelectWorkboxFragment injectSelectWorkboxFragment(SelectWorkboxFragment instance) {
      SelectWorkboxFragment_MembersInjector.injectViewModelFactory(instance, factoryProvider6.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private WorkboxMediaFragment injectWorkboxMediaFragment(WorkboxMediaFragment instance) {
      WorkboxMediaFragment_MembersInjector.injectViewModelFactory(instance, factoryProvider7.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private InviteWorkboxParticipantFragment injectInviteWorkboxParticipantFragment(
        InviteWorkboxParticipantFragment instance) {
      InviteWorkboxParticipantFragment_MembersInjector.injectViewModelFactory(instance, factoryProvider8.get());
      return instance;
    }

    /**
     * Two-step injection: the instance is first passed to SendIndirectInviteFragment's injector,
     * which sets the inherited app-name repository, and then its own view-model factory is set.
     */
    @CanIgnoreReturnValue
    private InviteWorkboxExternalParticipantFragment injectInviteWorkboxExternalParticipantFragment(
        InviteWorkboxExternalParticipantFragment instance) {
      // The instance is accepted where a SendIndirectInviteFragment is expected, so this fills the
      // field declared on that supertype.
      SendIndirectInviteFragment_MembersInjector.injectAppNameRepository(instance, Preconditions.checkNotNullFromComponent(appComponentImpl.sdkComponent.applicationRepository()));
      InviteWorkboxExternalParticipantFragment_MembersInjector.injectViewModelFactory(instance, factoryProvider9.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private WorkboxSettingsFragment injectWorkboxSettingsFragment(WorkboxSettingsFragment instance) {
      WorkboxSettingsFragment_MembersInjector.injectViewModelFactory(instance, factoryProvider10.get());
      return instance;
    }

    /**
     * The smart-pins fragment uses the shared LimeViewModelFactory route rather than an assisted
     * factory, since SmartPinsViewModel is a map entry.
     */
    @CanIgnoreReturnValue
    private SmartPinsFragment injectSmartPinsFragment(SmartPinsFragment instance) {
      SmartPinsFragment_MembersInjector.injectViewModelFactory(instance, appComponentImpl.limeViewModelFactory());
      return instance;
    }

    /**
     * The more-items fragment also gets a fresh LimeViewModelFactory; any of the five mapped view
     * models can be requested through it.
     */
    @CanIgnoreReturnValue
    private MoreItemsFragment injectMoreItemsFragment(MoreItemsFragment instance) {
      MoreItemsFragment_MembersInjector.injectViewModelFactory(instance, appComponentImpl.limeViewModelFactory());
      return instance;
    }

    /**
     * The recipients dialog receives the assisted factory built over both repositories and the
     * workbox client.
     */
    @CanIgnoreReturnValue
    private WorkboxMessageRecipientsDialog injectWorkboxMessageRecipientsDialog(
        WorkboxMessageRecipientsDialog instance) {
      WorkboxMessageRecipientsDialog_MembersInjector.injectViewModelFactory(instance, factoryProvider11.get());
      return instance;
    }
  }

  // Returns a new activity component per call, each running its own initialize().
  private static final class LimeActivityComponentFactory implements LimeActivityComponent.Factory {
    private final AppComponentImpl appComponentImpl;

    private LimeActivityComponentFactory(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public LimeActivityComponent create() {
      return new LimeActivityComponentImpl(appComponentImpl);
    }
  }

  // Activity-level child component holding eight assisted view-model factories built over root
  // providers. Some activities also get the root's LimeViewModelFactory or the app-name
  // repository.
  private static final class LimeActivityComponentImpl implements LimeActivityComponent {
    private final AppComponentImpl appComponentImpl;

    private final LimeActivityComponentImpl limeActivityComponentImpl = this;

    /**
     * Concrete _Factory for the loading view model; the numbered factory fields below follow the
     * same pairing as in the fragment component.
     */
    private WorkboxLoadingViewModel_Factory workboxLoadingViewModelProvider;

    private Provider<WorkboxLoadingViewModel.Factory> factoryProvider;

    private WorkboxAndKnowledgeLinkViewModel_Factory workboxAndKnowledgeLinkViewModelProvider;

    private Provider<WorkboxAndKnowledgeLinkViewModel.Factory> factoryProvider2;

    private ImageResizeViewModel_Factory imageResizeViewModelProvider;

    private Provider<ImageResizeViewModel.Factory> factoryProvider3;

    private ShareMediaScreenViewModel_Factory shareMediaScreenViewModelProvider;

    private Provider<ShareMediaScreenViewModel.Factory> factoryProvider4;

    private AddEditAreaViewModel_Factory addEditAreaViewModelProvider;

    private Provider<AddEditAreaViewModel.Factory> factoryProvider5;

    private AddEditAssetViewModel_Factory addEditAssetViewModelProvider;

    private Provider<AddEditAssetViewModel.Factory> factoryProvider6;

    private ShowAssetViewModel_Factory showAssetViewModelProvider;

    private Provider<ShowAssetViewModel.Factory> factoryProvider7;

    private FirebaseLinkResolveViewModel_Factory firebaseLinkResolveViewModelProvider;

    private Provider<FirebaseLinkResolveViewModel.Factory> factoryProvider8;

    /**
     * Sets the root reference before initialize(), which reads root provider fields through it.
     */
    private LimeActivityComponentImpl(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;

      initialize();

    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // The loading and knowledge-link view models each depend only on the shared workbox
      // repository.
      this.workboxLoadingViewModelProvider = WorkboxLoadingViewModel_Factory.create(appComponentImpl.bindWorkboxRepositoryProvider);
      this.factoryProvider = WorkboxLoadingViewModel_Factory_Impl.createFactoryProvider(workboxLoadingViewModelProvider);
      this.workboxAndKnowledgeLinkViewModelProvider = WorkboxAndKnowledgeLinkViewModel_Factory.create(appComponentImpl.bindWorkboxRepositoryProvider);
      this.factoryProvider2 = WorkboxAndKnowledgeLinkViewModel_Factory_Impl.createFactoryProvider(workboxAndKnowledgeLinkViewModelProvider);
      // Image resize needs only the picture worker.
      this.imageResizeViewModelProvider = ImageResizeViewModel_Factory.create(appComponentImpl.pictureWorkerProvider);
      this.factoryProvider3 = ImageResizeViewModel_Factory_Impl.createFactoryProvider(imageResizeViewModelProvider);
      // Share-media needs only Context.
      this.shareMediaScreenViewModelProvider = ShareMediaScreenViewModel_Factory.create(appComponentImpl.contextProvider);
      this.factoryProvider4 = ShareMediaScreenViewModel_Factory_Impl.createFactoryProvider(shareMediaScreenViewModelProvider);
      // The area, asset-edit and asset-show view models share the cached SmartPinsRepository; only
      // show-asset also takes WorkManager.
      this.addEditAreaViewModelProvider = AddEditAreaViewModel_Factory.create(appComponentImpl.bindSmartPinsRepositoryProvider);
      this.factoryProvider5 = AddEditAreaViewModel_Factory_Impl.createFactoryProvider(addEditAreaViewModelProvider);
      this.addEditAssetViewModelProvider = AddEditAssetViewModel_Factory.create(appComponentImpl.bindSmartPinsRepositoryProvider);
      this.factoryProvider6 = AddEditAssetViewModel_Factory_Impl.createFactoryProvider(addEditAssetViewModelProvider);
      this.showAssetViewModelProvider = ShowAssetViewModel_Factory.create(appComponentImpl.providesWorkManagerProvider, appComponentImpl.bindSmartPinsRepositoryProvider);
      this.factoryProvider7 = ShowAssetViewModel_Factory_Impl.createFactoryProvider(showAssetViewModelProvider);
      // This view model has no injected dependencies, so its _Factory is created with no
      // providers.
      this.firebaseLinkResolveViewModelProvider = FirebaseLinkResolveViewModel_Factory.create();
      this.factoryProvider8 = FirebaseLinkResolveViewModel_Factory_Impl.createFactoryProvider(firebaseLinkResolveViewModelProvider);
    }

    @Override
    public void inject(ClientActivity clientActivity) {
      injectClientActivity(clientActivity);
    }

    @Override
    public void inject(AppMainScreen appMainScreen) {
      injectAppMainScreen(appMainScreen);
    }

    @Override
    public void inject(WorkboxLoadingActivity workboxLoadingActivity) {
      injectWorkboxLoadingActivity(workboxLoadingActivity);
    }

    @Override
    public void inject(WorkboxAndKnowledgeLinkActivity workboxAndKnowledgeLinkActivity) {
      injectWorkboxAndKnowledgeLinkActivity(workboxAndKnowledgeLinkActivity);
    }

    @Override
    public void inject(LimeSingleActivity limeSingleActivity) {
      injectLimeSingleActivity(limeSingleActivity);
    }

    @Override
    public void inject(FirebaseLinkResolveActivity firebaseLinkResolveActivity) {
      injectFirebaseLinkResolveActivity(firebaseLinkResolveActivity);
    }

    /**
     * Sets only the app-name repository, fetched from the SDK on each injection.
     */
    @CanIgnoreReturnValue
    private ClientActivity injectClientActivity(ClientActivity instance) {
      ClientActivity_MembersInjector.injectAppNameRepository(instance, Preconditions.checkNotNullFromComponent(appComponentImpl.sdkComponent.applicationRepository()));
      return instance;
    }

    /**
     * First fills the field inherited from ClientActivity, which the shared injector accepts as a
     * supertype, then sets a fresh LimeViewModelFactory.
     */
    @CanIgnoreReturnValue
    private AppMainScreen injectAppMainScreen(AppMainScreen instance) {
      ClientActivity_MembersInjector.injectAppNameRepository(instance, Preconditions.checkNotNullFromComponent(appComponentImpl.sdkComponent.applicationRepository()));
      AppMainScreen_MembersInjector.injectViewModelFactory(instance, appComponentImpl.limeViewModelFactory());
      return instance;
    }

    @CanIgnoreReturnValue
    private WorkboxLoadingActivity injectWorkboxLoadingActivity(WorkboxLoadingActivity instance) {
      WorkboxLoadingActivity_MembersInjector.injectViewModelFactory(instance, factoryProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private WorkboxAndKnowledgeLinkActivity injectWorkboxAndKnowledgeLinkActivity(
        WorkboxAndKnowledgeLinkActivity instance) {
      // Also injects the ClientActivity-level field first, then its own assisted factory from
      // factoryProvider2.
      ClientActivity_MembersInjector.injectAppNameRepository(instance, Preconditions.checkNotNullFromComponent(appComponentImpl.sdkComponent.applicationRepository()));
      WorkboxAndKnowledgeLinkActivity_MembersInjector.injectViewModelFactory(instance, factoryProvider2.get());
      return instance;
    }

    /**
     * Receives six factories: a new LimeViewModelFactory plus five assisted factories for image
     * resize, share media, area edit, asset edit and asset show. factoryProvider and
     * factoryProvider2 are not used here.
     */
    @CanIgnoreReturnValue
    private LimeSingleActivity injectLimeSingleActivity(LimeSingleActivity instance) {
      LimeSingleActivity_MembersInjector.injectViewModelFactory(instance, appComponentImpl.limeViewModelFactory());
      LimeSingleActivity_MembersInjector.injectImageResizeViewModelFactory(instance, factoryProvider3.get());
      LimeSingleActivity_MembersInjector.injectShareMediaViewModelFactory(instance, factoryProvider4.get());
      LimeSingleActivity_MembersInjector.injectAddEditAreaViewModelFactory(instance, factoryProvider5.get());
      LimeSingleActivity_MembersInjector.injectAddEditAssetViewModelFactory(instance, factoryProvider6.get());
      LimeSingleActivity_MembersInjector.injectShowAssetViewModelFactory(instance, factoryProvider7.get());
      return instance;
    }

    /**
     * Receives the assisted factory whose view model has no injected dependencies.
     */
    @CanIgnoreReturnValue
    private FirebaseLinkResolveActivity injectFirebaseLinkResolveActivity(
        FirebaseLinkResolveActivity instance) {
      FirebaseLinkResolveActivity_MembersInjector.injectViewModelFactory(instance, factoryProvider8.get());
      return instance;
    }
  }

  // Returns a new service component per call; it holds nothing but the root reference.
  private static final class LimeServiceComponentFactory implements LimeServiceComponent.Factory {
    private final AppComponentImpl appComponentImpl;

    private LimeServiceComponentFactory(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public LimeServiceComponent create() {
      return new LimeServiceComponentImpl(appComponentImpl);
    }
  }

  // Service-level child component. It defines no providers and reads everything from the root or
  // the SDK at injection time.
  private static final class LimeServiceComponentImpl implements LimeServiceComponent {
    private final AppComponentImpl appComponentImpl;

    private final LimeServiceComponentImpl limeServiceComponentImpl = this;

    /**
     * No initialize() step, because this component caches or wires nothing itself.
     */
    private LimeServiceComponentImpl(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;


    }

    @Override
    public void inject(BallyhooService ballyhooService) {
      injectBallyhooService(ballyhooService);
    }

    @Override
    public void inject(FcmListenerService fcmListenerService) {
      injectFcmListenerService(fcmListenerService);
    }

    /**
     * Sets only the app-name repository, fetched directly from the SDK and null-checked.
     */
    @CanIgnoreReturnValue
    private BallyhooService injectBallyhooService(BallyhooService instance) {
      BallyhooService_MembersInjector.injectAppNameRepository(instance, Preconditions.checkNotNullFromComponent(appComponentImpl.sdkComponent.applicationRepository()));
      return instance;
    }

    /**
     * Sets the app-name repository, then the root's cached WorkboxRepository, the same instance
     * getWorkboxRepository() returns.
     */
    @CanIgnoreReturnValue
    private FcmListenerService injectFcmListenerService(FcmListenerService instance) {
      FcmListenerService_MembersInjector.injectAppNameRepository(instance, Preconditions.checkNotNullFromComponent(appComponentImpl.sdkComponent.applicationRepository()));
      FcmListenerService_MembersInjector.injectWorkboxRepository(instance, appComponentImpl.bindWorkboxRepositoryProvider.get());
      return instance;
    }
  }
}
