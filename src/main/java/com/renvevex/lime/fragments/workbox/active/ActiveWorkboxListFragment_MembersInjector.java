/*
 * Injects a view-model factory into ActiveWorkboxListFragment. injectMembers fetches a factory
 * from the stored provider and passes it to the static injectViewModelFactory. That method assigns
 * the fragment's field directly, so the field must be visible from this package. Injection has to
 * happen before the fragment reads the field, or it will still hold its default value.
 */
package com.renvevex.lime.fragments.workbox.active;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class ActiveWorkboxListFragment_MembersInjector implements MembersInjector<ActiveWorkboxListFragment> {
  /**
   * Resolved on every injectMembers call rather than once at construction.
   */
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public ActiveWorkboxListFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ActiveWorkboxListFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new ActiveWorkboxListFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ActiveWorkboxListFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.fragments.workbox.active.ActiveWorkboxListFragment.viewModelFactory")
  public static void injectViewModelFactory(ActiveWorkboxListFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    // Overwrites any earlier value if injection runs more than once.
    instance.viewModelFactory = viewModelFactory;
  }
}
