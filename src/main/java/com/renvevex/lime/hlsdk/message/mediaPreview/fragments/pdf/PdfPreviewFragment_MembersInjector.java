/*
 * Writes a PdfPreviewViewModel.Factory into the viewModelFactory field of a PdfPreviewFragment
 * that already exists. Only the provider is stored, so each injectMembers call asks it for a
 * factory again.
 */
package com.renvevex.lime.hlsdk.message.mediaPreview.fragments.pdf;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class PdfPreviewFragment_MembersInjector implements MembersInjector<PdfPreviewFragment> {
  private final Provider<PdfPreviewViewModel.Factory> viewModelFactoryProvider;

  public PdfPreviewFragment_MembersInjector(
      Provider<PdfPreviewViewModel.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<PdfPreviewFragment> create(
      Provider<PdfPreviewViewModel.Factory> viewModelFactoryProvider) {
    return new PdfPreviewFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(PdfPreviewFragment instance) {
    // A get() that throws aborts the injection and leaves the field unchanged.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * This static setter lets a caller that already has a factory assign it directly, without a
   * provider.
   */
  @InjectedFieldSignature("com.renvevex.lime.hlsdk.message.mediaPreview.fragments.pdf.PdfPreviewFragment.viewModelFactory")
  public static void injectViewModelFactory(PdfPreviewFragment instance,
      PdfPreviewViewModel.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
