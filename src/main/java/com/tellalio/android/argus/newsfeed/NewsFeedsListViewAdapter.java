/*
 * Adapter for the news feed rows: each row view keeps a ViewHolderGroupItem in its tag, which
 * fills it from a NewsFeed together with the current profile, the activity and this adapter as
 * callback. Older pages are appended with addNewData, and updateCommentsAndLike writes fresh like
 * and comment counts into the matching item.
 */
package com.tellalio.android.argus.newsfeed;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Comment;
import com.tellalio.android.argus.api.model.Like;
import com.tellalio.android.argus.api.model.NewsFeed;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.view.ArrayAdapter;

import java.util.List;

/**
 * The adapter for the news feed's list view. It delegates filling each row
 * to a {@link ViewHolderGroupItem}.
 */
public class NewsFeedsListViewAdapter extends ArrayAdapter<NewsFeed> implements API.OnAPIAsyncResponse<Comment> {
	private UserProfile mUserProfile;
	/**
	 * The list handed to the constructor, also passed to the superclass; addNewData appends to it.
	 */
	private final List<NewsFeed> newsFeeds;
	private Activity activity;

	private static final int LAYOUT_ELEMENT_ID = R.layout.expandable_group_row_newsfeed;

	public NewsFeedsListViewAdapter(final Activity activity,
			final List<NewsFeed> newsFeeds, UserProfile userProfile) {
		super(activity, LAYOUT_ELEMENT_ID, newsFeeds);
		mUserProfile = userProfile;
		this.activity = activity;
		this.newsFeeds = newsFeeds;
	}

	@Override
	public View getView(final int groupPosition, final View convertView,
			final ViewGroup parent) {
		NewsFeed newsFeed = getItem(groupPosition);
		View rowView = getGroupCovertView(convertView, parent);

		// Rows from getGroupCovertView always carry a holder, so recycled rows are refilled rather
		// than inflated again.
		ViewHolderGroupItem holder = (ViewHolderGroupItem) rowView.getTag();
		holder.fillData(newsFeed, groupPosition, mUserProfile, activity, this);
		return rowView;
	}

	private View getGroupCovertView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					LAYOUT_ELEMENT_ID, parent, false);
			convertView.setTag(new ViewHolderGroupItem(convertView));
		}
		return convertView;
	}

	public void addNewData(List<NewsFeed> response) {
		newsFeeds.addAll(response);
		notifyDataSetChanged();
	}

	public NewsFeed getLastNewsFeed() {
		// Returns null for an empty list, which onScroll in the fragment treats as the end of
		// paging.
		return getCount() == 0 ? null : getItem(getCount() - 1);
	}

	@Override
	public void onAPIRequestSuccess(APIRequest<Comment> request, Comment response) {
		notifyDataSetChanged();
	}

	@Override
	public void onAPIRequestFailure(APIRequest<Comment> request, APIException exception) {
		notifyDataSetChanged();
	}

	public void updateCommentsAndLike(String parentId, Pair<List<Like>, List<Comment>> listListPair) {
		if (TextUtils.isEmpty(parentId)) {
			return;
		}
		// Only the first item with a matching id is updated.
		for (int i = 0; i < getCount(); i++) {
			NewsFeed newsFeed = getItem(i);

			if (newsFeed.getId().equals(parentId)) {
				// The pair holds likes first and comments second: 2 likes and 5 comments set the
				// like count to 2 and the comment count to 5.
				newsFeed.getCommentsHeader().setCount(listListPair.second.size());
				newsFeed.getLikesHeader().setCount(listListPair.first.size());

				String userId = mUserProfile.getId();

				// Without a user id the counts are still updated but the liked flag keeps its
				// previous value.
				if (TextUtils.isEmpty(userId)) {
					return;
				}

				// The flag becomes true when any like comes from the current user and false
				// otherwise.
				for (Like like : listListPair.first) {

					if (like.getFrom().getId().equals(userId)) {
						newsFeed.getLikesHeader().setUserLiked(true);
						return;
					}
				}
				newsFeed.getLikesHeader().setUserLiked(false);
				return;
			}
		}
	}

	public void addLikeToCache() {
	}

	public void removeLikeFromCache() {
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

}
