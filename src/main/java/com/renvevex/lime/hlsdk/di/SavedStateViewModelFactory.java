/*
 * Contract for building a ViewModel of type T from a SavedStateHandle.
 */
package com.renvevex.lime.hlsdk.di;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

public interface SavedStateViewModelFactory<T extends ViewModel> {
    T create(SavedStateHandle handle);
}
