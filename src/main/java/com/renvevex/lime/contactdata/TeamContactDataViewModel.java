/*
 * A ContactDataViewModel that always passes false as the base constructor's second argument and
 * supplies a TeamContactDataSourceFactory built with the showGroups flag. It reports
 * changeOnlyParticularUser as true.
 */
package com.renvevex.lime.contactdata;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 1)
public final class TeamContactDataViewModel extends ContactDataViewModel {

    private final boolean showGroups;
    private final boolean changeOnlyParticularUser = true;
    /**
     * selectKey goes to the base class unchanged; showGroups is kept only to configure the
     * factory.
     */
    public TeamContactDataViewModel( int selectKey, boolean showGroups){
        super(selectKey, false);
        this.showGroups = showGroups;
    }

    @NotNull
    protected ContactDataSourceFactory createContactDataSourceFactory() {
        return new TeamContactDataSourceFactory(showGroups);
    }

    protected boolean getChangeOnlyParticularUser() {
        return changeOnlyParticularUser;
    }

    public static final int $stable = 0;

}
