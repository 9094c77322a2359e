/*
 * Builds a LimeWorkerFactory from twelve worker factories covering workbox, procedure, workbox
 * message and smart pin workers. The twelve are held as providers; each get call resolves all of
 * them in one fixed order and passes them positionally through newInstance to the
 * LimeWorkerFactory constructor. The fields, constructor, create and newInstance all follow that
 * same order, so adding or removing a worker factory means changing every one of them together,
 * along with LimeWorkerFactory's constructor.
 */
package com.renvevex.lime.worker;

import com.renvevex.lime.smartpins.worker.AreaCUDWorker;
import com.renvevex.lime.smartpins.worker.AssetCUDWorker;
import com.renvevex.lime.smartpins.worker.SyncSmartPinsWorker;
import com.renvevex.lime.workbox.worker.GetAllWorkboxesWorker;
import com.renvevex.lime.workbox.worker.SendLastReadMessageWorker;
import com.renvevex.lime.workbox.worker.UpdateSingleWorkboxWorker;
import com.renvevex.lime.workbox.worker.procedures.ForwardProcedureToWorkboxWorker;
import com.renvevex.lime.workbox.worker.procedures.UpdateProcedureStateWorker;
import com.renvevex.lime.workboxmessages.worker.DeleteWorkboxMessageWorker;
import com.renvevex.lime.workboxmessages.worker.SendWorkboxMessageWorker;
import com.renvevex.lime.workboxmessages.worker.UploadAWSS3Worker;
import com.renvevex.lime.worker.workers.UpdateWorkspaceWorkboxesInfoWorker;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LimeWorkerFactory_Factory implements Factory<LimeWorkerFactory> {
  // Each field holds a provider of one worker's Factory interface, not the factory itself, so
  // nothing is resolved until get runs.
  private final Provider<GetAllWorkboxesWorker.Factory> getAllWorkboxesFactoryProvider;

  // Provider of SendWorkboxMessageWorker.Factory; SendWorkboxMessageWorker_Factory_Impl is one
  // implementation, adding the messages repository to each created worker.
  private final Provider<SendWorkboxMessageWorker.Factory> sendWorkboxMessageFactoryProvider;

  // Provider of UploadAWSS3Worker.Factory, an interface that UploadAWSS3Worker_Factory_Impl
  // implements by adding the repository, AWS credentials provider and workbox client to each
  // created worker.
  private final Provider<UploadAWSS3Worker.Factory> uploadAWSS3WorkerFactoryProvider;

  // The two procedure worker factories, this one and the next, come from the workbox procedures
  // package and occupy the fourth and fifth argument slots.
  private final Provider<ForwardProcedureToWorkboxWorker.Factory> forwardProcedureToWorkboxFactoryProvider;

  private final Provider<UpdateProcedureStateWorker.Factory> updateProcedureStateFactoryProvider;

  // Provider of DeleteWorkboxMessageWorker.Factory, implemented by
  // DeleteWorkboxMessageWorker_Factory_Impl, which supplies the messages repository to every
  // worker it creates.
  private final Provider<DeleteWorkboxMessageWorker.Factory> deleteWorkboxMessageFactoryProvider;

  private final Provider<UpdateSingleWorkboxWorker.Factory> updateSingleWorkboxWorkerFactoryProvider;

  // Supplies the factory for UpdateWorkspaceWorkboxesInfoWorker, the only worker here from the
  // com.renvevex.lime.worker.workers package.
  private final Provider<UpdateWorkspaceWorkboxesInfoWorker.Factory> updateWorkspaceWorkboxesInfoWorkerFactoryProvider;

  private final Provider<SendLastReadMessageWorker.Factory> sendLastReadMessageWorkerFactoryProvider;

  // Named for smart pin locations but typed as SyncSmartPinsWorker.Factory; get passes it in the
  // tenth position of newInstance.
  private final Provider<SyncSmartPinsWorker.Factory> getAllSmartPinsLocationsFactoryProvider;

  // Holds the AssetCUDWorker factory despite its update-asset name; it fills the eleventh
  // argument.
  private final Provider<AssetCUDWorker.Factory> updateSmartPinsAssetFactoryProvider;

  // Holds the AreaCUDWorker factory and fills the twelfth, final argument.
  private final Provider<AreaCUDWorker.Factory> updateSmartPinsAreaFactoryProvider;

  // Only stores the twelve providers without calling any of them, so building this factory
  // triggers no dependency resolution.
  public LimeWorkerFactory_Factory(
      Provider<GetAllWorkboxesWorker.Factory> getAllWorkboxesFactoryProvider,
      Provider<SendWorkboxMessageWorker.Factory> sendWorkboxMessageFactoryProvider,
      Provider<UploadAWSS3Worker.Factory> uploadAWSS3WorkerFactoryProvider,
      Provider<ForwardProcedureToWorkboxWorker.Factory> forwardProcedureToWorkboxFactoryProvider,
      Provider<UpdateProcedureStateWorker.Factory> updateProcedureStateFactoryProvider,
      Provider<DeleteWorkboxMessageWorker.Factory> deleteWorkboxMessageFactoryProvider,
      Provider<UpdateSingleWorkboxWorker.Factory> updateSingleWorkboxWorkerFactoryProvider,
      Provider<UpdateWorkspaceWorkboxesInfoWorker.Factory> updateWorkspaceWorkboxesInfoWorkerFactoryProvider,
      Provider<SendLastReadMessageWorker.Factory> sendLastReadMessageWorkerFactoryProvider,
      Provider<SyncSmartPinsWorker.Factory> getAllSmartPinsLocationsFactoryProvider,
      Provider<AssetCUDWorker.Factory> updateSmartPinsAssetFactoryProvider,
      Provider<AreaCUDWorker.Factory> updateSmartPinsAreaFactoryProvider) {
    this.getAllWorkboxesFactoryProvider = getAllWorkboxesFactoryProvider;
    this.sendWorkboxMessageFactoryProvider = sendWorkboxMessageFactoryProvider;
    this.uploadAWSS3WorkerFactoryProvider = uploadAWSS3WorkerFactoryProvider;
    this.forwardProcedureToWorkboxFactoryProvider = forwardProcedureToWorkboxFactoryProvider;
    this.updateProcedureStateFactoryProvider = updateProcedureStateFactoryProvider;
    this.deleteWorkboxMessageFactoryProvider = deleteWorkboxMessageFactoryProvider;
    this.updateSingleWorkboxWorkerFactoryProvider = updateSingleWorkboxWorkerFactoryProvider;
    this.updateWorkspaceWorkboxesInfoWorkerFactoryProvider = updateWorkspaceWorkboxesInfoWorkerFactoryProvider;
    this.sendLastReadMessageWorkerFactoryProvider = sendLastReadMessageWorkerFactoryProvider;
    this.getAllSmartPinsLocationsFactoryProvider = getAllSmartPinsLocationsFactoryProvider;
    this.updateSmartPinsAssetFactoryProvider = updateSmartPinsAssetFactoryProvider;
    this.updateSmartPinsAreaFactoryProvider = updateSmartPinsAreaFactoryProvider;
  }

  // Resolves all twelve providers on every call, in field order, and returns a new
  // LimeWorkerFactory each time because newInstance always constructs one; if any provider throws,
  // no LimeWorkerFactory is built.
  @Override
  public LimeWorkerFactory get() {
    return newInstance(getAllWorkboxesFactoryProvider.get(), sendWorkboxMessageFactoryProvider.get(), uploadAWSS3WorkerFactoryProvider.get(), forwardProcedureToWorkboxFactoryProvider.get(), updateProcedureStateFactoryProvider.get(), deleteWorkboxMessageFactoryProvider.get(), updateSingleWorkboxWorkerFactoryProvider.get(), updateWorkspaceWorkboxesInfoWorkerFactoryProvider.get(), sendLastReadMessageWorkerFactoryProvider.get(), getAllSmartPinsLocationsFactoryProvider.get(), updateSmartPinsAssetFactoryProvider.get(), updateSmartPinsAreaFactoryProvider.get());
  }

  // Static entry point that wraps the twelve providers in a new factory; it resolves nothing, so a
  // provider that later fails only does so once get runs.
  public static LimeWorkerFactory_Factory create(
      Provider<GetAllWorkboxesWorker.Factory> getAllWorkboxesFactoryProvider,
      Provider<SendWorkboxMessageWorker.Factory> sendWorkboxMessageFactoryProvider,
      Provider<UploadAWSS3Worker.Factory> uploadAWSS3WorkerFactoryProvider,
      Provider<ForwardProcedureToWorkboxWorker.Factory> forwardProcedureToWorkboxFactoryProvider,
      Provider<UpdateProcedureStateWorker.Factory> updateProcedureStateFactoryProvider,
      Provider<DeleteWorkboxMessageWorker.Factory> deleteWorkboxMessageFactoryProvider,
      Provider<UpdateSingleWorkboxWorker.Factory> updateSingleWorkboxWorkerFactoryProvider,
      Provider<UpdateWorkspaceWorkboxesInfoWorker.Factory> updateWorkspaceWorkboxesInfoWorkerFactoryProvider,
      Provider<SendLastReadMessageWorker.Factory> sendLastReadMessageWorkerFactoryProvider,
      Provider<SyncSmartPinsWorker.Factory> getAllSmartPinsLocationsFactoryProvider,
      Provider<AssetCUDWorker.Factory> updateSmartPinsAssetFactoryProvider,
      Provider<AreaCUDWorker.Factory> updateSmartPinsAreaFactoryProvider) {
    return new LimeWorkerFactory_Factory(getAllWorkboxesFactoryProvider, sendWorkboxMessageFactoryProvider, uploadAWSS3WorkerFactoryProvider, forwardProcedureToWorkboxFactoryProvider, updateProcedureStateFactoryProvider, deleteWorkboxMessageFactoryProvider, updateSingleWorkboxWorkerFactoryProvider, updateWorkspaceWorkboxesInfoWorkerFactoryProvider, sendLastReadMessageWorkerFactoryProvider, getAllSmartPinsLocationsFactoryProvider, updateSmartPinsAssetFactoryProvider, updateSmartPinsAreaFactoryProvider);
  }

  // Takes worker factories that are already resolved, letting callers build a LimeWorkerFactory
  // without providers; get uses it, so both paths construct the object the same way.
  public static LimeWorkerFactory newInstance(
      GetAllWorkboxesWorker.Factory getAllWorkboxesFactory,
      SendWorkboxMessageWorker.Factory sendWorkboxMessageFactory,
      UploadAWSS3Worker.Factory uploadAWSS3WorkerFactory,
      ForwardProcedureToWorkboxWorker.Factory forwardProcedureToWorkboxFactory,
      UpdateProcedureStateWorker.Factory updateProcedureStateFactory,
      DeleteWorkboxMessageWorker.Factory deleteWorkboxMessageFactory,
      UpdateSingleWorkboxWorker.Factory updateSingleWorkboxWorkerFactory,
      UpdateWorkspaceWorkboxesInfoWorker.Factory updateWorkspaceWorkboxesInfoWorkerFactory,
      SendLastReadMessageWorker.Factory sendLastReadMessageWorkerFactory,
      SyncSmartPinsWorker.Factory getAllSmartPinsLocationsFactory,
      AssetCUDWorker.Factory updateSmartPinsAssetFactory,
      AreaCUDWorker.Factory updateSmartPinsAreaFactory) {
    // Arguments reach the LimeWorkerFactory constructor in the same twelve-slot order as the
    // fields, from getAllWorkboxesFactory first to updateSmartPinsAreaFactory last.
    return new LimeWorkerFactory(getAllWorkboxesFactory, sendWorkboxMessageFactory, uploadAWSS3WorkerFactory, forwardProcedureToWorkboxFactory, updateProcedureStateFactory, deleteWorkboxMessageFactory, updateSingleWorkboxWorkerFactory, updateWorkspaceWorkboxesInfoWorkerFactory, sendLastReadMessageWorkerFactory, getAllSmartPinsLocationsFactory, updateSmartPinsAssetFactory, updateSmartPinsAreaFactory);
  }
}
