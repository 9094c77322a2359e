/*
 * Adapts WorkboxMessageDialogViewModel_Factory to the view model's own Factory interface, so a
 * caller can get a view model from a SavedStateHandle alone; create forwards to the delegate's
 * get. Each static method wraps a new adapter in an InstanceFactory. The two return it as a
 * javax.inject Provider or as Dagger's internal Provider, and each Provider keeps handing out that
 * one adapter.
 */
package com.renvevex.lime.fragments.workbox.chat.messageDialog.recipients;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WorkboxMessageDialogViewModel_Factory_Impl implements WorkboxMessageDialogViewModel.Factory {
  private final WorkboxMessageDialogViewModel_Factory delegateFactory;

  // Package-private, so outside code obtains the adapter through the static methods.
  WorkboxMessageDialogViewModel_Factory_Impl(WorkboxMessageDialogViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public WorkboxMessageDialogViewModel create(SavedStateHandle savedStateHandle) {
    return delegateFactory.get(savedStateHandle);
  }

  public static Provider<WorkboxMessageDialogViewModel.Factory> create(WorkboxMessageDialogViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new WorkboxMessageDialogViewModel_Factory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<WorkboxMessageDialogViewModel.Factory> createFactoryProvider(
      WorkboxMessageDialogViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new WorkboxMessageDialogViewModel_Factory_Impl(delegateFactory));
  }
}
