/*
 * Builds and binds one comment row in a news feed. inflate creates the row view, fill writes a
 * comment's text, author, timestamp and avatar into it, and getView returns the row to the caller.
 * inflate must run before fill or getView, since both use the inflated view. Tapping the avatar
 * opens the author's profile. A long press asks for confirmation and then sends a delete request
 * whose result goes to the caller's callback.
 */
package com.tellalio.android.argus.newsfeed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Comment;
import com.tellalio.android.argus.api.request.DeleteCommentRequest;
import com.tellalio.android.argus.api.request.EndPointType;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.SpannableTags;
import com.tellalio.android.argus.utils.datetime.DateDifference;
import com.tellalio.android.argus.view.HexImageView;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;

public class CommentViewHolder {

    private Context context;
    private View innerView;

    /**
     * Read by the click and long-click listeners, which return early once the activity is gone (or
     * finishing, for the long press).
     */
    private WeakReference<Activity> weakActivity;

    public void inflate(final Activity activity) {
        context = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent, so the caller attaches the view it gets from getView.
        innerView = inflater.inflate(R.layout.type_comment, null);
        weakActivity = new WeakReference<>(activity);
    }

    public void fill(final Comment comment, final String checkInId, final API.OnAPIAsyncResponse<Boolean> oR) {

        // The check-in id is stored on the row so the delete confirmation can read it later, at
        // click time.
        innerView.setTag(checkInId);

        TextView commentTextView = (TextView) innerView.findViewById(R.id.newsfeed_comment_message);

        commentTextView.setClickable(true);
        commentTextView.setMovementMethod(LinkMovementMethod.getInstance());

        ((TextView) innerView.findViewById(R.id.newsfeed_comment_message)).setText(
                SpannableTags.build(comment.getComment(), comment.getTags(), false));

        ((TextView) innerView.findViewById(R.id.newsfeed_comment_user_name)).setText(comment.getFrom().getName());
        // A comment whose id equals "id" (ignoring case) shows SENDING instead of the time elapsed
        // since it was posted.
        if ("id".equalsIgnoreCase(comment.getId())) {
            ((TextView) innerView.findViewById(R.id.newsfeed_comment_timestamp)).setText("SENDING");
        } else {
            ((TextView) innerView.findViewById(R.id.newsfeed_comment_timestamp)).setText(DateDifference.getInstance().getLocalizedDifferenceFromNow(comment.getTimestamp()));
        }
        int sizeInDP = 50;
        // Converts 50 dp to pixels for the current display. At density 2.0 this gives 100 px, used
        // for the avatar's width, its height and the requested picture size.
        int markerSizeInPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDP, innerView.getContext().getResources().getDisplayMetrics());
        HexImageView avatar = (HexImageView) innerView.findViewById(R.id.newsfeed_comment_avatar);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(markerSizeInPX, markerSizeInPX);

        avatar.setLayoutParams(layoutParams);

        Uri url = API.getUserProfilePictureUrl(comment.getFrom().getId(), markerSizeInPX);
        Glide.with(context)
                .load(url)
                .centerCrop()
                .placeholder(R.drawable.avatar_default_85x98).into(avatar);

        // The author id is stored on the avatar's tag, so the shared click listener knows which
        // profile to open.
        avatar.setTag(comment.getFrom().getId());
        avatar.setOnClickListener(goToUserDetailsActivity);

        innerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                // The press is still consumed, but no dialog is built once the activity is gone or
                // finishing.
                if (ContextUtils.isGoneOrFinishing(weakActivity.get())) {
                    return true;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(arg0.getContext());
                builder.setMessage(R.string.dialog_delete_check_in_message);
                builder.setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tag is read when the button is pressed, so the id matches the most
                        // recent fill on this row.
                        String checkInIdString = ((String) innerView.getTag());
                        // The Boolean result is delivered to oR; this class does not remove the
                        // row itself.
                        API.getInstance().asyncCallRequest(new DeleteCommentRequest(EndPointType.NEWS_FEED, checkInIdString, comment.getId()), oR);
                    }
                });
                builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //dismissing dialog
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }
        });
    }

    public View getView() {
        return innerView;
    }

    /**
     * One listener serves every avatar; the user id comes from the clicked view's tag.
     */
    private View.OnClickListener goToUserDetailsActivity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity callerActivity = weakActivity.get();
            if(callerActivity == null) {
                return;
            }

            String userId = (String) v.getTag();
            UserDetailsActivity.Companion.start(callerActivity, userId);
        }
    };
}
