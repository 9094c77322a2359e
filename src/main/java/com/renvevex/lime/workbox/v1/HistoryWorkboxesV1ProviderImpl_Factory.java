/*
 * Makes HistoryWorkboxesV1ProviderImpl objects, which need no dependencies, through one shared
 * factory object.
 */
package com.renvevex.lime.workbox.v1;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HistoryWorkboxesV1ProviderImpl_Factory implements Factory<HistoryWorkboxesV1ProviderImpl> {
  @Override
  public HistoryWorkboxesV1ProviderImpl get() {
    // The factory is shared but its products are not: every get() returns a new provider.
    return newInstance();
  }

  public static HistoryWorkboxesV1ProviderImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HistoryWorkboxesV1ProviderImpl newInstance() {
    return new HistoryWorkboxesV1ProviderImpl();
  }

  // INSTANCE is created when the JVM first initialises InstanceHolder, which happens on the first
  // create() call; class initialisation runs once, so no explicit locking is needed.
  public static final class InstanceHolder {
    @SuppressWarnings("deprecation")
    private static final HistoryWorkboxesV1ProviderImpl_Factory INSTANCE = new HistoryWorkboxesV1ProviderImpl_Factory();

    private InstanceHolder() {}
  }
}
