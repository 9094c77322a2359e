/*
 * Dagger-generated injector that sets the appNameRepository and workboxRepository fields of
 * FcmListenerService. create builds it from two providers, and injectMembers gets one value from
 * each provider and hands it to the matching static setter. Other generated code can also call
 * those setters directly with values it has already resolved, without a provider. Both setters
 * write the service's fields directly, so those fields must stay visible within this package.
 */
package com.renvevex.lime.services;

import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository;
import com.renvevex.lime.workbox.WorkboxRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class FcmListenerService_MembersInjector implements MembersInjector<FcmListenerService> {
  private final Provider<AppNameRepository> appNameRepositoryProvider;

  private final Provider<WorkboxRepository> workboxRepositoryProvider;

  public FcmListenerService_MembersInjector(Provider<AppNameRepository> appNameRepositoryProvider,
      Provider<WorkboxRepository> workboxRepositoryProvider) {
    this.appNameRepositoryProvider = appNameRepositoryProvider;
    this.workboxRepositoryProvider = workboxRepositoryProvider;
  }

  public static MembersInjector<FcmListenerService> create(
      Provider<AppNameRepository> appNameRepositoryProvider,
      Provider<WorkboxRepository> workboxRepositoryProvider) {
    return new FcmListenerService_MembersInjector(appNameRepositoryProvider, workboxRepositoryProvider);
  }

  @Override
  public void injectMembers(FcmListenerService instance) {
    // Injection order is fixed, with the app name first and the workbox repository second, and
    // each provider is called once per injected instance.
    injectAppNameRepository(instance, appNameRepositoryProvider.get());
    injectWorkboxRepository(instance, workboxRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.services.FcmListenerService.appNameRepository")
  public static void injectAppNameRepository(FcmListenerService instance,
      AppNameRepository appNameRepository) {
    // Plain field assignment with no checks; the value is stored exactly as the provider returned
    // it.
    instance.appNameRepository = appNameRepository;
  }

  @InjectedFieldSignature("com.renvevex.lime.services.FcmListenerService.workboxRepository")
  public static void injectWorkboxRepository(FcmListenerService instance,
      WorkboxRepository workboxRepository) {
    // Like the other setter, this writes the field directly and keeps whatever value it is given.
    instance.workboxRepository = workboxRepository;
  }
}
