/*
 * Builds and reads the app's deep-link URIs: custom-scheme links made of an authority that names a
 * screen or feature, optional path segments and query parameters. The string constants are the
 * shared vocabulary, and the Uri fields and factory methods join them into finished links. The
 * parsing helpers pull values back out of link strings. isAppScheme treats a relative URI as the
 * app's own, and applySchemeIfRelative turns such a URI into an absolute one under SCHEME, so the
 * two work as a pair when a link arrives without a scheme. Every member is static and the class
 * keeps no mutable state.
 */
package com.tellalio.android.argus.deeplink;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.TemplateDefinition;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLEncoder;

public final class DeepLinkUtils {

    private static final String LOG_TAG = "DeepLinkUtils";

    //Availabale schemes
    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_HTTPS = "https";
    public static final String OPEN_URL_SCHEME_HTTPS = "openurl";
    public static final String FILE_SCHEME = "file";
    /**
     * Primary scheme, used by every Uri constant and every builder except newFeedbackUri; it is
     * also the only scheme that isAppScheme compares without regard to letter case.
     */
    public static final String SCHEME = "com.cyvoria.glucosebuddyfree";
    /**
     * Accepted by isAppScheme alongside SCHEME_ANDROID_COMPATIBILITY, but only on an exact,
     * case-sensitive match; no method here builds links with it.
     */
    public static final String SCHEME_COMPATIBILITY = "com.tellalio.iphone.argus";
    public static final String SCHEME_ANDROID_COMPATIBILITY = "com.tellalio.android.argus";
    public static final String SCHEME_ANDROID_HEARTRATE_FREE = "si.modula.android.instantheartrate";
    public static final String SCHEME_ANDROID_HEARTRATE_PAID = "com.tellalio.instantheartrate.full";
    public static final String SCHEME_ANDROID_CALORIEMAMA= "com.tellalio.android.caloriesbuddy";

    //Authority
    public static final String AUTHORITY_MY_ACTIVITY = "myactivity";
    public static final String AUTHORITY_NEWS_FEED = "newsfeed";
    public static final String AUTHORITY_DISCOVER = "discover";
    public static final String AUTHORITY_NOTIFICATIONS = "notifications";

    public static final String AUTHORITY_CHECK_INS = "checkins";
    public static final String AUTHORITY_FRIENDS = "friends";
    public static final String REFERRAL = "referral";
    public static final String SETTINGS = "settings";

    public static final String AUTHORITY_ACCEPT_FRIEND_REQUEST = "friendRequest";
    public static final String AUTHORITY_EMAIL_FRIEND_REQUEST = "emailfriendrequest";
    public static final String AUTHORITY_DEVICES = "devices";
    public static final String AUTHORITY_SIGNOUT = "signout";
    public static final String AUTHORITY_USER = "user";
    public static final String AUTHORITY_CALORIES = "calories";
    public static final String AUTHORITY_ADD_FOOD = "add_food";
    public static final String AUTHORITY_CHECK_IN = "checkin";
    public static final String AUTHORITY_GROUPS = "groups";
    public static final String AUTHORITY_GROUP = "group";
    public static final String AUTHORITY_ASSET = "asset";
    public static final String AUTHORITY_ASSET_PURCHASE = "purchase";
    public static final String AUTHORITY_WATER = "water";
    public static final String AUTHORITY_CHALLENGE = "challenge";
    public static final String AUTHORITY_INSIGHTS = "insights";
    public static final String AUTHORITY_STARTERKIT_PROMOTION = "starterKit";
    public static final String AUTHORITY_PREMIUM = "premium";
    public static final String AUTHORITY_WEB = "web";
    public static final String AUTHORITY_CLOSE = "";
    public static final String AUTHORITY_LIFECOIN = "lifeCoin";
    public static final String AUTHORITY_MEALPLANS = "mealPlans";
    public static final String AUTHORITY_TOKEN = "token";
    public static final String AUTHORITY_SHARE = "share";
    public static final String AUTHORITY_SECUREWEB = "secureweb";
    public static final String AUTHORITY_SHOW_LAUNCHER_OR_SIGN_IN = "open-launcher-signin";
    public static final String AUTHORITY_WELLNESS_CHAT = "wellnessChat";
    public static final String COACH_CHAT = "coachChat";
    public static final String AUTHORITY_SOLVOBEX = "solvobex";
    /**
     * Holds more than an authority. When it is parsed, as in URI_AZAMATRIX_SETUP, only "devices"
     * becomes the authority and the rest becomes the path /bluetooth-bgm-jazz2/pair, the same two
     * segments as BLUETOOTH_BGM_JAZZ and BLUETOOTH_PAIR.
     */
    public static final String AUTHORITY_AZAMATRIX = AUTHORITY_DEVICES + "/bluetooth-bgm-jazz2/pair";

    //Paths
    public static final String PATH_ADD = "add";
    public static final String PATH_FIND = "find";
    public static final String PATH_DASHBOARD = "dashboard";
    public static final String PATH_SETUP = "setup";
    public static final String PATH_RECORDER = "recorder";
    /**
     * The recorder action paths have two segments each, so URI_RECORDER_PAUSE reads checkins as
     * the authority and /recorder/pause as the path.
     */
    public static final String PATH_RECORDER_PAUSE = PATH_RECORDER + "/pause";
    public static final String PATH_RECORDER_RESUME = PATH_RECORDER + "/resume";
    public static final String PATH_RECORDER_STOP = PATH_RECORDER + "/stop";

    //Query params
    public static final String PARAM_CODE_KEY = "code";
    public static final String PARAM_SUBTYPE_KEY = "subtype";
    public static final String PARAM_TYPE_KEY = "type";
    /**
     * Query key for the JSON text that newCheckInAddUri adds when the activity has a template.
     */
    public static final String PARAM_JSON_KEY = "json";
    public static final String PARAM_USER_ID_KEY = "userid";
    public static final String PARAM_TAGS_KEY = "tags";
    public static final String PARAM_URL = "url";
    public static final String PARAM_HOLIDAY_PROMO = "holidayPromo";
    public static final String TRIAL = "trial";

    //Add way queries
    public static final String PARAM_ADD_WAY_KEY = "addway";
    public static final String PARAM_ADD_WAY_VALUE_RECORD = "record";
    public static final String PARAM_ADD_WAY_VALUE_LOG = "log";

    //Calories
    public static final String URI_ADD_FOOD = SCHEME + "://" + AUTHORITY_ADD_FOOD + "/?meal=%s";

    // User MyActivity.
    public static final Uri URI_MY_ACTIVITY = Uri.parse(SCHEME + "://" + AUTHORITY_MY_ACTIVITY);

    // User Notifications.
    public static final Uri URI_NOTIFICATIONS = Uri.parse(SCHEME + "://" + AUTHORITY_NOTIFICATIONS);

    // News feed.
    public static final Uri URI_NEWS_FEED = Uri.parse(SCHEME + "://" + AUTHORITY_NEWS_FEED);

    // Discover.
    public static final Uri URI_DISCOVER = Uri.parse(SCHEME + "://" + AUTHORITY_DISCOVER);

    // Email friend request.
    public static final Uri URI_EMAIL_FRIEND_REQUEST = Uri.parse(SCHEME + "://" + AUTHORITY_EMAIL_FRIEND_REQUEST);

    // Sign out.
    public static final Uri URI_SIGN_OUT = Uri.parse(SCHEME + "://" + AUTHORITY_SIGNOUT);

    // Devices.
    public static final Uri URI_DEVICES = Uri.parse(SCHEME + "://" + AUTHORITY_DEVICES);

    // User Calories setup.
    public static final Uri URI_CALORIES_SETUP = Uri.parse(SCHEME + "://" + AUTHORITY_CALORIES + "/" + PATH_SETUP);

    // User Recorder.
    public static final Uri URI_RECORDER = Uri.parse(SCHEME + "://" + AUTHORITY_CHECK_INS + "/" + PATH_RECORDER);

    // User Recorder Pause.
    public static final Uri URI_RECORDER_PAUSE = Uri.parse(SCHEME + "://" + AUTHORITY_CHECK_INS + "/" + PATH_RECORDER_PAUSE);

    // User Recorder Resume.
    public static final Uri URI_RECORDER_RESUME = Uri.parse(SCHEME + "://" + AUTHORITY_CHECK_INS + "/" + PATH_RECORDER_RESUME);

    // User Recorder Stop.
    public static final Uri URI_RECORDER_STOP = Uri.parse(SCHEME + "://" + AUTHORITY_CHECK_INS + "/" + PATH_RECORDER_STOP);

    //Assets
    public static final Uri URI_ASSETS = Uri.parse(SCHEME + "://" + AUTHORITY_ASSET);

    // Water
    public static final Uri WATER_URI=Uri.parse(SCHEME+"://"+AUTHORITY_WATER);

    // Calories Dashboard.
    public static final Uri URI_CALORIES_DASHBOARD = Uri.parse(SCHEME + "://" + AUTHORITY_CALORIES + "/" + PATH_DASHBOARD);

    // Promotion Setup.
    public static final Uri URI_PROMOTION_SETUP = Uri.parse(SCHEME + "://" + AUTHORITY_STARTERKIT_PROMOTION + "/" + PARAM_HOLIDAY_PROMO);

    // Primium Trial.
    public static final Uri URI_PRIMIUM_TRIAL = Uri.parse(SCHEME + "://" + AUTHORITY_PREMIUM + "/" + TRIAL);

    // Promo Code.
    public static final Uri URI_PROMO_CODE= Uri.parse(SCHEME + "://" + SETTINGS + "/" + REFERRAL);

    // Azamatrix setup.
    public static final Uri URI_AZAMATRIX_SETUP = Uri.parse(SCHEME + "://" +AUTHORITY_AZAMATRIX);

    //BLUETOOTH
    public static final String BLUETOOTH_BGM_JAZZ = "bluetooth-bgm-jazz2";
    public static final String BLUETOOTH_PAIR = "pair";

    /**
     * Expands to "/web?url=". newWebUri uses it to recognise a url that is already a web deep
     * link, and skips its length to reach the encoded target.
     */
    private static final String PART_URL_IN_WEB = "/"+AUTHORITY_WEB+"?"+PARAM_URL+"=";


    /**
     * Returns false for null. A relative URI, one with no scheme, counts as the app's own, so a
     * caller can accept bare paths and then pass them through applySchemeIfRelative. A scheme that
     * differs from SCHEME only in case still matches, while both compatibility schemes must match
     * exactly.
     */
    public static boolean isAppScheme(Uri uri) {
        return (uri != null
                && (uri.isRelative()
                || SCHEME.equalsIgnoreCase(uri.getScheme())
                || SCHEME_COMPATIBILITY.equals(uri.getScheme())
                || SCHEME_ANDROID_COMPATIBILITY.equals(uri.getScheme())));
    }

    public static Uri newWebUri(String url) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(SCHEME);
        uriBuilder.authority(AUTHORITY_WEB);
        // The url is kept as given, so its own escapes survive. Only the value taken out of an
        // already-built web link is decoded, since that value was encoded as a query parameter.
        String finalUrl = url.startsWith(PART_URL_IN_WEB) ? Uri.decode(url.substring(PART_URL_IN_WEB.length())) : url;
        uriBuilder.appendQueryParameter(PARAM_URL, finalUrl);
        return uriBuilder.build();
    }

    /**
     * Constructs deep link for check in add.
     * It will construct query parameter "json" if service template provided. Otherwise it will construct
     * query parameters "type" and "subtype".
     *
     * @param activity define data for new check in.
     * @return new uri
     */
    public static Uri newCheckInAddUri(ActivityDefinition activity) {
        // Stays null if any step throws, for example a null activity or a failed JSON write,
        // because the catch below takes every Throwable; callers must handle a null result.
        Uri uri = null;
        try {
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme(SCHEME);
            uriBuilder.authority(AUTHORITY_CHECK_INS);
            uriBuilder.appendPath(PATH_ADD);

            TemplateDefinition templateDefinition = activity.getTemplate();
            // Without a template, type and subtype go in as separate query parameters, and subtype
            // is left out when null, giving for example checkins/add?type=Run.
            if (templateDefinition == null) {
                String type = activity.getType();
                String subType = activity.getSubtype();
                uriBuilder.appendQueryParameter(PARAM_TYPE_KEY, type);
                if (subType != null) {
                    uriBuilder.appendQueryParameter(PARAM_SUBTYPE_KEY, subType);
                }
            } else {
                String type = activity.getType();
                String subType = activity.getSubtype();

                // create json with type, subType and value parameters
                ObjectNode sourceNode = new ObjectNode(JsonNodeFactory.instance);

                sourceNode.put(PARAM_TYPE_KEY, type);
                if (subType != null) {
                    sourceNode.put(PARAM_SUBTYPE_KEY, subType);
                }
                // Only the template's value is copied into the JSON; no other part of the template
                // is serialised.
                sourceNode.put("value", templateDefinition.getValue());

                // The JSON text goes in as one query parameter, which Uri.Builder percent-encodes,
                // so its quotes and braces survive. A serialisation error lands in the catch below
                // and leaves the result null.
                String jsonString = ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(sourceNode);
                uriBuilder.appendQueryParameter(PARAM_JSON_KEY, jsonString);
            }
            uri = uriBuilder.build();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Could not create uri for deep link!", e);
        }
        return uri;
    }


    /**
     * Builds an https link to a web form that prefills four fields: device model, app version,
     * account email and account id, each URL-encoded. Any value that is missing or fails to load
     * keeps its placeholder instead of stopping the method, so a link is returned in every case.
     */
    public static Uri newFeedbackUri(Context context, UserProfile profile) {
        // Each field starts as the same already-encoded placeholder. It goes into the link
        // unchanged because it is never passed through URLEncoder.
        String modelEncoded = "%3F";
        String appVersionEncoded = "%3F";
        String emailEncoded = "%3F";
        String idEncoded = "%3F";

        // Get the application version.
        try {
            // A null context skips the version lookup and keeps the placeholder. If getPackageInfo
            // throws, the catch below logs the error and the placeholder stays.
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

                final String versionName = packageInfo.versionName;
                final int versionCode = packageInfo.versionCode;

                // A versionCode of 0 marks a developer build. For example, versionName "1.2"
                // becomes "1.2 (developers build)", which URLEncoder turns into
                // "1.2+%28developers+build%29".
                if (versionCode == 0) {
                    appVersionEncoded = URLEncoder.encode(String.format("%s (developers build)", versionName), "UTF-8");
                } else {
                    appVersionEncoded = URLEncoder.encode(String.format("%s", versionName), "UTF-8");
                }
            }
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Could not get version string!", e);
        }

        // Email and id are encoded in separate try blocks, so a failure in one leaves the other
        // intact. A null profile or a null value keeps the placeholder.
        if (profile != null) {
            if (profile.getEmail() != null) {
                try {
                    emailEncoded = URLEncoder.encode(profile.getEmail(), "UTF-8");
                } catch (Throwable e) {
                    Log.e(LOG_TAG, e);
                }
            }

            if (profile.getId() != null) {
                try {
                    idEncoded = URLEncoder.encode(profile.getId(), "UTF-8");
                } catch (Throwable e) {
                    Log.e(LOG_TAG, e);
                }
            }
        }

        if (Build.MODEL != null) {
            try {
                modelEncoded = URLEncoder.encode(Build.MODEL, "UTF-8");
            } catch (Throwable e) {
                Log.e(LOG_TAG, e);
            }
        }
        // The values are joined as raw text, and each was encoded beforehand, so Uri.parse keeps
        // them as they are; the two leading entry parameters carry no value.
        String uri = "https://docs.google.com/a/feedback.example/forms/d/FEEDBACK_FORM_ID/viewform?entry.1068777653&entry.1643206267&entry.983825130="
                + modelEncoded
                + "&entry.342734724="
                + appVersionEncoded
                + "&entry.1150846074="
                + emailEncoded
                + "&entry.904675322=" + idEncoded;
        return Uri.parse(uri);
    }

    /**
     *
     *
     * @param typeAndSubType should be in format : {@code FooType#fooSubType}
     * @return subType from string
     */
    public static String getTypeSubTypeString(String typeAndSubType) {
        // Returns the part after the last '#', or null when the input is null, empty or has no
        // '#'. "FooType#fooSubType" gives "fooSubType" and "A#B#C" gives "C". "A#" gives null
        // because split drops trailing empty strings, while "#B" gives "B".
        String subTypeString = null;
        if (!TextUtils.isEmpty(typeAndSubType)) {
            String[] typeAndSubTypeParts = typeAndSubType.split("#");
            if (typeAndSubTypeParts.length >= 2) {
                subTypeString = typeAndSubTypeParts[typeAndSubTypeParts.length - 1];
            }
        }
        return subTypeString;
    }

    public static String getPrefixFromPart(String prefixString, String partOfURL) {
        // Splits at '&' and takes the first piece that starts with prefixString, then removes the
        // prefix from it. The result is null if partOfURL is null or empty or no piece matches.
        // With prefix "id=" and "a=1&id=42&id=7" the result is "42". replace removes every
        // occurrence, not only the leading one, so "id=xid=" gives "x"; values are not
        // URL-decoded.
        String result = null;
        if (!TextUtils.isEmpty(partOfURL)) {
            final String AND_DELIMITER = "&";
            String[] partsOfPart = partOfURL.split(AND_DELIMITER);
            for (String partFromPart : partsOfPart) {
                if (partFromPart.startsWith(prefixString)) {
                    result = partFromPart.replace(prefixString, "");
                    break;
                }
            }
        }
        return result;
    }

    /**
     * get parsed addFood Uri
     */
    public static Uri getAddFoodUri(String meal){
        // The meal goes into the query unencoded, and a null meal becomes the text "null"; "lunch"
        // gives the add_food link ending in ?meal=lunch.
        return Uri.parse(String.format(URI_ADD_FOOD, meal));
    }

    /**
     * Absolute URIs come back unchanged. A relative one gets SCHEME prefixed so that its first
     * segment becomes the authority.
     */
    public static Uri applySchemeIfRelative(Uri uri) {
        if (uri.isRelative()) {
            String uriString = uri.toString();
            // In the network-path form "//checkins/add", only SCHEME and a colon are missing.
            if (uriString.startsWith("//")) {
                uri = Uri.parse(SCHEME + ":" + uriString);
            } else if (uriString.startsWith("/")) {
                uri = Uri.parse(SCHEME + ":/" + uriString);
            } else {
                // A bare "checkins/add" gets the full "://" separator and ends up with the same
                // authority and path.
                uri = Uri.parse(SCHEME + "://" + uriString);
            }
        }
        return uri;
    }

}
