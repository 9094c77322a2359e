/*
 * Dagger factory that builds a LimeViewModelFactory from a provider of the class-to-provider map:
 * get() reads the map from the supplied provider on every call and passes it to newInstance, which
 * calls the constructor, so each get() yields a new LimeViewModelFactory.
 */
package com.renvevex.lime.hlsdk.di;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class LimeViewModelFactory_Factory implements Factory<LimeViewModelFactory> {
  private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider;

  public LimeViewModelFactory_Factory(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    this.creatorsProvider = creatorsProvider;
  }

  @Override
  public LimeViewModelFactory get() {
    return newInstance(creatorsProvider.get());
  }

  public static LimeViewModelFactory_Factory create(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    return new LimeViewModelFactory_Factory(creatorsProvider);
  }

  public static LimeViewModelFactory newInstance(
      Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
    return new LimeViewModelFactory(creators);
  }
}
