/*
 * Shows a paged news feed in a list with pull-to-refresh, an add-friends header and
 * scroll-triggered loading of older items, while subclasses only choose the request builder.
 * onCreate starts the first download and sets up the profile retriever, and onCreateView builds
 * the views and asks for the current profile. The list adapter is built in onRetrieved only once
 * both the downloaded items and the list view exist, which is why the profile is requested again
 * after each successful download. onScroll appends older pages through the adapter, onStart
 * refreshes like and comment counts of visible rows, and errorHandling switches between the list
 * and the error views.
 */
package com.tellalio.android.argus.newsfeed;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Comment;
import com.tellalio.android.argus.api.model.Like;
import com.tellalio.android.argus.api.model.NewsFeed;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.CommentsAndLikesRequest;
import com.tellalio.android.argus.api.request.EndPointType;
import com.tellalio.android.argus.api.request.NewsFeedsRequest;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.community.FriendsActivity;
import com.tellalio.android.argus.main_menu.TitledFragment;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.view.ImageViewTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * A base fragment for extended news feeds such as added friends and recommendation groups.
 */
public abstract class NewsFeedFragmentAbstract extends TitledFragment implements
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, UserProfileRetriever.UserRetrieveListener {

    private static final String LOG_TAG = "NewsFeedFragmentAbstract";
    private static final String TRANSLATE_Y = "translationY";
    /**
     * Items whose id starts with this prefix end scroll paging in onScroll, so no older page is
     * requested after them.
     */
    public static final String DEFAULT_NEWSFEED_PREFIX = "defaultnewsfeeditem";
    /**
     * Set in onCreateView and nulled in onDestroyView; asynchronous callbacks test it for null to
     * skip work when no view exists.
     */
    protected ListView expandableListView;
    protected ViewGroup header;
    /**
     * Holds one target per avatar slot in the header, in child order; initHeader fills it and
     * subclasses load avatar images into it.
     */
    protected ImageViewTarget[] addFriendImageViewTargets;
    /**
     * Holds the latest first page from downloadData; the adapter gets a copy, so pages appended
     * later live only in the adapter.
     */
    private List<NewsFeed> newsFeedList;
    private NewsFeedsListViewAdapter adapter;
    private UserProfileRetriever mUserProfileRetriever;
    /**
     * True when scroll paging should stop: it is set once a page request finishes, fails or finds
     * no usable last item, and cleared by downloadData and by a page that brings more than one
     * item.
     */
    private boolean wasDownloadedForCurrentGroup = false;
    private View purpleView;
    private View internetProblemView;
    private View retryButton;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Read each time a request is built, so setTag affects only requests made after it.
     */
    private String tag = null;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps newsFeedList, adapter and the retriever across configuration
        // changes; onCreate, and with it the first download, is not repeated while the view is
        // rebuilt.
        setRetainInstance(true);
        mUserProfileRetriever = new UserProfileRetriever();
        mUserProfileRetriever.setRetrieveListener(this);
        // Runs before any view exists; the success callback copes with that by checking
        // swipeLayout and expandableListView.
        downloadData();
    }


    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_newsfeed, container, false);

        swipeLayout = view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        purpleView = view.findViewById(R.id.fragment_newsfeed_purple_view);
        internetProblemView = view.findViewById(R.id.fragment_newsfeed_internet_problem);
        retryButton = view.findViewById(R.id.fragment_newsfeed_retry_button);
        expandableListView = view.findViewById(R.id.fragment_newsfeed_expandable_list_view);

        //content of top add friends menu
        header = (ViewGroup) inflater.inflate(R.layout.listview_friends_header,
                expandableListView, false);
        // The header is not selectable, and it shifts every adapter position by one in list
        // positions, which onStart accounts for.
        expandableListView.addHeaderView(header, null, false);

        expandableListView.setOnScrollListener(this);

        // Retrieve the current user profile.
        disposeOnDetach(mUserProfileRetriever.retrieveCurrentProfile());

        retryButton.setOnClickListener((v) -> downloadData());

        initHeader();

        return view;
    }

    @Override
    public void onRetrieved(UserProfile user) {
        // Profile results can arrive after the fragment has left its activity; nothing is built
        // then.
        if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            return;
        }

        // Both data and a view are needed; when the profile arrives before the first download this
        // is skipped, and the retrieval started from the download callback builds the adapter
        // instead.
        if (newsFeedList != null && expandableListView != null) {
            // Adapter gets its own copy of the list
            adapter = new NewsFeedsListViewAdapter(getActivity(), new ArrayList<>(newsFeedList), user);
            expandableListView.setAdapter(adapter);
        }
    }

    private void initHeader() {
        LinearLayout avatarsContainer = header.findViewById(R.id.listview_friends_header_container);
        // The array length equals the number of avatar children in the header layout, so the
        // layout decides how many friend slots exist.
        addFriendImageViewTargets = new ImageViewTarget[avatarsContainer.getChildCount()];

        for (int i = 0; i < avatarsContainer.getChildCount(); i++) {
            final ImageView avatarView = (ImageView) avatarsContainer.getChildAt(i);
            addFriendImageViewTargets[i] = new ImageViewTarget(avatarView, true, false);
        }
        // Tapping anywhere in the avatar row opens the friends screen.
        header.findViewById(R.id.listview_friends_header_container).setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), FriendsActivity.class);
            v.getContext().startActivity(intent);
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Callbacks that outlive the view check this field, so nulling it keeps them away from
        // released views.
        expandableListView = null;
    }

    public void downloadData() {
        // A full reload re-enables scroll paging.
        wasDownloadedForCurrentGroup = false;
        // Avoids restarting the spinner when the swipe gesture already started it; swipeLayout is
        // null when this is called from onCreate.
        if (swipeLayout != null && !swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(true);
        }
        if (purpleView != null) {
            // Slides purpleView up by its own height, e.g. from 0 to -120 px for a 120 px view,
            // the reverse of the move in errorHandling.
            ObjectAnimator animator = ObjectAnimator.ofFloat(purpleView, TRANSLATE_Y, 0,
                    -purpleView.getHeight());
            animator.setDuration(1000);
            animator.setInterpolator(new DecelerateInterpolator(2f));
            animator.start();
        }

        // initial loading of the news feed
        API.getInstance().asyncCallRequest(getBuilder().setTag(tag).build(), new API.OnAPIAsyncResponse<List<NewsFeed>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<NewsFeed>> request, List<NewsFeed> newsFeedList) {
                // Skips the result when there is no activity of the expected type, the fragment is
                // leaving, or no view exists; the list is then not stored.
                if (!(getActivity() instanceof AppCompatActivity) ||
                        ContextUtils.isDetachedOrAttachedToFinishing(NewsFeedFragmentAbstract.this) ||
                        swipeLayout == null || expandableListView == null) {
                    return;
                }
                swipeLayout.setRefreshing(false);
                expandableListView.setVisibility(View.VISIBLE);
                internetProblemView.setVisibility(View.GONE);
                purpleView.setVisibility(View.GONE);
                // Stored rather than shown directly: the profile retrieval below leads to
                // onRetrieved, which builds a fresh adapter from this list and drops any pages
                // appended before.
                NewsFeedFragmentAbstract.this.newsFeedList = newsFeedList;
                disposeOnDetach(mUserProfileRetriever.retrieveCurrentProfile());
            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<NewsFeed>> request, APIException e) {
                errorHandling(e);
            }
        });

    }

    private void errorHandling(APIException e) {
        Log.w(LOG_TAG, "Error related to news feed", e);
        // The error is always logged, but views change only while the fragment is attached and has
        // a view.
        if (ContextUtils.isAttachedToNotFinishing(this) && swipeLayout != null && expandableListView != null) {
            swipeLayout.setRefreshing(false);
            purpleView.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(purpleView, TRANSLATE_Y,
                    -purpleView.getHeight(), 0);
            animator.setDuration(1000);
            animator.setInterpolator(new DecelerateInterpolator(2f));
            animator.start();

            // With nothing loaded yet the list is swapped for the error view; with existing items
            // the list stays visible.
            if (adapter == null || adapter.getCount() == 0) {

                expandableListView.setVisibility(View.GONE);
                internetProblemView.setVisibility(View.VISIBLE);
            } else {
                expandableListView.setVisibility(View.VISIBLE);
                internetProblemView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRefresh() {
        downloadData();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Subclasses return a new builder for their feed type; the tag and, for paging, the
     * modifiedBefore bound are added to it here before build.
     */
    protected abstract NewsFeedsRequest.Builder getBuilder();

    @Override
    public void onStart() {
        super.onStart();

        // Nothing to refresh until onCreateView has run.
        if (expandableListView == null) {
            return;
        }
        // List positions include the header views, so they are shifted back to adapter positions:
        // with one header and list positions 0 to 5 visible, adapter items 0 to 4 get requests.
        final int headerCount = expandableListView.getHeaderViewsCount();
        for (int i = Math.max(expandableListView.getFirstVisiblePosition() - headerCount, 0);
                i <= expandableListView.getLastVisiblePosition() - headerCount; i++) {
            final String parentId = adapter.getItem(i).getId();
            // Items without an id are skipped; each other visible item gets its own like and
            // comment request.
            if (TextUtils.isEmpty(parentId)) {
                continue;
            }
            API.getInstance().asyncCallRequest(new CommentsAndLikesRequest(EndPointType.NEWS_FEED, parentId),
                    new API.OnAPIAsyncResponse<Pair<List<Like>, List<Comment>>>() {
                        @Override
                        public void onAPIRequestSuccess(APIRequest<Pair<List<Like>, List<Comment>>> request, Pair<List<Like>, List<Comment>> listListPair) {
                            if (!ContextUtils.isAttachedToNotFinishing(NewsFeedFragmentAbstract.this)) {
                                return;
                            }
                            // The request carries the parent id, so each response updates the
                            // right row even if responses come back in another order.
                            CommentsAndLikesRequest r = (CommentsAndLikesRequest) request;
                            adapter.updateCommentsAndLike(r.getParentId(), listListPair);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onAPIRequestFailure(APIRequest<Pair<List<Like>, List<Comment>>> request, APIException exception) {
                            Log.w(LOG_TAG, "API error while requesting commentsSubject and likes",
                                    exception);
                        }
                    });
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount
    ) {
        //for auto load more
        if (totalItemCount != 0 && !swipeLayout.isRefreshing() && !wasDownloadedForCurrentGroup
                && (firstVisibleItem + visibleItemCount > totalItemCount - 3)) {
            // Turning the spinner on also blocks further triggers from onScroll until the request
            // ends.
            swipeLayout.setRefreshing(true);

            //get the oldest feed(at the end of the list)
            NewsFeed lastNewsFeed = adapter.getLastNewsFeed();

            // With no item or no id there is no modified time to page from, so paging stops.
            if (lastNewsFeed == null || TextUtils.isEmpty(lastNewsFeed.getId())) {

                wasDownloadedForCurrentGroup = true;
                swipeLayout.setRefreshing(false);
                return;
            }
            //if the feed is a default news feed item
            if (lastNewsFeed.getId().startsWith(DEFAULT_NEWSFEED_PREFIX)) {
                wasDownloadedForCurrentGroup = true;
                swipeLayout.setRefreshing(false);
                return;
            }
            // The next page asks for items modified before the last shown one.
            Long modifiedBefore = lastNewsFeed.getModified();

            API.getInstance().asyncCallRequest(getBuilder().setTag(tag).setModifiedBefore(modifiedBefore).build(), new API.OnAPIAsyncResponse<List<NewsFeed>>() {
                @Override
                public void onAPIRequestSuccess(APIRequest<List<NewsFeed>> request, List<NewsFeed> response) {
                    // Set before the attach check, so a result arriving while detached also stops
                    // paging.
                    wasDownloadedForCurrentGroup = true;
                    if (!ContextUtils.isAttachedToNotFinishing(NewsFeedFragmentAbstract.this)) {
                        return;
                    }
                    swipeLayout.setVisibility(View.VISIBLE);
                    internetProblemView.setVisibility(View.GONE);
                    swipeLayout.setRefreshing(false);
                    //<=1 because default news feed group item
                    if (expandableListView != null && !response.isEmpty() && response.size() != 1) {
                        wasDownloadedForCurrentGroup = false;
                        adapter.addNewData(response);
                    }
                }

                @Override
                public void onAPIRequestFailure(APIRequest<List<NewsFeed>> request, APIException exception) {
                    // A failed page stops paging until the next full reload; errorHandling keeps
                    // the list visible when it already has items.
                    wasDownloadedForCurrentGroup = true;
                    errorHandling(exception);
                }
            });

        }
    }
}
