package com.tellalio.android.argus.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.tellalio.android.argus.core.R;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;

import java.util.Objects;

/**
 * Handles secret settings in application, usually used for testing, debugging and configuration
 * for different environments.
 */
public class SecretSettingsPreferences {

    private static final String LOG_TAG = "SecretSettingsPreferences";

    private static final String SHARED_PREF_NAME = "SecretSettingsPreferences";
    private static final String SERVER_KEY = "SERVER_KEY";
    private static final String SERVER_GZIP_KEY = "SERVER_GZIP_KEY";
    private static final String SYNC_NOTIFICATION_KEY = "syncNotification";
    private static final String DEBUG_INSTRUMENTATION = "debug_instrumentation";

    private SharedPreferences mSharedPreferences;

    private static volatile SecretSettingsPreferences instance;

    /**
     * The context is used only on the first call, which creates the shared instance. Later calls
     * still reject a null context but otherwise ignore the argument.
     */
    public static SecretSettingsPreferences getInstance(Context context) throws NullPointerException {
        Objects.requireNonNull(context, "Context cannot be null!");
        if (instance == null) {
            synchronized (SecretSettingsPreferences.class) {
                if (instance == null) {
                    instance = new SecretSettingsPreferences(context);
                }
            }
        }
        return instance;
    }

    private SecretSettingsPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns current server Uri.
     */
    public Uri getServerUri() {
        // The built-in API_SERVER string is the fallback whenever no usable override is stored.
        String def = AppContextProvider.getContext().getString(R.string.API_SERVER);
        String val = mSharedPreferences.getString(SERVER_KEY, null);
        // Surrounding whitespace is dropped, so a blank or whitespace-only override counts as
        // unset. For example, "  " falls back to the default.
        val = val != null ? val.trim() : "";
        Uri uri;
        if (!val.isEmpty()) {
            try {
                uri = Uri.parse(val);
            } catch (Throwable tr) {
                // A stored value that fails to parse is logged, not rethrown, and the default is
                // used instead.
                Log.e(LOG_TAG, "Could not parse server uri \"" + val + "\"!", tr);
                uri = Uri.parse(def);
            }
        } else {
            uri = Uri.parse(def);
        }
        return uri;
    }

    /**
     * Should set server Uri, resets value if uri is null or relative.
     */
    public void setServerUri(Uri uri) {
        // Removing the key rather than storing an empty string makes getServerUri return the
        // default. A relative uri such as "/v2" is treated the same as null.
        if (uri == null || uri.isRelative()) {
            mSharedPreferences.edit().remove(SERVER_KEY).apply();
        } else {
            mSharedPreferences.edit().putString(SERVER_KEY, uri.toString()).apply();
        }
    }

    /**
     * Returns whether binary content should be gzipped before sent to server.
     */
    public boolean isServerGZIPContentEnabled() {
        // Gzip is on unless it is explicitly turned off.
        return mSharedPreferences.getBoolean(SERVER_GZIP_KEY, true);
    }

    /**
     * Sets whether binary content should be gzipped before it is sent to server.
     */
    public void setServerGZIPContentEnabled(boolean enabled) {
        mSharedPreferences.edit().putBoolean(SERVER_GZIP_KEY, enabled).apply();
    }

    /**
     * Returns whether notification about foreground server sync operation of batch data pack should be send or not.
     */
    public boolean isSyncNotificationEnabled() {
        return mSharedPreferences.getBoolean(SYNC_NOTIFICATION_KEY, false);
    }

    /**
     * Sets whether notification about foreground server sync operation of batch data pack should be send or not.
     */
    public void setSyncNotificationEnabled(boolean enable) {
        mSharedPreferences.edit().putBoolean(SYNC_NOTIFICATION_KEY, enable).apply();
    }

    /**
     * Returns whether debug instrumentation enabled or not.
     */
    public boolean isDebugInstrumentationEnabled() {
        return mSharedPreferences.getBoolean(DEBUG_INSTRUMENTATION, false);
    }

    /**
     * Sets whether debug instrumentation should be enabled or not. Could be useful for debugging.
     */
    public void setDebugInstrumentationEnabled(boolean enabled) {
        mSharedPreferences.edit().putBoolean(DEBUG_INSTRUMENTATION, enabled).apply();
    }
}
