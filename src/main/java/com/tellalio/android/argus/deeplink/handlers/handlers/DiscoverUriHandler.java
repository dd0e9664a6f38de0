/*
 * Handles discover app links. With a tag parameter it opens hashtag search in the discover
 * section; otherwise it restarts the main screen on the discover tab. Any discover link is
 * reported as handled.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.community.HashTagSearcherActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.newsfeed.DiscoverFragment;
import com.tellalio.android.argus.utils.ContextUtils;

public class DiscoverUriHandler extends UriHandler {

  @Override
  public boolean handleUri(Context context, Uri uri, Bundle startAnimationBundle) {
    super.handleUri(context, uri, startAnimationBundle);

    boolean isDeepLinkHandled = false;
    boolean isAppScheme = DeepLinkUtils.isAppScheme(uri);
    if (isAppScheme) {

      if ("discover".equalsIgnoreCase(uri.getAuthority())) {
        String tagValue = uri.getQueryParameter("tag");
        // The presence of tag, not its content, is what selects the search screen over the main
        // screen.
        if (tagValue != null) {
          HashTagSearcherActivity.start(context, DiscoverFragment.NAME, tagValue, startAnimationBundle);
        } else {
          Intent intent = new Intent(context, MainActivity.class);
          // CLEAR_TASK together with CLEAR_TOP and SINGLE_TOP asks for the main screen to start
          // without the activities currently in its task.
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                  Intent.FLAG_ACTIVITY_SINGLE_TOP |
                  Intent.FLAG_ACTIVITY_CLEAR_TASK);
          // The "active tab" extra names the tab the restarted main screen should show.
          intent.putExtra("active tab", "discover");
          ContextUtils.startActivity(context, intent, startAnimationBundle);
        }
        isDeepLinkHandled = true;
      }
    }
    return isDeepLinkHandled;
  }
}
