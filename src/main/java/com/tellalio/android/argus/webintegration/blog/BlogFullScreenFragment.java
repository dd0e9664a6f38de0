/*
 * Configures the shared web-integration fragment for blog pages. The factory packs the address,
 * the JSON-finish flag and the share flag into arguments, with pull-to-refresh turned off.
 * onCreateView clears useChromelessParam before the base class builds the view. No URL
 * interceptors are registered, and the fragment supplies a fixed title resource and no action
 * icon.
 */
package com.tellalio.android.argus.webintegration.blog;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment;
import com.tellalio.android.argus.webintegration.BaseWebIntegrationFragment;

/**
 * Implementation of {@link BaseWebIntegrationFragment} for blog urls.
 *
*/
public class BlogFullScreenFragment extends BaseWebIntegrationFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared before delegating, so the value is already in place when the base class builds
        // the view inside the super call.
        useChromelessParam = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setupUrlInterceptors() {
        //no specific interceptors
    }

    public static FullScreenWebViewFragment newInstance(Uri uri, boolean isSharable, boolean finishOnJSON) {
        FullScreenWebViewFragment fragment = new BlogFullScreenFragment();
        Bundle args = new Bundle();
        args.putParcelable("ADDRESS_KEY", uri);
        args.putBoolean("FINISH_ON_JSON_KEY", finishOnJSON);
        args.putBoolean("ARGUMENT_SHARABLE_KEY", isSharable);
        // Pull-to-refresh is disabled for every blog fragment built here, since the factory takes
        // no parameter for it.
        args.putBoolean("ARGUMENT_ALLOW_PULL_TO_REFRESH", false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getTitle() {
        return R.string.fragment_blog_integration_title;
    }

    @Override
    protected CharSequence getActionIcon() {
        return null;
    }
}
