/*
 * Wraps the Branch SDK for referrals. It handles identity login and logout, builds a short link
 * carrying the sender's id and name, and opens a share chooser with that link. On sign-up it reads
 * the referring parameters and records a register event pairing sender and new user. The USER_ID
 * key written into link metadata is the same key read back from the referring params, which ties
 * an invite to a later sign-up. isBranchEnabled returns false, so each method that checks it does
 * nothing; createReferralLink, isUserFromReferral and shouldShowReferralScreen do not check it.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.ShareIntentBuilder;
import com.tellalio.android.instantheartrate.IhrPreferencesManager;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to work with referrals system
 */
public class ReferralsManager {

    /**
     * Metadata key for the sender's id; written by createReferralLink and read from the referring
     * params by onUserSignedUp and isUserFromReferral.
     */
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    private static final String REFERRAL_TITLE = "Referral";

    /**
     * Event name recorded with Branch when a referred user completes sign-up.
     */
    private static final String ACTION_REGISTERED = "register";

    private static final String REFERRING_USER_ID = "referringUserId";
    private static final String REFERRED_USER_ID = "referredUserId";

    /**
     * Gate for logIn, logout, shareReferralLink and onUserSignedUp; while it returns false they
     * skip all Branch calls.
     */
    public static boolean isBranchEnabled(){
        return false;
    }

    public static void logIn(String userId) {
        logIn(userId, null);
    }

    /**
     * Sets the Branch identity to userId; the callback may be null, as the one-argument overload
     * passes.
     */
    public static void logIn(String userId, Branch.BranchReferralInitListener callback) {
        if (isBranchEnabled()) {
            Context applicationContext = ApplicationContextProvider.getApplicationContext();
            Branch branch = Branch.getInstance(applicationContext);
            branch.setIdentity(userId, callback);
        }
    }

    public static void logout() {
        if (isBranchEnabled()) {
            Context applicationContext = ApplicationContextProvider.getApplicationContext();
            Branch branch = Branch.getInstance(applicationContext);
            branch.logout();
        }
    }


    public static Uri createReferralLink(UserProfile userProfile, Context context) {

        // The link carries the id and the formatted full name as metadata and is marked publicly
        // indexable; empty LinkProperties are used.
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
            .setTitle(REFERRAL_TITLE)
            .addContentMetadata(USER_ID, userProfile.getId())
            .addContentMetadata(USER_NAME, getUserName(userProfile))
            .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);

        LinkProperties linkProperties = new LinkProperties();

        String shortUrl = branchUniversalObject.getShortUrl(context, linkProperties);
        return Uri.parse(shortUrl);
    }

    private static String getUserName(UserProfile userProfile) {
        // Joins first and last name with one space; String.format renders a null part as "null",
        // e.g. first name "X" with no last name gives "X null".
        return String.format("%s %s", userProfile.getFirstName(), userProfile.getLastName());
    }

    public static void shareReferralLink(Uri referralLink, Context context) {
        if (isBranchEnabled()) {
            String message = formatShareMessage(referralLink, context);
            Intent intent = new ShareIntentBuilder().setMessage(message).build();
            // Wraps the share intent in a chooser whose title comes from a string resource.
            Intent chooser = Intent.createChooser(intent, context.getString(R.string.sharing_share_via_caption));
            context.startActivity(chooser);
        }
    }

    private static String formatShareMessage(Uri referralLink, Context context) {
        // Fills the invitation format string with the app name and the link text.
        return context.getString(R.string.referral_invitation_text_format,
                context.getString(R.string.app_name),
                referralLink.toString());
    }

    public static void onUserSignedUp(String currentUserId) {
        if (isBranchEnabled()) {
            try {
                Context applicationContext = ApplicationContextProvider.getApplicationContext();
                JSONObject sessionParams = getReferralParams(applicationContext);
                // getString throws JSONException when no user id is present, which is caught
                // below, so a user who arrived without a referral records nothing.
                String senderId = sessionParams.getString(USER_ID);
                if (!TextUtils.isEmpty(senderId)) { //means that this user was invited by another
                    JSONObject metadata = createRegisteredMetadata(currentUserId, senderId);
                    // Records the register action with the referring and referred ids.
                    Branch.getInstance(applicationContext).userCompletedAction(ACTION_REGISTERED, metadata);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static JSONObject getReferralParams(Context applicationContext) throws JSONException {
        Branch branch = Branch.getInstance(applicationContext);
        // Latest-session params are preferred; when they carry no user id, the first referring
        // params are used, so a referral is still found after later non-referral sessions.
        JSONObject sessionParams = branch.getLatestReferringParams();
        if (TextUtils.isEmpty(sessionParams.optString(USER_ID))) {
            sessionParams = branch.getFirstReferringParams();
        }
        return sessionParams;
    }

    private static JSONObject createRegisteredMetadata(String currentUserId, String senderId) {
        // A failing put is printed and the object is returned with whatever keys were already
        // added.
        JSONObject metadata = new JSONObject();
        try {
            metadata.put(REFERRING_USER_ID, senderId);
            metadata.put(REFERRED_USER_ID, currentUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return metadata;
    }

    public static boolean isUserFromReferral() {
        try {
            Context applicationContext = ApplicationContextProvider.getApplicationContext();
            JSONObject params = getReferralParams(applicationContext);
            // optString yields an empty string for a missing key, so this is true only when a
            // sender id was found.
            return !TextUtils.isEmpty(params.optString(USER_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean shouldShowReferralScreen() {
        // True for a referred user only until preferences record the referral welcome as visited.
        return isUserFromReferral() && !IhrPreferencesManager.isReferralWelcomeVisited();
    }

}
