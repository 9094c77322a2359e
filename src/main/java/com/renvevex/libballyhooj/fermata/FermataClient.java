/*
 * Holds one shared client that asks an HTTP service which permissions belong to a user token.
 * getUserPermissions builds a GET request from host plus a token-info path, passes it to the
 * shared HttpCommand with a 30-second timeout, and attaches callbacks to the returned Deferred:
 * one turns the JSON reply into a list of permission strings, the other logs the failure. apiKey
 * and host are read each time a request is built, so they must be set beforehand. The executor is
 * a cached thread pool that HttpCommand receives when the client is created.
 */
package com.renvevex.libballyhooj.fermata;

import androidx.annotation.NonNull;

import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.deferred.Errback;
import com.renvevex.libballyhooj.deferred.HttpCommand;
import com.renvevex.libballyhooj.exceptions.BallyhooException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.Setter;
import timber.log.Timber;

public class FermataClient {

    /**
     * 30 * 1000 = 30000 milliseconds, passed with every request this client builds.
     */
    public static final int TIMEOUT_MS = 30 * 1000;

    public final ExecutorService executor = Executors.newCachedThreadPool();
    @Setter
    public String apiKey = "";
    @Setter
    public String host = "";
    public HttpCommand httpCommand = new HttpCommand(executor);
    public static FermataClient instance;

    @NonNull
    public static synchronized FermataClient getInstance() {
        // The method is synchronized, so two threads making the first call at once still create
        // only one instance.
        if(instance == null) instance = new FermataClient();
        return FermataClient.instance;
    }


    public Deferred getUserPermissions(String token) {
        // host is prefixed as-is; because the path already starts with "/", a host ending in "/"
        // would produce a double slash.
        String authorizationApiUrl = host + "/api/v1/token/info";
        FermataRequest request = new FermataRequest(authorizationApiUrl, apiKey, FermataRequest.GET_METHOD);
        // The token goes into the params map, not the headers; how params are encoded for a GET is
        // left to HttpCommand.
        request.getParams().put("token", token);
        Deferred promise = httpCommand.build(request, TIMEOUT_MS);
        // Expects a body shaped like {"permissions": {"user": ["a", "b"]}}, which yields ["a",
        // "b"]; if either key is missing or has the wrong type, getJSONObject or getJSONArray
        // throws JSONException.
        promise.addBlocks((FermataResponse response) -> {
                    List<String> permissionList = new ArrayList<>();
                    JSONObject jsonObject = response.getBodyJson();
                    JSONArray jsonArray = jsonObject.getJSONObject("permissions").getJSONArray("user");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        permissionList.add(jsonArray.getString(i));
                    }
                    return permissionList;
                }, createErrback("Error getUserPermissions.")
        );
        return promise;
    }

    /**
     * Builds an errback that logs the error under the given message, adds the error code when it
     * is a BallyhooException, and returns the same error object rather than a replacement value.
     */
    public Errback createErrback(String message) {
        return error -> {
            Timber.e(error, message);
            if(error instanceof BallyhooException) {
                Timber.e("error code: %s", ((BallyhooException)error).getErrorCode());
            }
            return error;
        };
    }

}
