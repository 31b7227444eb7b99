/*
 * Binds an HTTP client, a RequestData and an optional token, then runs them through the
 * RequestHandler that an HttpMethod carries. The two-argument constructor leaves the token null,
 * so handlers that check for null send no bearer header.
 */
package com.lorsalia.whitelabel.carsharing.webservice;

import com.lorsalia.whitelabel.carsharing.OAuthToken;

import org.apache.http.client.HttpClient;
import org.json.JSONObject;

class RequestExecutor {
    private HttpClient httpClient;
    private RequestData request;
    private OAuthToken token;

    RequestExecutor(HttpClient httpClient, RequestData request, OAuthToken token) {
        this.httpClient = httpClient;
        this.request = request;
        this.token = token;
    }

    public JSONObject execute(RequestHandler requestHandler) throws Exception {
        return requestHandler.execute(httpClient, request, token);
    }

    public JSONObject execute(HttpMethod httpMethod) throws Exception {
        return execute(httpMethod.handler);
    }

    RequestExecutor(HttpClient httpClient, RequestData request) {
        this(httpClient, request, null);
    }
}
