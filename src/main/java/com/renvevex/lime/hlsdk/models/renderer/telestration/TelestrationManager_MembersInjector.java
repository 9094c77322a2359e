/*
 * Dagger members injector for TelestrationManager: injectMembers gets one DrawableKnowledgeFactory
 * from the provider on each call and writes it straight into the manager's public field.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class TelestrationManager_MembersInjector implements MembersInjector<TelestrationManager> {

  public final Provider<DrawableKnowledgeFactory> drawableKnowledgeFactoryProvider;

  public TelestrationManager_MembersInjector(
      Provider<DrawableKnowledgeFactory> drawableKnowledgeFactoryProvider) {
    this.drawableKnowledgeFactoryProvider = drawableKnowledgeFactoryProvider;
  }

  public static MembersInjector<TelestrationManager> create(
      Provider<DrawableKnowledgeFactory> drawableKnowledgeFactoryProvider) {
    return new TelestrationManager_MembersInjector(
        drawableKnowledgeFactoryProvider);
  }

  @Override
  public void injectMembers(TelestrationManager instance) {
    // A fresh get from the provider happens on every injection, so whether managers share one
    // factory depends on how the provider is scoped.
    injectDrawableKnowledgeFactory(instance, drawableKnowledgeFactoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationManager.drawableKnowledgeFactory")
  public static void injectDrawableKnowledgeFactory(TelestrationManager instance,
      DrawableKnowledgeFactory drawableKnowledgeFactory) {
    instance.drawableKnowledgeFactory = drawableKnowledgeFactory;
  }
}
