package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.utils.Log;

public abstract class UriHandler {

    private static final String LOG_TAG = UriHandler.class.getSimpleName();

    /**
     * Tells whether uri has been handled or not.
     * @return true if uri has been handled.
     */
    public boolean handleUri(Context context, Uri uri, Bundle bundle) {
        Log.d(LOG_TAG, "handling with " + this);
        return false;
    }
}
