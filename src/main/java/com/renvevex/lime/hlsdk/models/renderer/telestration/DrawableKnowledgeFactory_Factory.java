/*
 * Builds DrawableKnowledgeFactory objects from four injected providers. The constructor only
 * stores the providers. Each get() call then asks every provider for a value and passes the values
 * to newInstance, so every call makes a new factory object. The static create and newInstance
 * methods build the same objects from providers or from ready values.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration;

import android.content.Context;

import com.renvevex.lime.hlsdk.message.ResourceRepository;
import com.renvevex.lime.hlsdk.models.gss.GssSessionFacade;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

@ScopeMetadata
@QualifierMetadata("com.renvevex.lime.hlsdk.di.Gss")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DrawableKnowledgeFactory_Factory implements Factory<DrawableKnowledgeFactory> {
  public final Provider<ResourceRepository> repositoryProvider;

  public final Provider<CoroutineScope> scopeProvider;

  public final Provider<Context> contextProvider;

  public final Provider<GssSessionFacade> gssContextProvider;

  // No provider is called here, so nothing is resolved until get() runs.
  public DrawableKnowledgeFactory_Factory(Provider<ResourceRepository> repositoryProvider,
      Provider<CoroutineScope> scopeProvider, Provider<Context> contextProvider,
      Provider<GssSessionFacade> gssContextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.scopeProvider = scopeProvider;
    this.contextProvider = contextProvider;
    this.gssContextProvider = gssContextProvider;
  }

  @Override
  public DrawableKnowledgeFactory get() {
    // The providers are read in the same order as the constructor parameters: repository, scope,
    // context, then session facade.
    return newInstance(repositoryProvider.get(), scopeProvider.get(), contextProvider.get(), gssContextProvider.get());
  }

  public static DrawableKnowledgeFactory_Factory create(
      Provider<ResourceRepository> repositoryProvider, Provider<CoroutineScope> scopeProvider,
      Provider<Context> contextProvider, Provider<GssSessionFacade> gssContextProvider) {
    return new DrawableKnowledgeFactory_Factory(repositoryProvider, scopeProvider, contextProvider, gssContextProvider);
  }

  public static DrawableKnowledgeFactory newInstance(ResourceRepository repository,
      CoroutineScope scope, Context context, GssSessionFacade gssContext) {
    // The parameters are passed straight through, so their order must match the
    // DrawableKnowledgeFactory constructor.
    return new DrawableKnowledgeFactory(repository, scope, context, gssContext);
  }
}
