/*
 * Retrofit service that describes the knowledge REST calls. Retrofit builds its implementation,
 * and KnowledgeRequestManager calls it through its service field. Each method returns an
 * unexecuted Call, so nothing is sent until the caller runs execute or enqueue. Most answers come
 * wrapped in ServerResponse, whose errorCode signals success on the server side.
 * getProcedureFromUrl is the exception: it maps the body straight to a KnowledgeProcedure.
 */
package com.talsatra.common.communication.knowledgeServerInterface;

import com.talsatra.common.communication.baseResponses.ServerResponse;
import com.talsatra.common.communication.knowledgeServerInterface.entity.FolderSizeResult;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAsset;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeEntityItemsWrapper;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedure;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The knowledge endpoints of the Talsatra REST API. Listing endpoints are paged through the query
 * map and return the items changed since deltaTime.
 */
public interface KnowledgeInterface {

    /**
     * The paged listings share one shape. The query map carries the paging keys, deltaTime and
     * responseDeltaTime go as query parameters, and types is sent as a repeated types parameter,
     * one per element. Retrofit leaves a null types list out of the URL.
     */
    @GET("knowledge/items")
    Call<ServerResponse<KnowledgeEntityItemsWrapper>> getRootFolderItems(@QueryMap Map<String, String> params,
                                                                         @Query("deltaTime") long deltaTime,
                                                                         @Query("responseDeltaTime") long responseDeltaTime,
                                                                         @Query("types") List<String> types);

    /**
     * folderId is filled into the path; everything else works as in the root listing.
     */
    @GET("knowledge/folders/{folderId}/items")
    Call<ServerResponse<KnowledgeEntityItemsWrapper>> getFolderItems(@Path("folderId") int folderId,
                                                                     @QueryMap Map<String, String> params,
                                                                     @Query("deltaTime") long deltaTime,
                                                                     @Query("responseDeltaTime") long responseDeltaTime,
                                                                     @Query("types") List<String> types);

    /**
     * Lists the items inside the containers of one folder, rather than the folder's own items.
     */
    @GET("knowledge/folders/{folderId}/containers/items")
    Call<ServerResponse<KnowledgeEntityItemsWrapper>> getContainersItemsOfFolder(@Path("folderId") int folderId,
                                                                                 @QueryMap Map<String, String> params,
                                                                                 @Query("deltaTime") long deltaTime,
                                                                                 @Query("responseDeltaTime") long responseDeltaTime,
                                                                                 @Query("types") List<String> types);

    /**
     * containerIds is a repeated query parameter, so [3, 7] becomes containerIds=3&containerIds=7.
     * An empty list adds no parameter.
     */
    @GET("knowledge/containers/items")
    Call<ServerResponse<KnowledgeEntityItemsWrapper>> getContainersItems(@Query("containerIds") List<Integer> containerIds,
                                                                         @QueryMap Map<String, String> params,
                                                                         @Query("deltaTime") long deltaTime,
                                                                         @Query("responseDeltaTime") long responseDeltaTime,
                                                                         @Query("types") List<String> types);

    @GET("knowledge/snippets/{snippetId}/items")
    Call<ServerResponse<KnowledgeEntityItemsWrapper>> getSnippetItems(@Path("snippetId") int snippetId,
                                                                      @QueryMap Map<String, String> params,
                                                                      @Query("deltaTime") long deltaTime,
                                                                      @Query("responseDeltaTime") long responseDeltaTime,
                                                                      @Query("types") List<String> types);

    @GET("knowledge/favorites")
    Call<ServerResponse<KnowledgeEntityItemsWrapper>> getFavouritedItems(@QueryMap Map<String, String> params,
                                                                         @Query("deltaTime") long deltaTime,
                                                                         @Query("responseDeltaTime") long responseDeltaTime,
                                                                         @Query("types") List<String> types);

    /**
     * Unlike the other listings, this one takes no types filter.
     */
    @GET("knowledge/items/{itemId}/links")
    Call<ServerResponse<KnowledgeEntityItemsWrapper>> getLinkedItems(@Path("itemId") int itemId,
                                                                     @QueryMap Map<String, String> params,
                                                                     @Query("deltaTime") long deltaTime,
                                                                     @Query("responseDeltaTime") long responseDeltaTime);

    @GET("knowledge/all")
    Call<ServerResponse<KnowledgeEntityItemsWrapper>> getAllItems(@QueryMap Map<String, String> params,
                                                                  @Query("deltaTime") long deltaTime,
                                                                  @Query("responseDeltaTime") long responseDeltaTime,
                                                                  @Query("types") List<String> types);

    /**
     * search narrows the assets by a term; Retrofit leaves a null term out of the query.
     */
    @GET("knowledge/assets")
    Call<ServerResponse<KnowledgeEntityItemsWrapper>> getAllAssets(@QueryMap Map<String, String> params,
                                                                   @Query("deltaTime") long deltaTime,
                                                                   @Query("responseDeltaTime") long responseDeltaTime,
                                                                   @Query("search") String searchTerm,
                                                                   @Query("types") List<String> types);

    @GET
    Call<KnowledgeProcedure> getProcedureFromUrl(@Url String url);

    @GET("knowledge/folders/{folderId}/size")
    Call<ServerResponse<FolderSizeResult>> getFolderSize(@Path("folderId") int folderId);

    /**
     * The body is a plain map, so only the keys the caller puts in are sent.
     */
    @PUT("knowledge/assets/{itemId}")
    Call<ServerResponse<KnowledgeAsset>> updateAsset(@Path("itemId") int itemId, @Body Map<String, Object> asset);

    @GET("knowledge/items/{itemId}")
    Call<ServerResponse<KnowledgeBaseEntity>> getItem(@Path("itemId") int itemId);

    /**
     * One endpoint adds every kind of item; the payload's own fields, such as type, tell the kinds
     * apart.
     */
    @POST("knowledge/items")
    Call<ServerResponse<KnowledgeBaseEntity>> addItem(@Body Object payload);

    /**
     * ServerResponse<Void> carries no payload, only errorCode and message.
     */
    @POST("knowledge/items/{itemId}/actions")
    Call<ServerResponse<Void>> postItemAction(@Path("itemId") int itemId, @Body Map<String, Object> action);

    @HTTP(method = "DELETE", path = "knowledge/items", hasBody = true)
    Call<ServerResponse<Void>> deleteItems(@Body int[] itemIds);

    /**
     * Changes the owner of several items in one request. The map holds the item ids and the new
     * owner.
     */
    @PUT("knowledge/items/owner")
    Call<ServerResponse<Void>> changeItemsOwner(@Body Map<String, Object> body);
}
