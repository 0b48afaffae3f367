package com.gallelio.LanguageHelper;

import android.app.Activity;
import android.content.Context;

/**
 * The user's native language: the code that translations go to, "en" until one is picked.
 */
public class TranslatorHelper {
    private static final String TRANSLATOR_PREF = "TRANSLATOR_PREF";
    private static final String NATIVE_LANGUAGE = "NATIVE_LANGUAGE";

    public static String getNativeLanguage(Activity activity) {
        return activity.getSharedPreferences(TRANSLATOR_PREF, Context.MODE_PRIVATE).getString(NATIVE_LANGUAGE, "en");
    }

    public static void setNativeLanguage(Activity activity, String languageCode) {
        activity.getSharedPreferences(TRANSLATOR_PREF, Context.MODE_PRIVATE).edit().putString(NATIVE_LANGUAGE, languageCode).apply();
    }
}
