/*
 * Creates WorkboxSettingHolderImpl objects from a Context taken from its provider.
 */
package com.renvevex.lime.workbox.util;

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
    "rawtypes"
})
public final class WorkboxSettingHolderImpl_Factory implements Factory<WorkboxSettingHolderImpl> {
  private final Provider<Context> contextProvider;

  public WorkboxSettingHolderImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WorkboxSettingHolderImpl get() {
    // Each get() builds a new holder; any sharing of one instance comes from the @AppScope on its
    // binding, not from this class.
    return newInstance(contextProvider.get());
  }

  public static WorkboxSettingHolderImpl_Factory create(Provider<Context> contextProvider) {
    return new WorkboxSettingHolderImpl_Factory(contextProvider);
  }

  // Static so a caller that already holds a Context can build the holder without making a factory
  // object.
  public static WorkboxSettingHolderImpl newInstance(Context context) {
    return new WorkboxSettingHolderImpl(context);
  }
}
