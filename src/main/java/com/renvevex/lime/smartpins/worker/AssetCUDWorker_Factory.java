/*
 * Builds AssetCUDWorker instances for Dagger's assisted injection. The repository comes from an
 * injected provider, while the caller passes the Context and WorkerParameters for each worker it
 * creates.
 */
package com.renvevex.lime.smartpins.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.renvevex.lime.smartpins.SmartPinsRepository;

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
public final class AssetCUDWorker_Factory {
  private final Provider<SmartPinsRepository> repositoryProvider;

  public AssetCUDWorker_Factory(Provider<SmartPinsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static AssetCUDWorker_Factory create(Provider<SmartPinsRepository> repositoryProvider) {
    return new AssetCUDWorker_Factory(repositoryProvider);
  }

  public static AssetCUDWorker newInstance(Context context, WorkerParameters params,
      SmartPinsRepository repository) {
    return new AssetCUDWorker(context, params, repository);
  }

  public AssetCUDWorker get(Context context, WorkerParameters params) {
    // A new repositoryProvider.get() runs for every worker built, so whether workers share one
    // repository depends on how the binding is scoped.
    return newInstance(context, params, repositoryProvider.get());
  }
}
