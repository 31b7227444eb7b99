/*
 * Maps each verb or token operation to the one shared RequestHandler instance that RequestExecutor
 * calls to send it.
 */
package com.lorsalia.whitelabel.carsharing.webservice;

public enum HttpMethod {
    GET(new GetRequest()),
    POST((new PostRequest())),
    PUT((new PutRequest())),
    DELETE((new DeleteRequest())),
    GENERATE_TOKEN(new TokenRequest()),
    REFRESH_TOKEN(new RefreshTokenRequest());

    final RequestHandler handler;

    HttpMethod(RequestHandler handler) {
        this.handler = handler;
    }
}
