/*
 * Gives a WorkboxSettingsFragment its view-model factory through field injection. The injector
 * holds one Provider. Each injectMembers call takes one factory from that Provider and stores it
 * in the fragment's viewModelFactory field.
 */
package com.renvevex.lime.fragments.workbox.settings;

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
public final class WorkboxSettingsFragment_MembersInjector implements MembersInjector<WorkboxSettingsFragment> {
  // This Provider is queried once for every injectMembers call. The Provider itself decides
  // whether repeated injections receive the same factory or a new one.
  private final Provider<WorkboxSettingsViewModel.Factory> viewModelFactoryProvider;

  public WorkboxSettingsFragment_MembersInjector(
      Provider<WorkboxSettingsViewModel.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<WorkboxSettingsFragment> create(
      Provider<WorkboxSettingsViewModel.Factory> viewModelFactoryProvider) {
    return new WorkboxSettingsFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(WorkboxSettingsFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.fragments.workbox.settings.WorkboxSettingsFragment.viewModelFactory")
  public static void injectViewModelFactory(WorkboxSettingsFragment instance,
      WorkboxSettingsViewModel.Factory viewModelFactory) {
    // The factory is stored with no null check. The assignment needs the viewModelFactory field to
    // be non-private to compile.
    instance.viewModelFactory = viewModelFactory;
  }
}
