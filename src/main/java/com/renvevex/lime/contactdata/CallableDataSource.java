/*
 * Pages a combined list in which groups come first and contacts follow, fetching each through the
 * subclass's getGroupDeferred and getContactDeferred. loadInitial blocks on a latch until the
 * group request, and then the contact request, finish, recording totalGroups and totalContacts so
 * the pager knows the full count. loadRange then uses totalGroups to decide whether a range falls
 * among the groups, among the contacts, or straddles both. Failures are not passed to the pager;
 * whatever entries were collected are delivered instead.
 */
package com.renvevex.lime.contactdata;

import androidx.annotation.NonNull;
import androidx.paging.PositionalDataSource;

import com.renvevex.libballyhooj.client.models.PaginatedResult;
import com.renvevex.libballyhooj.deferred.Errback;
import com.renvevex.libballyhooj.model.Callable;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.hlsdk.models.HLPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;

import timber.log.Timber;

public abstract class CallableDataSource extends PositionalDataSource<Callable<?>> {

    /**
     * Fixed for the life of the source, so a new search needs a new source; this is why the
     * factories invalidate their latest source.
     */
    protected final String searchTerm;
    /**
     * Group total from the most recent group response. Positions below it are groups, and
     * positions from it upward are contacts.
     */
    protected int totalGroups;
    protected int totalContacts;

    public CallableDataSource(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<Callable<?>> callback) {
            // One count covers the whole chain: each branch below counts down exactly once,
            // whether the group or contact request succeeds or fails.
            CountDownLatch loadingLatch = new CountDownLatch(1);
            List<Callable<?>> initialPage = new ArrayList<>();
            CorrectedPageInfo pageInfo = new CorrectedPageInfo(0, params.pageSize);
            getGroupDeferred(searchTerm, pageInfo).then(new DoneCallback<PaginatedResult<Callable<?>>>() {
                @Override
                public void onDone(PaginatedResult<Callable<?>> result) {
                    Timber.d(">>>> 1");
                    totalGroups = result.getTotalEntries();
                    if (result.getEntries().size() > 0) {
                        initialPage.addAll(getListFromResults(result, pageInfo, params.pageSize));
                    }
                    // A short group page means contacts must fill the remainder. With totalGroups
                    // 3 and pageSize 10, offset is max(-3, 0) = 0 and the adjusted size is (-3 +
                    // 10) - 0 = 7.
                    if (result.getEntries().size() < params.pageSize) {
                        final int offset = Math.max(-totalGroups, 0);
                        final int adjustedPageSize = (-totalGroups + params.pageSize) - offset;
                        CorrectedPageInfo contactPageInfo = new CorrectedPageInfo(offset, adjustedPageSize);
                        Promise<PaginatedResult<Callable<?>>, Throwable, Void> contactPromise = getContactDeferred(searchTerm, contactPageInfo);
                        contactPromise.done(new DoneCallback<PaginatedResult<Callable<?>>>() {
                                    @Override
                                    public void onDone(PaginatedResult<Callable<?>> result) {
                                        totalContacts = result.getTotalEntries();
                                        // Only as many contacts as there are free slots are taken:
                                        // 10 minus 3 groups already present leaves 7.
                                        initialPage.addAll(getListFromResults(result, contactPageInfo, params.pageSize - initialPage.size()));
                                        loadingLatch.countDown();
                                    }
                                }
                        );
                        contactPromise.fail(new FailCallback<Throwable>() {
                            @Override
                            public void onFail(Throwable result) {
                                loadingLatch.countDown();
                            }
                        });
                    } else {
                        // The page is full of groups, but the contact total is still needed.
                        Promise<PaginatedResult<Callable<?>>, Throwable, Void> contactCountPromise = getContactDeferred(searchTerm, new CorrectedPageInfo(0, params.pageSize));
                        contactCountPromise.done(contactResult -> {
                            totalContacts = contactResult.getTotalEntries();
                            loadingLatch.countDown();
                        });
                        contactCountPromise.fail(error -> loadingLatch.countDown());
                    }
                }

            }, new FailCallback<Throwable>() {
                @Override
                public void onFail(Throwable result) {
                    Timber.e(result, "error getting contacts");
                    loadingLatch.countDown();
                }
            });
            try {
                // Blocks the loading thread until the latch reaches zero. If the thread is
                // interrupted, the page is delivered with whatever has arrived.
                loadingLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The total given to the pager is groups plus contacts, and the list is trimmed to at
            // most pageSize entries.
            if (totalContacts + totalGroups != 0){
                try{
                    callback.onResult(initialPage.subList(0,Math.min(params.pageSize, initialPage.size())), 0, totalContacts + totalGroups);
                }catch( IllegalArgumentException e){
                    // onResult rejects, with IllegalArgumentException, a list whose size does not
                    // fit the declared total; here that exception is only logged.
                    Timber.e(e, "error getting initial data. Probably because of GAL-1666");
                }
            }else {
                // With both totals zero, the collected list is passed as-is with a total of 0.
                callback.onResult(initialPage, 0, 0);
            }
    }

    /**
     * Groups are queried only for enterprise users who hold the call_rollover permission.
     */
    boolean shouldCheckGroups(){
        return HLClient.INSTANCE.getCurrentUser().inEnterprise() && HLPermissions.check("call_rollover");
    }

    /**
     * Resolves asynchronously through HLClient.runBlock with a result that has no entries, so the
     * group step adds nothing and callers move straight on to contacts. A failure is rethrown from
     * the fail handler.
     */
    Promise<PaginatedResult<Callable<?>>, Throwable, Void> getDummyGroups(){
        Promise<PaginatedResult<Callable<?>>, Throwable, Void> result = HLClient.INSTANCE.runBlock(() ->
                new PaginatedResult(new ArrayList<>(), 1, 0, 0, 0));
        result.fail((Errback) e-> {
            throw (Exception) e;
        });
        return result;
    }

    @Override
    public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<Callable<?>> callback) {
            List<Callable<?>> rangeResults = new ArrayList<>();
            // The whole range lies among the contacts. With totalGroups 3, startPosition 10 and
            // loadSize 5, contacts are requested from 7 for 5.
            if (params.startPosition >= totalGroups) {
                CorrectedPageInfo pageInfo = new CorrectedPageInfo(params.startPosition - totalGroups,
                        params.loadSize);
                // On failure the still-empty list is delivered, so the pager receives no items
                // rather than an error.
                getContactDeferred(searchTerm, pageInfo).then(new DoneCallback<PaginatedResult<Callable<?>>>() {
                            @Override
                            public void onDone(PaginatedResult<Callable<?>> result) {
                                rangeResults.addAll(getListFromResults(result, pageInfo, params.loadSize));
                                callback.onResult(rangeResults);
                            }
                        }, (FailCallback<Throwable>) result -> callback.onResult(rangeResults)
                );

            } else {
                CorrectedPageInfo pageInfo = new CorrectedPageInfo(params.startPosition, params.loadSize);
                // The range starts among the groups. totalGroups is refreshed from this response
                // before the contact offset is computed.
                getGroupDeferred(searchTerm, pageInfo).then(result -> {
                    totalGroups = result.getTotalEntries();
                    if (result.getEntries().size() > 0) {
                        rangeResults.addAll(getListFromResults(result, pageInfo, params.loadSize));
                    }
                    if (result.getEntries().size() < params.loadSize) {
                        // For example, with startPosition 2, totalGroups 3 and loadSize 5: offset
                        // is max(-1, 0) = 0 and size is (2 - 3 + 5) - 0 = 4. With one group
                        // returned, 5 - 1 = 4 contacts are added.
                        final int offset = Math.max(params.startPosition - totalGroups, 0);
                        final int adjustedPageSize = (params.startPosition - totalGroups + params.loadSize) - offset;
                        CorrectedPageInfo contactPageInfo = new CorrectedPageInfo(offset, adjustedPageSize);
                        getContactDeferred(searchTerm, contactPageInfo).done(contactResult -> {
                            totalContacts = contactResult.getTotalEntries();
                            rangeResults.addAll(getListFromResults(contactResult, contactPageInfo, params.loadSize - rangeResults.size()));
                            callback.onResult(rangeResults);
                        }).fail(error -> callback.onResult(rangeResults));
                    } else {
                        // A full page of groups needs no contacts.
                        callback.onResult(rangeResults);
                    }
                }, new FailCallback<Throwable>() {
                    @Override
                    public void onFail(Throwable result) {
                        Timber.e(result, "favs error");
                        callback.onResult(rangeResults);
                    }
                });

            }
    }

    /**
     * Subclasses supply the contact request for one page, using the corrected start and size
     * carried by the page info.
     */
    public abstract Promise<PaginatedResult<Callable<?>>, Throwable, Void> getContactDeferred(String searchTerm, CorrectedPageInfo pageInfo);

    public abstract Promise<PaginatedResult<Callable<?>>, Throwable, Void> getGroupDeferred(String searchTerm, CorrectedPageInfo pageInfo);

    /**
     * Reports whether the subclass is set up to list groups. The loading code in this class does
     * not consult it.
     */
    public abstract boolean showsGroups();

    /**
     * Slices the entries from the page info's offset to that offset plus pageSize, capped at the
     * size of the returned list. The result is a view backed by the response's list.
     */
    private List<Callable<?>> getListFromResults(PaginatedResult<Callable<?>> results, CorrectedPageInfo pageInfo, int pageSize){
        return results.getEntries().subList(pageInfo.getOffset(), Math.min(pageInfo.getOffset()+pageSize, results.getEntries().size()));
    }
}
