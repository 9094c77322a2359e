/*
 * Dagger-generated injector that fills InCallActivity's appNameRepository and viewModelFactory
 * fields. It holds one Provider per field. On each injectMembers call it takes a value from each
 * provider, the app name repository first, and assigns it through a static helper that can also be
 * called on its own. The static create method just calls the constructor.
 */
package com.renvevex.lime.hlsdk.controllers;

import androidx.lifecycle.ViewModelProvider;

import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class InCallActivity_MembersInjector implements MembersInjector<InCallActivity> {
  /**
   * Providers are stored rather than resolved here, so each injection asks them for a value at
   * that moment.
   */
  private final Provider<AppNameRepository> appNameRepositoryProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public InCallActivity_MembersInjector(Provider<AppNameRepository> appNameRepositoryProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.appNameRepositoryProvider = appNameRepositoryProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<InCallActivity> create(
      Provider<AppNameRepository> appNameRepositoryProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new InCallActivity_MembersInjector(appNameRepositoryProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(InCallActivity instance) {
    injectAppNameRepository(instance, appNameRepositoryProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * The annotation records the fully qualified target field, and the direct assignment below needs
   * that field to be accessible from this package.
   */
  @InjectedFieldSignature("com.renvevex.lime.hlsdk.controllers.InCallActivity.appNameRepository")
  public static void injectAppNameRepository(InCallActivity instance,
      AppNameRepository appNameRepository) {
    instance.appNameRepository = appNameRepository;
  }

  @InjectedFieldSignature("com.renvevex.lime.hlsdk.controllers.InCallActivity.viewModelFactory")
  public static void injectViewModelFactory(InCallActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
