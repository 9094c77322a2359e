/*
 * Adapts ImagePreviewViewModel_Factory to the ImagePreviewViewModel.Factory interface. Callers
 * pass only a SavedStateHandle, and create forwards it to the delegate's get.
 */
package com.renvevex.lime.hlsdk.message.mediaPreview.fragments.image;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

@DaggerGenerated
public final class ImagePreviewViewModel_Factory_Impl implements ImagePreviewViewModel.Factory {
  private final ImagePreviewViewModel_Factory delegateFactory;

  public ImagePreviewViewModel_Factory_Impl(ImagePreviewViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ImagePreviewViewModel create(SavedStateHandle handle) {
    return delegateFactory.get(handle);
  }

  /**
   * This method and create below each wrap one new Impl in an InstanceFactory, whose get returns
   * that same object every time. The two methods differ only in whether they return the
   * dagger.internal or the javax.inject Provider type.
   */
  public static Provider<ImagePreviewViewModel.Factory> createFactoryProvider(
      ImagePreviewViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new ImagePreviewViewModel_Factory_Impl(delegateFactory));
  }

  public static javax.inject.Provider<ImagePreviewViewModel.Factory> create(
      ImagePreviewViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new ImagePreviewViewModel_Factory_Impl(delegateFactory));
  }
}
