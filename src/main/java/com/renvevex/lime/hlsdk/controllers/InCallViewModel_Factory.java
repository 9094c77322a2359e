/*
 * Dagger-generated factory for InCallViewModel, built from a Context, a PictureWorker and a
 * LocalFileCache. Each get call takes one value from each of the three providers and passes them
 * to newInstance, which invokes the constructor with them in that order, so every call yields a
 * new view model. create wraps the constructor, and newInstance can also build a view model from
 * dependencies already at hand.
 */
package com.renvevex.lime.hlsdk.controllers;

import android.content.Context;

import com.renvevex.lime.hlsdk.misc.LocalFileCache;
import com.renvevex.lime.hlsdk.misc.PictureWorker;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@ScopeMetadata
@QualifierMetadata
public final class InCallViewModel_Factory implements Factory<InCallViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<PictureWorker> pictureWorkerProvider;

  private final Provider<LocalFileCache> localFileCacheProvider;

  public InCallViewModel_Factory(Provider<Context> contextProvider,
      Provider<PictureWorker> pictureWorkerProvider,
      Provider<LocalFileCache> localFileCacheProvider) {
    this.contextProvider = contextProvider;
    this.pictureWorkerProvider = pictureWorkerProvider;
    this.localFileCacheProvider = localFileCacheProvider;
  }

  @Override
  public InCallViewModel get() {
    // The provider values are passed in the constructor's parameter order: context, picture
    // worker, then file cache.
    return newInstance(contextProvider.get(), pictureWorkerProvider.get(), localFileCacheProvider.get());
  }

  public static InCallViewModel_Factory create(Provider<Context> contextProvider,
      Provider<PictureWorker> pictureWorkerProvider,
      Provider<LocalFileCache> localFileCacheProvider) {
    return new InCallViewModel_Factory(contextProvider, pictureWorkerProvider, localFileCacheProvider);
  }

  public static InCallViewModel newInstance(Context context, PictureWorker pictureWorker,
      LocalFileCache localFileCache) {
    return new InCallViewModel(context, pictureWorker, localFileCache);
  }
}
