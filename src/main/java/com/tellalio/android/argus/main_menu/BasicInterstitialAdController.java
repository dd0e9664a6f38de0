package com.tellalio.android.argus.main_menu;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the interstitial ad controllers: holds the context and reads when an interstitial was
 * last shown. Each controller keeps that time under "InterstitialLastShown" in its own
 * preferences file.
 */
public class BasicInterstitialAdController {

    static final String KEY_LAST_SHOWN = "InterstitialLastShown";
    /** Preferences files of the app's interstitial controllers. */
    private static final String[] PREFERENCES_NAMES = {
            "SLEEP_TIME_INTERSTITIAL_PREFERENCE",
            "GPS_INTERSTITIAL_PREFERENCE"
    };

    protected Context mContext;
    protected boolean isDestroyed;

    public BasicInterstitialAdController(Context context) {
        mContext = context;
    }

    /**
     * Milliseconds of the last show kept in the given preferences, 0 when never shown.
     */
    protected long getInterstitialLastShown(SharedPreferences sharedPreferences) {
        return sharedPreferences.getLong(KEY_LAST_SHOWN, 0L);
    }

    /**
     * Milliseconds of the latest show of any interstitial of the app, 0 when none was shown.
     */
    public long getLastIntestitialAdShownTimestamp() {
        long latest = 0L;
        if (mContext == null) {
            return latest;
        }
        for (String name : PREFERENCES_NAMES) {
            latest = Math.max(latest, getInterstitialLastShown(mContext.getSharedPreferences(name, Context.MODE_PRIVATE)));
        }
        return latest;
    }
}
