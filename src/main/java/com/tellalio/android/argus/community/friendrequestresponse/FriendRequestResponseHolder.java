/*
 * Builds and fills one row of the friend-request list: a name, an avatar, and tinted accept and
 * decline buttons. fillData stores the user's pointer id as a tag on the name and on both buttons.
 * The adapter's click listeners read the id from the button that was pressed. A click on the row
 * opens the user's details, using the id from the name's tag.
 */
package com.tellalio.android.argus.community.friendrequestresponse;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.community.AbstractUserPointer;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.HexImageView;

public class FriendRequestResponseHolder {
    private View root;
    private TextView textView;
    private HexImageView avatar;
    private ImageButton acceptButton;
    private ImageButton removeButton;
    private OnUserClick onUserClick = new OnUserClick();

    FriendRequestResponseHolder(AppCompatActivity context,
            View.OnClickListener onAccept,
            View.OnClickListener onDecline,
            ViewGroup parent,
            TintDrawableHelper mTintDrawableHelper) {
        // The layout is inflated with the context from AppContextProvider, while the button
        // colours below are read from the passed activity.
        root = LayoutInflater.from(AppContextProvider.getContext())
                .inflate(R.layout.listview_friend_response_element, parent, false);
        textView = root.findViewById(R.id.listview_friend_response_element_textview);
        avatar = root.findViewById(R.id.listview_friend_response_element_avatar);
        acceptButton = root.findViewById(R.id.listview_friend_response_element_accept);
        removeButton = root.findViewById(R.id.listview_friend_response_element_remove);
        // Each holder owns its own OnUserClick, which is given the activity it needs to start
        // UserDetailsActivity.
        onUserClick.setActivity(context);
        root.setOnClickListener(onUserClick);

        // Both buttons use the same colour with different mask drawables.
        acceptButton.setImageDrawable(mTintDrawableHelper.getControlDrawable(null,
                ContextCompat.getColor(context, R.color.friend_request_accept_decline_button_color),
                null,
                R.drawable.icon_friend_request_accept_mask));

        removeButton.setImageDrawable(mTintDrawableHelper.getControlDrawable(null,
                ContextCompat.getColor(context, R.color.friend_request_accept_decline_button_color),
                null,
                R.drawable.icon_friend_request_declain_mask));

        acceptButton.setOnClickListener(onAccept);
        removeButton.setOnClickListener(onDecline);
    }

    public View getRoot() {
        return root;
    }

    public void fillData(AbstractUserPointer item) {
        textView.setText(item.getPointerName());
        textView.setTag(item.getPointerId());
        // The picture URL is built from the avatar's width at the moment the row is filled.
        PicassoImageLoader.buildAvatarRequest(API.getUserProfilePictureUrl(item.getPointerId(),
                avatar.getWidth()), avatar);
        // These tags are set on every fill, since a reused row would otherwise carry the previous
        // user's id into the accept and decline listeners.
        acceptButton.setTag(item.getPointerId());
        removeButton.setTag(item.getPointerId());
    }

    private static class OnUserClick implements View.OnClickListener {
        AppCompatActivity actionBarActivity;

        public void setActivity(AppCompatActivity actionBarActivity) {
            this.actionBarActivity = actionBarActivity;
        }

        @Override
        public void onClick(View v) {
            v.findViewById(R.id.listview_friend_response_element_avatar);
            TextView text = v.findViewById(R.id.listview_friend_response_element_textview);
            // The id is read from the name view's tag that fillData set; the click does nothing if
            // no activity was set.
            String userId = (String) text.getTag();
            if (actionBarActivity != null) {
                UserDetailsActivity.Companion.start(actionBarActivity, userId);
            }
        }
    }
}
