/*
 * A link span for news feed text that opens a deep link when tapped and draws in a fixed color
 * with no underline or background.
 */
package com.tellalio.android.argus.newsfeed;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.utils.AppContextProvider;

/**A ClickableSpan intended for hyperlinking to a deeplink when used in a TextView inside of the NewsFeed*/

public class StyledClickableSpan extends ClickableSpan {

    private Uri uri;

    public StyledClickableSpan(String uri) {
        // A null or empty string leaves uri null, and taps then do nothing.
        this.uri = (!TextUtils.isEmpty(uri) ? Uri.parse(uri) : null);
    }

    @Override
    public void onClick(final @NonNull View widget) {
        // Launches only with a view context and a parsed link.
        if (widget != null && widget.getContext() != null && uri != null) {
            ParseDeepLinkActivity.launchDeepLinkActivity(widget.getContext(), uri);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.linkColor = ContextCompat.getColor(AppContextProvider.getContext(), R.color.newsfeed_clickable_string);
        ds.bgColor = Color.TRANSPARENT;
        // The superclass applies linkColor as the text color and turns underlining on, so
        // underlining is switched off after it.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.bgColor = Color.TRANSPARENT;

    }
}
