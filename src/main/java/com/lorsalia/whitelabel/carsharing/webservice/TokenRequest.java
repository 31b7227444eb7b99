/*
 * Handler for HttpMethod.GENERATE_TOKEN: posts the login form body with the client Authorization
 * header, turning 401/403 into an error object.
 */
package com.lorsalia.whitelabel.carsharing.webservice;

import com.lorsalia.whitelabel.carsharing.OAuthToken;

import org.apache.http.client.HttpClient;
import org.json.JSONObject;

class TokenRequest extends BaseRequest {

    @Override
    public JSONObject execute(HttpClient httpClient, RequestData request, OAuthToken token) throws Exception {
        return super.doPost(httpClient, request.url, request.body, request.params, token, true, true);
    }
}
