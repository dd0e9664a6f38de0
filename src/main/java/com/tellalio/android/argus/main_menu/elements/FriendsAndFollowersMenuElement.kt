/*
 * Menu entry for friends and followers that decides on each tap whether social settings must come
 * first. It builds the friends intent up front and then loads the user profile. It either opens
 * social settings with that intent passed along, or starts the friends screen directly.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.community.FriendsAndFollowersActivity
import com.tellalio.android.argus.settings.SocialSettingsActivity

class FriendsAndFollowersMenuElement : MenuElement() {
    override fun getCaption(context: Context): CharSequence {
        return "Friends & Followers"
    }

    override fun deepLinkUri(): Uri? {
        return null
    }

    override fun getDrawableName(): String =
        "friends"

    override fun textColor(): Int {
        return Color.WHITE
    }

    override fun isEnabled(): Boolean =
        true

    override fun executeOnClick(activity: Activity) {
        val intent = Intent(activity, FriendsAndFollowersActivity::class.java)
        // SINGLE_TOP reuses a friends screen already at the top of the stack instead of stacking a
        // second copy.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        TestProfileRepositoryImpl.getUser().subscribe { userProfile: UserProfile? ->
            if (SocialSettingsActivity.shouldShowSocialSetupActivity(userProfile!!)) {
                SocialSettingsActivity.start(activity, intent, null)
            } else {
                activity.startActivity(intent)
            }
        }
    }

}
