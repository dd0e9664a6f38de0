/*
 * Opens the plan recommendation screen for http or https links to one fixed web host whose path is
 * exactly /d=3. The URI is passed along as the intent data, and any other URI returns false.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.workoutplan.PlanRecommendationActivity;

public class WorkoutPlansUriHandler extends UriHandler {

    private static final String AUTHORITY_FITNESS_BUDDY = "www.fitnessbuddyapp.com";
    private static final String PATH_D3 = "/d=3";

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle params) {
        super.handleUri(context, uri, params);
        if (("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                && AUTHORITY_FITNESS_BUDDY.equalsIgnoreCase(uri.getAuthority())) {
            // The path is compared whole and without case, so "/D=3" matches but "/d=3/" or
            // "/d=3/x" do not.
            if (PATH_D3.equalsIgnoreCase(uri.getPath())) {
                ContextUtils.startActivity(context,
                        new Intent(Intent.ACTION_VIEW, uri, context, PlanRecommendationActivity.class), params);
                return true;
            }
        }

        return false;
    }
}
