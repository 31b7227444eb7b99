package com.lorsalia.whitelabel.carsharing.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store for the session data (OAuth tokens, contextApp JSON, push registration id) in a
 * private preferences file of the app. The values are stored as plain strings; the flag passed as
 * secure only picks the file, so secure values are kept apart from the other preferences.
 */
public class PreferencesHelper {
    private final SharedPreferences preferences;

    public PreferencesHelper(Context context, boolean secure) {
        String fileName = context.getPackageName() + (secure ? ".secure_preferences" : ".preferences");
        this.preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is missing.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /**
     * Returns "" when the key is missing, so callers can test isEmpty().
     */
    public String get(String key) {
        return preferences.getString(key, "");
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    /**
     * Returns "" when the key is missing.
     */
    public String read(String key) {
        return get(key);
    }

    public void write(String key, String value) {
        putString(key, value);
    }
}
