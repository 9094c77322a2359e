/*
 * Dagger members injector that fills the viewModelFactory field of FirebaseLinkResolveActivity. It
 * holds a Provider of the assisted ViewModel factory from construction. Each injectMembers call
 * takes one factory from that Provider and passes it to the static injectViewModelFactory, which
 * writes it straight into the activity's field.
 */
package com.renvevex.lime.controllers.firebaseLingResolve;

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
public final class FirebaseLinkResolveActivity_MembersInjector implements MembersInjector<FirebaseLinkResolveActivity> {
  // The Provider is queried once per injectMembers call, so whether activities share a factory
  // depends on how the binding is scoped.
  private final Provider<FirebaseLinkResolveViewModel.Factory> viewModelFactoryProvider;

  public FirebaseLinkResolveActivity_MembersInjector(
      Provider<FirebaseLinkResolveViewModel.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<FirebaseLinkResolveActivity> create(
      Provider<FirebaseLinkResolveViewModel.Factory> viewModelFactoryProvider) {
    return new FirebaseLinkResolveActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(FirebaseLinkResolveActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.controllers.firebaseLingResolve.FirebaseLinkResolveActivity.viewModelFactory")
  public static void injectViewModelFactory(FirebaseLinkResolveActivity instance,
      FirebaseLinkResolveViewModel.Factory viewModelFactory) {
    // This is a direct field write with no null check, and it works only because the field is
    // visible from this package.
    instance.viewModelFactory = viewModelFactory;
  }
}
