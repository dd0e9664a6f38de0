/*
 * For app-scheme "mealPlans" links, starts the main screen on its meal plans tab as the root of a
 * fresh task; other links return false.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.IntentConstants;

/**
 * UriHandler to handle "Show me Meal Plans view"
 */
public class IhrMealPlansUriHandler extends UriHandler {
    /**
     * Item index handed to the main screen's view pager under VIEW_PAGER_CURRENT_ITEM.
     */
    private static final int TAB_MEAL_PLANS = 2;

    @Override
    public boolean handleUri(Context context, @NonNull Uri uri, Bundle additionalData) {
        super.handleUri(context, uri, additionalData);
        final boolean uriHandled;
        if (DeepLinkUtils.isAppScheme(uri) && ("mealPlans".equalsIgnoreCase(uri.getAuthority()))) {
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK allows starting from a non-activity context, and together with CLEAR_TASK
            // it replaces the whole existing task with a single MainActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(IntentConstants.VIEW_PAGER_CURRENT_ITEM, TAB_MEAL_PLANS);
            context.startActivity(intent);
            uriHandled = true;
        } else {
            uriHandled = false;
        }
        return uriHandled;
    }
}
