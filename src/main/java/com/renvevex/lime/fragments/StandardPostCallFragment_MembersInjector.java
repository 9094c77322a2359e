/*
 * Dagger member injector for StandardPostCallFragment. create wraps a Provider<AppNameRepository>
 * in a new injector. injectMembers reads a value from it on each call and passes it to the static
 * injectAppNameRepository, which assigns the field. The fragment calls this from onCreate, before
 * super.onCreate, so the field is ready before the view is built.
 */
package com.renvevex.lime.fragments;

import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class StandardPostCallFragment_MembersInjector implements MembersInjector<StandardPostCallFragment> {
  private final Provider<AppNameRepository> appNameRepositoryProvider;

  public StandardPostCallFragment_MembersInjector(
      Provider<AppNameRepository> appNameRepositoryProvider) {
    this.appNameRepositoryProvider = appNameRepositoryProvider;
  }

  public static MembersInjector<StandardPostCallFragment> create(
      Provider<AppNameRepository> appNameRepositoryProvider) {
    return new StandardPostCallFragment_MembersInjector(appNameRepositoryProvider);
  }

  @Override
  public void injectMembers(StandardPostCallFragment instance) {
    // A new provider lookup happens on each injection; sharing depends on the binding's scope.
    injectAppNameRepository(instance, appNameRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.fragments.StandardPostCallFragment.appNameRepository")
  public static void injectAppNameRepository(StandardPostCallFragment instance,
      AppNameRepository appNameRepository) {
    // Direct field assignment; the field must remain non-private and package-visible.
    instance.appNameRepository = appNameRepository;
  }
}
