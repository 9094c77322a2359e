/*
 * Gives a WorkboxDisplayFragment its view-model factory through field injection. One Provider is
 * kept. Each injectMembers call takes a factory from it and writes that factory into the
 * fragment's viewModelFactory field.
 */
package com.renvevex.lime.fragments.workbox.workbox;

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
public final class WorkboxDisplayFragment_MembersInjector implements MembersInjector<WorkboxDisplayFragment> {
  // This Provider is read once per injectMembers call. Whether fragments share one factory depends
  // on the Provider that was supplied.
  private final Provider<WorkboxDisplayViewModel.Factory> viewModelFactoryProvider;

  public WorkboxDisplayFragment_MembersInjector(
      Provider<WorkboxDisplayViewModel.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<WorkboxDisplayFragment> create(
      Provider<WorkboxDisplayViewModel.Factory> viewModelFactoryProvider) {
    return new WorkboxDisplayFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(WorkboxDisplayFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.fragments.workbox.workbox.WorkboxDisplayFragment.viewModelFactory")
  public static void injectViewModelFactory(WorkboxDisplayFragment instance,
      WorkboxDisplayViewModel.Factory viewModelFactory) {
    // The assignment does no null check. It needs viewModelFactory on the fragment to be
    // non-private to compile.
    instance.viewModelFactory = viewModelFactory;
  }
}
