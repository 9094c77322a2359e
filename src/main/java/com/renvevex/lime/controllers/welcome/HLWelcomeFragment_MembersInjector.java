/*
 * Fills the appNameRepository field of an HLWelcomeFragment for Dagger. The provider given at
 * construction is read once per injectMembers call. The static injectAppNameRepository writes the
 * field directly, so the field can also be set without building an injector.
 */
package com.renvevex.lime.controllers.welcome;

import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HLWelcomeFragment_MembersInjector implements MembersInjector<HLWelcomeFragment> {
  // Asked for a value on every injectMembers call; whether that is a new or a shared repository
  // depends on how the provider is bound.
  private final Provider<AppNameRepository> appNameRepositoryProvider;

  public HLWelcomeFragment_MembersInjector(Provider<AppNameRepository> appNameRepositoryProvider) {
    this.appNameRepositoryProvider = appNameRepositoryProvider;
  }

  public static MembersInjector<HLWelcomeFragment> create(
      Provider<AppNameRepository> appNameRepositoryProvider) {
    return new HLWelcomeFragment_MembersInjector(appNameRepositoryProvider);
  }

  @Override
  public void injectMembers(HLWelcomeFragment instance) {
    injectAppNameRepository(instance, appNameRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.controllers.welcome.HLWelcomeFragment.appNameRepository")
  public static void injectAppNameRepository(HLWelcomeFragment instance,
      AppNameRepository appNameRepository) {
    // A direct field write, so appNameRepository must stay accessible from this package, which
    // rules out private.
    instance.appNameRepository = appNameRepository;
  }
}
