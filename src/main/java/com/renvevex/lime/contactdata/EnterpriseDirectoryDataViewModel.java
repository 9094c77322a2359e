/*
 * Contact view model for the enterprise directory. It passes false as the base class's second
 * argument, always reports changeOnlyParticularUser as true, and builds an
 * EnterpriseDirectoryDataSourceFactory as its paging source factory.
 */
package com.renvevex.lime.contactdata;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 1)
public final class EnterpriseDirectoryDataViewModel extends ContactDataViewModel {

    public static final int $stable = 0;
    private final boolean changeOnlyParticularUser = true;

    public EnterpriseDirectoryDataViewModel(int callRequestAction) {
        super(callRequestAction, false);
    }

    @Override
    protected boolean getChangeOnlyParticularUser() {
        return this.changeOnlyParticularUser;
    }

    @NotNull
    @Override
    protected ContactDataSourceFactory createContactDataSourceFactory() {
        // Each call returns a new factory.
        return new EnterpriseDirectoryDataSourceFactory();
    }
}
