/*
 * Handler for HttpMethod.PUT: sends the body as JSON through BaseRequest.put, which needs a
 * non-null token for its bearer header.
 */
package com.lorsalia.whitelabel.carsharing.webservice;

import com.lorsalia.whitelabel.carsharing.OAuthToken;

import org.apache.http.client.HttpClient;
import org.json.JSONObject;

class PutRequest extends BaseRequest {

    @Override
    public JSONObject execute(HttpClient httpClient, RequestData request, OAuthToken token) throws Exception {
        return put(httpClient, request.url, request.body, request.params, token);
    }
}
