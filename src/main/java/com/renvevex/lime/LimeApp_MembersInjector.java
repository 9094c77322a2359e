/*
 * Assigns LimeApp's dependencies to an instance that already exists. injectMembers takes one
 * object from each of the three providers stored at construction and writes it through a static
 * setter per field. Those setters can also be called on their own, with any instance and value.
 * Each injectMembers call asks every provider again, so injecting the same LimeApp twice fetches
 * and assigns all three dependencies a second time.
 */
package com.renvevex.lime;

import com.renvevex.lime.misc.field_bit.HLWorkboxManager;
import com.renvevex.lime.services.WorkboxEventsProcessor;
import com.renvevex.lime.worker.LimeWorkerFactory;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

/**
 * Dagger MembersInjector that fills LimeApp's three fields: the worker factory handed to
 * WorkManager, the workbox manager and the workbox events processor. The fields are assigned
 * directly, so they must not be private on the application.
 */
@DaggerGenerated
@QualifierMetadata
public final class LimeApp_MembersInjector implements MembersInjector<LimeApp> {
  private final Provider<LimeWorkerFactory> limeWorkerFactoryProvider;

  private final Provider<HLWorkboxManager> workboxManagerProvider;

  private final Provider<WorkboxEventsProcessor> workboxEvensProcessorProvider;

  public LimeApp_MembersInjector(Provider<LimeWorkerFactory> limeWorkerFactoryProvider,
      Provider<HLWorkboxManager> workboxManagerProvider,
      Provider<WorkboxEventsProcessor> workboxEvensProcessorProvider) {
    this.limeWorkerFactoryProvider = limeWorkerFactoryProvider;
    this.workboxManagerProvider = workboxManagerProvider;
    this.workboxEvensProcessorProvider = workboxEvensProcessorProvider;
  }

  /**
   * Only wraps the constructor and checks nothing, so a null provider fails only later, when
   * injectMembers calls get on it.
   */
  public static MembersInjector<LimeApp> create(
      Provider<LimeWorkerFactory> limeWorkerFactoryProvider,
      Provider<HLWorkboxManager> workboxManagerProvider,
      Provider<WorkboxEventsProcessor> workboxEvensProcessorProvider) {
    return new LimeApp_MembersInjector(limeWorkerFactoryProvider, workboxManagerProvider, workboxEvensProcessorProvider);
  }

  @Override
  public void injectMembers(LimeApp instance) {
    // Each get() runs just before its own assignment. If a provider throws, the fields set before
    // it keep their new values and the later fields stay unassigned.
    injectLimeWorkerFactory(instance, limeWorkerFactoryProvider.get());
    injectWorkboxManager(instance, workboxManagerProvider.get());
    injectWorkboxEvensProcessor(instance, workboxEvensProcessorProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.LimeApp.limeWorkerFactory")
  public static void injectLimeWorkerFactory(LimeApp instance,
      LimeWorkerFactory limeWorkerFactory) {
    instance.limeWorkerFactory = limeWorkerFactory;
  }

  @InjectedFieldSignature("com.renvevex.lime.LimeApp.workboxManager")
  public static void injectWorkboxManager(LimeApp instance, HLWorkboxManager workboxManager) {
    instance.workboxManager = workboxManager;
  }

  @InjectedFieldSignature("com.renvevex.lime.LimeApp.workboxEvensProcessor")
  public static void injectWorkboxEvensProcessor(LimeApp instance,
      WorkboxEventsProcessor workboxEvensProcessor) {
    instance.workboxEvensProcessor = workboxEvensProcessor;
  }
}
