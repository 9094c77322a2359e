/*
 * Retrofit declarations of the user endpoints. Each path is relative, so it resolves against the
 * base url the request manager was built with, and each call yields the ServerResponse envelope
 * around its typed result.
 */
package com.talsatra.common.communication.userServerInterface;

import com.talsatra.common.communication.baseResponses.ServerResponse;
import com.talsatra.common.communication.ticketServerInterface.responses.OfflineSettings;
import com.talsatra.common.communication.userServerInterface.responses.GetUserDataResponse;
import com.talsatra.common.communication.userServerInterface.responses.OrganizationConfigurationResponse;
import com.talsatra.common.communication.userServerInterface.responses.SecureLinkResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The user endpoints of the Talsatra REST API.
 */
public interface UserServerInterface {

    @GET("user")
    Call<ServerResponse<GetUserDataResponse>> getUserData();

    @GET("organization/configuration")
    Call<ServerResponse<OrganizationConfigurationResponse>> getOrganizationConfiguration();

    /**
     * The result type is Void, so only the envelope's success or error matters; UserRequestManager
     * runs this call synchronously.
     */
    @POST("user/offline-settings")
    Call<ServerResponse<Void>> saveOfflineSettings(@Body OfflineSettings offlineSettings);

    /**
     * Retrofit puts the file url into the query string and encodes it.
     */
    @GET("files/secure-link")
    Call<ServerResponse<SecureLinkResponse>> generateSecureLink(@Query("url") String url);
}
