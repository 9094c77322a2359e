/*
 * Supplies the two queries that CallableDataSource pages through: favorite on-call groups and
 * favorite contacts. Both are requested with the 1-based page and the page size from
 * CorrectedPageInfo, which may be wider than the range asked for.
 */
package com.renvevex.lime.contactdata;

import androidx.annotation.NonNull;

import com.renvevex.libballyhooj.client.models.PaginatedResult;
import com.renvevex.libballyhooj.model.Callable;
import com.renvevex.lime.hlsdk.client.HLClient;

import org.jdeferred2.Promise;

/**
 * The user's favorites, preceded by the favorite on-call groups when the user may call groups.
 */
public class FavoritesDataSource extends CallableDataSource {

    public FavoritesDataSource(@NonNull String searchTerm) {
        super(searchTerm);
    }

    @Override
    public Promise<PaginatedResult<Callable<?>>, Throwable, Void> getGroupDeferred(String searchTerm, CorrectedPageInfo pageInfo) {
        // When groups are not allowed, getDummyGroups stands in for the server query. showsGroups
        // returns the same shouldCheckGroups answer, so the two cannot disagree.
        if (shouldCheckGroups()) {
            return HLClient.INSTANCE.searchCallGroupFavorites(searchTerm, pageInfo.getPage(), pageInfo.getPageSize());
        } else {
            return getDummyGroups();
        }
    }

    @Override
    public Promise<PaginatedResult<Callable<?>>, Throwable, Void> getContactDeferred(String searchTerm, CorrectedPageInfo pageInfo) {
        return HLClient.INSTANCE.searchFavoriteContacts(searchTerm, pageInfo.getPage(), pageInfo.getPageSize());
    }

    @Override
    public boolean showsGroups() {
        return shouldCheckGroups();
    }
}
