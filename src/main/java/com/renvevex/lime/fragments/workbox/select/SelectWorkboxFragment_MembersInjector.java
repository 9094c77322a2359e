/*
 * Gives a SelectWorkboxFragment its view-model factory through field injection. The injector keeps
 * one Provider. Each injectMembers call takes one factory from that Provider and writes it into
 * the fragment's viewModelFactory field.
 */
package com.renvevex.lime.fragments.workbox.select;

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
public final class SelectWorkboxFragment_MembersInjector implements MembersInjector<SelectWorkboxFragment> {
  // This Provider is read once for every injectMembers call. Whether each call gets a new factory
  // or a shared one depends on the Provider that was passed in.
  private final Provider<SelectWorkboxViewModel.Factory> viewModelFactoryProvider;

  public SelectWorkboxFragment_MembersInjector(
      Provider<SelectWorkboxViewModel.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<SelectWorkboxFragment> create(
      Provider<SelectWorkboxViewModel.Factory> viewModelFactoryProvider) {
    return new SelectWorkboxFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(SelectWorkboxFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.fragments.workbox.select.SelectWorkboxFragment.viewModelFactory")
  public static void injectViewModelFactory(SelectWorkboxFragment instance,
      SelectWorkboxViewModel.Factory viewModelFactory) {
    // The assignment makes no null check. It compiles only because viewModelFactory on the
    // fragment is not private.
    instance.viewModelFactory = viewModelFactory;
  }
}
