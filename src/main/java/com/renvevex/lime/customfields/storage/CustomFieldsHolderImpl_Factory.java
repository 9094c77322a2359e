/*
 * Dagger factory for CustomFieldsHolderImpl. create wraps a Context provider, and each get call
 * asks that provider for a Context and hands it to newInstance, which calls the holder's
 * constructor.
 */
package com.renvevex.lime.customfields.storage;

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
public final class CustomFieldsHolderImpl_Factory implements Factory<CustomFieldsHolderImpl> {
  private final Provider<Context> contextProvider;

  public CustomFieldsHolderImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CustomFieldsHolderImpl get() {
    // Nothing is cached here, so every get call builds a new CustomFieldsHolderImpl from a freshly
    // provided Context.
    return newInstance(contextProvider.get());
  }

  public static CustomFieldsHolderImpl_Factory create(Provider<Context> contextProvider) {
    return new CustomFieldsHolderImpl_Factory(contextProvider);
  }

  public static CustomFieldsHolderImpl newInstance(Context context) {
    return new CustomFieldsHolderImpl(context);
  }
}
