/*
 * Dagger members injector that sets the viewModelFactory field of WorkboxLoadingActivity. It holds
 * a Provider of the assisted ViewModel factory. injectMembers takes one factory from it and hands
 * it to the static injectViewModelFactory, which assigns the field directly.
 */
package com.renvevex.lime.controllers.post_call_workbox;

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
public final class WorkboxLoadingActivity_MembersInjector implements MembersInjector<WorkboxLoadingActivity> {
  private final Provider<WorkboxLoadingViewModel.Factory> viewModelFactoryProvider;

  public WorkboxLoadingActivity_MembersInjector(
      Provider<WorkboxLoadingViewModel.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<WorkboxLoadingActivity> create(
      Provider<WorkboxLoadingViewModel.Factory> viewModelFactoryProvider) {
    return new WorkboxLoadingActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(WorkboxLoadingActivity instance) {
    // The Provider is looked up once for each injected activity instance.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.controllers.post_call_workbox.WorkboxLoadingActivity.viewModelFactory")
  public static void injectViewModelFactory(WorkboxLoadingActivity instance,
      WorkboxLoadingViewModel.Factory viewModelFactory) {
    // This is a plain assignment with no null check, and the field must be visible from this
    // package.
    instance.viewModelFactory = viewModelFactory;
  }
}
