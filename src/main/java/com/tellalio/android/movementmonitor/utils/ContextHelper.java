/*
 * Returns a Context's application context, throwing NullPointerException with a message if either
 * the given context or its application context is null.
 */
package com.tellalio.android.movementmonitor.utils;

import android.content.Context;

import java.util.Objects;

public class ContextHelper {
    public static Context getAppContext(Context context) {
        Objects.requireNonNull(context, "Context has to be provided");
        Context appContext = context.getApplicationContext();
        Objects.requireNonNull(appContext, "Wrong Context provided, application context not available!");
        return appContext;
    }
}
