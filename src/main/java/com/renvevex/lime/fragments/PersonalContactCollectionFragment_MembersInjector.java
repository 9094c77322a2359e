/*
 * Dagger member injector that fills the appNameRepository field of a
 * PersonalContactCollectionFragment. The static create method wraps a Provider in a new injector.
 * injectMembers then asks that provider for one AppNameRepository on each call and passes it to
 * the static injectAppNameRepository, which assigns the field directly.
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
public final class PersonalContactCollectionFragment_MembersInjector implements MembersInjector<PersonalContactCollectionFragment> {
  private final Provider<AppNameRepository> appNameRepositoryProvider;

  public PersonalContactCollectionFragment_MembersInjector(
      Provider<AppNameRepository> appNameRepositoryProvider) {
    this.appNameRepositoryProvider = appNameRepositoryProvider;
  }

  public static MembersInjector<PersonalContactCollectionFragment> create(
      Provider<AppNameRepository> appNameRepositoryProvider) {
    return new PersonalContactCollectionFragment_MembersInjector(appNameRepositoryProvider);
  }

  @Override
  public void injectMembers(PersonalContactCollectionFragment instance) {
    // get() runs on every injection, so whether separate fragments share one repository depends on
    // how the provider's binding is scoped.
    injectAppNameRepository(instance, appNameRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.fragments.PersonalContactCollectionFragment.appNameRepository")
  public static void injectAppNameRepository(PersonalContactCollectionFragment instance,
      AppNameRepository appNameRepository) {
    // This is a plain field write, so appNameRepository must stay non-private and visible from
    // this package.
    instance.appNameRepository = appNameRepository;
  }
}
