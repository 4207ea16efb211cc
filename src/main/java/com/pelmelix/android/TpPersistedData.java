/*
 * Static helpers over one private preferences file, reopened from the given Context on each call.
 */
package com.pelmelix.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the app's SharedPreferences across launches; a null value removes the key.
 */
public class TpPersistedData {

    private static final String PREFS_NAME = "TpPersistedData";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setPersistedString(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a get right
        // after it sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getPersistedString(Context context, String key) {
        // A key that was never set and a removed key both give null.
        return getPreferences(context).getString(key, null);
    }
}
