/*
 * Injects a view-model factory into SmartPinsFragment. injectMembers asks the stored provider for
 * a factory on each call and hands it to the static injectViewModelFactory. That method assigns
 * the fragment's field directly, so it can also be called alone with a ready-made factory.
 */
package com.renvevex.lime.fragments.smartpins;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class SmartPinsFragment_MembersInjector implements MembersInjector<SmartPinsFragment> {
  /**
   * A provider is kept rather than a factory, so the lookup is deferred until injection.
   */
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public SmartPinsFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<SmartPinsFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new SmartPinsFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(SmartPinsFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.fragments.smartpins.SmartPinsFragment.viewModelFactory")
  public static void injectViewModelFactory(SmartPinsFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    // A plain field write, so the field cannot be private.
    instance.viewModelFactory = viewModelFactory;
  }
}
