/*
 * Handles three calorie deep links: an app-scheme checkins /add link typed consumedcalories, and
 * exact matches of the calories setup and dashboard URIs. Setup opens goal-weight setup directly;
 * the other two load the user profile asynchronously and open setup or the nutrition screen
 * depending on the calorie budget. The loading dialog and the handled flag are instance fields
 * shared with the profile callbacks.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.calories.activity.GoalWeightSetupActivity;
import com.tellalio.android.argus.calories.activity.NutritionActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;

public class SetupCaloriesUriHandler extends UriHandler {
    /**
     * Created only on the check-in path; the callbacks dismiss and null it, and both guard for
     * null because the dashboard path never creates it.
     */
    ProgressDialog mProgressDialog;
    private static final String LOG_TAG = SetupCaloriesUriHandler.class.getSimpleName();
    private static final String SLASH_PATH_ADD = "/add";
    boolean handled = false;
    @Override
    public boolean handleUri(Context context, Uri uri, Bundle bundle) {
        super.handleUri(context, uri, bundle);
        handled = false;
        // Checked first, so a consumedcalories link that is not an app-scheme checkins /add URI
        // returns false instead of falling through to the setup and dashboard checks.
        if ("consumedcalories".equals(uri.getQueryParameter("type"))) {
            if (DeepLinkUtils.isAppScheme(uri) && "checkins".equalsIgnoreCase(uri.getAuthority())
                    && SLASH_PATH_ADD.equalsIgnoreCase(uri.getPath())) {
                String type = uri.getQueryParameter("type");
                String subtype = uri.getQueryParameter("subtype");
                if (type != null) {
                    if (!"consumedcalories".equals(type)) {
                        return handled;
                    }
                    // The dialog cannot be cancelled and stays up until a profile callback or the
                    // missing-definition branch below dismisses it.
                    mProgressDialog = new ProgressDialog(context);
                    mProgressDialog.setMessage(context.getString(R.string.loading));
                    mProgressDialog.show();
                    mProgressDialog.setCancelable(false);
                    ActivityDefinition activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(type, subtype);
                    if (activityDefinition != null) {
                        handled = true;
                        getUserProfile(context, uri, bundle);
                    } else {
                        Log.e(LOG_TAG, "ActivityDefinition not found for type \"" + type + "\" and subtype \"" + subtype + "\"!");
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
            }
        } else if (DeepLinkUtils.URI_CALORIES_SETUP.equals(uri)) {
            handled = true;
            Intent openCaloriesSetupIntent = new Intent(context, GoalWeightSetupActivity.class);
            ContextUtils.startActivity(context, openCaloriesSetupIntent, bundle);
        } else if (DeepLinkUtils.URI_CALORIES_DASHBOARD.equals(uri)) {
            handled = true;
            getUserProfile(context, uri, bundle);
        }
        return handled;
    }
    private void getUserProfile(Context context, Uri uri, Bundle bundle) {
        TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(userProfile -> {
            // A budget below 1 sends the user to setup: a budget of 0 opens
            // GoalWeightSetupActivity, while 1800 opens NutritionActivity; the original URI rides
            // along as the intent data.
            Class openActivityClass = CaloriesManager.getBudgetCalorie(userProfile).intValue() < 1 ? GoalWeightSetupActivity.class : NutritionActivity.class;
            Intent openCaloriesDashboardIntent = new Intent(Intent.ACTION_VIEW, uri, context, openActivityClass);
            ContextUtils.startActivity(context, openCaloriesDashboardIntent, bundle);
            // Dismissal is skipped while the context activity is finishing; the cast requires the
            // context to be an Activity.
            if (!((Activity) context).isFinishing() && context != null && mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            handled = true;
        }, throwable -> {
            Log.e(LOG_TAG, "Failed to load user profile: " + throwable.getMessage());
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        });
    }
}
