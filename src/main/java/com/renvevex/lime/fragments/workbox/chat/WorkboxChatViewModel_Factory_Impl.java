/*
 * Adapts WorkboxChatViewModel_Factory to the WorkboxChatViewModel.Factory interface.
 * create(handle) forwards the handle to the delegate's get. The static methods wrap one adapter in
 * an InstanceFactory, whose get returns that same adapter every time.
 */
package com.renvevex.lime.fragments.workbox.chat;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
public final class WorkboxChatViewModel_Factory_Impl implements WorkboxChatViewModel.Factory {
  private final WorkboxChatViewModel_Factory delegateFactory;

  /**
   * Package-private, so code outside this package obtains instances only through the static
   * methods.
   */
  WorkboxChatViewModel_Factory_Impl(WorkboxChatViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public WorkboxChatViewModel create(SavedStateHandle handle) {
    return delegateFactory.get(handle);
  }

  public static Provider<WorkboxChatViewModel.Factory> create(
      WorkboxChatViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new WorkboxChatViewModel_Factory_Impl(delegateFactory));
  }

  /**
   * Identical to create except for returning Dagger's own Provider type.
   */
  public static dagger.internal.Provider<WorkboxChatViewModel.Factory> createFactoryProvider(
      WorkboxChatViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new WorkboxChatViewModel_Factory_Impl(delegateFactory));
  }
}
