/*
 * Shows the list of remote services the server offers for devices and applications, and lets the
 * user sync, connect, change settings or open an info page for each one. loadData starts one
 * asynchronous definitions request at a time, guarded by mDownloadInProgress. On success it
 * replaces mDeviceRemoteServiceDefinitions and installs a fresh adapter. Connect and settings open
 * a full-screen web view for a JSON result, and onActivityResult merges the returned connection
 * state into the matching entry. The list and the flag outlive the views, which are nulled in
 * onDestroyView, so every callback checks the view fields for null before touching them.
 */
package com.tellalio.android.argus.devices_and_apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tellalio.android.FullScreenWebViewActivity;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.DeviceRemoteServiceDefinition;
import com.tellalio.android.argus.api.model.DeviceRemoteServiceStatus;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.DeviceRemoteServiceSyncRequest;
import com.tellalio.android.argus.api.request.DevicesRemoteServicesDefinitionsRequest;
import com.tellalio.android.argus.preferences.SecretSettingsPreferences;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Acting as its own refresh listener lets the swipe gesture and the retry button share one entry
 * point, onRefresh, which goes through the same download guard.
 */
public class DevicesAndApplicationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * A log tag used for logging.
     */
    private static final String LOG_TAG = "DevicesAndApplicationsFragment";

    /**
     * A saved instance key for devices remote services.
     */
    private static final String SAVED_INSTANCE_DEVICES_REMOTE_SERVICES_KEY = "DeviceRemoteServiceDefinition";

    /**
     * An unique code used to identify the request performed when connecting a remote service.
     */
    public static final int ACTIVITY_CONNECT_REQUEST_CODE = 20167;

    /**
     * An unique code used to identify the request performed for settings a remote service connection.
     */
    public static final int ACTIVITY_SETTINGS_REQUEST_CODE = 24185;

    /**
     * A swipe container.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * A list view.
     */
    private ListView mListView;

    /**
     * A view group retry action retry view group for initial loading container.
     */
    private ViewGroup mRetryViewGroup;

    /**
     * A view to retry action retry view for initial loading container.
     */
    private View mRetryActionView;

    /**
     * Flag denoting when the devices available for selection are being downloaded from the API, and the process is
     * still in progress.
     */
    private boolean mDownloadInProgress;

    /**
     * A list holding all available remote services.
     */
    private ArrayList<DeviceRemoteServiceDefinition> mDeviceRemoteServiceDefinitions;

    /**
     * loadData also runs in onCreate, so the first start usually finds a request still in flight
     * and does nothing. A later start after the request ends, for example on returning to the
     * screen, fetches fresh data.
     */
    @Override
    public void onStart() {
        super.onStart();

        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored list lets onCreateView show the old entries at once while the new fetch runs.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_INSTANCE_DEVICES_REMOTE_SERVICES_KEY)) {
                mDeviceRemoteServiceDefinitions = savedInstanceState.getParcelableArrayList(
                        SAVED_INSTANCE_DEVICES_REMOTE_SERVICES_KEY);
                // The bundle is emptied after the list is read, so later reads of this same bundle
                // no longer see the saved entries.
                savedInstanceState.clear();
            }
        }

        // Runs even when a list was restored, so restored data is always refreshed from the
        // server.
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_devices_and_applications, container,
                false);

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        // The request from onCreate may still be running when the views are created, and the
        // layout was null when loadData tried to start the spinner, so the spinner is synced to
        // the flag here.
        mSwipeRefreshLayout.setRefreshing(mDownloadInProgress);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mListView = rootView.findViewById(R.id.list_view_devices);

        // Without data no adapter is set here; the success callback of loadData installs one
        // later.
        if (mDeviceRemoteServiceDefinitions != null) {
            DevicesAndApplicationsAdapter adapter = new DevicesAndApplicationsAdapter(mDeviceRemoteServiceDefinitions);
            adapter.setOnDevicesAndApplicationsAdapterItemClickListener(
                    mOnDevicesAndApplicationsAdapterItemClickListener);
            mListView.setAdapter(adapter);
        }

        mRetryViewGroup = rootView.findViewById(R.id.container_retry_initial_loading_data);
        mRetryActionView = rootView.findViewById(R.id.action_retry_initial_loading_data);
        // The retry button takes the same path as a swipe, so pressing it while a download runs
        // starts nothing new.
        mRetryActionView.setOnClickListener(v -> onRefresh());

        // Right after onCreate the flag is normally true, so the empty list is shown and the retry
        // prompt stays hidden until a download fails with no data.
        updateViewsVisibilityDependingOnDataAvailability();
        ViewUtils.setLayoutTransitionToAnimateAll(rootView, false);

        return rootView;
    }

    /**
     * Updates whether the current list of devices should be shown or the retry prompt should be shown to the user.
     */
    private void updateViewsVisibilityDependingOnDataAvailability() {
        // The retry prompt needs both conditions: no list yet (null, not merely empty) and no
        // request running. A failed first load shows it; a failed refresh that already has a list
        // keeps the list. Each view is null-checked because this also runs from API callbacks
        // after onDestroyView.
        if ((mDeviceRemoteServiceDefinitions == null) && !mDownloadInProgress) {
            if (mListView != null) {
                mListView.setVisibility(View.GONE);
            }

            if (mRetryViewGroup != null) {
                mRetryViewGroup.setVisibility(View.VISIBLE);
            }
        } else {
            if (mListView != null) {
                mListView.setVisibility(View.VISIBLE);
            }

            if (mRetryViewGroup != null) {
                mRetryViewGroup.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the low 16 bits are compared, so a request code that arrives with extra high bits
        // still matches. Both constants, 20167 and 24185, are below 65536 and survive the mask
        // unchanged.
        final int truncatedRequestCode = requestCode & 0xFFFF;

        if ((truncatedRequestCode == ACTIVITY_CONNECT_REQUEST_CODE)
                || (truncatedRequestCode == ACTIVITY_SETTINGS_REQUEST_CODE)) {
            // data can be null, for example when the web view is closed without a result, and then
            // the JSON string stays null.
            final String jsonString = data == null ? null :
                    data.getStringExtra("RAW_JSON");

            // A cancelled result or a missing or empty JSON string leaves the list untouched.
            if ((resultCode == Activity.RESULT_OK) && !TextUtils.isEmpty(jsonString)) {
                try {
                    // The returned JSON is read as a full definition, but only its connected flag
                    // and status are used below.
                    final DeviceRemoteServiceDefinition deviceRemoteServiceDefinition =
                            ObjectMapperProvider.getSharedJsonInstance().readValue(jsonString,
                                    DeviceRemoteServiceDefinition.class);

                    if (mDeviceRemoteServiceDefinitions != null) {
                        for (final ListIterator<DeviceRemoteServiceDefinition> deviceRemoteServiceDefinitionIterator
                             = mDeviceRemoteServiceDefinitions.listIterator();
                             deviceRemoteServiceDefinitionIterator.hasNext(); ) {
                            final DeviceRemoteServiceDefinition deviceRemoteServiceDefinitionIteratorCurrent =
                                    deviceRemoteServiceDefinitionIterator.next();
                            // Entries are matched by their service string. Only the first match is
                            // replaced, and a result whose service matches no entry is dropped.
                            if (deviceRemoteServiceDefinitionIteratorCurrent.getService().equals(
                                    deviceRemoteServiceDefinition.getService())) {
                                // The entry is replaced, not edited, so the new object copies
                                // title, details, service, icon and details page from the listed
                                // entry and takes only connected and status from the result.
                                deviceRemoteServiceDefinitionIterator.set(
                                        new DeviceRemoteServiceDefinition(
                                                deviceRemoteServiceDefinitionIteratorCurrent.getTitle(),
                                                deviceRemoteServiceDefinitionIteratorCurrent.getDetails(),
                                                deviceRemoteServiceDefinitionIteratorCurrent.getService(),
                                                deviceRemoteServiceDefinition.isConnected(),
                                                deviceRemoteServiceDefinition.getStatus(),
                                                deviceRemoteServiceDefinitionIteratorCurrent.getIconUri(),
                                                deviceRemoteServiceDefinitionIteratorCurrent.getDetailsPageUri()
                                        ));
                                break;
                            }
                        }
                    }

                    // A new adapter with the click listener is installed so the list redraws the
                    // replaced entry.
                    if (mListView != null) {
                        DevicesAndApplicationsAdapter adapter = new DevicesAndApplicationsAdapter(
                                mDeviceRemoteServiceDefinitions);
                        adapter.setOnDevicesAndApplicationsAdapterItemClickListener(
                                mOnDevicesAndApplicationsAdapterItemClickListener);
                        mListView.setAdapter(adapter);
                    }
                } catch (Throwable t) {
                    // Catching Throwable covers both JSON parse errors and any runtime failure in
                    // the merge; the list then keeps whatever state it reached.
                    Log.e(LOG_TAG, "Could not parse response!", t);
                }
            }
        }
    }

    /**
     * Loads devices available for selection from the server and loads them into the UI and into a variable in memory.
     */
    private void loadData() {
        // If a download is already running, the call returns at once and never issues a second
        // request.
        if (!mDownloadInProgress) {
            mDownloadInProgress = true;
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            final APIRequest<List<DeviceRemoteServiceDefinition>> request =
                    new DevicesRemoteServicesDefinitionsRequest();
            API.getInstance().asyncCallRequest(request, new API.OnAPIAsyncResponse<List<DeviceRemoteServiceDefinition>>() {
                // Shared by both callbacks. It clears the flag first, so the visibility update
                // that follows sees the finished state. The spinner is only touched while the view
                // exists.
                private void updateDownloadInProgressState() {
                    mDownloadInProgress = false;
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(mDownloadInProgress);
                    }
                }

                @Override
                public void onAPIRequestSuccess(APIRequest<List<DeviceRemoteServiceDefinition>> request,
                                                List<DeviceRemoteServiceDefinition> response) {
                    updateDownloadInProgressState();

                    // A null response keeps the previous list, and the retry prompt appears only
                    // if there never was one.
                    if (response != null) {
                        mDeviceRemoteServiceDefinitions = new ArrayList<>(response);
                    }

                    updateViewsVisibilityDependingOnDataAvailability();

                    // A new adapter is installed on every successful load, so any list changes
                    // made in place, such as the sync status, are dropped in favour of server
                    // data.
                    if (mListView != null) {
                        DevicesAndApplicationsAdapter adapter = new DevicesAndApplicationsAdapter(
                                mDeviceRemoteServiceDefinitions);
                        adapter.setOnDevicesAndApplicationsAdapterItemClickListener(
                                mOnDevicesAndApplicationsAdapterItemClickListener);
                        mListView.setAdapter(adapter);
                    }
                }

                @Override
                public void onAPIRequestFailure(APIRequest<List<DeviceRemoteServiceDefinition>> request,
                                                APIException exception) {
                    // On failure the old list is kept; only the flag, the spinner and the
                    // visibility change before the error is passed to the shared API failure
                    // handler.
                    Log.w(LOG_TAG, "Error while attempting to fetch data of remote devices", exception);
                    updateDownloadInProgressState();

                    updateViewsVisibilityDependingOnDataAvailability();
                    ExceptionHandlerResolver.resolveApiFailure(getActivity(), request, exception, null);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until a list has loaded, so a recreated fragment with no data just
        // starts a fresh download.
        if (mDeviceRemoteServiceDefinitions != null) {
            outState.putParcelableArrayList(SAVED_INSTANCE_DEVICES_REMOTE_SERVICES_KEY,
                    mDeviceRemoteServiceDefinitions);
        }
    }

    @Override
    public void onDestroyView() {
        // The views are dropped here while the list and the download flag stay. A response that
        // arrives without a view then updates only the data, and the next onCreateView picks it
        // up.
        mSwipeRefreshLayout = null;
        mListView = null;
        mRetryViewGroup = null;
        mRetryActionView = null;

        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * An {@link DevicesAndApplicationsAdapter.OnDevicesAndApplicationsAdapterItemClickListener} instance used to
     * listen for clicks in the list.
     */
    private final DevicesAndApplicationsAdapter.OnDevicesAndApplicationsAdapterItemClickListener mOnDevicesAndApplicationsAdapterItemClickListener
            = new DevicesAndApplicationsAdapter.OnDevicesAndApplicationsAdapterItemClickListener() {

        @Override
        public void onDevicesAndApplicationsAdapterSyncClick(DevicesAndApplicationsAdapter adapter,
                                                             DeviceRemoteServiceDefinition item, int position) {
            // The context is only checked for null; nothing happens when the fragment has no
            // activity.
            final Context applicationContext = getActivity() == null ?
                    null : getActivity().getApplicationContext();

            if (applicationContext != null) {
                final DeviceRemoteServiceStatus serviceStatus = item.getStatus();

                if (serviceStatus != null) {
                    // The item's status is changed in place so the list shows the new code before
                    // the request finishes. The reload after the request replaces the item with
                    // server data.
                    serviceStatus.setCode(DeviceRemoteServiceStatus.CODE_IN_PROGRESS);
                    // The adapter passed in is the one showing the item, so the changed status
                    // appears without a reload.
                    adapter.notifyDataSetChanged();
                }

                // The request is built from the whole item, and its Boolean result is never read.
                final APIRequest<Boolean> request = new DeviceRemoteServiceSyncRequest(item);

                API.getInstance().asyncCallRequest(request, new API.OnAPIAsyncResponse<Boolean>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<Boolean> request, Boolean response) {
                        // Success reloads whatever the Boolean says. The reload is skipped if a
                        // download is already running, so the in-progress status can stay until
                        // the next load.
                        loadData();
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<Boolean> request, APIException exception) {
                        Log.w(LOG_TAG, "API error while attempting to connect with remote devices", exception);
                        // Failure also reloads, so the in-progress code set before the request is
                        // replaced by the server's status.
                        loadData();
                        ExceptionHandlerResolver.resolveApiFailure(getActivity(), request, exception, null);
                    }
                });
            }
        }

        @Override
        public void onDevicesAndApplicationsAdapterConnectClick(DevicesAndApplicationsAdapter adapter,
                                                                DeviceRemoteServiceDefinition item, int position) {
            final FragmentActivity activity = getActivity();

            // Opening is skipped when the activity is null or finishing. The web view's JSON
            // result comes back to onActivityResult under the connect code.
            if (ContextUtils.isNotFinishing(activity)) {
                FullScreenWebViewActivity.startForJsonResult(activity, ACTIVITY_CONNECT_REQUEST_CODE,
                        buildConnectAndSettingsUri(item), false);
            }
        }

        @Override
        public void onDevicesAndApplicationsAdapterSettingsClick(DevicesAndApplicationsAdapter adapter,
                                                                 DeviceRemoteServiceDefinition item, int position) {
            final FragmentActivity activity = getActivity();

            if (ContextUtils.isNotFinishing(activity)) {
                // Settings open the same URI as connect and differ only in the request code;
                // onActivityResult treats both codes the same.
                FullScreenWebViewActivity.startForJsonResult(activity, ACTIVITY_SETTINGS_REQUEST_CODE,
                        buildConnectAndSettingsUri(item), false);
            }
        }

        @Override
        public void onDevicesAndApplicationsAdapterInfoClick(DevicesAndApplicationsAdapter adapter,
                                                             DeviceRemoteServiceDefinition item, int position) {
            // Info opens the details page without waiting for a result. A missing URI is only
            // logged and the click does nothing.
            final Uri uri = item.getDetailsPageUri();

            if (uri != null) {
                FullScreenWebViewActivity.start(uri, false);
            } else {
                Log.w(LOG_TAG, "Trying to open null URI!");
            }
        }

    };

    /**
     * Builds a "connect" or "settings" URI.
     *
     * @param deviceRemoteServiceDefinition A device service definition.
     * @return An {@link Uri}.
     */
    private static Uri buildConnectAndSettingsUri(DeviceRemoteServiceDefinition deviceRemoteServiceDefinition) {
        final String urlEncodedService;
        try {
            // The service is encoded as one path segment. For example, "my app/x" becomes
            // "my+app%2Fx", so the path is "v2/connect/my+app%2Fx/authorize". appendEncodedPath
            // does not encode it a second time.
            urlEncodedService = URLEncoder.encode(deviceRemoteServiceDefinition.getService(), "UTF-8");
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Could url encode device service!", t);
            // If encoding throws, the request still goes to the authorize endpoint, with the
            // literal segment "unknown" in place of the service.
            return SecretSettingsPreferences.getInstance(
                    AppContextProvider.getContext()).getServerUri().buildUpon()
                    .appendEncodedPath("v2/connect/unknown/authorize").build();
        }

        // The base comes from the server URI stored in SecretSettingsPreferences, so connect and
        // settings pages follow whichever server is configured there.
        return SecretSettingsPreferences.getInstance(
                AppContextProvider.getContext()).getServerUri().buildUpon()
                .appendEncodedPath(String.format("v2/connect/%s/authorize", urlEncodedService)).build();
    }

}
