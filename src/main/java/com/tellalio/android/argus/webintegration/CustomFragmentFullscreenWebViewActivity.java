/*
 * Launches a full-screen web view and picks its content fragment from the address.
 * createContentFragment checks the address string for fixed substrings in order and returns a
 * groups, challenges or blog fragment, or a plain web view fragment when none match. The static
 * start methods build the launching intent from the application context.
 */
package com.tellalio.android.argus.webintegration;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tellalio.android.FullScreenWebViewActivity;
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.webintegration.blog.BlogFullScreenFragment;
import com.tellalio.android.argus.webintegration.challenges.ChallengesFullScreenFragment;
import com.tellalio.android.argus.webintegration.groups.GroupsFullScreenFragment;

import java.util.Objects;

public class CustomFragmentFullscreenWebViewActivity extends FullScreenWebViewActivity {
    private static final String TAG = CustomFragmentFullscreenWebViewActivity.class.getSimpleName();

    private static final CharSequence GROUPS = "groups";
    private static final CharSequence CHALLENGE = "challenge";
    private static final CharSequence ARTICLES = "articles";

    @Override
    protected FullScreenWebViewFragment createContentFragment(Uri address, boolean isShareVisible, boolean isBackVisible, int backgroundColor, boolean setForcePortrait) {
        // Checks run in order and match anywhere in the URL, query included, so an address
        // containing both "groups" and "articles" gets the groups fragment. The passed
        // backgroundColor and setForcePortrait are not used for any choice.
        if (address.toString().contains(GROUPS)) {
            return GroupsFullScreenFragment.newInstance(address, isBackVisible, isShareVisible);
        } else if (address.toString().contains(CHALLENGE)) {
            // This fragment's factory is reached through its Companion object, unlike the other
            // two.
            return ChallengesFullScreenFragment.Companion.newInstance(address, isBackVisible, isShareVisible);
        } else if (address.toString().contains(ARTICLES)) {
            return BlogFullScreenFragment.newInstance(address, isBackVisible, isShareVisible);
        }
        Log.d(TAG, "Unknown URL for custom fragment, default wil be returned! Check implementation of CustomFragmentFullscreenWebViewActivity.createContentFragment");
        // Fallback for unmatched addresses: a plain fragment with its last flag set to false.
        return FullScreenWebViewFragment.newInstance(address, isBackVisible, isShareVisible, false);
    }

    public static void start(Uri address, boolean isSharable) {
        Objects.requireNonNull(address, "Address cannot be null!");
        Context context = AppContextProvider.getContext();
        Intent intent = new Intent(context, CustomFragmentFullscreenWebViewActivity.class);
        // The intent is started from the application context, not an activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for that.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ADDRESS_KEY", address);
        intent.putExtra("ARGUMENT_SHARABLE_KEY", isSharable);
        context.startActivity(intent);
    }

    /**
     * Defaults to a non-sharable screen.
     */
    public static void start(Uri address) {
        start(address, false);
    }
}
