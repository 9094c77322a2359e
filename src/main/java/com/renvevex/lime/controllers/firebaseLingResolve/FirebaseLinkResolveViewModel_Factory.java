/*
 * Dagger assisted-injection factory for FirebaseLinkResolveViewModel. The ViewModel has no
 * injected dependencies, so get simply forwards the caller's SavedStateHandle through newInstance
 * to the constructor.
 */
package com.renvevex.lime.controllers.firebaseLingResolve;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FirebaseLinkResolveViewModel_Factory {
  public FirebaseLinkResolveViewModel get(SavedStateHandle state) {
    return newInstance(state);
  }

  public static FirebaseLinkResolveViewModel_Factory create() {
    return new FirebaseLinkResolveViewModel_Factory();
  }

  // Static entry point that can be used without a factory instance.
  public static FirebaseLinkResolveViewModel newInstance(SavedStateHandle state) {
    return new FirebaseLinkResolveViewModel(state);
  }
}
