/*
 * Dagger factory for LimeSingleViewModel. get() resolves an AppNameRepository and a Context from
 * their providers on every call and passes them to newInstance, so each call builds a new view
 * model. create wraps the two providers, and newInstance builds one directly from values already
 * in hand.
 */
package com.renvevex.lime.controllers;

import android.content.Context;

import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class LimeSingleViewModel_Factory implements Factory<LimeSingleViewModel> {
  private final Provider<AppNameRepository> appNameRepositoryProvider;

  private final Provider<Context> contextProvider;

  public LimeSingleViewModel_Factory(Provider<AppNameRepository> appNameRepositoryProvider,
      Provider<Context> contextProvider) {
    this.appNameRepositoryProvider = appNameRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public LimeSingleViewModel get() {
    return newInstance(appNameRepositoryProvider.get(), contextProvider.get());
  }

  public static LimeSingleViewModel_Factory create(
      Provider<AppNameRepository> appNameRepositoryProvider, Provider<Context> contextProvider) {
    return new LimeSingleViewModel_Factory(appNameRepositoryProvider, contextProvider);
  }

  public static LimeSingleViewModel newInstance(AppNameRepository appNameRepository,
      Context context) {
    return new LimeSingleViewModel(appNameRepository, context);
  }
}
