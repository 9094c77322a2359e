/*
 * Dagger members injector for ClientActivity. It fills the appNameRepository field with a value
 * taken from the provider each time injectMembers runs.
 */
package com.renvevex.lime.controllers;

import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ClientActivity_MembersInjector implements MembersInjector<ClientActivity> {
  private final Provider<AppNameRepository> appNameRepositoryProvider;

  public ClientActivity_MembersInjector(Provider<AppNameRepository> appNameRepositoryProvider) {
    this.appNameRepositoryProvider = appNameRepositoryProvider;
  }

  public static MembersInjector<ClientActivity> create(
      Provider<AppNameRepository> appNameRepositoryProvider) {
    return new ClientActivity_MembersInjector(appNameRepositoryProvider);
  }

  @Override
  public void injectMembers(ClientActivity instance) {
    injectAppNameRepository(instance, appNameRepositoryProvider.get());
  }

  // Static so that injectors of subclasses, such as AppMainScreen's, can reuse it to set the same
  // inherited field.
  @InjectedFieldSignature("com.renvevex.lime.controllers.ClientActivity.appNameRepository")
  public static void injectAppNameRepository(ClientActivity instance,
      AppNameRepository appNameRepository) {
    instance.appNameRepository = appNameRepository;
  }
}
