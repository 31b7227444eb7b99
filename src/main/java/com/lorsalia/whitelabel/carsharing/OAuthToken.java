package com.lorsalia.whitelabel.carsharing;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.util.PreferencesHelper;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class OAuthToken.
 */
public class OAuthToken {
    private String accessToken;
    private String refreshToken;
    private String tokenType;
    private long expirationTime;
    private long refreshExpirationTime;
    /**
     * Not persisted: only setAuthenticated changes it, and loadFromPreferences leaves it false.
     */
    private boolean authenticated = false;

    private Context context;
    private PreferencesHelper tokenStore;

    /**
     * Instantiates a new OAuthToken.
     *
     * @param context the context
     */
    public OAuthToken(Context context) {
        this.context = context;
    }

    /**
     * Instantiates a new OAuthToken.
     *
     * @param context the context
     * @param jsonObj the json obj
     */
    public OAuthToken(Context context, JSONObject jsonObj) {
        this(context);
        // A missing key stops parsing at that point, and later fields keep their defaults. For
        // example, with no "refresh_token", expirationTime stays 0, so the token reads as expired.
        try {
            setAccessToken(jsonObj
                    .getString("access_token"));
            setTokenType(jsonObj.getString("token_type"));
            setRefreshToken(jsonObj.getString("refresh_token"));
            // refreshExpirationTime keeps the raw expires_in value in seconds, not a timestamp.
            // expirationTime becomes now plus that many milliseconds. For example, expires_in 3600
            // at time T gives T + 3,600,000.
            setRefreshExpirationTime(jsonObj.getLong("expires_in"));
            setExpirationTime(Calendar.getInstance().getTimeInMillis()
                    + (refreshExpirationTime * 1000));
        } catch (JSONException e) {
            DebugLog.error("***", e.getMessage());
        }
    }

    /**
     * Set the token expiration time.
     *
     * @param expirationTime the time in milliseconds since the unix epoch
     */
    public void setExpirationTime(Long expirationTime) {
        // The Long is unboxed, so passing null throws NullPointerException.
        this.expirationTime = expirationTime;
    }

    /**
     * Get the token expiration time.
     *
     * @return the time in milliseconds since the unix epoch
     */
    public Long getExpirationTime() {
        return this.expirationTime;
    }

    /**
     * Set the token access token.
     *
     * @param accessToken
     *            the given access token
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Get the token access token.
     * 
     * @return the access token requested
     */
    public String getAccessToken() {
        return this.accessToken;
    }

    /**
     * Get the logged in flag.
     * 
     * @return true if the user is logged in
     */
    public boolean isAuthenticated() {
        return this.authenticated;
    }

    /**
     * Is token expired.
     *
     * @return true, if the token is expired
     */
    public boolean isExpired() {
        // Expired from the exact expiration millisecond on. An expiration of 0, after clear or
        // with nothing stored, always reads as expired.
        long currentTime = Calendar.getInstance().getTimeInMillis();

        return currentTime >= this.getExpirationTime();
    }

    /**
     * If neither the current access token, nor the refresh token are available,
     * the user hasn't logged in (yet).
     *
     * @return true if the token is missing (in this case the user needs to
     *         login)
     */
    public boolean isTokenMissing() {
        // The token counts as missing only when both tokens are empty. TextUtils.isEmpty treats
        // null and "" the same.
        return TextUtils.isEmpty(this.accessToken)
                && TextUtils.isEmpty(this.refreshToken);
    }

    /**
     * Needs refresh.
     *
     * @return true, if the token needs refreshing
     */
    public boolean needsRefresh() {
        // Based only on the access token's expiration; the refresh expiration is not checked.
        return this.isExpired();
    }

    /**
     * Loads the OAuth token from persistent storage.
     */
    public void loadFromPreferences() {
        // Expirations come from the token_file_key preferences file and token strings come from
        // PreferencesHelper. Absent expirations default to 0.
        SharedPreferences tokenSettings = context.getSharedPreferences(
                context.getString(R.string.token_file_key),
                Context.MODE_PRIVATE);

        this.tokenStore = new PreferencesHelper(context, true);
        this.setAccessToken(
                tokenStore.getString(context.getString(R.string.token_value))
        );
        this.setExpirationTime(
                tokenSettings.getLong(
                context.getString(R.string.token_expiration), 0)
        );

        this.setRefreshToken(
                tokenStore.getString(context.getString(
                R.string.refresh_token_key
        )));

        this.setRefreshExpirationTime(
                tokenSettings.getLong(
                context.getString(R.string.refresh_token_expiration), 0)
        );
    }

    /**
     * Persists the OAuth token to storage.
     */
    public void saveToPreferences() {
        // Writes expirations and token strings to the same two stores loadFromPreferences reads.
        // tokenType is not saved.
        SharedPreferences tokenSettings = context.getSharedPreferences(
                context.getString(R.string.token_file_key),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tokenSettings.edit();

        editor.putLong(context.getString(R.string.token_expiration),
                getExpirationTime());

        editor.putLong(
                context.getString(R.string.refresh_token_expiration),
                refreshExpirationTime
        );

        // commit writes synchronously before the token strings are stored; its boolean result is
        // ignored.
        editor.commit();

        this.tokenStore = new PreferencesHelper(context, true);
        tokenStore.putString(
                context.getString(R.string.token_value),
                getAccessToken()
        );

        tokenStore.putString(
                context.getString(R.string.refresh_token_key),
                getRefreshToken()
        );
    }

    /**
     * Set the refresh token.
     *
     * @param refreshToken
     *            the new refresh token
     */
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Set the refresh token expiration time.
     *
     * @param refreshExpirationTime the refresh expiration time
     */
    public void setRefreshExpirationTime(Long refreshExpirationTime) {
        this.refreshExpirationTime = refreshExpirationTime;
    }

    /**
     * Get the refresh token.
     *
     * @return the refresh token
     */
    public String getRefreshToken() {
        return this.refreshToken;
    }

    /**
     * Clear all tokens.
     */
    public void clear() {
        // After this, isExpired and isTokenMissing are both true, and the cleared state is
        // persisted.
        this.setExpirationTime(0L);
        this.setRefreshExpirationTime(0L);
        this.setRefreshToken(null);
        this.setAccessToken(null);
        saveToPreferences();
    }

    /**
     * Sets the token type.
     *
     * @param tokenType
     *            the new token type
     */
    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    /**
     * Sets the authenticated state.
     *
     * @param state
     *            the new authenticated state
     */
    public void setAuthenticated(boolean state) {
        this.authenticated = state;
    }

}
