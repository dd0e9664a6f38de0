/*
 * Builds the likes strip of a post. inflate creates the row and its avatar container. fill resets
 * the container with the visible and total like counts and the ids, then adds up to nine tappable
 * avatars of users who liked the post. Tapping an avatar opens that user's profile through a
 * weakly held activity.
 */
package com.tellalio.android.argus.newsfeed;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Like;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.view.HexImageView;
import com.tellalio.android.argus.view.ImageContainer;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.List;

public class LikeViewHolder {

    private ImageContainer view;
    private Activity activity;
    private LinearLayout root;

    private WeakReference<Activity> weakActivity;

    public void inflate(Activity activity) {
        this.activity = activity;
        weakActivity = new WeakReference<>(activity);

        LayoutInflater inflater = LayoutInflater.from(activity);
        root = (LinearLayout) inflater.inflate(R.layout.type_like, null, false);
        view = root.findViewById(R.id.likes_linear_layout);

        // Setting even an empty listener marks the root as clickable.
        root.setOnClickListener((View v) -> {

        });
    }

    public LinearLayout getView() {

        return root;
    }

    View.OnClickListener goToUserDetailsActivity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String userId = (String) v.getTag();

            Activity callerActivity = weakActivity.get();
            if(callerActivity != null) {
                UserDetailsActivity.Companion.start(callerActivity, userId);
            }

        }
    };

    public void fill(List<Like> likes, int likeCount, String checkInId, String userId) {
        // Passes the container the size of the given list and the overall like count before its
        // children are rebuilt.
        view.setAllElements(likes.size(), likeCount);
        final int likesPerLine = 9;
        // Removes avatars from the previous fill, so a reused row does not pile up images.
        view.removeAllViews();
        view.setData(checkInId, userId);
        // Stops at nine or at the list size, whichever is smaller: with 12 likes it shows indices
        // 0 to 8, and with 4 it shows all four.
        for (int i = 0; i < likesPerLine && i < likes.size(); ++i) {
            Like like = likes.get(i);

            HexImageView imageView = new HexImageView(AppContextProvider.getContext());

            Uri url = API.getUserProfilePictureUrl(like.getFrom().getId(), imageView.getWidth());

            Glide.with(activity).load(url).centerCrop().placeholder(R.drawable.avatar_default_85x98).into(imageView);

            // The liker's id is stored on the tag for the shared click listener.
            imageView.setTag(like.getFrom().getId());
            imageView.setOnClickListener(goToUserDetailsActivity);
            view.addView(imageView);
        }
    }
}
