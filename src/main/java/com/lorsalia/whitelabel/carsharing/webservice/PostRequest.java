/*
 * Handler for HttpMethod.POST: a JSON POST through BaseRequest.post, with a bearer header only
 * when a token is given.
 */
package com.lorsalia.whitelabel.carsharing.webservice;

import com.lorsalia.whitelabel.carsharing.OAuthToken;

import org.apache.http.client.HttpClient;
import org.json.JSONObject;

class PostRequest extends BaseRequest {

    @Override
    public JSONObject execute(HttpClient httpClient, RequestData request, OAuthToken token) throws Exception {
        return post(httpClient, request.url, request.body, request.params, token);
    }
}
