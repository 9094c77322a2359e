/*
 * Dagger members injector for AppMainScreen. Each injectMembers call takes a fresh value from both
 * providers. The app name repository is set through ClientActivity's static injector, and then the
 * view model factory field is assigned.
 */
package com.renvevex.lime.controllers;

import androidx.lifecycle.ViewModelProvider;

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
public final class AppMainScreen_MembersInjector implements MembersInjector<AppMainScreen> {
  private final Provider<AppNameRepository> appNameRepositoryProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public AppMainScreen_MembersInjector(Provider<AppNameRepository> appNameRepositoryProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.appNameRepositoryProvider = appNameRepositoryProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<AppMainScreen> create(
      Provider<AppNameRepository> appNameRepositoryProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new AppMainScreen_MembersInjector(appNameRepositoryProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(AppMainScreen instance) {
    // Passing an AppMainScreen to ClientActivity's injector means it is a ClientActivity, so the
    // inherited appNameRepository field is filled exactly as it is for that class.
    ClientActivity_MembersInjector.injectAppNameRepository(instance, appNameRepositoryProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  // Static and public so that subclass injectors can set this field directly; the annotation
  // records which field it writes.
  @InjectedFieldSignature("com.renvevex.lime.controllers.AppMainScreen.viewModelFactory")
  public static void injectViewModelFactory(AppMainScreen instance, ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
