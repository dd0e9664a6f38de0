package com.tellalio.android.argus.utils;

import android.content.Context;

/**
 * Older name for the application context holder; it reads the context AppContextProvider keeps.
 */
public final class ApplicationContextProvider {

    private ApplicationContextProvider() {
    }

    public static Context getApplicationContext() {
        return AppContextProvider.getContext();
    }
}
