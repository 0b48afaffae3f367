/*
 * Wraps one private preferences file. get builds a new wrapper on each call, so no instance is
 * shared and every value lives only in the preferences file itself.
 */
package it.rendaren.epubator.presentation.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's own SharedPreferences file.
 */
public class SharedPreferencesHelper {
    private static final String PREFERENCES_NAME = "EPUBATOR_PREFERENCES";

    private SharedPreferences sharedPreferences;

    private SharedPreferencesHelper(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelper get(Context context) {
        return new SharedPreferencesHelper(context);
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        sharedPreferences.edit().putString(key, value).apply();
    }
}
