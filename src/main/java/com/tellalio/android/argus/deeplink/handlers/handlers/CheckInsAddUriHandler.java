/*
 * Handles the checkins/add deep link in one of three ways. A json parameter records a check-in
 * directly through the sync service; a type parameter opens the completion or activity screen for
 * that type; with neither, the check-in type selector opens. json takes precedence over type. A
 * failure on the json path or a missing activity definition returns false, and every other path
 * reports the link as handled.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.CompletionActivity;
import com.tellalio.android.argus.check_ins.details.CompletionBodyWeightActivity;
import com.tellalio.android.argus.check_ins.details.UserActivityResolverActivity;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.main_menu.SelectActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class CheckInsAddUriHandler extends UriHandler {

    private static final String LOG_TAG = "CheckInsUriHandler";

    private static final String SLASH_PATH_ADD = "/add";

    /**
     * Builds a check-in of the given type and subtype carrying the value, and hands it to the sync
     * service API without opening any screen.
     */
    private static void sendCheckingWithValue(Context context, String type, String subtype, double value) {
        CheckIn checkIn = new CheckIn(type, subtype);
        checkIn.setValue(value);

        CheckinSyncServiceAPI.insertCheckin(context, checkIn);
    }

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle startAnimationBundle) {
        super.handleUri(context, uri, startAnimationBundle);

        boolean isDeepLinkHandled = false;
        boolean isAppSchemeMatched = DeepLinkUtils.isAppScheme(uri);
        if ((isAppSchemeMatched) &&
                ("checkins".equalsIgnoreCase(uri
                        .getAuthority())) &&
                (SLASH_PATH_ADD.equalsIgnoreCase(uri.getPath()))) {

            String json = uri.getQueryParameter("json");
            String type = uri.getQueryParameter("type");
            String subtype = uri.getQueryParameter("subtype");
            String addWay = uri.getQueryParameter("addway");

            if (json != null) {
                ObjectMapper objectMapper = new ObjectMapper();
                try {

                    // Example: {"type":"a","subtype":"b","value":3} records a check-in of type a,
                    // subtype b and value 3.0. If a field is missing, get returns null, the
                    // resulting exception is caught below, and nothing is sent.
                    JsonNode checkInJsonNode = objectMapper.readTree(json);
                    String checkInType = checkInJsonNode.get("type").asText();
                    String checkInSubtype = checkInJsonNode.get("subtype").asText();
                    double checkInValue = checkInJsonNode.get("value").asDouble();
                    sendCheckingWithValue(context, checkInType, checkInSubtype, checkInValue);

                } catch (Throwable t) {

                    Log.e(LOG_TAG, "Error sending check in with value!", t);
                    return isDeepLinkHandled;

                }

            } else if (type != null) {

                ActivityDefinition activityDefinition;
                // For weight, the definition lookup only checks that one exists; the body weight
                // screen receives just the type, not the definition found.
                if ("weight".equals(type)) {

                    activityDefinition =
                            ActivityDefinitionsProvider.getInstance().getActivityForType(type,
                                    subtype);

                    if (activityDefinition != null) {

                        CompletionBodyWeightActivity.startAndCreateCheckIn(type, null);
                    } else {
                        Log.e(LOG_TAG, "ActivityDefinition not found for " +
                                "type \"" + type + "\" and subtype \"" +
                                subtype + "\"!");
                        return isDeepLinkHandled;
                    }


                } else if ("status".equals(type) ||
                        "food".equals(type)) {


                    CompletionActivity.startAndCreateCheckIn(type, null, false);
                } else {
                    // Other types need a definition for the type and subtype pair; addWay is
                    // forwarded to the resolver screen unchanged, and it may be null.
                    activityDefinition =
                            ActivityDefinitionsProvider.getInstance().
                                    getActivityForType(type, subtype);

                    if (activityDefinition != null) {

                        UserActivityResolverActivity.start(context, activityDefinition,
                                startAnimationBundle, addWay);

                        isDeepLinkHandled = true;

                    } else {
                        Log.e(LOG_TAG, "ActivityDefinition not found for " +
                                "type \"" + type + "\" and subtype \"" +
                                subtype + "\"!");
                        return isDeepLinkHandled;
                    }
                }

            } else {

                // Launch check in type selector
                Intent intent = new Intent(context, SelectActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing selector instance at the top rather
                // than stacking another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // The extra is added only when addway was given, so the selector sees no extra at
                // all rather than a null one.
                if (addWay != null) {
                    intent.putExtra("addway", addWay);
                }
                ContextUtils.startActivity(context, intent, startAnimationBundle);

            }

            // Reached after the json insert, the weight, status and food launches, the resolver
            // launch and the selector; every error path has already returned false.
            isDeepLinkHandled = true;
        }


        return isDeepLinkHandled;
    }
}
