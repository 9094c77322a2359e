/*
 * Plain holder for one HTTP request. URL, API key and method are fixed at construction, while
 * headers and params are mutable maps that the caller fills after creating it, as FermataClient
 * does with the token param.
 */
package com.renvevex.libballyhooj.fermata;

import java.util.HashMap;

public class FermataRequest {

    public static final String POST_METHOD = "POST";
    public static final String GET_METHOD = "GET";

    public final String apiKey, url, method;
    public HashMap<String, String> headers = new HashMap<>();
    public HashMap<String, String> params = new HashMap<>();

    public FermataRequest(String url, String apiKey, String method) {
        this.url = url;
        this.method = method;
        this.apiKey = apiKey;
    }

    public String getApiKey() {
        return apiKey;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Returns the live map, not a copy, so put calls on the result change this request.
     */
    public HashMap<String, String> getParams() {
        return params;
    }
}
