package com.renvevex.lime.contactdata;

/**
 * Enterprise contacts; showGroups puts the on-call groups before them.
 */
public class TeamContactDataSourceFactory extends ContactDataSourceFactory {

    final boolean showGroups;

    public TeamContactDataSourceFactory(boolean showGroups) {
        this.showGroups = showGroups;
    }
}
