/*
 * Holds one request's full URL, raw body and query parameters, turning the caller's map into
 * Apache name-value pairs in the map's iteration order. The params list is never null, only empty
 * when no map is given, which BaseRequest's verb methods rely on.
 */
package com.lorsalia.whitelabel.carsharing.webservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestData {
    String url;
    String body;
    List<NameValuePair> params;

    RequestData(String url, String body, Map<String, String> params) {
        this.url = url;
        this.body = body;
        this.params = toNameValuePairs(params);
    }

    private List<NameValuePair> toNameValuePairs(Map<String, String> params) {
        List<NameValuePair> listParams = new ArrayList<>();
        if (params != null) {
            for (String key : params.keySet()) {
                listParams.add(new BasicNameValuePair(key, params.get(key)));
            }
        }

        return listParams;
    }
}
