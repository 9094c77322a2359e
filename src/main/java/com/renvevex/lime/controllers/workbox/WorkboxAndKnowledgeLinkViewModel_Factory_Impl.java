/*
 * Adapts WorkboxAndKnowledgeLinkViewModel_Factory to the WorkboxAndKnowledgeLinkViewModel.Factory
 * interface, so code holding that interface can create view models by passing only a
 * SavedStateHandle. Both static methods wrap one new adapter in an InstanceFactory, so their
 * provider returns that same adapter every time.
 */
package com.renvevex.lime.controllers.workbox;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WorkboxAndKnowledgeLinkViewModel_Factory_Impl implements WorkboxAndKnowledgeLinkViewModel.Factory {
  private final WorkboxAndKnowledgeLinkViewModel_Factory delegateFactory;

  WorkboxAndKnowledgeLinkViewModel_Factory_Impl(
      WorkboxAndKnowledgeLinkViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public WorkboxAndKnowledgeLinkViewModel create(SavedStateHandle handle) {
    // Every call goes through the delegate, which reads the repository from its provider again.
    return delegateFactory.get(handle);
  }

  public static Provider<WorkboxAndKnowledgeLinkViewModel.Factory> create(
      WorkboxAndKnowledgeLinkViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new WorkboxAndKnowledgeLinkViewModel_Factory_Impl(delegateFactory));
  }

  // Gives the same result as create, but typed as Dagger's own Provider instead of
  // javax.inject.Provider.
  public static dagger.internal.Provider<WorkboxAndKnowledgeLinkViewModel.Factory> createFactoryProvider(
      WorkboxAndKnowledgeLinkViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new WorkboxAndKnowledgeLinkViewModel_Factory_Impl(delegateFactory));
  }
}
