/*
 * Dagger members injector for LimeSingleActivity. It holds six providers: the generic
 * ViewModelProvider factory plus the image-resize, share-media, add/edit-area, add/edit-asset and
 * show-asset view model factories. injectMembers takes one value from each provider and writes it
 * into the matching activity field through the static inject methods. Those static methods can
 * also be called on their own to set a single field.
 */
package com.renvevex.lime.controllers;

import androidx.lifecycle.ViewModelProvider;

import com.renvevex.lime.controllers.image_resize.ImageResizeViewModel;
import com.renvevex.lime.controllers.shareMedia.ShareMediaScreenViewModel;
import com.renvevex.lime.controllers.smartPins.area.AddEditAreaViewModel;
import com.renvevex.lime.controllers.smartPins.asset.AddEditAssetViewModel;
import com.renvevex.lime.controllers.smartPins.asset.ShowAssetViewModel;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class LimeSingleActivity_MembersInjector implements MembersInjector<LimeSingleActivity> {
  /**
   * Each provider is queried on every injectMembers call; whether it hands back the same object
   * each time depends on how its binding is scoped.
   */
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<ImageResizeViewModel.Factory> imageResizeViewModelFactoryProvider;

  private final Provider<ShareMediaScreenViewModel.Factory> shareMediaViewModelFactoryProvider;

  private final Provider<AddEditAreaViewModel.Factory> addEditAreaViewModelFactoryProvider;

  private final Provider<AddEditAssetViewModel.Factory> addEditAssetViewModelFactoryProvider;

  private final Provider<ShowAssetViewModel.Factory> showAssetViewModelFactoryProvider;

  /**
   * Only stores the providers; nothing is resolved until injectMembers runs.
   */
  public LimeSingleActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<ImageResizeViewModel.Factory> imageResizeViewModelFactoryProvider,
      Provider<ShareMediaScreenViewModel.Factory> shareMediaViewModelFactoryProvider,
      Provider<AddEditAreaViewModel.Factory> addEditAreaViewModelFactoryProvider,
      Provider<AddEditAssetViewModel.Factory> addEditAssetViewModelFactoryProvider,
      Provider<ShowAssetViewModel.Factory> showAssetViewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.imageResizeViewModelFactoryProvider = imageResizeViewModelFactoryProvider;
    this.shareMediaViewModelFactoryProvider = shareMediaViewModelFactoryProvider;
    this.addEditAreaViewModelFactoryProvider = addEditAreaViewModelFactoryProvider;
    this.addEditAssetViewModelFactoryProvider = addEditAssetViewModelFactoryProvider;
    this.showAssetViewModelFactoryProvider = showAssetViewModelFactoryProvider;
  }

  /**
   * Static entry point that builds the injector from the six providers, in the same order as the
   * constructor.
   */
  public static MembersInjector<LimeSingleActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<ImageResizeViewModel.Factory> imageResizeViewModelFactoryProvider,
      Provider<ShareMediaScreenViewModel.Factory> shareMediaViewModelFactoryProvider,
      Provider<AddEditAreaViewModel.Factory> addEditAreaViewModelFactoryProvider,
      Provider<AddEditAssetViewModel.Factory> addEditAssetViewModelFactoryProvider,
      Provider<ShowAssetViewModel.Factory> showAssetViewModelFactoryProvider) {
    return new LimeSingleActivity_MembersInjector(viewModelFactoryProvider, imageResizeViewModelFactoryProvider, shareMediaViewModelFactoryProvider, addEditAreaViewModelFactoryProvider, addEditAssetViewModelFactoryProvider, showAssetViewModelFactoryProvider);
  }

  /**
   * The fields are filled one after another in this fixed order; if a provider throws, the fields
   * after it stay unset.
   */
  @Override
  public void injectMembers(LimeSingleActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectImageResizeViewModelFactory(instance, imageResizeViewModelFactoryProvider.get());
    injectShareMediaViewModelFactory(instance, shareMediaViewModelFactoryProvider.get());
    injectAddEditAreaViewModelFactory(instance, addEditAreaViewModelFactoryProvider.get());
    injectAddEditAssetViewModelFactory(instance, addEditAssetViewModelFactoryProvider.get());
    injectShowAssetViewModelFactory(instance, showAssetViewModelFactoryProvider.get());
  }

  /**
   * The annotation names the target field, and the static setter writes it directly, so the field
   * must stay non-private and visible from this package.
   */
  @InjectedFieldSignature("com.renvevex.lime.controllers.LimeSingleActivity.viewModelFactory")
  public static void injectViewModelFactory(LimeSingleActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  @InjectedFieldSignature("com.renvevex.lime.controllers.LimeSingleActivity.imageResizeViewModelFactory")
  public static void injectImageResizeViewModelFactory(LimeSingleActivity instance,
      ImageResizeViewModel.Factory imageResizeViewModelFactory) {
    // Writes the image-resize factory straight into the activity, replacing any earlier value.
    instance.imageResizeViewModelFactory = imageResizeViewModelFactory;
  }

  @InjectedFieldSignature("com.renvevex.lime.controllers.LimeSingleActivity.shareMediaViewModelFactory")
  public static void injectShareMediaViewModelFactory(LimeSingleActivity instance,
      ShareMediaScreenViewModel.Factory shareMediaViewModelFactory) {
    instance.shareMediaViewModelFactory = shareMediaViewModelFactory;
  }

  @InjectedFieldSignature("com.renvevex.lime.controllers.LimeSingleActivity.addEditAreaViewModelFactory")
  public static void injectAddEditAreaViewModelFactory(LimeSingleActivity instance,
      AddEditAreaViewModel.Factory addEditAreaViewModelFactory) {
    // Only the provided value is written here; other fields are left untouched.
    instance.addEditAreaViewModelFactory = addEditAreaViewModelFactory;
  }

  @InjectedFieldSignature("com.renvevex.lime.controllers.LimeSingleActivity.addEditAssetViewModelFactory")
  public static void injectAddEditAssetViewModelFactory(LimeSingleActivity instance,
      AddEditAssetViewModel.Factory addEditAssetViewModelFactory) {
    instance.addEditAssetViewModelFactory = addEditAssetViewModelFactory;
  }

  @InjectedFieldSignature("com.renvevex.lime.controllers.LimeSingleActivity.showAssetViewModelFactory")
  public static void injectShowAssetViewModelFactory(LimeSingleActivity instance,
      ShowAssetViewModel.Factory showAssetViewModelFactory) {
    instance.showAssetViewModelFactory = showAssetViewModelFactory;
  }
}
