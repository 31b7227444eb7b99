/*
 * Sends the app's requests to the carsharing server and keeps the OAuth token that signs them, as
 * one shared instance built from the first Context given. Each call creates a fresh HttpClient in
 * the httpClient field, wraps URL, body and params in RequestData, and hands them with an
 * HttpMethod to RequestExecutor. A finally block then shuts that client down. execute is the
 * authenticated path: it fetches a token when one is missing, refreshes it when due, then calls
 * the versioned API, opening LoginActivity on AuthenticationException. login prepares that path,
 * while the quiet and raw variants skip the token logic.
 */
package com.lorsalia.whitelabel.carsharing.webservice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.OAuthToken;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.LoginActivity;
import com.lorsalia.whitelabel.carsharing.model.ClientInformation;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class AuthManager {
    private String serverUrl;
    private Context context;
    /**
     * Current token, loaded from preferences at construction; saveToken and the reset methods
     * replace it with a new instance and save that instance.
     */
    private OAuthToken token;
    /**
     * Client of the call in progress: each request method overwrites it, and shutdownClient closes
     * whatever it holds at that moment.
     */
    private HttpClient httpClient;

    private static AuthManager instance;

    /**
     * Whole Authorization header value for oauth/token calls, read by BaseRequest.doPost; static
     * and null until the first getInstance.
     */
    private static String authorization;
    /**
     * Set by login and consumed by the next execute, which then drops the token's authenticated
     * flag.
     */
    private boolean loginPending = false;

    private AuthManager(Context context) {
        this.context = context;
        token = new OAuthToken(context);
        token.loadFromPreferences();
        serverUrl = context.getString(R.string.serverURL_release);
        authorization = context.getString(R.string.authorization_value_release);
    }

    /**
     * Only the first call's Context is kept; once the instance exists, later arguments are
     * ignored.
     */
    public static AuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthManager(context);
        }

        return instance;
    }

    /**
     * HTTP/1.1 with 30-second connect and socket timeouts, http on port 80 and https on 443,
     * pooled by a thread-safe connection manager.
     */
    private HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);

        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(clientConnectionManager, params);
    }

    private void shutdownClient() {
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }

    private void resetToken() {
        token = new OAuthToken(context);
        token.saveToPreferences();
    }

    /**
     * Used when execute catches AuthenticationException: stores an empty token marked
     * authenticated, which execute then clears.
     */
    private void resetTokenAuthenticated() {
        token = new OAuthToken(context);
        token.setAuthenticated(true);
        token.saveToPreferences();
    }

    /**
     * Matches substrings of the whole default locale string, checking "it" before "pt": "it_IT"
     * gives "it", "pt_BR" gives "pt", "fr_FR" gives "en".
     */
    public String getLanguage() {
        String local = Locale.getDefault().toString();
        if (local.contains("it")) {
            return "it";
        } else if (local.contains("pt")){
            return "pt";
        } else {
            return "en";
        }
    }

    public OAuthToken getToken() {
        return token;
    }

    /**
     * Prefers the portal URL from the app state's client information. Without it, the choice
     * between the dev/stage and the production web view URL depends on whether serverUrl contains
     * "dev" or "stage".
     */
    public String getPortalUrl() {
        ClientInformation clientInformation =
                RentalAppState.getInstance(context).getContextApp().getClientInformation();
        if (clientInformation != null) {
            return clientInformation.getPortalUrl();
        }
        else {
            if (serverUrl.contains("dev") || serverUrl.contains("stage")) {
                return context.getString(R.string.webview_dev_stage);
            }
            else {
                return context.getString(R.string.webview_prod);
            }
        }
    }

    public boolean hasToken() {
        return token != null;
    }

    public void clearToken() {
        token.clear();
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public String getRefreshToken() {
        return token.getRefreshToken();
    }

    /**
     * relativeUrl is sent exactly as given, with no server prefix and no token; any exception is
     * logged and swallowed, so the caller gets null on failure.
     */
    private JSONObject executeQuietly(HttpMethod httpMethod, String relativeUrl, String body, Map<String, String> params) throws Exception {
        httpClient = createHttpClient();
        JSONObject response = null;

        try {
            RequestExecutor executor = new RequestExecutor(
                    httpClient,
                    new RequestData(relativeUrl, body, params));
            response = executor.execute(httpMethod);
        }
        catch (Exception ex) {
            DebugLog.error("***", ex.getMessage());
        }
        finally {
            shutdownClient();
        }

        return response;
    }

    /**
     * Builds a form-encoded password grant: user "a b" and password "x&y" give
     * "username=a+b&password=x%26y&grant_type=password". Clearing the token and setting
     * loginPending make execute unset the authenticated flag; when the token reports it is
     * missing, this body goes to oauth/token.
     */
    public JSONObject login(Map<String, String> parameters) throws Exception {
        // Username and password are required

        if (parameters == null || parameters.get("username") == null || parameters.get("password") == null) {
            throw new IllegalArgumentException("Missing username or password in parameters");
        }
        else {
            String body = "username=" +  URLEncoder.encode(parameters.get("username"), "UTF-8") +
                    "&password=" +  URLEncoder.encode(parameters.get("password"), "UTF-8") +
                    "&grant_type=password";

            loginPending = true;
            token.clear();
            return execute(HttpMethod.POST, "", body, null);
        }
    }

    /**
     * Returns null when the token is flagged authenticated, when a refresh fails, or when the API
     * call raises AuthenticationException. Exceptions from token generation or refresh propagate
     * after the client is shut down.
     */
    public JSONObject execute(HttpMethod httpMethod, String relativeUrl, String body, Map<String, String> params) throws Exception {
        httpClient = createHttpClient();
        JSONObject response = null;

        // Clear the authenticated flag set by a login request
        if (loginPending) {
            token.setAuthenticated(false);
            loginPending = false;
        }

        try {
            if (!token.isAuthenticated()) {
                // Generate token if not present
                if (token.isTokenMissing()) {
                    // The token response itself is returned; the request for relativeUrl is not
                    // sent on this path.
                    response = generateToken(body);
                }
                // Refresh token if needed; skip the request if the refresh fails
                else {
                    boolean isAuthenticated = true;

                    if (token.needsRefresh()) {
                        // A 401/403 from the refresh throws AuthenticationException here, outside
                        // the inner try, so it leaves execute instead of opening LoginActivity.
                        isAuthenticated = refreshToken(body);
                    }

                    if (isAuthenticated) {
                        try {
                            RequestExecutor executor = new RequestExecutor(
                                    httpClient,
                                    new RequestData(serverUrl + "api/v1.1/" + relativeUrl, body, params),
                                    token);

                            Log.d("WEBSERVICE", "method: " + httpMethod);
                            Log.d("WEBSERVICE", "url: " + serverUrl + "api/v1.1/" + relativeUrl);
                            Log.d("WEBSERVICE", "token: " + (token.getAccessToken() != null ? "<redacted>" : null));
                            Log.d("WEBSERVICE", "body: " + body);
                            response = executor.execute(httpMethod);
                        } catch (AuthenticationException ex) {
                            // Saves an empty token marked authenticated, then clears it, resetting
                            // the stored state before the login screen opens.
                            resetTokenAuthenticated();
                            token.clear();

                            RentalAppState state = RentalAppState.getInstance(context.getApplicationContext());
                            state.setAskToSaveCredentials(true);
                            state.setRememberCredentials(false);

                            // LoginActivity receives a PendingIntent that broadcasts
                            // "LOGIN_RESPONSE"; FLAG_CANCEL_CURRENT replaces any earlier one with
                            // request code 0.
                            final Intent loginResponseInt = new Intent("LOGIN_RESPONSE");
                            RentalAppState.getInstance(context).setRememberCredentials(false);
                            PendingIntent pendingIntentLogin =
                                    PendingIntent.getBroadcast(context, 0, loginResponseInt, PendingIntent.FLAG_CANCEL_CURRENT);
                            Intent i = new Intent(context, LoginActivity.class);
                            // Required to start an activity from a Context that may not be an
                            // Activity.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("responseIntent", pendingIntentLogin);
                            context.startActivity(i);
                        }
                    }
                }
            } else {
                Log.d("WEBSERVICE","response: " + response);
                // With a token flagged authenticated nothing is sent; the finally block still
                // shuts the client down.
                return null;
            }
        } finally {
            shutdownClient();
        }
        Log.d("WEBSERVICE","response: " + response);
        return response;
    }

    /**
     * Posts body to oauth/token through TokenRequest, which returns an error object instead of
     * throwing on 401/403. The token is saved only when the response has no httpErrorCode key.
     */
    private JSONObject generateToken(String body) throws Exception {
        RequestExecutor tokenExecutor = new RequestExecutor(
                httpClient,
                new RequestData(serverUrl + "oauth/token", body, null));
        JSONObject response = tokenExecutor.execute(HttpMethod.GENERATE_TOKEN);

        if (!response.has("httpErrorCode")) {
            saveToken(response);
        }

        return response;
    }

    /**
     * Plain GET on an absolute URL through executeQuietly, so it sends no bearer header and
     * returns null on any failure.
     */
    public JSONObject get(String url) throws Exception {
        return executeQuietly(HttpMethod.GET, url, "", null);
    }

    /**
     * Like executeQuietly it sends no token, but exceptions reach the caller; the URL gets the
     * serverUrl prefix unless it contains BLEToken.
     */
    public JSONObject executeRaw(HttpMethod httpMethod, String url, String body, Map<String, String> params) throws Exception {
        httpClient = createHttpClient();
        JSONObject response;

        // BLEToken requests are sent without the server URL prefix
        String baseUrl = serverUrl;
        if (url.contains("BLEToken")) {
            baseUrl = "";
        }

        try {
            RequestExecutor executor = new RequestExecutor(
                    httpClient,
                    new RequestData(baseUrl + url, body, params));
            response = executor.execute(httpMethod);
        } finally {
            shutdownClient();
        }
        return response;
    }

    /**
     * POSTs JSON to serverUrl + relativeUrl with no token, so doPost adds no bearer header; errors
     * are logged and give null.
     */
    public JSONObject postQuietly (String relativeUrl, String body) throws Exception {
        httpClient = createHttpClient();
        JSONObject response = null;

        try {
            RequestExecutor executor = new RequestExecutor(
                    httpClient,
                    new RequestData(serverUrl + relativeUrl, body, null));
            response = executor.execute(HttpMethod.POST);
        }
        catch (Exception ex) {
            DebugLog.error("***", ex.getMessage());
        }
        finally {
            shutdownClient();
        }

        return response;
    }


    /**
     * Builds the token from the server response and saves it, replacing the field so later
     * requests use it.
     */
    private void saveToken(JSONObject response) {
        token = new OAuthToken(context, response);
        token.saveToPreferences();
    }

    public static String getAuthorization() {
        return authorization;
    }

    /**
     * RefreshTokenRequest ignores body and sends a refresh_token grant built from the current
     * token. Any error key, even one found only as text in the JSON string, resets and saves an
     * empty token and returns false, so execute skips the API call.
     */
    private boolean refreshToken(String body) throws Exception {
        RequestExecutor refreshExecutor = new RequestExecutor(
                httpClient,
                new RequestData(serverUrl + "oauth/token", body, null),
                token);
        JSONObject response = refreshExecutor.execute(HttpMethod.REFRESH_TOKEN);

        if (response.has("httpErrorCode") ||
                response.has("outh2ErrorCode") ||
                response.toString().contains("httpErrorCode")) {
            resetToken();
            return false;
        } else {
            saveToken(response);
            return true;
        }
    }
}
