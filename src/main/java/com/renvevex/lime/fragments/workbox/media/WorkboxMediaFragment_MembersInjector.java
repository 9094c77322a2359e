/*
 * Dagger-generated injector that sets the media fragment's viewModelFactory field to the assisted
 * WorkboxMediaViewModel.Factory. injectMembers takes one factory from the wrapped provider and
 * assigns it through the static injectViewModelFactory.
 */
package com.renvevex.lime.fragments.workbox.media;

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
public final class WorkboxMediaFragment_MembersInjector implements MembersInjector<WorkboxMediaFragment> {
  private final Provider<WorkboxMediaViewModel.Factory> viewModelFactoryProvider;

  public WorkboxMediaFragment_MembersInjector(
      Provider<WorkboxMediaViewModel.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<WorkboxMediaFragment> create(
      Provider<WorkboxMediaViewModel.Factory> viewModelFactoryProvider) {
    return new WorkboxMediaFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(WorkboxMediaFragment instance) {
    // The injected value is the factory, not a view model, so the fragment can still supply its
    // own SavedStateHandle later.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.fragments.workbox.media.WorkboxMediaFragment.viewModelFactory")
  public static void injectViewModelFactory(WorkboxMediaFragment instance,
      WorkboxMediaViewModel.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
