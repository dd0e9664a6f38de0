/*
 * Friends news feed that also fills the add-friends header with the current friends' avatars. Each
 * onStart requests the friend list, and the response either removes the header when there are at
 * least as many friends as avatar slots, or shows it with a count and one avatar per friend.
 */
package com.tellalio.android.argus.newsfeed;

import android.net.Uri;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.FriendsFlatRequest;
import com.tellalio.android.argus.api.request.NewsFeedsRequest;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;

import java.util.List;

/**
 * The fragment for the friends news feed. It also fills the add-friends
 * header with the avatars of the current friends.
 */
public class NewsFeedsFragment extends NewsFeedFragmentAbstract implements
		API.OnAPIAsyncResponseWeak<List<UserPointer>> {


	public static final String NAME = "NewsFeedsFragment";

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so the header is refreshed each time the fragment starts.
		API.getInstance().asyncCallRequest(new FriendsFlatRequest(), this);
	}


	@Override
	protected NewsFeedsRequest.Builder getBuilder() {
		return NewsFeedsRequest.Builder.newNewsFeedBuilder();
	}

	@Override
	public void onAPIRequestSuccess(APIRequest<List<UserPointer>> request, List<UserPointer> response) {
		// The views built in onCreateView must still exist; the result is dropped otherwise.
		if (isDetached()
				|| expandableListView == null
				|| header == null
				|| addFriendImageViewTargets == null) {
			return;
		}

		int userPointerSize = response.size();
		// Example with three slots: three or more friends remove the header, while two friends
		// show "2/3" and fill the first two slots, leaving the third as it was.
		if (userPointerSize >= addFriendImageViewTargets.length) {
			if (expandableListView.getHeaderViewsCount() != 0) {
				expandableListView.removeHeaderView(header);
			}
		}else {
			// The header may have been removed by an earlier response and is added back when the
			// friend count falls below the slot count.
			if (expandableListView.getHeaderViewsCount() == 0) {
				expandableListView.addHeaderView(header);
			}
			// One pixel size is used both for the picture URL and for resizing, so the loaded
			// image matches the slot.
			int size = getResources().getDimensionPixelOffset(R.dimen.newsfeed_fragment_add_friend_avatar_size);
			TextView headerTextView = header.findViewById(R.id.listview_friends_header_textview);

			headerTextView.setText(userPointerSize + "/" + addFriendImageViewTargets.length);
			// Indexes stay within the targets array because this branch runs only when there are
			// fewer friends than slots.
			for (int i = 0; i < userPointerSize; i++) {
				UserPointer userPointer = response.get(i);
				Uri userPhotoUrl = API.getUserProfilePictureUrl(userPointer.getPointerId(),  size);
				PicassoImageLoader.getInstance()
						.load(userPhotoUrl)
						.placeholder(R.drawable.dashed_box)
						.resize(size, size)
						.into(addFriendImageViewTargets[i]);
			}
		}
	}

	@Override
	public void onAPIRequestFailure(APIRequest<List<UserPointer>> request, APIException exception) {
		Log.w(NAME,
				"API error while attempting to load a list of friends from the API",
				exception);
	}

	@Override
	public String getPageTitle() {
		return "Friends";
	}

	@Override
	public void setPageTitle(CharSequence title) {}
}
