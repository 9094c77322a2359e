/*
 * Adapts the generated FirebaseLinkResolveViewModel_Factory to the
 * FirebaseLinkResolveViewModel.Factory interface, which is the type the activity injector
 * receives. Its create(state) method delegates to the wrapped factory's get. The two static
 * methods each wrap one new adapter in an InstanceFactory, so every get on the returned Provider
 * gives back that same adapter.
 */
package com.renvevex.lime.controllers.firebaseLingResolve;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FirebaseLinkResolveViewModel_Factory_Impl implements FirebaseLinkResolveViewModel.Factory {
  private final FirebaseLinkResolveViewModel_Factory delegateFactory;

  FirebaseLinkResolveViewModel_Factory_Impl(FirebaseLinkResolveViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public FirebaseLinkResolveViewModel create(SavedStateHandle state) {
    return delegateFactory.get(state);
  }

  public static Provider<FirebaseLinkResolveViewModel.Factory> create(
      FirebaseLinkResolveViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new FirebaseLinkResolveViewModel_Factory_Impl(delegateFactory));
  }

  // Same as the javax-typed create, but it returns Dagger's own Provider type.
  public static dagger.internal.Provider<FirebaseLinkResolveViewModel.Factory> createFactoryProvider(
      FirebaseLinkResolveViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new FirebaseLinkResolveViewModel_Factory_Impl(delegateFactory));
  }
}
