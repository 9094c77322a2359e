/*
 * Wraps the knowledge Retrofit service for its callers. The listing methods hand back unexecuted
 * Calls for the sync jobs to run and page, and the add and delete methods enqueue with a listener
 * the caller supplies. The methods that call execute or executeSync block the calling thread.
 * Request bodies are built here as maps keyed by the server's field names. syncKnowledgeItem also
 * stores the fetched item through DataBaseManager and returns the stored copy.
 */
package com.talsatra.common.communication.knowledgeServerInterface;

import com.talsatra.common.communication.baseResponses.ServerResponse;
import com.talsatra.common.communication.knowledgeServerInterface.entity.FolderSizeResult;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAsset;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeEntityItemsWrapper;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedure;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.managers.base.AbsRequestManager;
import com.talsatra.common.communication.ticketServerInterface.requests.entities.FieldValue;
import com.talsatra.common.persistence.DataBaseManager;
import com.google.gson.TypeAdapterFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Call;

/**
 * Requests of the knowledge base: the paged listings the sync jobs run, adding and deleting
 * items, and fetching one item into the database.
 */
public class KnowledgeRequestManager<I extends KnowledgeInterface> extends AbsRequestManager<I> {

    /**
     * Passes the client, base URL, service class and Gson type adapter factories to
     * AbsRequestManager, whose mService every method here uses.
     */
    public KnowledgeRequestManager(OkHttpClient client, String baseUrl, Class<I> serviceClass,
                                   List<? extends TypeAdapterFactory> typeAdapterFactories) {
        super(client, baseUrl, serviceClass, typeAdapterFactories);
    }

    /**
     * Arrays.asList wraps the array without copying it. A null array stays null, so Retrofit
     * leaves the types parameter out; an empty array also sends no types parameter.
     */
    private static List<String> typesOf(String[] types) {
        return types == null ? null : Arrays.asList(types);
    }

    public Call<ServerResponse<KnowledgeEntityItemsWrapper>> getAllRootFolderItemsRequestCall(Map<String, String> params, long deltaTime,
                                                                                              long responseDeltaTime, String[] types) {
        return mService.getRootFolderItems(params, deltaTime, responseDeltaTime, typesOf(types));
    }

    public Call<ServerResponse<KnowledgeEntityItemsWrapper>> getAllItemsRequestCall(Map<String, String> params, long deltaTime,
                                                                                    long responseDeltaTime, String[] types) {
        return mService.getAllItems(params, deltaTime, responseDeltaTime, typesOf(types));
    }

    public Call<ServerResponse<KnowledgeEntityItemsWrapper>> getAllAssetsRequestCall(Map<String, String> params, long deltaTime,
                                                                                     long responseDeltaTime, String searchTerm, String[] types) {
        return mService.getAllAssets(params, deltaTime, responseDeltaTime, searchTerm, typesOf(types));
    }

    /**
     * The procedure definition stored at url (a procedure file, not an API answer); null when it
     * cannot be fetched.
     */
    public KnowledgeProcedure getProcedureFromUrl(String url) throws IOException {
        // execute blocks until the answer arrives. A non-2xx status gives null, while a network
        // failure throws IOException.
        retrofit2.Response<KnowledgeProcedure> response = mService.getProcedureFromUrl(url).execute();
        return response.isSuccessful() ? response.body() : null;
    }

    public Call<ServerResponse<KnowledgeEntityItemsWrapper>> getAllItemsOfFolderRequestCall(int folderId, Map<String, String> params, long deltaTime,
                                                                                            long responseDeltaTime, String[] types) {
        return mService.getFolderItems(folderId, params, deltaTime, responseDeltaTime, typesOf(types));
    }

    public Call<ServerResponse<KnowledgeEntityItemsWrapper>> getAllContainersItemsOfFolderRequestCall(int folderId, Map<String, String> params, long deltaTime,
                                                                                                      long responseDeltaTime, String[] types) {
        return mService.getContainersItemsOfFolder(folderId, params, deltaTime, responseDeltaTime, typesOf(types));
    }

    /**
     * This overload has the same name as the folder one but calls a different endpoint: it lists
     * the items of the given containers. The interface takes a List<Integer>, so the ints are
     * boxed into one here. An empty array sends no containerIds, and a null array throws
     * NullPointerException in the loop.
     */
    public Call<ServerResponse<KnowledgeEntityItemsWrapper>> getAllContainersItemsOfFolderRequestCall(int[] containerIds, Map<String, String> params, long deltaTime,
                                                                                                      long responseDeltaTime, String[] types) {
        List<Integer> ids = new ArrayList<>();
        for (int id : containerIds) {
            ids.add(id);
        }
        return mService.getContainersItems(ids, params, deltaTime, responseDeltaTime, typesOf(types));
    }

    public Call<ServerResponse<KnowledgeEntityItemsWrapper>> getAllItemsOfSnippetRequestCall(int snippetId, Map<String, String> params, long deltaTime,
                                                                                             long responseDeltaTime, String[] types) {
        return mService.getSnippetItems(snippetId, params, deltaTime, responseDeltaTime, typesOf(types));
    }

    public Call<ServerResponse<KnowledgeEntityItemsWrapper>> getAllFavouritedEntitiesRequestCall(Map<String, String> params, long deltaTime,
                                                                                                 long responseDeltaTime, String[] types) {
        return mService.getFavouritedItems(params, deltaTime, responseDeltaTime, typesOf(types));
    }

    public Call<ServerResponse<KnowledgeEntityItemsWrapper>> getLinkedItemsRequestCall(int itemId, Map<String, String> params, long deltaTime,
                                                                                       long responseDeltaTime) {
        return mService.getLinkedItems(itemId, params, deltaTime, responseDeltaTime);
    }

    public Call<ServerResponse<FolderSizeResult>> getFolderSize(int folderId) {
        return mService.getFolderSize(folderId);
    }

    /**
     * Sends the asset's editable fields (name, description, address, coordinates, external id,
     * image) and returns the asset as the server now has it; null when the server returns none.
     */
    public KnowledgeAsset updateAssetSync(KnowledgeAssetEntityDB asset) throws IOException {
        // Every key is put on each call, null values included, so the map always holds the same
        // seven keys.
        Map<String, Object> body = new HashMap<>();
        body.put("name", asset.getName());
        body.put("description", asset.getDescription());
        body.put("address", asset.getAddress());
        body.put("latitude", asset.getLatitude());
        body.put("longitude", asset.getLongitude());
        body.put("externalIdentifier", asset.getExternalIdentifier());
        body.put("imageUrl", asset.getImageUrl());
        // The item id goes in the path and is not part of the body.
        return executeSync(mService.updateAsset(asset.getItemId(), body));
    }

    /**
     * addImage, addVideo and addAudio send the caller's payload unchanged to the same add
     * endpoint; only addDocument builds its payload here. enqueue returns at once, and the
     * listener gets the result later.
     */
    public void addImage(Object imagePayload, AbsRequestManager.FBAbsOnResponseListener<KnowledgeBaseEntity> listener) {
        mService.addItem(imagePayload).enqueue(listener);
    }

    public void addVideo(Object videoPayload, AbsRequestManager.FBAbsOnResponseListener<KnowledgeBaseEntity> listener) {
        mService.addItem(videoPayload).enqueue(listener);
    }

    public void addAudio(Object audioPayload, AbsRequestManager.FBAbsOnResponseListener<KnowledgeBaseEntity> listener) {
        mService.addItem(audioPayload).enqueue(listener);
    }

    /**
     * Adds a document whose file is already uploaded to uri.
     */
    public void addDocument(String uri, Integer parentId, String description, String name, String subType,
                            List<FieldValue> fieldValues, long size,
                            AbsRequestManager.FBAbsOnResponseListener<KnowledgeBaseEntity> listener) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("type", "DOCUMENT");
        payload.put("url", uri);
        payload.put("parentId", parentId);
        payload.put("description", description);
        payload.put("name", name);
        payload.put("subType", subType);
        // A null list becomes an empty one, so fields always serializes as an array.
        payload.put("fields", fieldValues == null ? Collections.emptyList() : fieldValues);
        payload.put("size", size);
        mService.addItem(payload).enqueue(listener);
    }

    /**
     * Sends the user's action (VIEW, LIKE, FAVORITE) on the item with its new value.
     */
    public void postItemActionSync(int itemId, String action, boolean value) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("action", action);
        body.put("value", value);
        // The answer carries no payload, so this method returns nothing.
        executeSync(mService.postItemAction(itemId, body));
    }

    public void deleteKnowledgeItems(int[] itemIds, AbsRequestManager.FBAbsOnResponseListener<Void> listener) throws IOException {
        // enqueue runs the request in the background, and the listener receives the success or
        // failure.
        mService.deleteItems(itemIds).enqueue(listener);
    }

    /**
     * Fetches one item, stores it and returns it as stored; null when the server has none.
     */
    public KnowledgeBaseEntityDB syncKnowledgeItem(int itemId) throws IOException {
        // Blocks on the network. A null item returns before the database is touched.
        KnowledgeBaseEntity item = executeSync(mService.getItem(itemId));
        if (item == null) {
            return null;
        }
        DataBaseManager.KnowledgeEntitiesManager manager = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();
        // The same item goes into both entity stores and is then read back by id, so the caller
        // gets the database form rather than the network object.
        manager.insertKnowledgeBaseEntitiesSync(Collections.singletonList(item));
        manager.insertKnowledgeEntitiesSync(Collections.singletonList(item));
        return manager.getBaseEntityByIdSync(itemId);
    }

    /**
     * Gives the items to another user; true once the server accepted it.
     */
    public boolean changeKnowledgeItemsOwner(int[] itemIds, int newOwnerId) throws IOException {
        Map<String, Object> body = new HashMap<>();
        // itemIds is an int array inside the map and goes out as the itemIds field of the body.
        body.put("itemIds", itemIds);
        body.put("ownerId", newOwnerId);
        retrofit2.Response<ServerResponse<Void>> response = mService.changeItemsOwner(body).execute();
        // The result is true only when the status is 2xx, a body came back and its errorCode is 0.
        // For example, a 200 answer with errorCode 5 gives false.
        return response.isSuccessful() && response.body() != null && response.body().isSuccess();
    }
}
