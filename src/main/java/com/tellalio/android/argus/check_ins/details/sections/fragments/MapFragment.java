/*
 * Shows a map section for the oldest check-in, by one of two routes. For a check-in with a "path"
 * property, onViewCreated attaches a MapContainer and binds CheckInsSyncService. Once connected,
 * the service supplies a loader whose route data is drawn, and then the service is unbound.
 * Otherwise refresh either places a marker at the check-in's place through a SupportMapFragment
 * and onMapReady, or, for the signed-in user's own unplaced check-in, offers a tag-location action
 * that asks for fine location and opens PickPlaceActivity. mHandler holds a delayed progress-bar
 * reveal that both load outcomes cancel.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.MapContainer;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Place;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.FullScreenMapActivity;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInFragmentedPropertiesService;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInsFragmentsLoader;
import com.tellalio.android.argus.check_ins.gps.PickPlaceActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.permissions.DialogActivity;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.LocationPermissionCallback;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.movementmonitor.impl.MovementMonitorService;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class MapFragment extends CheckinDetailFragment implements OnMapReadyCallback,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static, so one value is shared by every MapFragment instance; the only assignment in this
     * class sets it to false in shouldShowFragment, and the route-map branches run only while it
     * is false.
     */
    private static boolean showMap;
    private static final String LOG_TAG = "MapFragment";
    public static final String TAG = "ArgusMapFragment";
    public static final String SAVED_INSTANCE_STATE_KEY_MAP_FILE_PATH = "MapFilePath";
    /**
     * Milliseconds to wait before the progress bar is revealed.
     */
    private static final int PROGRESSBAR_SHOW_DELAY = 1000;
    /**
     * Main-looper handler that holds the delayed progress-bar reveal; it is also handed to the
     * loader for the asynchronous path request, and onMapLoadSuccess and onMapLoadError clear
     * everything pending on it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Non-null from bindSyncService until a successful unbind; onServiceDisconnected reads it to
     * decide whether to rebind.
     */
    private ServiceConnection mServiceConnection;
    private MapContainer mMapContainer;
    private View mShowBigMapAction;
    private ProgressBar mProgressBar;
    private View root;
    private TextView tagLocationTextView;
    private RelativeLayout mapView;
    private FrameLayout mainViewFrame;

    public MapFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConnected(final @Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(final int cause) {
    }

    @Override
    public void onConnectionFailed(final @NonNull ConnectionResult result) {
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = root.findViewById(R.id.mapView);
        mShowBigMapAction = root.findViewById(R.id.action_show_big_map);
        // Frame that refresh hides when the unplaced check-in belongs to another user.
        mainViewFrame = root.findViewById(com.cyvoria.glucosebuddyfree.R.id.mainView);

        if (!showMap) {
            mapView.setVisibility(View.GONE);

            if (mShowBigMapAction != null) {
                // Opens the full-screen map, passing the saved route file path and the check-in's
                // type and subtype, and sets the container's transition name first.
                mShowBigMapAction.setOnClickListener(view -> {
                    final FragmentActivity activity = getActivity();

                    if (ContextUtils.isGoneOrFinishing(activity)) {
                        return;
                    }

                    final Intent intent = new Intent(activity, FullScreenMapActivity.class);

                    if (mMapContainer != null) {
                        // Uses the same key as the saved instance state, so the full-screen
                        // activity receives the string that saveMapPathToFile returns.
                        intent.putExtra(SAVED_INSTANCE_STATE_KEY_MAP_FILE_PATH, mMapContainer.saveMapPathToFile());
                    }

                    final ICheckIn checkIn = getOldestCheckIn();

                    if (checkIn != null) {
                        intent.putExtra("Type", checkIn.getType());
                        intent.putExtra("Subtype", checkIn.getSubtype());
                    }

                    if (mMapContainer != null) {
                        mMapContainer.setTransitionName();
                    }

                    ActivityCompat.startActivity(activity, intent, null);
                });
            }
        }

        // Fixes the section height to the screen height divided by 2.07, truncated; for example, a
        // 1920 px tall display gives 927 px.
        final WindowManager wm =
                (WindowManager) inflater.getContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        root.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (size.y / 2.07)));

        mProgressBar = root.findViewById(R.id.fragment_map_progressbar);

        return root;
    }

    @Override
    public void onViewCreated(
            final View view, final @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The container must exist before bindSyncService, because loadMap and onMapLoadSuccess,
        // reached from the service connection, call into mMapContainer without a null check.
        if (!showMap && shouldShowFragment()) {
            mMapContainer = MapContainer.newInstance();
            mMapContainer.setActivityDefinition(getActivityDefinition());
            String mapPathDataFromJsonFromFile = null;

            if (savedInstanceState != null) {
                mapPathDataFromJsonFromFile =
                        savedInstanceState.getString(SAVED_INSTANCE_STATE_KEY_MAP_FILE_PATH, null);
            }

            // After recreation, the route is read back from the file path stored by
            // onSaveInstanceState.
            if (mapPathDataFromJsonFromFile != null) {
                mMapContainer.readMapPathFromFile(mapPathDataFromJsonFromFile);
            }

            mMapContainer.attachMapFragment(getFragmentManager(), false, false, getActivity());

            // A container that already holds its map needs no service and no progress bar.
            if (mMapContainer.isMapLoaded()) {
                return;
            }

            final ICheckIn checkIn = getOldestCheckIn();

            if (checkIn != null) {
                // Loading continues in ServiceConnectionImplementation.onServiceConnected, which
                // calls loadMap.
                bindSyncService();

// show loading progress bar only if loading takes long time
                mHandler.postDelayed(() -> {
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }, PROGRESSBAR_SHOW_DELAY);
            }
        }
    }

    @Override
    public void onDetach() {
        // Uses the same condition that guards binding in onViewCreated.
        if (!showMap) {
            unbindSyncService();
        }

        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the route file path that onViewCreated reads back under the same key.
        if (mMapContainer != null) {
            outState.putString(SAVED_INSTANCE_STATE_KEY_MAP_FILE_PATH,
                    mMapContainer.saveMapPathToFile());
        }
    }

    private void bindSyncService() {
        final Activity a = getActivity();

        try {
            if (ContextUtils.isNotFinishing(a)) {
                // Reuses an existing connection object, so a rebind from onServiceDisconnected
                // keeps the same instance.
                if (mServiceConnection == null) {
                    mServiceConnection = new ServiceConnectionImplementation();
                }

                // BIND_AUTO_CREATE starts the service if needed; the other two flags raise the
                // service's importance relative to this client.
                a.bindService(new Intent(a, CheckInsSyncService.class), mServiceConnection,
                        Context.BIND_IMPORTANT | Context.BIND_ABOVE_CLIENT | Context.BIND_AUTO_CREATE);
            }
        } catch (final Throwable th) {
            // A failed bind is only logged: no loadMap runs, so the delayed progress bar stays
            // visible.
            Log.w(LOG_TAG, "Could not bind sync service!", th);
        }
    }

    private void unbindSyncService() {
        // Without a connection, nothing was bound and nothing is done.
        if (mServiceConnection != null) {
            final Activity a = getActivity();

            try {
                // Unbinds whenever the activity is still available, including while it finishes.
                if (a != null) {
                    a.unbindService(mServiceConnection);
                    // Clearing the connection stops onServiceDisconnected from rebinding after
                    // this deliberate unbind.
                    mServiceConnection = null;
                }
            } catch (final Throwable th) {
                Log.w(LOG_TAG, "Could not unbind sync service!", th);
            }
        }
    }

    @Override
    public int getBackgroundColor() {
        // Besides returning the color, this paints it onto the fragment's view when the view
        // exists.
        final View fragmentView = getView();
        final int defaultBackgroundColor = DetailsBackgroundColorResolver.getBackgroundColor(getActivityDefinition());

        if (fragmentView != null) {
            fragmentView.setBackgroundColor(defaultBackgroundColor);
        }

        return defaultBackgroundColor;
    }

    private void loadMap(final CheckInsFragmentsLoader checkInsFragmentsLoader, final ICheckIn checkIn) {
        if (!showMap) {
            // Tries the cached "path" first and fetches it only on a cache miss.
            ArrayNode mapPathData =
                    checkInsFragmentsLoader.loadFragmentPropertyFromCache(checkIn, ArrayNode.class, "path");

            if (mapPathData == null) {
                // Both outcomes route to the shared success or error cleanup; mHandler is passed
                // along to the loader.
                checkInsFragmentsLoader.loadFragmentPropertyAsynchronous(checkIn,
                        ArrayNode.class,
                        "path",
                        new API.OnAPIAsyncResponse<ArrayNode>() {
                            @Override
                            public void onAPIRequestSuccess(APIRequest<ArrayNode> apiRequest, ArrayNode arrayNode) {
                                MapFragment.this.onMapLoadSuccess(arrayNode);
                            }

                            @Override
                            public void onAPIRequestFailure(APIRequest<ArrayNode> apiRequest, APIException apiException) {
                                MapFragment.this.onMapLoadError();
                            }
                        }, mHandler);
            } else {
                onMapLoadSuccess(mapPathData);
            }
        }
    }

    private void onMapLoadSuccess(ArrayNode mapPathData) {
        // The path is set before the camera move, so the move works from the new route.
        mMapContainer.setMapPath(mapPathData);
        mMapContainer.moveCameraToNewPlace(false, false);

        if (mHandler != null) {
            // Cancels the pending reveal, so a load that finishes within 1000 ms never shows the
            // bar.
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        // The service is needed only for this one load, so it is released at once.
        unbindSyncService();
    }

    /**
     * Performs the same cleanup as a successful load but sets no path, leaving the map without a
     * route.
     */
    public void onMapLoadError() {

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        unbindSyncService();
    }

    @Override
    public void refresh(final List<ICheckIn> list) {
        // The whole section is hidden when there is no check-in or the fragment should not show.
        if(!shouldShowFragment()||getOldestCheckIn()==null){
            root.setVisibility(View.GONE);
            return;
        }
        // A check-in with a place gets a marker map instead of the route view; onMapReady draws it
        // once the map is available.
        if (getOldestCheckIn().getPlace() != null) {
            mapView.setVisibility(View.GONE);
            SupportMapFragment mapFrag =
                    (SupportMapFragment) getChildFragmentManager()
                            .findFragmentById(R.id.mapview);
            mapFrag.getMapAsync(this);
        } else {
            Session session = SessionController.getDefaultSession();
            // Another user's unplaced check-in cannot be tagged, so the main frame is hidden.
            if (getOldestCheckIn() != null && !getOldestCheckIn().getUserId().equals(session.getUserId())) {
                mainViewFrame.setVisibility(View.GONE);
                return;
            }
            mapView.setVisibility(View.VISIBLE);
            tagLocationTextView = root.findViewById(R.id.tag_locations);
            // The full-screen action is hidden here because there is no map to enlarge.
            mShowBigMapAction.setVisibility(View.GONE);

            tagLocationTextView.setOnClickListener((view) -> {

                // The permission check uses MovementMonitorService's static context rather than
                // the fragment's.
                if (ActivityCompat.checkSelfPermission(MovementMonitorService.context, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    DialogActivity.showPermissionDialog(MovementMonitorService.context, new LocationPermissionCallback() {
                        @Override
                        public void onPermissionAccepted() {
                            // Tagging continues only after the dialog reports acceptance; a denial
                            // does nothing.
                            tagLocation();
                        }

                        @Override
                        public void onPermissionDenied() { }
                    });

                    return;
                }
                tagLocation();
            });
        }
    }

    private void tagLocation() {
        // Goes through PermissionsHandler again; if the permission is still not granted,
        // DO_NOTHING skips the picker.
        PermissionsHandler.withContextOf(this).tryToObtain(Permission.ACCESS_FINE_LOCATION, () -> {
            // The callback can run later, so it bails out when the fragment is detached or its
            // activity is finishing.
            if (ContextUtils.isDetachedOrAttachedToFinishing(this))
                return;
            PickPlaceActivity.start(this, null);
        }, IfNotGrantedThen.DO_NOTHING);
    }

    /**
     * Draws a marker for the oldest check-in. Without a "place" entry in the secondary values,
     * the marker sits at 0,0 titled "Test".
     */
    @Override
    public void onMapReady(GoogleMap mMap) {
        if (getOldestCheckIn() != null) {
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            String placeName = "Test";
            Double longitude = 0.0, latitude = 0.0;
            // Both checks must pass before the "place" value is read.
            if (getOldestCheckIn().containsProperty("place")
                    && getOldestCheckIn().getSecondaryValues().containsKey("place")) {
                // The cast assumes the "place" secondary value is a Place that has a location.
                Place place = (Place) getOldestCheckIn().getSecondaryValues().get("place");
                latitude = place.getLocation().getLatitude();
                longitude = place.getLocation().getLongitude();
                placeName = place.getName();
            }
            LatLng placeLatLng = new LatLng(latitude, longitude);
            MarkerOptions marker = new MarkerOptions();
            marker.position(placeLatLng);
            marker.title(placeName);
            mMap.addMarker(marker);
            CameraPosition cameraPosition = new CameraPosition.Builder().target(
                    new LatLng(latitude, longitude))      // Sets the center of the map to location user
                    .zoom(12)                   // Sets the zoom
                    .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                    .build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Returns true when the oldest check-in has a "path" property, plain or fragmented, and
     * then also sets the shared showMap to false. Otherwise it returns true only for the
     * signed-in user's own check-in.
     */
    @Override
    public boolean shouldShowFragment() {
        Session session = SessionController.getDefaultSession();
        ICheckIn checkIn = getOldestCheckIn();
        if (getOldestCheckIn() == null || checkIn == null) {
            return false;
        }
        if (checkIn.containsProperty("path")
                || checkIn.containsProperty(CheckInFragmentedPropertiesService.Companion.createFragmentedProperty("path"))) {
            showMap = false;
            return true;
        }
        // A null user id becomes an empty string, so equals can be called safely; a missing
        // session always yields false.
        String userId = checkIn.getUserId() == null ? "" : checkIn.getUserId();
        if (session != null) {
            return userId.equals(session.getUserId());
        }
        return false;
    }

    @Override
    public Editability getEditability() {
        return Editability.NONE;
    }

    @Override
    public String getDetailFragmentTag() {
        return TAG;
    }

    @Override
    public boolean isFabAttached() {
        return true;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    /**
     * Connection callbacks arrive after bindSyncService and start the route load.
     */
    private class ServiceConnectionImplementation implements ServiceConnection {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // The binder is cast to CheckInsSyncServiceBinder, whose getService hands back the
            // fragments loader.
            final CheckInsSyncServiceBinder binder = (CheckInsSyncServiceBinder) service;
            final CheckInsFragmentsLoader checkInsFragmentsLoader = binder.getService();
            loadMap(checkInsFragmentsLoader, getOldestCheckIn());
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Rebinds only when the fragment has not unbound on purpose, since a deliberate unbind
            // clears mServiceConnection.
            if (mServiceConnection != null) {
                // reconnect service if we know it went down
                bindSyncService();
            }
        }
    }
}
