/*
 * Strategy that each HttpMethod holds: send one request with the given client, data and token, and
 * return JSON.
 */
package com.lorsalia.whitelabel.carsharing.webservice;

import com.lorsalia.whitelabel.carsharing.OAuthToken;

import org.apache.http.client.HttpClient;
import org.json.JSONObject;

interface RequestHandler {
    JSONObject execute(HttpClient httpClient, RequestData request, OAuthToken token) throws Exception;
}
