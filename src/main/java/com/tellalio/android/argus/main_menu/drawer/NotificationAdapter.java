package com.tellalio.android.argus.main_menu.drawer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.Notification;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.SpannableTags;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.ArrayAdapter;
import com.tellalio.android.argus.view.HexImageView;
import com.tellalio.android.argus.view.NotificationBadge;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * List adapter for notification rows. Each row shows the sender's avatar, the message, an optional
 * image and an activity badge. Rows newer than the last drawer close get a different background.
 */
public class NotificationAdapter extends ArrayAdapter<Notification> {

    private static final String LOG_TAG = "NotificationAdapter";
    private NotificationDatabase notificationDatabase;
    private static final int LAYOUT_ID = R.layout.listview_notification_element;
    public static final String TYPE_PREFIX = "type=";
    public static final String SUBTYPE_PREFIX = "subtype=";

    public NotificationAdapter(Context context, List<Notification> objects, NotificationDatabase notificationDatabase) {
        super(context, LAYOUT_ID, objects);
        this.notificationDatabase = notificationDatabase;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context must be an AppCompatActivity or this cast throws. Row views are recycled, so
        // every field below is set again on each call.
        convertView = getConvertView(convertView, (AppCompatActivity) getContext());
        Notification notification = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();

        int size = getContext().getResources().getDimensionPixelSize(R.dimen.avatar_size_notification);
        Uri userProfilePictureUrl = API.getUserProfilePictureUrl(notification.getFrom(), size);
        PicassoImageLoader.buildAvatarRequest(userProfilePictureUrl, holder.avatar);

        // The sender uid stored here is what goToUserDetailsActivity reads back when the avatar is
        // clicked.
        holder.avatar.setTag(notification.getFrom());
        holder.timestamp.setText(SimpleDateFormat.getDateTimeInstance().format(new Date(notification.getTimestamp())));
        // Calls getAps() without a null check. The fragment drops notifications whose aps is null
        // before building this adapter. A null alert is shown as the text "null".
        if (!notification.getTags().isEmpty())
            holder.message.setText(SpannableTags.build(String.valueOf(notification.getAps().getAlert()), notification.getTags(), false));
        else
            holder.message.setText(String.valueOf(notification.getAps().getAlert()));

        // Each recycled row keeps one listener, so the URL must be replaced on every bind or the
        // row would open the previous notification.
        holder.notificationClickListener.setUrl(notification.getURL());

        if (notification.getImages() != null && !notification.getImages().isEmpty()) {
            String imageUrl = notification.getImages().get(0);
            PicassoImageLoader.getInstance().load(imageUrl)
                    .fit()
                    .centerCrop()
                    .into(holder.image);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly so a recycled row does not keep showing an earlier notification's
            // image.
            holder.image.setVisibility(View.GONE);
        }

        // Only notifications strictly newer than the stored drawer-close time count as unseen. An
        // equal timestamp counts as seen.
        if (notification.getTimestamp() > notificationDatabase.getTimestamp()) {
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.newsfeed_comment_background));
        }

        // Reset first so a row whose type has no activity definition does not show the badge of
        // the row it was recycled from.
        holder.notificationBadge.setText("");
        holder.notificationBadge.setVisibility(View.GONE);

        String type = notification.getType();
        String subType = notification.getSubtype();
        String typeSubTypeString = DeepLinkUtils.getTypeSubTypeString(notification.getURL());
        // The URL is parsed only when no explicit type is set. In that case the subtype is also
        // taken from the URL, replacing the notification's own.
        if (type == null) {
            if (!TextUtils.isEmpty(typeSubTypeString)) {
                type = DeepLinkUtils.getPrefixFromPart(TYPE_PREFIX, typeSubTypeString);
                subType = DeepLinkUtils.getPrefixFromPart(SUBTYPE_PREFIX, typeSubTypeString);
            } else {
                Log.w(LOG_TAG, "Could not extract type from notification: " + notification);
            }
        }
        if (type != null) {
            ActivityDefinition activityForType = ActivityDefinitionsProvider.getInstance().getActivityForType(type, subType);
            if (activityForType != null) {
                activityForType.getIcon();
                holder.notificationBadge.setText(ArgusIconMap.getInstance().get(activityForType.getIcon()).toString());
                holder.notificationBadge.setVisibility(View.VISIBLE);
                holder.notificationBadge.setFillColor(activityForType.getIconColor());
            }
            else{
                    Log.e(LOG_TAG, "Could not get activity definition for notification: " + notification);
            }
        }

        return convertView;
    }

    /**
     * Inflates and caches a ViewHolder only for new rows. A recycled view already carries its
     * holder and listeners in its tag.
     */
    private View getConvertView(View convertView, AppCompatActivity activity) {
        if (convertView == null) {
            convertView = LayoutInflater.from(AppContextProvider.getContext())
                    .inflate(R.layout.listview_notification_element, null);
            ViewHolder holder = new ViewHolder();
            holder.avatar = (HexImageView) convertView.findViewById(R.id.listview_notification_avatar);
            holder.message = (TextView) convertView.findViewById(R.id.listview_notification_message);
            holder.timestamp = (TextView) convertView.findViewById(R.id.listview_notification_timestamp);
            holder.notificationBadge = (NotificationBadge) convertView.findViewById(R.id.listview_notification_badge);
            holder.image = (ImageView) convertView.findViewById(R.id.listview_notification_avatar_image);
            holder.timestamp.setTextColor(ContextCompat.getColor(activity, R.color.black_50_alpha));
            holder.notificationClickListener = new NotificationClickListener(activity);
            convertView.setOnClickListener(holder.notificationClickListener);
            holder.avatar.setOnClickListener(goToUserDetailsActivity);
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * Opens the details of the user whose avatar was clicked
     */

    private View.OnClickListener goToUserDetailsActivity = view -> {
        // The tag is the sender uid set in getView.
        String uid = (String) view.getTag();
        UserDetailsActivity.Companion.start((AppCompatActivity) getContext(), uid);
    };

    /**
     * Keeps the activity only through a weak reference, so listeners held by recycled row views do
     * not keep it reachable.
     */
    private static class NotificationClickListener implements View.OnClickListener {
        private WeakReference<Activity> weakActivity;
        private Uri uri;

        public NotificationClickListener(Activity activity) {
            weakActivity = new WeakReference<>(activity);
        }

        public void setUrl(String url) {
            uri = Uri.parse(url);
        }

        @Override
        public void onClick(View view) {
            // No URL has been bound to this row yet, so the click does nothing.
            if (uri == null)
                return;

            Activity activity = weakActivity.get();
            // The activity has already been collected, so there is nothing to launch from.
            if (activity == null) {
                return;
            }
            ParseDeepLinkActivity.launchDeepLinkActivity(activity, uri);
        }
    }

    private static class ViewHolder {
        HexImageView avatar;
        ImageView image;
        TextView message;
        TextView timestamp;
        NotificationBadge notificationBadge;
        NotificationClickListener notificationClickListener;
    }
}
