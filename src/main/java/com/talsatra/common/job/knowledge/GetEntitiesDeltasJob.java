/*
 * Paged delta sync of knowledge items run as a job. onHandleJob requests pages 0, 1, 2 and so on
 * through the subclass's getEndpointCall, applies each page's added, edited and removed lists
 * through applyPage, and stops at the first page that is not full. Subclasses supply the endpoint
 * and may change the page size, the page keys and which stored items are updated. A failed page,
 * an I/O error or a cancel ends the run with false and skips onAllPagesRetrieved, but pages
 * already applied stay in the database.
 */
package com.talsatra.common.job.knowledge;

import androidx.annotation.NonNull;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.communication.baseResponses.ServerResponse;
import com.talsatra.common.communication.errors.RequestError;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeDeltaItems;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeEntityItemsWrapper;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.job.core.FBNetworkJob;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.KnowledgeUtil;
import com.talsatra.common.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fetches the knowledge items changed since a delta time, page by page, and applies each page to
 * the database (the shared fields and the type's own): new items are inserted, items already stored are updated as far as
 * handleAlreadyAddedBaseEntities keeps them, edited items are updated and removed ones deleted.
 * All pages of one run share the response delta time, taken when the run starts, which the
 * subclasses store as the next run's delta time in onAllPagesRetrieved.
 */
public abstract class GetEntitiesDeltasJob extends FBNetworkJob {
    private static final int DEFAULT_PAGE_SIZE = 50;

    /**
     * The log tag; subclasses set their own.
     */
    protected String TAG = "GetEntitiesDeltasJob";

    /**
     * Set once at the start of each run and read by handleAlreadyAddedBaseEntities and the
     * subclass hooks for the rest of the run.
     */
    private long mResponseDeltaTime;

    @NonNull
    protected abstract Call<ServerResponse<KnowledgeEntityItemsWrapper>> getEndpointCall(int page, PersistableBundleCompat extras);

    /**
     * Of the fetched items that are already stored, the ones to update.
     */
    @NonNull
    protected List<KnowledgeBaseEntity> handleAlreadyAddedBaseEntities(List<KnowledgeBaseEntity> alreadyAddedBaseEntities) {
        // The cut-off passed along is this run's start time.
        return KnowledgeUtil.handleAlreadyAddedBaseEntities(alreadyAddedBaseEntities, getResponseDeltaTime());
    }

    /**
     * Told when a page request failed; the run then ends as failed.
     */
    public void onError(RequestError error) {
        // Wraps the code and message in an IOException, so a failed page sets the job's error the
        // same way a network failure does.
        setError(new IOException("Request failed with " + error.getErrorCode() + ": " + error.getMessage()));
    }

    /**
     * Called once every page was applied, with the last page.
     */
    public void onAllPagesRetrieved(KnowledgeEntityItemsWrapper knowledgeEntityItemsWrapper) {
    }

    public int getPageSize() {
        return DEFAULT_PAGE_SIZE;
    }

    protected String getFirstPageKey() {
        return "page";
    }

    protected String getPageSizeKey() {
        return "pageSize";
    }

    protected long getResponseDeltaTime() {
        return mResponseDeltaTime;
    }

    /**
     * Another page follows while the page was full.
     */
    protected boolean shouldGetNextPage(KnowledgeEntityItemsWrapper knowledgeEntityItemsWrapper, KnowledgeDeltaItems deltaItems) {
        // All three lists count. With the default size of 50, a page with 30 added and 20 removed
        // items is full and the next page is fetched; a page with 49 items ends the run.
        return !knowledgeEntityItemsWrapper.isEmpty() && countOf(deltaItems) >= getPageSize();
    }

    /**
     * The items updated after deltaTime (the ones this run has not applied before).
     */
    protected List<KnowledgeBaseEntity> getKnowledgeBaseEntitiesToBeUpdated(List<KnowledgeBaseEntity> items, long responseDeltaTime, long deltaTime) {
        List<KnowledgeBaseEntity> toUpdate = new ArrayList<>();
        for (KnowledgeBaseEntity item : items) {
            // Keeps items with deltaTime < updated <= responseDeltaTime: with deltaTime 100 and
            // responseDeltaTime 200, updates at 150 and 200 are kept, and updates at 100 and 250
            // are dropped.
            if (item.getUpdated() > deltaTime && item.getUpdated() <= responseDeltaTime) {
                toUpdate.add(item);
            }
        }
        return toUpdate;
    }

    @Override
    protected boolean onHandleJob(Params params) {
        if (!super.onHandleJob(params)) {
            return false;
        }
        // Taken before the first request, so a change the server records while pages are being
        // fetched carries a later time than this value.
        mResponseDeltaTime = System.currentTimeMillis();
        PersistableBundleCompat extras = params.getExtras();
        int page = 0;
        KnowledgeEntityItemsWrapper wrapper = null;
        try {
            while (!isCanceled()) {
                // A synchronous execute on the job's thread; a network failure throws IOException,
                // which is caught below.
                Response<ServerResponse<KnowledgeEntityItemsWrapper>> response = getEndpointCall(page, extras).execute();
                ServerResponse<KnowledgeEntityItemsWrapper> body = response.body();
                if (!response.isSuccessful() || body == null || !body.isSuccess()) {
                    // Retrofit leaves the body null for a non-2xx response, so the HTTP status
                    // becomes the error code. A 2xx response whose envelope reports failure passes
                    // on the server's own code and message.
                    onError(body != null ? new RequestError(body.getErrorCode(), body.getMessage(), body.getResult())
                            : new RequestError(response.code(), "Page " + page + " failed with HTTP " + response.code(), null));
                    return false;
                }
                KnowledgeEntityItemsWrapper pageWrapper = response.body().getResult();
                // A page without a result ends the loop as if it were the last, keeping the
                // previous page, or none, for onAllPagesRetrieved.
                if (pageWrapper == null) {
                    break;
                }
                wrapper = pageWrapper;
                KnowledgeDeltaItems deltaItems = pageWrapper.getItems();
                applyPage(deltaItems);
                if (!shouldGetNextPage(pageWrapper, deltaItems)) {
                    break;
                }
                page++;
            }
        } catch (IOException e) {
            Log.e(TAG, "Fetching knowledge deltas failed", e);
            setError(e);
            return false;
        }
        // A cancel seen by the loop condition, or one arriving after the last page, still reports
        // failure and skips onAllPagesRetrieved.
        if (isCanceled()) {
            return false;
        }
        onAllPagesRetrieved(wrapper != null ? wrapper : new KnowledgeEntityItemsWrapper());
        return true;
    }

    private void applyPage(KnowledgeDeltaItems deltaItems) {
        if (deltaItems == null) {
            return;
        }
        DataBaseManager.KnowledgeEntitiesManager manager = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();
        List<KnowledgeBaseEntity> added = deltaItems.getAdded() == null ? new ArrayList<>() : deltaItems.getAdded();
        // Added items are split by whether their id is already stored, so an added item the device
        // already has is updated instead of inserted again.
        Set<Integer> storedIds = storedIdsOf(manager, added);
        List<KnowledgeBaseEntity> newItems = new ArrayList<>();
        List<KnowledgeBaseEntity> storedItems = new ArrayList<>();
        for (KnowledgeBaseEntity item : added) {
            (storedIds.contains(item.getId()) ? storedItems : newItems).add(item);
        }
        // Base rows are written before the type-specific rows, the same order the update below
        // uses.
        if (!newItems.isEmpty()) {
            manager.insertKnowledgeBaseEntitiesSync(newItems);
            manager.insertKnowledgeEntitiesSync(newItems);
        }
        // Stored items pass through the overridable filter first; edited items are added without
        // filtering.
        List<KnowledgeBaseEntity> toUpdate = new ArrayList<>(handleAlreadyAddedBaseEntities(storedItems));
        if (deltaItems.getEdited() != null) {
            toUpdate.addAll(deltaItems.getEdited());
        }
        if (!toUpdate.isEmpty()) {
            manager.updateKnowledgeBaseEntitiesSync(toUpdate);
            manager.updateKnowledgeEntitiesSync(toUpdate);
        }
        // a long text's body comes as the url of its text, fetched apart
        List<KnowledgeBaseEntity> stored = new ArrayList<>(newItems);
        stored.addAll(toUpdate);
        for (KnowledgeBaseEntity item : stored) {
            // One item with a body url is enough: the long-text job is scheduled once per page and
            // the loop stops.
            if (item.isBodyUrl()) {
                GetLongTextBodyJob.Companion.scheduleJob();
                break;
            }
        }
        // Deletion comes last, so an item that is added or edited and also removed in the same
        // page ends up deleted.
        if (deltaItems.getRemoved() != null && !deltaItems.getRemoved().isEmpty()) {
            manager.deleteKnowledgeEntitiesSync(deltaItems.getRemoved());
        }
    }

    private static Set<Integer> storedIdsOf(DataBaseManager.KnowledgeEntitiesManager manager, List<KnowledgeBaseEntity> items) {
        Set<Integer> ids = new HashSet<>();
        // An empty list returns at once, so a page without added items makes no database query.
        if (items.isEmpty()) {
            return ids;
        }
        List<String> idStrings = new ArrayList<>();
        for (KnowledgeBaseEntity item : items) {
            idStrings.add(String.valueOf(item.getId()));
        }
        for (KnowledgeBaseEntityDB stored : manager.getBaseEntitiesByIds(idStrings)) {
            ids.add(stored.getItemId());
        }
        return ids;
    }

    private static int countOf(KnowledgeDeltaItems deltaItems) {
        if (deltaItems == null) {
            return 0;
        }
        // Null lists count as 0: 10 added, edited null and 5 removed give 15.
        return sizeOf(deltaItems.getAdded()) + sizeOf(deltaItems.getEdited()) + sizeOf(deltaItems.getRemoved());
    }

    private static int sizeOf(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
