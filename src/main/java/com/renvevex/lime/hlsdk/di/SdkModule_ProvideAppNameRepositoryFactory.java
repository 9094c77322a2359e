/*
 * Produces the AppNameRepository from the graph's Context, which is the instance bound in
 * SdkComponent.Factory.create. Each get reads the Context provider, passes the Context to
 * SdkModule.provideAppNameRepository and rejects a null result.
 */
package com.renvevex.lime.hlsdk.di;

import android.content.Context;

import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.renvevex.lime.hlsdk.di.SdkScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SdkModule_ProvideAppNameRepositoryFactory implements Factory<AppNameRepository> {
  public final Provider<Context> contextProvider;

  public SdkModule_ProvideAppNameRepositoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppNameRepository get() {
    // get keeps no repository of its own; every call reads the Context and runs the module method
    // again.
    return provideAppNameRepository(contextProvider.get());
  }

  // Returns a new factory on each call because it must keep the given Context provider.
  public static SdkModule_ProvideAppNameRepositoryFactory create(
      Provider<Context> contextProvider) {
    return new SdkModule_ProvideAppNameRepositoryFactory(contextProvider);
  }

  public static AppNameRepository provideAppNameRepository(Context context) {
    return Preconditions.checkNotNullFromProvides(SdkModule.provideAppNameRepository(context));
  }
}
