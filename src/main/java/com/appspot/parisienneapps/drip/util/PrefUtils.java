package com.appspot.parisienneapps.drip.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's settings in the default shared preferences.
 */
public class PrefUtils {
    private static final String KEY_TOKEN = "token";

    /**
     * The signed-in user's access token, or "" when no one is signed in; never null.
     */
    public static String getToken(Context context) {
        return getString(context, KEY_TOKEN, "");
    }

    public static void saveToken(Context context, String token) {
        setString(context, KEY_TOKEN, token);
    }

    /**
     * The token to send with reads: the user's token when signed in, else the app's client key.
     */
    public static String getApiKey(Context context) {
        String token = getToken(context);
        // Empty means signed out, because getToken defaults to "". An empty saved token therefore
        // also reads as signed out.
        return token.isEmpty() ? Consts.API_KEY : token;
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        // apply() writes to disk in the background, but the next read sees the new value at once.
        getPreferences(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
