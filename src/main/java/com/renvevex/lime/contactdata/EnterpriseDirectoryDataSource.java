/*
 * Pages enterprise directory users with no group section. The group step resolves with no entries,
 * so every row comes from searchEnterpriseUsers, called with the source's search term and the page
 * info's page and size.
 */
package com.renvevex.lime.contactdata;

import androidx.annotation.NonNull;

import com.renvevex.libballyhooj.client.models.PaginatedResult;
import com.renvevex.libballyhooj.model.Callable;
import com.renvevex.lime.hlsdk.client.HLClient;

import org.jdeferred2.Promise;

public class EnterpriseDirectoryDataSource extends CallableDataSource {

    public EnterpriseDirectoryDataSource(@NonNull String searchTerm) {
        super(searchTerm);
    }

    @Override
    public Promise<PaginatedResult<Callable<?>>, Throwable, Void> getGroupDeferred(String searchTerm, CorrectedPageInfo pageInfo) {
        return getDummyGroups();
    }

    @Override
    public Promise<PaginatedResult<Callable<?>>, Throwable, Void> getContactDeferred(String searchTerm, CorrectedPageInfo pageInfo) {
        return HLClient.INSTANCE.searchEnterpriseUsers(searchTerm, pageInfo.getPage(), pageInfo.getPageSize());
    }

    @Override
    public boolean showsGroups() {
        // Constant false, matching the group step that yields no entries.
        return false;
    }
}
