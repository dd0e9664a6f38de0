/*
 * Opens a URI by starting an ACTION_VIEW intent, which the system resolves to an app that handles
 * it, such as a browser.
 */
package com.tellalio.android.argus.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {
    public static void openLinkInExternallBrowser( final Context context, final Uri uri) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(webIntent);
    }
}
