/*
 * Wraps the generated ImageResizeViewModel_Factory behind the ImageResizeViewModel.Factory
 * interface. This lets callers create the ViewModel from only a SavedStateHandle, while the
 * delegate fills in the PictureWorker.
 */
package com.renvevex.lime.controllers.image_resize;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ImageResizeViewModel_Factory_Impl implements ImageResizeViewModel.Factory {
  private final ImageResizeViewModel_Factory delegateFactory;

  ImageResizeViewModel_Factory_Impl(ImageResizeViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ImageResizeViewModel create(SavedStateHandle state) {
    return delegateFactory.get(state);
  }

  public static Provider<ImageResizeViewModel.Factory> create(
      ImageResizeViewModel_Factory delegateFactory) {
    // InstanceFactory returns this single adapter on every get, so all injection sites share it.
    return InstanceFactory.create(new ImageResizeViewModel_Factory_Impl(delegateFactory));
  }

  // Identical to create, but typed as Dagger's internal Provider.
  public static dagger.internal.Provider<ImageResizeViewModel.Factory> createFactoryProvider(
      ImageResizeViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new ImageResizeViewModel_Factory_Impl(delegateFactory));
  }
}
