/*
 * Builds one ACTION_SEND intent with type text/plain through chained setters that each return the
 * builder; build hands back that same Intent instance, so later setter calls still change it.
 */
package com.tellalio.android.argus.utils;

import android.content.Intent;
import android.net.Uri;

public class ShareIntentBuilder {

    private final Intent shareIntent;

    public ShareIntentBuilder() {
        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
    }

    public ShareIntentBuilder setSubject(final String subject) {
        shareIntent
                .putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        return this;
    }

    public ShareIntentBuilder setMessage(final String message) {
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        return this;
    }

    /**
     * The read-grant flag lets the receiving app open the content URI passed as the stream extra.
     */
    public ShareIntentBuilder setImageUri(final Uri uri) {
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        return this;
    }

    /**
     * Uses the same EXTRA_TEXT key as setMessage, so whichever is called last wins.
     */
    public ShareIntentBuilder setLinkUri(final Uri uri) {
        shareIntent.putExtra(Intent.EXTRA_TEXT, uri.toString());
        return this;
    }

    public Intent build() {
        return shareIntent;
    }
}
