/*
 * Holds the injected part of building an ImagePreviewViewModel, a LocalFileCache provider, while
 * the caller supplies the SavedStateHandle on each call. The class implements no Factory interface
 * because get needs that runtime argument. ImagePreviewViewModel_Factory_Impl adapts it to the
 * view model's own Factory type.
 */
package com.renvevex.lime.hlsdk.message.mediaPreview.fragments.image;

import androidx.lifecycle.SavedStateHandle;

import com.renvevex.lime.hlsdk.misc.LocalFileCache;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@ScopeMetadata
@QualifierMetadata
public final class ImagePreviewViewModel_Factory {
  private final Provider<LocalFileCache> localFileCacheProvider;

  public ImagePreviewViewModel_Factory(Provider<LocalFileCache> localFileCacheProvider) {
    this.localFileCacheProvider = localFileCacheProvider;
  }

  /**
   * Each call reads the cache provider once and builds a new view model around the handle it is
   * given.
   */
  public ImagePreviewViewModel get(SavedStateHandle handle) {
    return newInstance(handle, localFileCacheProvider.get());
  }

  public static ImagePreviewViewModel_Factory create(
      Provider<LocalFileCache> localFileCacheProvider) {
    return new ImagePreviewViewModel_Factory(localFileCacheProvider);
  }

  public static ImagePreviewViewModel newInstance(SavedStateHandle handle,
      LocalFileCache localFileCache) {
    return new ImagePreviewViewModel(handle, localFileCache);
  }
}
