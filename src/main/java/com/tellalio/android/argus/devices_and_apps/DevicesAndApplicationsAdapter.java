/*
 * Backs a list of remote services split into two sections: connected services under one header
 * row, then available services under a second header row. The constructor sorts the definitions
 * into two lists once, by isConnected, and those lists are never changed afterwards. Every
 * position calculation depends on availableListStartIndex(). getView builds the tint helper and
 * the date and time formatters on its first call and inflates one of three row layouts. It stores
 * a view holder that carries the row position in the row's tag. The click listeners walk up from
 * the clicked button to that tag to find the position and item, then pass them to the registered
 * listener.
 */
package com.tellalio.android.argus.devices_and_apps;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.DeviceRemoteServiceDefinition;
import com.tellalio.android.argus.api.model.DeviceRemoteServiceStatus;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.ImageViewTarget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DevicesAndApplicationsAdapter extends BaseAdapter {

    private static final String LOG_TAG = DevicesAndApplicationsAdapter.class.getSimpleName();

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CONNECTED_SERVICE = 1;
    private static final int VIEW_TYPE_AVAILABLE_SERVICE = 2;

    /**
     * Built once per class and keyed by the service string from getService(). loadServiceIcon
     * reads it only when a definition has no icon URI.
     */
    private static final Map<String, Integer> SERVICE_TO_ICON_MAP = createServiceToIconMap();

    private static final Map<String, Integer> createServiceToIconMap() {
        HashMap<String, Integer> serviceToIconMap = new HashMap<>();
        serviceToIconMap.put("fitbit", R.drawable.device_icon_fitbit);
        serviceToIconMap.put("healthkit", R.drawable.device_icon_healthkit);
        serviceToIconMap.put("heartrate-mio", R.drawable.device_icon_heartrate_mio);
        serviceToIconMap.put("heartrate", R.drawable.device_icon_heartrate);
        serviceToIconMap.put("jawbone", R.drawable.device_icon_jawbone);
        serviceToIconMap.put("mapmyrun", R.drawable.device_icon_mapmyrun);
        serviceToIconMap.put("newbalance-lifetrak", R.drawable.device_icon_newbalance_lifetrak);
        serviceToIconMap.put("pebble", R.drawable.device_icon_pebble);
        serviceToIconMap.put("runkeeper", R.drawable.device_icon_runkeeper);
        serviceToIconMap.put("salutron-lifetrak", R.drawable.device_icon_salutron_lifetrak);
        serviceToIconMap.put("shine", R.drawable.device_icon_shine);
        serviceToIconMap.put("withings", R.drawable.device_icon_withings);
        return serviceToIconMap;
    }

    /**
     * Both lists are filled only in the constructor, so the rows are fixed for the life of the
     * adapter. Showing a new set of services means building a new adapter.
     */
    private final List<DeviceRemoteServiceDefinition> mConnectedList;
    private final List<DeviceRemoteServiceDefinition> mAvailableList;

    /**
     * May stay null; every click handler checks it before forwarding, so clicks are ignored until
     * a listener is set.
     */
    private OnDevicesAndApplicationsAdapterItemClickListener mOnDevicesAndApplicationsAdapterItemClickListener;

    /**
     * Both formatters stay null until the first getView call builds them from that parent's
     * context. They are then reused for every later row.
     */
    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mTimeFormat;

    private TintDrawableHelper mTintDrawableHelper;

    /**
     * All four click listeners are attached once, when a row is inflated, and that row is then
     * recycled for other positions. For this reason none of them captures a position; each reads
     * the current one from the holder, which getView refreshes on every bind.
     */
    private View.OnClickListener mOnDeviceRemoteServiceSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If no ancestor of the clicked view carries a holder, position is -1. getItem then
            // returns null, and the listener receives a null item with position -1.
            final int position = getViewPosition(v);
            final DeviceRemoteServiceDefinition item = getItem(position);
            if (mOnDevicesAndApplicationsAdapterItemClickListener != null) {
                mOnDevicesAndApplicationsAdapterItemClickListener.onDevicesAndApplicationsAdapterSettingsClick(
                        DevicesAndApplicationsAdapter.this, item, position);
            }
        }
    };

    private View.OnClickListener mOnDeviceRemoteServiceConnectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = getViewPosition(v);
            final DeviceRemoteServiceDefinition item = getItem(position);
            if (mOnDevicesAndApplicationsAdapterItemClickListener != null) {
                mOnDevicesAndApplicationsAdapterItemClickListener.onDevicesAndApplicationsAdapterConnectClick(
                        DevicesAndApplicationsAdapter.this, item, position);
            }
        }
    };

    private View.OnClickListener mOnDeviceRemoteServiceInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = getViewPosition(v);
            final DeviceRemoteServiceDefinition item = getItem(position);
            if (mOnDevicesAndApplicationsAdapterItemClickListener != null) {
                mOnDevicesAndApplicationsAdapterItemClickListener.onDevicesAndApplicationsAdapterInfoClick(
                        DevicesAndApplicationsAdapter.this, item, position);
            }
        }
    };

    private View.OnClickListener mOnDeviceRemoteServiceSyncClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = getViewPosition(v);
            final DeviceRemoteServiceDefinition item = getItem(position);
            if (mOnDevicesAndApplicationsAdapterItemClickListener != null) {
                mOnDevicesAndApplicationsAdapterItemClickListener.onDevicesAndApplicationsAdapterSyncClick(
                        DevicesAndApplicationsAdapter.this, item, position);
            }
        }
    };

    /**
     * Copies each definition into connectedList when isConnected() is true, and into availableList
     * otherwise, keeping the input order. A null or empty input adds nothing, and a null target
     * list quietly drops the items meant for it.
     */
    private static final void splitRemoteServices(List<DeviceRemoteServiceDefinition> remoteServices,
                                                  List<DeviceRemoteServiceDefinition> connectedList,
                                                  List<DeviceRemoteServiceDefinition> availableList) {
        if (remoteServices != null && !remoteServices.isEmpty()) {
            for (DeviceRemoteServiceDefinition definition : remoteServices) {
                if (definition.isConnected()) {
                    if (connectedList != null) {
                        connectedList.add(definition);
                    }
                } else {
                    if (availableList != null) {
                        availableList.add(definition);
                    }
                }
            }
        }
    }

    /**
     * Starts at the clicked view and climbs the parent chain until it finds a view whose tag is a
     * DevicesViewHolder, then returns that holder's position. For a sync button inside a connected
     * row, the climb stops at the row root that getView tagged. The climb ends with -1 when a
     * parent is not a View, such as the view root.
     */
    private static int getViewPosition(View v) {
        View view = v;
        int position = -1;
        while (view != null) {
            if (view.getTag() instanceof DevicesViewHolder) {
                position = ((DevicesViewHolder) view.getTag()).getPosition();
                break;
            } else {
                ViewParent viewParent = view.getParent();
                if (viewParent instanceof View) {
                    view = (View) viewParent;
                } else {
                    view = null;
                }
            }
        }
        return position;
    }

    /**
     * A null or empty input gets shared empty lists. Otherwise each list gets room for the whole
     * input, because either list may receive every item.
     */
    public DevicesAndApplicationsAdapter(List<DeviceRemoteServiceDefinition> remoteServices) {
        if (remoteServices == null || remoteServices.isEmpty()) {
            mConnectedList = Collections.emptyList();
            mAvailableList = Collections.emptyList();
        } else {
            final int maxSize = remoteServices.size();
            mConnectedList = new ArrayList<>(maxSize);
            mAvailableList = new ArrayList<>(maxSize);
            splitRemoteServices(remoteServices, mConnectedList, mAvailableList);
        }
    }

    /**
     * Builds a date pattern from the system's field order by doubling each letter, using four
     * letters for the year, and joining the fields with slashes. For example, an order of d, M, y
     * gives "dd/MM/yyyy". If the OS call throws, the order falls back to M, d, y, which gives
     * "MM/dd/yyyy". The time pattern follows the 24-hour setting: 14:05 shows as "14:05", or as
     * "02:05 PM" with the 12-hour pattern.
     */
    private void setupDataFormatters(Context context) {
        char[] dateFormatOrder;
        try {
            dateFormatOrder = DateFormat.getDateFormatOrder(context);
        } catch (Throwable e) {
            Log.w(LOG_TAG, "Bad order exception returned by OS method!", e);
            dateFormatOrder = new char[]{'M', 'd', 'y'};
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dateFormatOrder.length; i++) {
            sb.append(dateFormatOrder[i]);
            sb.append(dateFormatOrder[i]);
            if ('y' == dateFormatOrder[i]) {
                sb.append(dateFormatOrder[i]);
                sb.append(dateFormatOrder[i]);
            }
            if (i < dateFormatOrder.length - 1) {
                sb.append('/');
            }
        }
        mDateFormat = new SimpleDateFormat(sb.toString());

        if (DateFormat.is24HourFormat(context)) {
            mTimeFormat = new SimpleDateFormat("HH:mm");
        } else {
            mTimeFormat = new SimpleDateFormat("hh:mm a");
        }
    }

    public void setOnDevicesAndApplicationsAdapterItemClickListener(OnDevicesAndApplicationsAdapterItemClickListener listener) {
        mOnDevicesAndApplicationsAdapterItemClickListener = listener;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked. When the connected list is empty, both tests point at
        // position 0, the only header.
        return (position != 0) && (position != this.availableListStartIndex());
    }

    /**
     * Each section adds its own header plus its rows, and only when it has rows. For example, 2
     * connected and 3 available give 1+2+1+3 = 7, and two empty lists give 0.
     */
    @Override
    public int getCount() {
        int count = 0;
        final int connectedCount = mConnectedList.size();
        final int availableCount = mAvailableList.size();

        if (connectedCount > 0) {
            count += (1 + connectedCount);
        }
        if (availableCount > 0) {
            count += (1 + availableCount);
        }

        return count;
    }

    /**
     * Headers get fixed negative ids: -1 for the connected header and -2 for the available header.
     * When the connected list is empty, position 0 matches the start index first and returns -2.
     * Service rows use hashCode, which need not be unique, in line with hasStableIds() returning
     * false.
     */
    @Override
    public long getItemId(int position) {
        final int availableListStartIndex = this.availableListStartIndex();

        if (position == availableListStartIndex) {
            return -2l;
        } else if (position == 0) {
            return -1l;
        } else if (position < availableListStartIndex) {
            return mConnectedList.get(position - 1).hashCode();
        } else {
            // With 2 connected services the start index is 3, so position 4 maps to available
            // index 4-1-3 = 0.
            return mAvailableList.get(position - 1 - availableListStartIndex).hashCode();
        }
    }

    @Override
    public DeviceRemoteServiceDefinition getItem(int position) {

        DeviceRemoteServiceDefinition item;
        final int availableListStartIndex = this.availableListStartIndex();

        // Returns null for header rows and for any position outside 0..getCount()-1, including the
        // -1 that getViewPosition can return.
        if ((position < 0) || (position >= this.getCount()) || (position == availableListStartIndex) || (position == 0)) {
            item = null;
        } else if (position < availableListStartIndex) {
            item = mConnectedList.get(position - 1);
        } else {
            item = mAvailableList.get(position - 1 - availableListStartIndex);
        }

        return item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        View view;

        // The helper and the formatters need a Context, which the adapter first receives here, so
        // they are created on first use and kept.
        if (mTintDrawableHelper == null) {
            mTintDrawableHelper = new TintDrawableHelper(context);
        }

        if (mDateFormat == null) {
            setupDataFormatters(context);
        }

        final int availableListStartIndex = this.availableListStartIndex();
        // Reusing convertView as a TextView, and later casting its tag to a holder type, works
        // because getItemViewType and getViewTypeCount make the ListView hand back only views of
        // the same row type.
        if (position == 0 || position == availableListStartIndex) {
            final TextView textView;
            if ((view = convertView) == null) {
                final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.listview_devices_and_applications_header, parent, false);
                textView = (TextView) view;
            } else {
                textView = (TextView) view;
            }

            // The start index is tested first, so when the connected list is empty, position 0
            // gets the "other" header text.
            if (position == availableListStartIndex) {
                textView.setText(R.string.fragment_devices_and_applications_header_other);
            } else {
                textView.setText(R.string.fragment_devices_and_applications_header_connected);
            }
        } else {

            DeviceRemoteServiceDefinition definition;
            DevicesViewHolder viewHolder;

            if (position < availableListStartIndex) {

                definition = mConnectedList.get(position - 1);

                if ((view = convertView) == null) {
                    final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.listview_devices_and_applications_connected, parent, false);

                    final ConnectedDevicesViewHolder holder = new ConnectedDevicesViewHolder(
                            (ImageView) view.findViewById(R.id.image_view_icon),
                            (TextView) view.findViewById(R.id.text_view_title),
                            (TextView) view.findViewById(R.id.text_view_status),
                            (TextView) view.findViewById(R.id.text_view_last_sync_time),
                            (Button) view.findViewById(R.id.button_sync),
                            (Button) view.findViewById(R.id.button_settings));

                    // The button backgrounds are set only at inflation time. Recycled rows keep
                    // them, so they need no work on each bind.
                    holder.syncButton.setBackground(mTintDrawableHelper.getControlDrawable(
                            null,
                            0xff512da8,
                            null,
                            R.drawable.button_mask_with_shadows, PorterDuff.Mode.MULTIPLY));
                    holder.settingsButton.setBackground(mTintDrawableHelper.getControlDrawable(
                            null,
                            android.graphics.Color.WHITE,
                            null,
                            R.drawable.button_mask_with_shadows, PorterDuff.Mode.MULTIPLY));

                    view.setTag(viewHolder = holder);

                    holder.settingsButton.setOnClickListener(mOnDeviceRemoteServiceSettingsClickListener);
                    holder.syncButton.setOnClickListener(mOnDeviceRemoteServiceSyncClickListener);

                } else {
                    viewHolder = (ConnectedDevicesViewHolder) view.getTag();
                }

                // Must run on every bind, not only at inflation, because the click listeners read
                // the position from this recycled holder.
                viewHolder.setPosition(position);

                final DeviceRemoteServiceStatus status = definition.getStatus();

                // These defaults show when the definition has no status. A status without a sync
                // time keeps the "?" text.
                String lastSyncTimeText = "?";
                String statusText = "\u2026";
                int color = ContextCompat.getColor(context, R.color.devices_and_applications_activity_details_status_color_unknown);

                if (status != null) {
                    Long lastSyncTime = status.getLastSyncTime();

                    if (lastSyncTime != null) {
                        Date date = new Date(lastSyncTime);
                        lastSyncTimeText = context.getString(
                                R.string.fragment_devices_and_applications_last_sync_time_format,
                                mDateFormat.format(date),
                                mTimeFormat.format(date)
                        );
                    }

                    int statusCode = status.getCode();
                    String statusMessage = status.getMessage();
                    boolean statusMessageIsEmpty = TextUtils.isEmpty(statusMessage);
                    // A non-empty server message always wins over the code's default text. Each
                    // case below fills in text only when the message is empty, but it always sets
                    // the color.
                    if (!statusMessageIsEmpty) {
                        statusText = statusMessage;
                    }
                    // A code that matches no case keeps the message, or the placeholder, and the
                    // unknown-status color.
                    switch (statusCode) {
                        case DeviceRemoteServiceStatus.CODE_SUCCESS: // CONNECTED
                            if (statusMessageIsEmpty) {
                                statusText = context.getString(R.string.fragment_devices_and_applications_status_connected);
                            }
                            color = ContextCompat.getColor(context,
                                    R.color.devices_and_applications_activity_details_status_color_positive);
                            break;
                        case DeviceRemoteServiceStatus.CODE_IN_PROGRESS: // IN_PROGRESS
                            if (statusMessageIsEmpty) {
                                statusText = context.getString(R.string.fragment_devices_and_applications_status_in_progress);
                            }
                            color = ContextCompat.getColor(context,
                                    R.color.devices_and_applications_activity_details_status_color_positive);
                            break;
                        case DeviceRemoteServiceStatus.CODE_ERROR: // ERROR
                            if (statusMessageIsEmpty) {
                                statusText = context.getString(R.string.fragment_devices_and_applications_status_error);
                            }
                            color = ContextCompat.getColor(context,
                                    R.color.devices_and_applications_activity_details_status_color_negative);
                            break;
                        case DeviceRemoteServiceStatus.CODE_NOT_AUTHORIZED: // NOT_AUTHORIZED
                            if (statusMessageIsEmpty) {
                                statusText = context.getString(R.string.fragment_devices_and_applications_status_not_authorized);
                            }
                            color = ContextCompat.getColor(context,
                                    R.color.devices_and_applications_activity_details_status_color_negative);
                            break;
                        case DeviceRemoteServiceStatus.CODE_PAIRED: // PAIRED
                            if (statusMessageIsEmpty) {
                                statusText = context.getString(R.string.fragment_devices_and_applications_status_paired);
                            }
                            color = ContextCompat.getColor(context,
                                    R.color.devices_and_applications_activity_details_status_color_positive);
                            break;
                    }
                    // Runs only when a status exists, so the placeholder defaults are never
                    // upper-cased. Case rules follow the device's default locale.
                    statusText = statusText.toUpperCase(Locale.getDefault());
                }

                ConnectedDevicesViewHolder connectedViewHolder = (ConnectedDevicesViewHolder) viewHolder;
                connectedViewHolder.lastSyncTimeTextView.setText(lastSyncTimeText);
                connectedViewHolder.statusTextView.setText(statusText);
                connectedViewHolder.statusTextView.setTextColor(color);

            } else {

                definition = mAvailableList.get(position - 1 - availableListStartIndex);

                if ((view = convertView) == null) {
                    final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.listview_devices_and_applications_available, parent, false);

                    final AvailableDevicesViewHolder holder = new AvailableDevicesViewHolder(
                            (ImageView) view.findViewById(R.id.image_view_icon),
                            (TextView) view.findViewById(R.id.text_view_title),
                            (TextView) view.findViewById(R.id.text_view_details),
                            (ImageButton) view.findViewById(R.id.image_view_info),
                            (Button) view.findViewById(R.id.button_connect));

                    holder.connectButton.setBackground(mTintDrawableHelper.getControlDrawable(
                            null,
                            android.graphics.Color.WHITE,
                            null,
                            R.drawable.button_mask_with_shadows, PorterDuff.Mode.MULTIPLY));
                    // The info icon is tinted with the helper's normal control color, using the
                    // helper's overload without a blend mode.
                    holder.infoImageButton.setImageDrawable(mTintDrawableHelper.getControlDrawable(
                            null,
                            mTintDrawableHelper.getControlNormalColor(),
                            null,
                            R.drawable.info_button_mask));

                    view.setTag(viewHolder = holder);

                    holder.infoImageButton.setOnClickListener(mOnDeviceRemoteServiceInfoClickListener);
                    holder.connectButton.setOnClickListener(mOnDeviceRemoteServiceConnectClickListener);
                } else {
                    viewHolder = (AvailableDevicesViewHolder) view.getTag();
                }

                final AvailableDevicesViewHolder availableViewHolder = (AvailableDevicesViewHolder) viewHolder;
                // INVISIBLE rather than GONE keeps the button's space, so rows line up whether or
                // not a details page URI exists.
                availableViewHolder.infoImageButton.setVisibility(
                        definition.getDetailsPageUri() == null ? View.INVISIBLE : View.VISIBLE);

                viewHolder.setPosition(position);

                availableViewHolder.detailsTextView.setText(definition.getDetails());

            }

            // Runs for both row kinds through the shared base holder, after the branch has set the
            // position and the row-specific fields.
            viewHolder.titleTextView.setText(definition.getTitle());

            loadServiceIcon(definition, viewHolder.iconImageView);
        }

        return view;
    }

    /**
     * A remote icon URI takes priority and loads through the Picasso-based loader into a wrapping
     * target. Without a URI, the service key is looked up in the static map. With no match, the
     * image is cleared so a recycled row does not keep the previous row's icon.
     */
    private void loadServiceIcon(DeviceRemoteServiceDefinition definition, ImageView imageView) {
        Uri iconUri = definition.getIconUri();
        if (iconUri != null) {
            PicassoImageLoader.getInstance().load(iconUri).into(new ImageViewTarget(imageView));
        } else {
            Integer iconResId = SERVICE_TO_ICON_MAP.get(definition.getService());
            if (iconResId != null) {
                imageView.setImageResource(iconResId);
            } else {
                imageView.setImageDrawable(null);
            }
        }
    }

    /**
     * Returns 0 to 2, which must stay within getViewTypeCount() so that recycled views match their
     * row kind. It uses the same header tests as getView.
     */
    @Override
    public int getItemViewType(int position) {
        final int availableListStartIndex = this.availableListStartIndex();
        if (position == 0 || position == availableListStartIndex) {
            return VIEW_TYPE_HEADER;
        } else if (position < availableListStartIndex) {
            return VIEW_TYPE_CONNECTED_SERVICE;
        }
        return VIEW_TYPE_AVAILABLE_SERVICE;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * True only when both sections are empty, which matches a getCount() of 0.
     */
    @Override
    public boolean isEmpty() {
        return mConnectedList.isEmpty() && mAvailableList.isEmpty();
    }

    /**
     * The first position after the connected section: its header plus its rows. This is 0 when
     * there are no connected services, so the available header takes position 0. With only
     * connected services, it equals getCount() and is never reached.
     */
    private int availableListStartIndex() {
        return mConnectedList.isEmpty() ? 0 : (mConnectedList.size() + 1);
    }

    /**
     * Returning false makes the ListView ask isEnabled for each position, which is how header rows
     * become unclickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Receives the adapter, the item and the position for the settings and sync buttons on
     * connected rows, and for the connect and info buttons on available rows. The item is null and
     * the position -1 when no holder is found.
     */
    public interface OnDevicesAndApplicationsAdapterItemClickListener {
        void onDevicesAndApplicationsAdapterSettingsClick(DevicesAndApplicationsAdapter adapter, DeviceRemoteServiceDefinition item, int position);

        void onDevicesAndApplicationsAdapterConnectClick(DevicesAndApplicationsAdapter adapter, DeviceRemoteServiceDefinition item, int position);

        void onDevicesAndApplicationsAdapterInfoClick(DevicesAndApplicationsAdapter adapter, DeviceRemoteServiceDefinition item, int position);

        void onDevicesAndApplicationsAdapterSyncClick(DevicesAndApplicationsAdapter adapter, DeviceRemoteServiceDefinition item, int position);
    }

    /**
     * Base holder stored in each service row's tag. getViewPosition searches for this type, so
     * both row holders must extend it.
     */
    public static class DevicesViewHolder {
        /**
         * Set on every bind by getView, so it always names the position the recycled row currently
         * shows.
         */
        private int mPosition;

        public final ImageView iconImageView;
        public final TextView titleTextView;

        public DevicesViewHolder(ImageView iconImageView, TextView titleTextView) {
            this.iconImageView = iconImageView;
            this.titleTextView = titleTextView;
        }

        public void setPosition(int postion) {
            mPosition = postion;
        }

        public int getPosition() {
            return mPosition;
        }
    }

    public static class ConnectedDevicesViewHolder extends DevicesViewHolder {
        public final TextView statusTextView;
        public final TextView lastSyncTimeTextView;
        public final Button syncButton;
        public final Button settingsButton;

        public ConnectedDevicesViewHolder(ImageView iconImageView, TextView titleTextView,
                                          TextView statusTextView, TextView lastSyncTimeTextView,
                                          Button syncButton, Button settingsButton) {
            super(iconImageView, titleTextView);
            this.statusTextView = statusTextView;
            this.lastSyncTimeTextView = lastSyncTimeTextView;
            this.syncButton = syncButton;
            this.settingsButton = settingsButton;
        }
    }

    public static class AvailableDevicesViewHolder extends DevicesViewHolder {
        public final TextView detailsTextView;
        public final ImageButton infoImageButton;
        public final Button connectButton;

        public AvailableDevicesViewHolder(ImageView iconImageView, TextView titleTextView,
                                          TextView detailsTextView, ImageButton infoImageButton,
                                          Button connectButton) {
            super(iconImageView, titleTextView);
            this.detailsTextView = detailsTextView;
            this.infoImageButton = infoImageButton;
            this.connectButton = connectButton;
        }
    }
}
