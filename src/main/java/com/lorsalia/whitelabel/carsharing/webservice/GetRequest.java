/*
 * Handler for HttpMethod.GET: passes URL, query params and token to BaseRequest.get; the request
 * body is not used.
 */
package com.lorsalia.whitelabel.carsharing.webservice;

import com.lorsalia.whitelabel.carsharing.OAuthToken;

import org.apache.http.client.HttpClient;
import org.json.JSONObject;

class GetRequest extends BaseRequest {

    @Override
    public JSONObject execute(HttpClient httpClient, RequestData request, OAuthToken token) throws Exception {
        return get(httpClient, request.url, request.params, token);
    }
}
