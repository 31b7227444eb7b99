/*
 * Builds Apache HttpClient requests for GET, POST, PUT and DELETE, adds query strings and
 * authorization headers, and turns each reply into a JSONObject. Each verb method appends params
 * as a UTF-8 query string, then calls send, which executes the request and maps the status code.
 * Success bodies gain a "success": true key, and 400 and 422 bodies are returned parsed. A 401 or
 * 403 throws or yields a synthetic error only for oauth/token URLs; other statuses throw for token
 * URLs and are parsed elsewhere. parseJson wraps arrays under "data" so callers receive an object.
 */
package com.lorsalia.whitelabel.carsharing.webservice;

import android.text.TextUtils;
import android.util.Log;

import com.lorsalia.whitelabel.carsharing.OAuthToken;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

abstract class BaseRequest implements RequestHandler {
    /**
     * params must be non-null, as RequestData ensures; a map {q=a b} appends "?q=a+b".
     */
    protected JSONObject get(HttpClient httpClient, String url, List<NameValuePair> params, OAuthToken token) throws Exception {
        HttpRequestBase httpRequest;
        JSONObject obj;

        if (!params.isEmpty()) {
            url += "?" + URLEncodedUtils.format(params, "UTF-8");
        }

        HttpGet httpGet = new HttpGet(url);
        httpRequest = httpGet;

        // URLs containing "jsonp?idcust" or "maps.googleapis" go out without a bearer header, as
        // does any call with a null token.
        if (url.contains("jsonp?idcust") || url.contains("maps.googleapis")) {
        } else {
            if (token != null) {
                String authorizationToken = token.getAccessToken();
                httpRequest.addHeader("Authorization", "Bearer " + authorizationToken);
            }
        }

        obj = send(httpClient, httpRequest, false);

        return obj;
    }

    protected JSONObject post(HttpClient httpClient, String url, String body, List<NameValuePair> params, OAuthToken token) throws Exception {
        return doPost(httpClient, url, body, params, token, false, false);
    }

    /**
     * Sends the body as JSON; token must be non-null because its access token is read
     * unconditionally.
     */
    protected JSONObject put(HttpClient httpClient, String url, String body, List<NameValuePair> params, OAuthToken token) throws Exception {
        if (!params.isEmpty()) {
            url += "?" + URLEncodedUtils.format(params, "UTF-8");
        }
        HttpPut httpPut = new HttpPut(url);
        if (body != null) {
            httpPut.setEntity(new StringEntity(body, "UTF-8"));
        }
        String authorizationToken = token.getAccessToken();
        httpPut.addHeader("Content-Type", "application/json");
        httpPut.addHeader("Authorization", "Bearer " + authorizationToken);

        return send(httpClient, httpPut, false);
    }

    /**
     * tokenURLCall selects a form-encoded body with the static client Authorization value instead
     * of JSON with a bearer. generateToken is passed to send to decide how a 401/403 from
     * oauth/token is reported. Unlike the other verbs, params may be null here.
     */
    protected JSONObject doPost(HttpClient httpClient, String url, String body, List<NameValuePair> params, OAuthToken token, Boolean tokenURLCall, Boolean generateToken) throws Exception {
        HttpRequestBase httpRequest;

        if (params != null && !params.isEmpty()) {
            url += "?" + URLEncodedUtils.format(params, "UTF-8");
        }

        HttpPost httpPost = new HttpPost(url);
        if (body != null) {
            httpPost.setEntity(new StringEntity(body, "UTF-8"));
        }
        if (tokenURLCall) {
            String authorizationToken = AuthManager.getAuthorization();
            httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
            httpPost.addHeader("Authorization", authorizationToken);
        } else {
            httpPost.addHeader("Content-Type", "application/json");
            // Calls made without a token (oauth/revoke, anonymous tasks) go out without a bearer
            // header, as GET does.
            if (token != null) {
                httpPost.addHeader("Authorization", "Bearer " + token.getAccessToken());
            }
        }
        httpRequest = httpPost;

        return send(httpClient, httpRequest, generateToken);
    }

    protected JSONObject delete(HttpClient httpClient, String url, String body, List<NameValuePair> params, OAuthToken token) throws Exception {
        HttpRequestBase httpRequest;

        if (!params.isEmpty()) {
            url += "?" + URLEncodedUtils.format(params, "UTF-8");
        }
        HttpDelete httpDelete = new HttpDelete(url);
        httpRequest = httpDelete;

        // URLs containing "password" are sent without Content-Type or Authorization; all others
        // need a non-null token.
        if (!url.contains("password") && !url.contains("reset_password")) {
            String authorizationToken = token.getAccessToken();
            httpRequest.addHeader("Content-Type", "application/json");
            httpRequest.addHeader("Authorization", "Bearer " + authorizationToken);
        }

        return send(httpClient, httpRequest, false);
    }

    private JSONObject send(HttpClient httpClient, HttpRequestBase httpRequest, boolean generateToken) throws Exception {
        JSONObject obj = null;
        Log.d("CarSharing Request", httpRequest.getMethod() + httpRequest.getURI().toURL().toString());
        HttpResponse response = httpClient.execute(httpRequest);
        int statusCode = response.getStatusLine().getStatusCode();

        if (statusCode == HttpStatus.SC_OK) {
            try {
                obj = parseJson(response.getEntity().getContent());
            } catch (IllegalStateException e) {
                obj = new JSONObject();
                obj.put("success", true);
            }

            // Keeps a success value sent by the server and adds one otherwise: {"id":5} becomes
            // {"id":5,"success":true}.
            if (!obj.has("success")) {
                obj.put("success", true);
            }
        } else if (statusCode == HttpStatus.SC_NO_CONTENT) {
            obj = new JSONObject();
            obj.put("success", true);
        }
        // Return the json and let the caller handle the error
        else if (statusCode == HttpStatus.SC_BAD_REQUEST ||
                statusCode == HttpStatus.SC_UNPROCESSABLE_ENTITY) {
            obj = parseJson(response.getEntity().getContent());
        }
        // Throw an exception where a bad login happens
        else if (statusCode == HttpStatus.SC_UNAUTHORIZED ||
                statusCode == HttpStatus.SC_FORBIDDEN) {
            // If the client can not be authenticated and if it is a login action, throw an exception.
            // Otherwise, return null
            if (httpRequest.getURI().toURL().toString().contains("oauth/token")) {
                // If this method does not tolerate a unauthorized response, throw an error
                if (!generateToken) {
                    throw new AuthenticationException();
                }
                // Otherwise, create a custom result json
                else {
                    obj = new JSONObject();
                    obj.put("error", "unauthorized");
                    obj.put("error_description", "User not activated");
                }
            }
        } else {
            DebugLog.debug("CarSharing Response", "***********************");

            // Other statuses such as 500 throw for token URLs; elsewhere the error body is parsed
            // and returned, and text that is not JSON raises JSONException.
            if (httpRequest.getURI().toURL().toString().contains("oauth/token")) {
                throw new AuthenticationException();
            } else {
                obj = parseJson(response.getEntity().getContent());
            }
        }

        DebugLog.debug("CarSharing Response", "***********************");

        if (obj != null) {
            DebugLog.debug("CarSharing Response", obj.toString());
        } else {
            DebugLog.debug("CarSharing Response", "" + obj);
        }

        DebugLog.debug("CarSharing Response", "***********************");

        return obj;
    }

    /**
     * Reads the whole stream as UTF-8, adding a newline after each line, and closes it even when
     * reading fails. An empty body becomes an empty array and returns {"data":[]}, and "[1,2]"
     * returns {"data":[1,2]}. An object is parsed again from the text, and a bare string or number
     * raises JSONException.
     */
    private JSONObject parseJson(InputStream is) throws IOException, JSONException {
        Object jsonObj;
        StringBuffer buffer = new StringBuffer();
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String line = null;
        String jsonString;

        try {
            while ((line = br.readLine()) != null) {
                buffer.append(line + '\n');
            }
            jsonString = buffer.toString();
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
        if (!TextUtils.isEmpty(jsonString)) {
            jsonObj = new JSONTokener(jsonString).nextValue();
        } else {
            jsonObj = new JSONArray();
        }

        if (jsonObj instanceof JSONArray) {
            // Wrap arrays in an object under "data"
            DebugLog.debug("CarSharing HTTPMethod", jsonObj.toString() == null ? "null" : jsonString);
            JSONObject jObj = new JSONObject();
            jObj.put("data", jsonObj);
            return jObj;
        } else {
            DebugLog.debug("CarSharing HTTPMethod", jsonString != null ? jsonString : "null");
            return jsonString != null ? new JSONObject(jsonString) : null;
        }
    }
}
