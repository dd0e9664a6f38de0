/*
 * Sets up the challenges web screen: the title, the add-challenge glyph, and button handlers that
 * act on the web view. URL interceptors decide, per page, whether the action icon or the text
 * button is visible. newInstance puts the address and flags into the fragment's arguments.
 */
package com.tellalio.android.argus.webintegration.challenges

import android.net.Uri
import android.os.Bundle
import android.view.View

import com.tellalio.android.argus.R
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.webintegration.BaseWebIntegrationFragment
import com.tellalio.android.argus.webintegration.helpers.WebIntegrationHelper
import com.tellalio.android.argus.webintegration.interceptors.ChallengesInviteFriendsUrlInterceptor
import com.tellalio.android.argus.webintegration.interceptors.ChallengesListUrlInterceptor
import com.tellalio.android.argus.webintegration.interceptors.SimpleChallengePageUrlInterceptor

/**
 * Challenges pages of the web integration. The list page offers the new-challenge button, the
 * invite-friends page a text button that finishes inviting, and a single challenge neither.
 */
class ChallengesFullScreenFragment : BaseWebIntegrationFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The icon opens a new challenge inside the web view, and the text button ends the invite
        // flow there. Both handlers act only while the views are visible.
        actionIcon.setOnClickListener { WebIntegrationHelper.openNewChallenge(webView) }
        textButton.setOnClickListener { WebIntegrationHelper.finishInvitingFriends(webView) }
    }

    /**
     * The icon is a glyph looked up in the icon map by key.
     */
    override fun getActionIcon(): CharSequence = ArgusIconMap.getInstance().get("argus-add-challenge")

    override fun getTitle(): Int = R.string.menu_challenges

    /**
     * Every matching interceptor runs, in order, so the last match decides: any challenge page
     * first, then the list, then the invite page.
     */
    override fun setupUrlInterceptors() {
        // Replaces any earlier list, so each setup call starts again from these three
        // interceptors.
        interceptors = ArrayList()
        interceptors.add(SimpleChallengePageUrlInterceptor { showButtons(action = false, text = false) })
        interceptors.add(ChallengesListUrlInterceptor { showButtons(action = true, text = false) })
        interceptors.add(ChallengesInviteFriendsUrlInterceptor { showButtons(action = false, text = true) })
    }

    /**
     * Both flags are set before updateActionButtonsVisibility runs, so one update applies both.
     */
    private fun showButtons(action: Boolean, text: Boolean) {
        showActionButton = action
        showTextButton = text
        updateActionButtonsVisibility()
    }

    companion object {
        /**
         * The result is returned as FullScreenWebViewFragment. Pull to refresh is always turned
         * on, and the address may be null.
         */
        fun newInstance(address: Uri?, isSharable: Boolean, finishOnJson: Boolean): FullScreenWebViewFragment {
            val fragment = ChallengesFullScreenFragment()
            fragment.arguments = Bundle().apply {
                putParcelable("ADDRESS_KEY", address)
                putBoolean("FINISH_ON_JSON_KEY", finishOnJson)
                putBoolean("ARGUMENT_SHARABLE_KEY", isSharable)
                putBoolean("ARGUMENT_ALLOW_PULL_TO_REFRESH", true)
            }
            return fragment
        }
    }
}
