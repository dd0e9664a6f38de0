/*
 * Passes mailto links to an external mail app through the system chooser; any other scheme is left
 * unhandled.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.Log;

public class EMailUriHandler extends UriHandler {

  private static final String LOG_TAG = EMailUriHandler.class.getSimpleName();

  private static final String SCHEME_E_MAIL_TO = "mailto";

  @Override
  public boolean handleUri(Context context, Uri uri, Bundle startAnimationBundle) {
    super.handleUri(context, uri, startAnimationBundle);

    boolean isDeepLinkHandled = false;
    // The scheme match ignores case, so MAILTO links qualify too.
    boolean isSchemeEMailTo = SCHEME_E_MAIL_TO.equalsIgnoreCase(
            uri.getScheme());

    if (!isSchemeEMailTo) {
      return isDeepLinkHandled;
    }


    try {

      Intent emailIntent =
              new Intent(Intent.ACTION_VIEW, uri);

      Intent openInChooser = Intent.createChooser(emailIntent,
              context.getString(R.string.title_intent_chooser));

      // The check uses the raw view intent, not the chooser. The link counts as handled only when
      // at least one installed app can open it; with none, nothing starts and false is returned.
      if(emailIntent.resolveActivity(context.getPackageManager())
              != null) {

        isDeepLinkHandled = true;
        context.startActivity(openInChooser);

      }



    } catch (Throwable t) {
      // Failures while building the intent or starting the chooser are logged rather than
      // propagated.
      Log.e(LOG_TAG, "Exception thrown while handling uri \"" + uri + "\"!",
              t);
    }
    return isDeepLinkHandled;
  }

}
