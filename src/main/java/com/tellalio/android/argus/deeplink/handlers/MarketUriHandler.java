/*
 * Opens market-scheme URIs (scheme matched case-insensitively) through a system chooser with a
 * localized title. Other schemes, or a market URI that no installed app can view, return false.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.Log;

public class MarketUriHandler extends UriHandler {

    private static final String LOG_TAG = MarketUriHandler.class.getSimpleName();

    private static final String SCHEME_MARKET = "market";

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle bundle) {
        super.handleUri(context, uri, bundle);
        boolean uriHandled = false;
        if (SCHEME_MARKET.equalsIgnoreCase(uri.getScheme())) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                Intent chooser = Intent.createChooser(intent, context.getString(R.string.title_intent_chooser));
                // Resolution is checked on the plain view intent, not the chooser, and the flag is
                // set before starting, so if startActivity throws, the catch logs it and true is
                // still returned.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    uriHandled = true;
                    context.startActivity(chooser);
                }
            } catch (Throwable t) {
                Log.e(LOG_TAG, "Exception thrown while handling uri \"" + uri + "\"!", t);
            }
        }
        return uriHandled;
    }
}
