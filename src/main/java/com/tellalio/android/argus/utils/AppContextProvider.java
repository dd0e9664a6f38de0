package com.tellalio.android.argus.utils;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own. The Application sets it
 * first thing in onCreate, so every later reader gets the same application context.
 */
public final class AppContextProvider {

    private static volatile Context sContext;

    private AppContextProvider() {
    }

    /**
     * Only the application context is kept, so no activity is held past its life.
     */
    public static void setContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * @throws IllegalStateException when read before the Application has set the context.
     */
    public static Context getContext() {
        final Context context = sContext;
        if (context == null) {
            throw new IllegalStateException("AppContextProvider read before the Application set the context");
        }
        return context;
    }
}
