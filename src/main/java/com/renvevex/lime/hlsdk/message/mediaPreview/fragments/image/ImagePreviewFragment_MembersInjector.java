/*
 * Assigns an ImagePreviewViewModel.Factory to the viewModelFactory field of an
 * ImagePreviewFragment that already exists. The injector keeps only a provider, so the factory is
 * fetched on each injectMembers call rather than once when the injector is built.
 */
package com.renvevex.lime.hlsdk.message.mediaPreview.fragments.image;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class ImagePreviewFragment_MembersInjector implements MembersInjector<ImagePreviewFragment> {
  private final Provider<ImagePreviewViewModel.Factory> viewModelFactoryProvider;

  public ImagePreviewFragment_MembersInjector(
      Provider<ImagePreviewViewModel.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ImagePreviewFragment> create(
      Provider<ImagePreviewViewModel.Factory> viewModelFactoryProvider) {
    return new ImagePreviewFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ImagePreviewFragment instance) {
    // If the provider's get() throws, the fragment's field is left as it was.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * This is static so code that already holds a factory can set the field without going through a
   * provider.
   */
  @InjectedFieldSignature("com.renvevex.lime.hlsdk.message.mediaPreview.fragments.image.ImagePreviewFragment.viewModelFactory")
  public static void injectViewModelFactory(ImagePreviewFragment instance,
      ImagePreviewViewModel.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
