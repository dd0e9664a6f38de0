/*
 * Saves the push registration token with the "android_" prefix in private preferences and reads it
 * back.
 */
package com.tellalio.android.argus.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

public class GcmTokenStorage {

    public static final String ANDROID_SUFFIX = "android_";
    private static final String GCM_PREFS = "gcmPrefs";
    private static final String GCM_TOKEN = "gcmToken";


    public void storeToken(String token, Context context){

        // Callers pass the raw token and the prefix is added here, so the token "abc" is stored as
        // "android_abc".
        String tokenValue = ANDROID_SUFFIX + token;
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                GCM_PREFS,  Context.MODE_PRIVATE);

        sharedPrefs.edit().putString(GCM_TOKEN, tokenValue).apply();
    }

    @Nullable
    public static String getGcmToken(@Nullable Context context){

        // Returns null both for a null context and when no token has been stored.
        if(context != null){

            return context.getSharedPreferences(GCM_PREFS, Context.MODE_PRIVATE)
                    .getString(GCM_TOKEN, null);
        }

        return null;
    }

}
