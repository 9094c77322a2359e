/*
 * Lets code that depends on the PdfPreviewViewModel.Factory interface create view models: create
 * passes the SavedStateHandle through to the delegate factory's get.
 */
package com.renvevex.lime.hlsdk.message.mediaPreview.fragments.pdf;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

@DaggerGenerated
public final class PdfPreviewViewModel_Factory_Impl implements PdfPreviewViewModel.Factory {
  private final PdfPreviewViewModel_Factory delegateFactory;

  public PdfPreviewViewModel_Factory_Impl(PdfPreviewViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public PdfPreviewViewModel create(SavedStateHandle handle) {
    return delegateFactory.get(handle);
  }

  /**
   * Both this method and create wrap a single new Impl in an InstanceFactory, which hands back
   * that one object on every get. They differ only in which Provider type they return.
   */
  public static Provider<PdfPreviewViewModel.Factory> createFactoryProvider(
      PdfPreviewViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new PdfPreviewViewModel_Factory_Impl(delegateFactory));
  }

  public static javax.inject.Provider<PdfPreviewViewModel.Factory> create(
      PdfPreviewViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new PdfPreviewViewModel_Factory_Impl(delegateFactory));
  }
}
