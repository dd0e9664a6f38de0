/*
 * Opens the premium purchase screen for every app-scheme "asset" link. When the last path segment
 * is "purchase", ignoring case, and a "productIdentifier" longer than one character is present,
 * that identifier is passed in a bundle. Otherwise the plain purchase screen starts.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;

/**
 * Handler for opening Premium Page from notifications (deeplinking & push notifications).
 */
public class PremiumPageUriHandler extends UriHandler {

    @Override
    public boolean handleUri(@NonNull Context context,@NonNull Uri uri, @Nullable Bundle additionalData) {
        super.handleUri(context, uri, additionalData);
        boolean isHandled = false;
        if (DeepLinkUtils.isAppScheme(uri) && ("asset".equalsIgnoreCase(uri.getAuthority()))) {
            if(uri.getLastPathSegment() != null && uri.getLastPathSegment().equalsIgnoreCase("purchase")){
                String productIdentifier = uri.getQueryParameter("productIdentifier");
                // The length must be over 1, so a single-character id such as "a" falls back to
                // the plain screen below.
                if(productIdentifier != null && productIdentifier.length() > 1){
                    Bundle bundle = new Bundle();
                    bundle.putString(PremiumPurchaseActivity.BUY_PRODUCT_IDENTIFIER, productIdentifier );
                    PremiumPurchaseActivity.start(context, bundle);
                    isHandled = true;
                }
            }
            // This fallback means a matching "asset" link never returns false.
            if(!isHandled){
                PremiumPurchaseActivity.start(context);
                isHandled = true;
            }
        }
        return isHandled;
    }
}
