/*
 * Injects the two fields a WorkboxAndKnowledgeLinkActivity needs: the app name repository it
 * inherits from ClientActivity, and its own view-model factory. injectMembers reads each provider
 * once per call. It sets the inherited field through ClientActivity's injector first, then the
 * activity's own field through the static injectViewModelFactory.
 */
package com.renvevex.lime.controllers.workbox;

import com.renvevex.lime.controllers.ClientActivity_MembersInjector;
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
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WorkboxAndKnowledgeLinkActivity_MembersInjector implements MembersInjector<WorkboxAndKnowledgeLinkActivity> {
  private final Provider<AppNameRepository> appNameRepositoryProvider;

  private final Provider<WorkboxAndKnowledgeLinkViewModel.Factory> viewModelFactoryProvider;

  public WorkboxAndKnowledgeLinkActivity_MembersInjector(
      Provider<AppNameRepository> appNameRepositoryProvider,
      Provider<WorkboxAndKnowledgeLinkViewModel.Factory> viewModelFactoryProvider) {
    this.appNameRepositoryProvider = appNameRepositoryProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<WorkboxAndKnowledgeLinkActivity> create(
      Provider<AppNameRepository> appNameRepositoryProvider,
      Provider<WorkboxAndKnowledgeLinkViewModel.Factory> viewModelFactoryProvider) {
    return new WorkboxAndKnowledgeLinkActivity_MembersInjector(appNameRepositoryProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(WorkboxAndKnowledgeLinkActivity instance) {
    // Reuses the parent class's injector so the inherited field is set exactly as for
    // ClientActivity; the supertype's field is written before the subtype's.
    ClientActivity_MembersInjector.injectAppNameRepository(instance, appNameRepositoryProvider.get());
    // The factory comes from a provider, so the activity receives a factory rather than a built
    // view model and creates the view model itself with its SavedStateHandle.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  @InjectedFieldSignature("com.renvevex.lime.controllers.workbox.WorkboxAndKnowledgeLinkActivity.viewModelFactory")
  public static void injectViewModelFactory(WorkboxAndKnowledgeLinkActivity instance,
      WorkboxAndKnowledgeLinkViewModel.Factory viewModelFactory) {
    // A direct field write, so viewModelFactory must stay accessible from this package, which
    // rules out private.
    instance.viewModelFactory = viewModelFactory;
  }
}
