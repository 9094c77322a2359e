/*
 * Supplies the injected dependency for PdfPreviewViewModel, a LocalFileCache provider, and takes
 * the SavedStateHandle from each caller. Because of that per-call argument it implements no
 * Factory interface, and PdfPreviewViewModel_Factory_Impl adapts it instead.
 */
package com.renvevex.lime.hlsdk.message.mediaPreview.fragments.pdf;

import androidx.lifecycle.SavedStateHandle;

import com.renvevex.lime.hlsdk.misc.LocalFileCache;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@ScopeMetadata
@QualifierMetadata
public final class PdfPreviewViewModel_Factory {
  private final Provider<LocalFileCache> localFileCacheProvider;

  public PdfPreviewViewModel_Factory(Provider<LocalFileCache> localFileCacheProvider) {
    this.localFileCacheProvider = localFileCacheProvider;
  }

  /**
   * Fetches the cache from its provider on every call and returns a new view model bound to the
   * given handle.
   */
  public PdfPreviewViewModel get(SavedStateHandle handle) {
    return newInstance(handle, localFileCacheProvider.get());
  }

  public static PdfPreviewViewModel_Factory create(
      Provider<LocalFileCache> localFileCacheProvider) {
    return new PdfPreviewViewModel_Factory(localFileCacheProvider);
  }

  public static PdfPreviewViewModel newInstance(SavedStateHandle handle,
      LocalFileCache localFileCache) {
    return new PdfPreviewViewModel(handle, localFileCache);
  }
}
