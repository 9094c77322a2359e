/*
 * Fills the viewModelFactory field of WorkboxMessageRecipientsDialog. injectMembers reads the
 * provider once per call and stores the result through injectViewModelFactory, which writes the
 * field directly. That direct write requires the field to be reachable from this package.
 * Injection has to run before the dialog first reads viewModelFactory.
 */
package com.renvevex.lime.fragments.workbox.chat.messageDialog.recipients;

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
public final class WorkboxMessageRecipientsDialog_MembersInjector implements MembersInjector<WorkboxMessageRecipientsDialog> {
  private final Provider<WorkboxMessageDialogViewModel.Factory> viewModelFactoryProvider;

  public WorkboxMessageRecipientsDialog_MembersInjector(Provider<WorkboxMessageDialogViewModel.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<WorkboxMessageRecipientsDialog> create(Provider<WorkboxMessageDialogViewModel.Factory> viewModelFactoryProvider) {
    return new WorkboxMessageRecipientsDialog_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(WorkboxMessageRecipientsDialog instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  // Static, so a caller can also set the field with a factory obtained some other way, without a
  // provider.
  @InjectedFieldSignature("com.renvevex.lime.fragments.workbox.chat.messageDialog.recipients.WorkboxMessageRecipientsDialog.viewModelFactory")
  public static void injectViewModelFactory(WorkboxMessageRecipientsDialog instance, WorkboxMessageDialogViewModel.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
