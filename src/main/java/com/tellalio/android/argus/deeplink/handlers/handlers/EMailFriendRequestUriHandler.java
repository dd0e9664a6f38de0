/*
 * Opens the screen that prepares a friend-request e-mail for emailfriendrequest app links, and
 * leaves every other link unhandled.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.PrepareEMailFriendActivity;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.ContextUtils;

public class EMailFriendRequestUriHandler extends UriHandler {

  @Override
  public boolean handleUri(Context context, Uri uri, Bundle startAnimationBundle) {
    super.handleUri(context, uri, startAnimationBundle);

    boolean isDeepLinkHandled;
    boolean isAppScheme = DeepLinkUtils.isAppScheme(uri);
    if (isAppScheme && "emailfriendrequest".
            equalsIgnoreCase(uri.getAuthority())) {
      Intent intent = new Intent(context, PrepareEMailFriendActivity.class);
      // NO_HISTORY removes the screen from the back stack once the user leaves it, and
      // EXCLUDE_FROM_RECENTS keeps its task out of the recent apps list.
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
              Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      ContextUtils.startActivity(context, intent, startAnimationBundle);
      isDeepLinkHandled = true;
    } else {
      isDeepLinkHandled = false;
    }
    return isDeepLinkHandled;
  }
}
