/*
 * Pages through all reachable contacts with one server search, passing CorrectedPageInfo's page
 * and page size straight through. Groups are switched off in both places the base class can
 * consult: the group query is always getDummyGroups and showsGroups is always false.
 */
package com.renvevex.lime.contactdata;

import androidx.annotation.NonNull;

import com.renvevex.libballyhooj.client.models.PaginatedResult;
import com.renvevex.libballyhooj.model.Callable;
import com.renvevex.lime.hlsdk.client.HLClient;

import org.jdeferred2.Promise;

/**
 * Every contact the user can reach (personal and enterprise), with no groups.
 */
public class SimpleContactDataSource extends CallableDataSource {

    public SimpleContactDataSource(@NonNull String searchTerm) {
        super(searchTerm);
    }

    @Override
    public Promise<PaginatedResult<Callable<?>>, Throwable, Void> getGroupDeferred(String searchTerm, CorrectedPageInfo pageInfo) {
        return getDummyGroups();
    }

    @Override
    public Promise<PaginatedResult<Callable<?>>, Throwable, Void> getContactDeferred(String searchTerm, CorrectedPageInfo pageInfo) {
        return HLClient.INSTANCE.searchAllContacts(searchTerm, pageInfo.getPage(), pageInfo.getPageSize());
    }

    @Override
    public boolean showsGroups() {
        return false;
    }
}
