/*
 * Handles app-scheme friends links whose path is exactly /find, ignoring case, and opens the
 * friends screen. The route depends on the current user, read synchronously from
 * TestProfileRepositoryImpl. That user either goes through SocialSettingsActivity first, or
 * FriendsActivity starts directly.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.community.FriendsActivity
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.handlers.UriHandler
import com.tellalio.android.argus.settings.SocialSettingsActivity
import com.tellalio.android.argus.utils.ContextUtils

/**
 * azumioapp://friends/find
 */
class FriendsUriHandler : UriHandler() {

    override fun handleUri(context: Context, uri: Uri, options: Bundle?): Boolean {
        super.handleUri(context, uri, options)

        // The path is compared without the query, so friends/find?x=1 matches. friends/find/ has
        // path /find/ and does not match.
        if (DeepLinkUtils.isAppScheme(uri)
                && AUTHORITY.equals(uri.authority, ignoreCase = true)
                && SLASH_PATH_FIND.equals(uri.path, ignoreCase = true)) {

            startFriendsActivity(context, options)
            return true
        }
        return false
    }

    private fun startFriendsActivity(context: Context, options: Bundle?) {
        val intent = Intent(context, FriendsActivity::class.java)

        // blockingGet holds the calling thread until the user arrives, and the !! throws
        // NullPointerException on a null user. When setup is needed, SocialSettingsActivity.start
        // is handed the friends intent.
        if (SocialSettingsActivity.shouldShowSocialSetupActivity(
                        TestProfileRepositoryImpl.user.blockingGet()!!)) {
            SocialSettingsActivity.start(context, intent, options)
        } else {
            ContextUtils.startActivity(context, intent, options)
        }
    }

    companion object {
        private const val AUTHORITY = "friends"
        private const val SLASH_PATH_FIND = "/find"
    }
}
