/*
 * Adds five ViewModel implementations to a Dagger multibound map keyed through @ViewModelKey by
 * their class, so code injecting that map can obtain any of them from its class.
 */
package com.renvevex.lime.di;

import androidx.lifecycle.ViewModel;

import com.renvevex.lime.controllers.LimeSingleViewModel;
import com.renvevex.lime.fragments.smartpins.SmartPinsViewModel;
import com.renvevex.lime.fragments.workbox.active.ActiveWorkboxListViewModel;
import com.renvevex.lime.fragments.workbox.history.HistoryWorkboxListViewModel;
import com.renvevex.lime.hlsdk.di.ViewModelKey;
import com.renvevex.lime.viewmodels.AppMainScreenViewModel;

import dagger.Binds;
import dagger.multibindings.IntoMap;

import org.jetbrains.annotations.NotNull;

@dagger.Module
public interface WorkboxBindingModule {

    @Binds
    @IntoMap
    @ViewModelKey(ActiveWorkboxListViewModel.class)
    @NotNull
    ViewModel bindActiveListViewModel(@NotNull ActiveWorkboxListViewModel activeWorkboxListViewModel);

    @Binds
    @IntoMap
    @ViewModelKey(HistoryWorkboxListViewModel.class)
    @NotNull
    ViewModel bindHistoryListViewModel(@NotNull HistoryWorkboxListViewModel historyWorkboxListViewModel);

    @Binds
    @IntoMap
    @ViewModelKey(SmartPinsViewModel.class)
    @NotNull
    ViewModel bindSmartPinsViewModel(@NotNull SmartPinsViewModel smartPinsViewModel);

    @Binds
    @IntoMap
    @ViewModelKey(AppMainScreenViewModel.class)
    @NotNull
    ViewModel bindAppMainScreenViewModel(@NotNull AppMainScreenViewModel appMainScreenViewModel);

    /**
     * A new ViewModel needs its own method with a unique key; Dagger rejects two map entries under
     * the same key.
     */
    @Binds
    @IntoMap
    @ViewModelKey(LimeSingleViewModel.class)
    @NotNull
    ViewModel bindLimeSingleViewModel(@NotNull LimeSingleViewModel limeSingleViewModel);

}
