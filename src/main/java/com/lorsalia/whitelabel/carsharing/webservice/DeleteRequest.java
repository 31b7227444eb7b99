/*
 * Handler for HttpMethod.DELETE: passes URL, params and token to BaseRequest.delete, which never
 * sends the body.
 */
package com.lorsalia.whitelabel.carsharing.webservice;

import com.lorsalia.whitelabel.carsharing.OAuthToken;

import org.apache.http.client.HttpClient;
import org.json.JSONObject;

class DeleteRequest extends BaseRequest {

    @Override
    public JSONObject execute(HttpClient httpClient, RequestData request, OAuthToken token) throws Exception {
        return delete(httpClient, request.url, request.body, request.params, token);
    }
}
