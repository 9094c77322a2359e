/*
 * Dagger member injector for SendIndirectInviteFragment. create wraps a
 * Provider<AppNameRepository> in a new injector. Each injectMembers call takes a fresh value from
 * that provider and passes it to the static injectAppNameRepository, which writes the fragment's
 * appNameRepository field directly.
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
public final class SendIndirectInviteFragment_MembersInjector implements MembersInjector<SendIndirectInviteFragment> {
  private final Provider<AppNameRepository> appNameRepositoryProvider;

  public SendIndirectInviteFragment_MembersInjector(
      Provider<AppNameRepository> appNameRepositoryProvider) {
    this.appNameRepositoryProvider = appNameRepositoryProvider;
  }

  public static MembersInjector<SendIndirectInviteFragment> create(
      Provider<AppNameRepository> appNameRepositoryProvider) {
    return new SendIndirectInviteFragment_MembersInjector(appNameRepositoryProvider);
  }

  @Override
  public void injectMembers(SendIndirectInviteFragment instance) {
    // Whether repeated injections share one repository instance depends on the scope of the
    // provider's binding.
    injectAppNameRepository(instance, appNameRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.fragments.SendIndirectInviteFragment.appNameRepository")
  public static void injectAppNameRepository(SendIndirectInviteFragment instance,
      AppNameRepository appNameRepository) {
    // Requires the target field to be non-private and reachable from this package.
    instance.appNameRepository = appNameRepository;
  }
}
