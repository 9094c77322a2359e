/*
 * Dagger-generated injector that fills BallyhooService.appNameRepository: create wraps a provider,
 * and injectMembers gets one value from that provider and passes it to the static setter.
 */
package com.renvevex.lime.services;

import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class BallyhooService_MembersInjector implements MembersInjector<BallyhooService> {
  private final Provider<AppNameRepository> appNameRepositoryProvider;

  public BallyhooService_MembersInjector(Provider<AppNameRepository> appNameRepositoryProvider) {
    this.appNameRepositoryProvider = appNameRepositoryProvider;
  }

  public static MembersInjector<BallyhooService> create(
      Provider<AppNameRepository> appNameRepositoryProvider) {
    return new BallyhooService_MembersInjector(appNameRepositoryProvider);
  }

  @Override
  public void injectMembers(BallyhooService instance) {
    // Calls the provider once per injected instance; whether instances share a repository depends
    // on the provider's binding.
    injectAppNameRepository(instance, appNameRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.services.BallyhooService.appNameRepository")
  public static void injectAppNameRepository(BallyhooService instance,
      AppNameRepository appNameRepository) {
    // Writes the field directly, so it has to stay visible within this package.
    instance.appNameRepository = appNameRepository;
  }
}
