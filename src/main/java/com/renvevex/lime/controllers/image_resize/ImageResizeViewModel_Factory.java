/*
 * Dagger assisted-injection factory for ImageResizeViewModel. The PictureWorker comes from an
 * injected Provider, while the caller supplies the SavedStateHandle at creation time. get combines
 * the two and hands them to newInstance, which calls the constructor.
 */
package com.renvevex.lime.controllers.image_resize;

import androidx.lifecycle.SavedStateHandle;

import com.renvevex.lime.hlsdk.misc.PictureWorker;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ImageResizeViewModel_Factory {
  private final Provider<PictureWorker> pictureWorkerProvider;

  public ImageResizeViewModel_Factory(Provider<PictureWorker> pictureWorkerProvider) {
    this.pictureWorkerProvider = pictureWorkerProvider;
  }

  public ImageResizeViewModel get(SavedStateHandle savedStateHandle) {
    // The provider is queried on every get, so each ViewModel gets whatever instance the binding
    // yields, shared or new, depending on its scope.
    return newInstance(pictureWorkerProvider.get(), savedStateHandle);
  }

  public static ImageResizeViewModel_Factory create(
      Provider<PictureWorker> pictureWorkerProvider) {
    return new ImageResizeViewModel_Factory(pictureWorkerProvider);
  }

  public static ImageResizeViewModel newInstance(PictureWorker pictureWorker,
      SavedStateHandle savedStateHandle) {
    return new ImageResizeViewModel(pictureWorker, savedStateHandle);
  }
}
