/*
 * Binds one news-feed entry to a row view. The constructor looks up the child views once and
 * attaches the listeners. fillData must then run for each entry, because the listeners read the
 * entry, activity, profile and adapter fields it stores. The icon path is split into a type and a
 * subtype, which pick an activity definition for the circle color and are passed to the
 * likes-and-comments screen. Likes are applied to the entry's header and the adapter cache first
 * and then sent to the API, and a failed request reverses those same steps. Tapping the row or
 * either image opens the entry's deep link.
 */
package com.tellalio.android.argus.newsfeed;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.Like;
import com.tellalio.android.argus.api.model.NewsFeed;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.EndPointType;
import com.tellalio.android.argus.api.request.LikeRequest;
import com.tellalio.android.argus.api.request.UnlikeRequest;
import com.tellalio.android.argus.check_ins.LikesAndCommentsDetailsActivity;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.settings.SocialSettingsActivity;
import com.tellalio.android.argus.utils.SpannableTags;
import com.tellalio.android.argus.utils.datetime.DateDifference;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.ColorCircleView;
import com.tellalio.android.argus.view.HexImageView;
import com.tellalio.android.argus.view.KeepRatioImageView;
import com.bumptech.glide.Glide;

import java.util.List;

public class ViewHolderGroupItem {
    /**
     * Any entry whose first image URL contains this string shows no image at all.
     */
    private static final String SLEEP_TIME_TAG = "charts.html";
    /**
     * Compared ignoring case against the whole icon string, so only an exact path match selects
     * the square image view.
     */
    private static final String TYPE_STATUS = "icons/types/status";
    private TextView message;
    private CheckBox comments;
    private CheckBox likes;
    private KeepRatioImageView square;
    private KeepRatioImageView panorama;
    private HexImageView avatar;
    private TextView when;
    private ColorCircleView colorCircleView;
    private Activity activity;
    private UserProfile mUserProfile;
    private NewsFeedsListViewAdapter mAdapter;

    public ViewHolderGroupItem(View v) {
        message = v.findViewById(R.id.expandable_group_row_newsfeed_message);
        comments = v.findViewById(R.id.comments);
        likes = v.findViewById(R.id.likes);
        square = v.findViewById(R.id.expandable_group_row_newsfeed__squareimageview);
        panorama = v.findViewById(R.id.expandable_group_row_newsfeed__panoramaview);
        avatar = v
                .findViewById(R.id.avatar);
        when = v.findViewById(R.id.expandable_group_row_newsfeed_when);
        colorCircleView = v.findViewById(R.id.color_circle_view);
        // Makes the link spans that SpannableTags puts into the message respond to taps.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setClickable(true);
        comments.setOnClickListener(commentsClickListener);
        likes.setOnClickListener(likesClickListener);

        // Until fillData sets newsFeed, openDetails returns at once, so a tap on an unbound row
        // does nothing.
        v.setOnClickListener(openDetails);
    }

    /**
     * The entry most recently bound by fillData, which the comments and openDetails listeners
     * read.
     */
    private NewsFeed newsFeed;
    private View.OnClickListener commentsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CheckBox commentsCheckBox = (CheckBox) view;
            // The checkbox serves as a button: it is unchecked at once, so a tap never leaves it
            // checked.
            commentsCheckBox.setChecked(false);

            // For example, the icon "icons/types/run-outdoor" gives type "run" and subtype
            // "outdoor".
            String type = getTypeFromIcon(newsFeed.getIcon());
            String subType = getSubTypeFromIcon(newsFeed.getIcon());

            LikesAndCommentsDetailsActivity.startFromEndPoint(EndPointType.NEWS_FEED, newsFeed.getId(), type, subType, newsFeed.getFromId());
        }
    };
    private View.OnClickListener likesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final CheckBox likeCheckBox = (CheckBox) view;

            // By now the tap has already toggled the checkbox, so toggling it back undoes the
            // change before the social setup screen opens, and nothing is liked.
            if (SocialSettingsActivity.Companion.shouldShowSocialSetupActivity(mUserProfile)) {
                likeCheckBox.toggle();
                SocialSettingsActivity.Companion.start(view.getContext());
                return;
            }

            // fillData sets this tag to the bound entry.
            final NewsFeed currentNewsFeed = (NewsFeed) view.getTag();

            // isChecked gives the state after the tap's toggle, so checked means the user has just
            // liked. The count, the cache and the adapter are updated before the request is sent,
            // and the failure callback undoes the same steps.
            if (likeCheckBox.isChecked()) {
                currentNewsFeed.getLikesHeader().setUserLiked(true);
                currentNewsFeed.getLikesHeader().increase();
                mAdapter.addLikeToCache();
                mAdapter.notifyDataSetChanged();
                API.getInstance().asyncCallRequest(new LikeRequest(EndPointType.NEWS_FEED, currentNewsFeed.getId()),
                        new API.OnAPIAsyncResponse<Like>() {
                            @Override
                            public void onAPIRequestFailure(APIRequest<Like> request, APIException exception) {
                                currentNewsFeed.getLikesHeader().decrease();
                                currentNewsFeed.getLikesHeader().setUserLiked(false);
                                mAdapter.removeLikeFromCache();
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onAPIRequestSuccess(APIRequest<Like> request, Like result) {

                            }
                        });
            } else {
                // This is the unlike case: the count drops at once, and a failed request restores
                // the liked flag, the count and the cache.
                currentNewsFeed.getLikesHeader().decrease();
                currentNewsFeed.getLikesHeader().setUserLiked(false);
                mAdapter.removeLikeFromCache();
                mAdapter.notifyDataSetChanged();

                API.getInstance().asyncCallRequest(new UnlikeRequest(EndPointType.NEWS_FEED, currentNewsFeed.getId()),
                        new API.OnAPIAsyncResponse<Boolean>() {
                            @Override
                            public void onAPIRequestFailure(APIRequest<Boolean> request, APIException exception) {
                                currentNewsFeed.getLikesHeader().setUserLiked(true);
                                currentNewsFeed.getLikesHeader().increase();
                                mAdapter.addLikeToCache();
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onAPIRequestSuccess(APIRequest<Boolean> request, Boolean result) {

                            }
                        });
            }
        }
    };

    /**
     * Returns the text before the first hyphen in the last path segment. A null or empty icon
     * gives null. An icon of "/" splits into an empty array, because trailing empty strings are
     * dropped, so it also gives null.
     */
    private String getTypeFromIcon(String icon) {

        if (TextUtils.isEmpty(icon)) {
            return null;
        }

        String[] iconArray = icon.split("/");

        if (iconArray.length == 0) {
            return null;
        }

        String[] iconArrayItemParts = iconArray[iconArray.length - 1].split("-");

        if (iconArrayItemParts.length == 0) {
            return null;
        }

        return iconArrayItemParts[0];
    }

    /**
     * Returns only the part after the first hyphen in the last path segment. For example,
     * "x/a-b-c" gives "b", and a segment with no hyphen gives null.
     */
    private String getSubTypeFromIcon(String icon) {

        if (TextUtils.isEmpty(icon)) {
            return null;
        }

        String[] iconArray = icon.split("/");

        if (iconArray.length == 0) {
            return null;
        }

        String[] iconArrayItemParts = iconArray[iconArray.length - 1].split("-");

        if (iconArrayItemParts.length > 1) {
            return iconArrayItemParts[1];
        } else {
            return null;
        }

    }

    /**
     * The circle color comes from getColorFromType, unless a definition is found for the type and
     * subtype, whose icon color then replaces it.
     */
    public void fillData(final NewsFeed newsFeed, final int position, final UserProfile userProfile, final Activity activity, NewsFeedsListViewAdapter adapter) {
        mUserProfile = userProfile;
        mAdapter = adapter;
        ActivityDefinition activityForType = ActivityDefinitionsProvider.getInstance().getActivityForType(getTypeFromIcon(newsFeed.getIcon()), getSubTypeFromIcon(newsFeed.getIcon()));

        int color = getColorFromType(newsFeed.getIcon());
        if (activityForType != null)
            color = activityForType.getIconColor();

        colorCircleView.setColor(color);
        this.activity = activity;
        handleImage(newsFeed);
        // setChecked does not fire an OnClickListener, so restoring the like state from the header
        // sends no request.
        likes.setChecked(false);
        comments.setChecked(false);
        message.setText(SpannableTags.build(newsFeed.getMessage(), newsFeed.getTags(), false));
        when.setText(DateDifference.getInstance().getLocalizedDifferenceFromNow(newsFeed.getTimestamp()));
        // The count is joined to the text before String.valueOf runs, so a count of 3 gives "3
        // Comments".
        comments.setText(String.valueOf(newsFeed.getCommentsHeader().getCount() + " Comments"));
        // The comments listener reads the newsFeed field, not this position tag.
        comments.setTag(position);
        likes.setText(String.valueOf(newsFeed.getLikesHeader().getCount() + " Likes"));
        likes.setChecked(newsFeed.getLikesHeader().isUserLiked());
        likes.setTag(newsFeed);
        // getWidth is 0 until the avatar has been laid out, so the first binding passes a width of
        // 0.
        Uri profilePictureURL = API.getUserProfilePictureUrl(newsFeed.getFromId(), avatar.getWidth());
        Glide.with(activity)
                .load(profilePictureURL)
                .centerCrop()
                .placeholder(R.drawable.avatar_default_85x98)
                .into(avatar);

        avatar.setOnClickListener(goToUserDetailsActivity);
        // goToUserDetailsActivity reads this tag as the user id.
        avatar.setTag(newsFeed.getFromId());
        panorama.setOnClickListener(openDetails);
        square.setOnClickListener(openDetails);
        this.newsFeed = newsFeed;
    }

    /**
     * Compares the whole last path segment, hyphen included, with each definition's icon, ignoring
     * case. For example, "icons/types/run-outdoor" is matched against "run-outdoor". With no
     * match, or a null icon, it returns black.
     */
    private int getColorFromType(String type) {
        if (type == null)
            return Color.BLACK;
        String [] splits = type.split("/");
        // An input such as "/" splits into no parts, so it falls back to black.
        if (splits.length == 0)
            return Color.BLACK;
        type = splits[splits.length-1];

        List<ActivityDefinition> mActivities = ActivityDefinitionsProvider.getInstance().getActivities();
        for (ActivityDefinition activityDefinition : mActivities) {
            if (type.equalsIgnoreCase(activityDefinition.getIcon())) {
                return activityDefinition.getIconColor();
            }
        }
        return Color.BLACK;
    }

    private void handleImage(NewsFeed newsFeed) {
        if (isImageVisible(newsFeed)) {
            // A status icon shows the square view, and any other icon shows the panorama view. In
            // both cases only the first image is loaded.
            if (TYPE_STATUS.equalsIgnoreCase(newsFeed.getIcon())) {
                //is status update
                square.setVisibility(View.VISIBLE);
                panorama.setVisibility(View.GONE);
                PicassoImageLoader.loadMeassuredImage(newsFeed.getImages().get(0), square);
            } else {
                //is activity
                square.setVisibility(View.GONE);
                panorama.setVisibility(View.VISIBLE);
                PicassoImageLoader.loadMeassuredImage(newsFeed.getImages().get(0), panorama);
            }
        } else {
            square.setVisibility(View.GONE);
            panorama.setVisibility(View.GONE);
        }
    }

    private boolean isImageVisible(NewsFeed newsFeed) {
        // The checks run in order, so get(0) is called only when the list is non-null and
        // non-empty.
        return newsFeed.getImages() != null && !newsFeed.getImages().isEmpty() && !newsFeed.getImages().get(0).contains(SLEEP_TIME_TAG);
    }

    private View.OnClickListener goToUserDetailsActivity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String userId = (String) v.getTag();

            // activity is the one stored by the most recent fillData.
            UserDetailsActivity.Companion.start(activity, userId);
        }
    };
    View.OnClickListener openDetails = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (newsFeed == null) {
                return;
            }

            // Entries whose id starts with this prefix open nothing when tapped.
            if(!TextUtils.isEmpty(newsFeed.getId()) && newsFeed.getId().startsWith("defaultnewsfeeditem")) {
                return;
            }

            Uri deepLinkUrl = newsFeed.getUrl();

            // If fillData has not supplied an activity, or the entry has no URL, the tap does
            // nothing.
            if((activity != null) && (deepLinkUrl != null)) {
                ParseDeepLinkActivity.launchDeepLinkActivity(activity, deepLinkUrl);
            }
        }
    };
}
