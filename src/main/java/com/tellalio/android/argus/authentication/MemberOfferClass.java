/*
 * Opens the new-member offer screen when the stored parameters report the user is not new and the
 * profile's premium status is not premium. After starting the screen, it calls setNewGBUser(true)
 * on those same parameters.
 */
package com.tellalio.android.argus.authentication;

import android.content.Context;

import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.preferences.GlucoseBuddyParameters;
import com.tellalio.android.argus.onboarding.NewMemberOfferActivity;

public class MemberOfferClass {

    public static void showMemberOfferScreen(Context context){
        GlucoseBuddyParameters parameters = new GlucoseBuddyParameters(context);
        if(!parameters.isNewUser() && !PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())){
            NewMemberOfferActivity.start(context);
            parameters.setNewGBUser(true);
        }
    }
}
