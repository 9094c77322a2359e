/*
 * Dagger-generated injector that fills the fragment's viewModelFactory field. create wraps a
 * provider. Each injectMembers call asks that provider for a factory and passes it to the static
 * injectViewModelFactory, which assigns the field directly.
 */
package com.renvevex.lime.fragments.workbox.history;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class HistoryWorkboxListFragment_MembersInjector implements MembersInjector<HistoryWorkboxListFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public HistoryWorkboxListFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<HistoryWorkboxListFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new HistoryWorkboxListFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(HistoryWorkboxListFragment instance) {
    // get() runs on every injection, so whether fragments share one factory depends on the
    // provider passed in.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.fragments.workbox.history.HistoryWorkboxListFragment.viewModelFactory")
  public static void injectViewModelFactory(HistoryWorkboxListFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    // Plain field assignment, so the fragment's field must stay non-private for this code to
    // compile.
    instance.viewModelFactory = viewModelFactory;
  }
}
