/*
 * Fills the viewModelFactory field of a WorkboxDetailsFragment. The injector keeps a provider of
 * WorkboxDetailsViewModel.Factory. Each injectMembers call asks that provider for a factory and
 * passes it to the static injectViewModelFactory, which writes the fragment's field directly, so
 * that field cannot be private.
 */
package com.renvevex.lime.fragments.workbox.details;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WorkboxDetailsFragment_MembersInjector implements MembersInjector<WorkboxDetailsFragment> {
  private final Provider<WorkboxDetailsViewModel.Factory> viewModelFactoryProvider;

  public WorkboxDetailsFragment_MembersInjector(Provider<WorkboxDetailsViewModel.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<WorkboxDetailsFragment> create(Provider<WorkboxDetailsViewModel.Factory> viewModelFactoryProvider) {
    return new WorkboxDetailsFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(WorkboxDetailsFragment instance) {
    // The provider is asked again on every injection. Whether two fragments receive the same
    // factory depends on how that provider is scoped.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.fragments.workbox.details.WorkboxDetailsFragment.viewModelFactory")
  public static void injectViewModelFactory(WorkboxDetailsFragment instance, WorkboxDetailsViewModel.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
