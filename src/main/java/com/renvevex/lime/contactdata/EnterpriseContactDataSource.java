/*
 * Pages enterprise contacts, optionally preceded by on-call group users. Groups are fetched only
 * when the user is in an enterprise with the call_rollover permission and this source was built
 * with showGroups. Otherwise the group step yields no entries and the list holds contacts alone.
 */
package com.renvevex.lime.contactdata;

import androidx.annotation.NonNull;

import com.renvevex.libballyhooj.client.models.PaginatedResult;
import com.renvevex.libballyhooj.model.Callable;
import com.renvevex.lime.hlsdk.client.HLClient;

import org.jdeferred2.Promise;

public class EnterpriseContactDataSource extends CallableDataSource {

    /**
     * Set at construction from the team factory's flag and never changed.
     */
    final boolean showGroups;

    public EnterpriseContactDataSource(@NonNull String searchTerm, boolean showGroups) {
        super(searchTerm);
        this.showGroups = showGroups;
    }

    @Override
    public Promise<PaginatedResult<Callable<?>>, Throwable, Void> getGroupDeferred(String searchTerm, CorrectedPageInfo pageInfo) {
        if (shouldCheckGroups() && showGroups) {
            return HLClient.INSTANCE.searchOnCallGroupUsers(searchTerm, pageInfo.page, pageInfo.pageSize);
        } else {
            return getDummyGroups();
        }
    }

    @Override
    public Promise<PaginatedResult<Callable<?>>, Throwable, Void> getContactDeferred(String searchTerm, CorrectedPageInfo pageInfo) {
        return HLClient.INSTANCE.searchEnterpriseContacts(searchTerm, pageInfo.getPage(), pageInfo.getPageSize());
    }

    @Override
    public boolean showsGroups() {
        return showGroups;
    }
}
