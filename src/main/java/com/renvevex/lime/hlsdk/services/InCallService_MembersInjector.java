/*
 * Dagger members injector that fills the appNameRepository field of an InCallService. create wraps
 * a provider; injectMembers asks that provider for a value on each call and passes it to the
 * static injectAppNameRepository, which assigns the field.
 */
package com.renvevex.lime.hlsdk.services;

import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class InCallService_MembersInjector implements MembersInjector<InCallService> {
  public final Provider<AppNameRepository> appNameRepositoryProvider;

  public InCallService_MembersInjector(Provider<AppNameRepository> appNameRepositoryProvider) {
    this.appNameRepositoryProvider = appNameRepositoryProvider;
  }

  public static MembersInjector<InCallService> create(
      Provider<AppNameRepository> appNameRepositoryProvider) {
    return new InCallService_MembersInjector(appNameRepositoryProvider);
  }

  @Override
  public void injectMembers(InCallService instance) {
    injectAppNameRepository(instance, appNameRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.hlsdk.services.InCallService.appNameRepository")
  public static void injectAppNameRepository(InCallService instance,
      AppNameRepository appNameRepository) {
    // Assigns the field directly, so the field must not be private for this class to compile.
    instance.appNameRepository = appNameRepository;
  }
}
