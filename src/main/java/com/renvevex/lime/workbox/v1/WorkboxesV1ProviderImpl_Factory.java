/*
 * Hands out new WorkboxesV1ProviderImpl objects, which take no constructor arguments, from a
 * single factory reached through create().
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
public final class WorkboxesV1ProviderImpl_Factory implements Factory<WorkboxesV1ProviderImpl> {
  @Override
  public WorkboxesV1ProviderImpl get() {
    // Builds a fresh provider on every call; reuse, if any, comes from the scope of the binding.
    return newInstance();
  }

  public static WorkboxesV1ProviderImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static WorkboxesV1ProviderImpl newInstance() {
    return new WorkboxesV1ProviderImpl();
  }

  // Nested holder delays building the one factory until create() first touches this class.
  public static final class InstanceHolder {
    @SuppressWarnings("deprecation")
    private static final WorkboxesV1ProviderImpl_Factory INSTANCE = new WorkboxesV1ProviderImpl_Factory();

    private InstanceHolder() {}
  }
}
