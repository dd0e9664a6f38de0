/*
 * Routes app-scheme URIs whose authority is asset to the premium purchase screen. A purchase path
 * with a productIdentifier query parameter opens that product; every other asset URI falls back to
 * the generic screen, so any matching authority returns true.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;

public class PremiumUriHandler extends UriHandler {

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle bundle) {
        super.handleUri(context, uri, bundle);
        boolean uriHandled = false;
        if (DeepLinkUtils.isAppScheme(uri) && "asset".equalsIgnoreCase(uri.getAuthority())) {
            // Only the last segment is compared, so both /purchase and /store/purchase qualify; a
            // missing or empty productIdentifier drops to the fallback below.
            if ("purchase".equalsIgnoreCase(uri.getLastPathSegment())) {
                String productIdentifier = uri.getQueryParameter("productIdentifier");
                if (!TextUtils.isEmpty(productIdentifier)) {
                    Bundle bundleToPass = new Bundle();
                    bundleToPass.putString(PremiumPurchaseActivity.BUY_PRODUCT_IDENTIFIER, productIdentifier);
                    PremiumPurchaseActivity.start(context, bundleToPass);
                    uriHandled = true;
                }
            }

            if (!uriHandled) {
                PremiumPurchaseActivity.start(context);
                uriHandled = true;
            }
        }
        return uriHandled;
    }
}
