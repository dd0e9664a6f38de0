/*
 * Turns an app-scheme checkins /add link whose type query parameter is sleepreport into a sleep
 * check-in. The activity definition found for its type and subtype is passed as a parcelable extra
 * to the sleep time resolver screen, together with the caller's bundle.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.SleepTimeResolverActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;

public class SleepReportUriHandler extends UriHandler {

    private static final String LOG_TAG = SleepReportUriHandler.class.getSimpleName();

    private static final String SLASH_PATH_ADD = "/add";

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle bundle) {
        super.handleUri(context, uri, bundle);
        boolean handled = false;
        // The path must equal /add ignoring case, so /add/ or /add/extra does not match.
        if (DeepLinkUtils.isAppScheme(uri) && "checkins".equalsIgnoreCase(uri.getAuthority())
                && SLASH_PATH_ADD.equalsIgnoreCase(uri.getPath())) {
            String type = uri.getQueryParameter("type");
            String subtype = uri.getQueryParameter("subtype");

            // A missing type, another type, or an unknown type and subtype pair all return false;
            // only the last case is logged.
            if (type != null) {

                if (!"sleepreport".equals(type)) {
                    return handled;
                }
                ActivityDefinition activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(type, subtype);
                if (activityDefinition != null) {

                    Intent checkinIntent = new Intent(context, SleepTimeResolverActivity.class);
                    // The definition is stored as a Parcelable so that putExtra accepts it; the
                    // extra key contains a space and is written exactly as shown.
                    checkinIntent.putExtra("ACTIVITY DEFINITION", (Parcelable) activityDefinition);

                    ContextUtils.startActivity(context, checkinIntent, bundle);

                    handled = true;
                } else {
                    Log.e(LOG_TAG, "ActivityDefinition not found for type \"" + type + "\" and subtype \"" + subtype + "\"!");
                }
            }
        }
        return handled;
    }
}
