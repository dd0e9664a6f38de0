/*
 * Opens the meal plans screen for app-scheme "mealPlans" links. Anything thrown while starting it
 * is logged and reported as unhandled, so other handlers still get a chance at the link.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.mealplans.activity.MealPlansActivity;
import com.tellalio.android.argus.utils.Log;

public class MealPlansUriHandler extends UriHandler {
    private static final String LOG_TAG = "MealPlansUriHandler";

    @Override
    public boolean handleUri(Context context, @NonNull Uri uri, Bundle additionalData) {
        super.handleUri(context, uri, additionalData);
        boolean uriHandled;
        if (DeepLinkUtils.isAppScheme(uri) && ("mealPlans".equalsIgnoreCase(uri.getAuthority()))) {
            try {
                MealPlansActivity.start(context);

                uriHandled = true;
            } catch (Throwable e) {
                Log.e(LOG_TAG, "Exception thrown while handling uri \"" + uri + "\"!", e);
                uriHandled = false;
            }
        } else {
            uriHandled = false;
        }
        return uriHandled;
    }
}
