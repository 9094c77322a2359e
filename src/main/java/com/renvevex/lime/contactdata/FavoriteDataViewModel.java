/*
 * Contact view model for favorites; it builds its pages from a FavoritesDataSourceFactory and
 * passes false as the base class's second argument.
 */
package com.renvevex.lime.contactdata;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 1)
public final class FavoriteDataViewModel extends ContactDataViewModel {

    public static final int $stable = 0;
    /**
     * Never assigned, so it keeps Java's default value of false.
     */
    private boolean changeOnlyParticularUser;

    public FavoriteDataViewModel(int callRequestAction) {
        super(callRequestAction, false);
    }

    @Override
    protected boolean getChangeOnlyParticularUser() {
        return this.changeOnlyParticularUser;
    }

    @NotNull
    @Override
    protected ContactDataSourceFactory createContactDataSourceFactory() {
        return new FavoritesDataSourceFactory();
    }
}
