/*
 * Adapts SessionChatViewModel_Factory to the SessionChatViewModel.Factory interface, forwarding
 * each create call and its SavedStateHandle to the delegate's get.
 */
package com.renvevex.lime.message;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
public final class SessionChatViewModel_Factory_Impl implements SessionChatViewModel.Factory {
  private final SessionChatViewModel_Factory delegateFactory;

  SessionChatViewModel_Factory_Impl(SessionChatViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public SessionChatViewModel create(SavedStateHandle savedStateHandle) {
    return delegateFactory.get(savedStateHandle);
  }

  /**
   * Wraps one adapter in an InstanceFactory, so the returned provider hands out that same adapter
   * every time. createFactoryProvider does the same with the dagger.internal Provider type.
   */
  public static Provider<SessionChatViewModel.Factory> create(
      SessionChatViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new SessionChatViewModel_Factory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<SessionChatViewModel.Factory> createFactoryProvider(
      SessionChatViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new SessionChatViewModel_Factory_Impl(delegateFactory));
  }
}
