/*
 * Claims app-scheme deep links whose authority is coachChat, in any letter case, and opens the
 * get-started questionnaire screen with the coach chat flag set; any other URI returns false.
 */
package com.tellalio.android.argus.client_questionnaire

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.handlers.UriHandler

class ClientQuestionnaireCoachChatUriHandler : UriHandler() {

    override fun handleUri(context: Context, uri: Uri, options: Bundle?): Boolean {
        super.handleUri(context, uri, options)

        if (DeepLinkUtils.isAppScheme(uri) &&
            "coachChat".equals(uri.authority, ignoreCase = true)
        ) {

            ClientQuestionnaireGetStartedActivity.start(true)
            return true
        }
        return false
    }
}
