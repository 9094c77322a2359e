/*
 * Hands Dagger an OkHttpClient by delegating to TalsatraModule.INSTANCE; create() returns one
 * shared factory object, since the factory has no fields.
 */
package com.renvevex.lime.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class TalsatraModule_GetCustomHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return getCustomHttpClient();
  }

  public static TalsatraModule_GetCustomHttpClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient getCustomHttpClient() {
    // Nothing is cached here: each call asks TalsatraModule for a client, and a null result
    // throws.
    return Preconditions.checkNotNullFromProvides(TalsatraModule.INSTANCE.getCustomHttpClient());
  }

  /**
   * The holder is initialised on first use, when create() reads INSTANCE, and the JVM runs that
   * initialisation once even under concurrent calls.
   */
  private static final class InstanceHolder {
    private static final TalsatraModule_GetCustomHttpClientFactory INSTANCE = new TalsatraModule_GetCustomHttpClientFactory();
  }
}
