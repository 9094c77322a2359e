/*
 * Supplies AreaSettingsHolderImpl objects to Dagger, each built from an Android Context obtained
 * through the injected provider, while newInstance builds one straight from a Context.
 */
package com.renvevex.lime.smartpins.util;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AreaSettingsHolderImpl_Factory implements Factory<AreaSettingsHolderImpl> {
  private final Provider<Context> contextProvider;

  public AreaSettingsHolderImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  // Asks the provider for a Context on every call and returns a new holder, so any sharing comes
  // from the binding's scope.
  @Override
  public AreaSettingsHolderImpl get() {
    return newInstance(contextProvider.get());
  }

  public static AreaSettingsHolderImpl_Factory create(Provider<Context> contextProvider) {
    return new AreaSettingsHolderImpl_Factory(contextProvider);
  }

  public static AreaSettingsHolderImpl newInstance(Context context) {
    return new AreaSettingsHolderImpl(context);
  }
}
