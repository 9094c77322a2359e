/*
 * Adapts ShareMediaScreenViewModel_Factory to the ShareMediaScreenViewModel.Factory interface, so
 * code that holds only that interface can build view models from a SavedStateHandle. Every create
 * call forwards directly to the delegate's get, which supplies the injected Context.
 */
package com.renvevex.lime.controllers.shareMedia;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
public final class ShareMediaScreenViewModel_Factory_Impl implements ShareMediaScreenViewModel.Factory {
  private final ShareMediaScreenViewModel_Factory delegateFactory;

  ShareMediaScreenViewModel_Factory_Impl(ShareMediaScreenViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ShareMediaScreenViewModel create(SavedStateHandle savedStateHandle) {
    return delegateFactory.get(savedStateHandle);
  }

  /**
   * Wraps one new adapter in an InstanceFactory, so the returned provider gives back that same
   * adapter on every get. createFactoryProvider below does the same with the
   * dagger.internal.Provider type.
   */
  public static Provider<ShareMediaScreenViewModel.Factory> create(
      ShareMediaScreenViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new ShareMediaScreenViewModel_Factory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<ShareMediaScreenViewModel.Factory> createFactoryProvider(
      ShareMediaScreenViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new ShareMediaScreenViewModel_Factory_Impl(delegateFactory));
  }
}
