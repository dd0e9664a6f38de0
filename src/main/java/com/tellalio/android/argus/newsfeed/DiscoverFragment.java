/*
 * Discover tab of the news feed. It reuses the shared news-feed fragment but supplies a discover
 * request builder, returns a fixed localized title, and removes the list header once the base view
 * is set up.
 */
package com.tellalio.android.argus.newsfeed;

import android.os.Bundle;
import android.view.View;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.request.NewsFeedsRequest;
import com.tellalio.android.argus.utils.AppContextProvider;

public class DiscoverFragment extends NewsFeedFragmentAbstract {
    public static final String NAME = DiscoverFragment.class.getSimpleName();


    @Override
    public String getPageTitle() {
        return AppContextProvider.getContext().getString(R.string.social_discover_tab_name);
    }

    /**
     * Incoming titles are ignored, so getPageTitle always returns the discover string.
     */
    @Override
    public void setPageTitle(CharSequence title) {
        // title stays fixed for this tab
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the inherited list already exists when the header is
        // removed from it.
        expandableListView.removeHeaderView(header);

    }

    @Override
    protected NewsFeedsRequest.Builder getBuilder() {
        return NewsFeedsRequest.Builder.newDiscoverBuilder();
    }

}
