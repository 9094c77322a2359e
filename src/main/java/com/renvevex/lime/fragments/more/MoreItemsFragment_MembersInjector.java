/*
 * Injects a view-model factory into MoreItemsFragment. The constructor or create stores a
 * provider, and injectMembers asks it for a factory at injection time. That factory goes to the
 * static injectViewModelFactory, which writes the fragment's field directly, so the field must be
 * reachable from this package.
 */
package com.renvevex.lime.fragments.more;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class MoreItemsFragment_MembersInjector implements MembersInjector<MoreItemsFragment> {
  /**
   * Queried once per injectMembers call; whether calls share one factory depends on how the
   * binding is scoped.
   */
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public MoreItemsFragment_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<MoreItemsFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new MoreItemsFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(MoreItemsFragment instance) {
    // Runs when the fragment is injected, so the field stays unset until then.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.fragments.more.MoreItemsFragment.viewModelFactory")
  public static void injectViewModelFactory(MoreItemsFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
