/*
 * Builds ShareMediaScreenViewModel objects by pairing a SavedStateHandle passed in by the caller
 * with a Context taken from an injected Provider. The static create wraps a provider in this
 * factory, newInstance calls the constructor with ready values, and get joins the two.
 */
package com.renvevex.lime.controllers.shareMedia;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ShareMediaScreenViewModel_Factory {
  private final Provider<Context> contextProvider;

  public ShareMediaScreenViewModel_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  /**
   * The Context is fetched from the provider on each call rather than once at construction, so
   * whatever that provider yields at call time is used.
   */
  public ShareMediaScreenViewModel get(SavedStateHandle savedStateHandle) {
    return newInstance(savedStateHandle, contextProvider.get());
  }

  public static ShareMediaScreenViewModel_Factory create(Provider<Context> contextProvider) {
    return new ShareMediaScreenViewModel_Factory(contextProvider);
  }

  public static ShareMediaScreenViewModel newInstance(SavedStateHandle savedStateHandle,
      Context context) {
    return new ShareMediaScreenViewModel(savedStateHandle, context);
  }
}
