/*
 * Handler for HttpMethod.REFRESH_TOKEN: replaces the caller's body with a refresh_token grant
 * built from the token. It posts this as a form with the client Authorization header, throwing on
 * 401/403.
 */
package com.lorsalia.whitelabel.carsharing.webservice;

import com.lorsalia.whitelabel.carsharing.OAuthToken;

import org.apache.http.client.HttpClient;
import org.json.JSONObject;

class RefreshTokenRequest extends BaseRequest {

    @Override
    public JSONObject execute(HttpClient httpClient, RequestData request, OAuthToken token) throws Exception {
        String body = "refresh_token=" + token.getRefreshToken() + "&grant_type=refresh_token";
        return super.doPost(httpClient, request.url, body, request.params, token, true, false);
    }
}
