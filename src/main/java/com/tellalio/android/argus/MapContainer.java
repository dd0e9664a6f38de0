/*
 * Fragment that hosts a Google map and draws a recorded path on it. The path is a JSON array of
 * [timestamp, latitude, longitude] records. It can be filled from live points, a saved Smile file
 * or a supplied array. attachMapFragment reuses or creates the inner map fragment and asks for the
 * map asynchronously. onMapReady then stores the map, draws the path and positions the camera.
 * Methods that touch mGoogleMap directly (setPoint, addNewPoint, getLocation) need onMapReady to
 * have run first.
 */
package com.tellalio.android.argus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.MapHelper;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.matlab.MotionProcessorLocation;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.File;

/**
 * A fragment containing a map and other aligned views if needed. Use
 * {@link MapContainer#newInstance} factory method to create a new instance of
 * this fragment
 * 
 */
public class MapContainer extends Fragment implements OnMapReadyCallback {

    private static final String LOG_TAG = MapContainer.class.getSimpleName();

    /**
     * Tag used to find an already attached map fragment, so a second attach call reuses it instead
     * of adding another.
     */
    private static final String FRAGMENT_TAG_GOOGLE_MAP = "GoogleMapFragment";

    private final MapHelper mMapHelper = new MapHelper();

    private SupportMapFragment mMapFragment;

    /**
     * Chooses how the camera moves: true follows mPointToFollow, false centres on the whole path.
     */
    private boolean useMyLocation = false;

    private GoogleMap mGoogleMap;

    private LatLng mPointToFollow;

    /**
     * Optional outside listener; it is notified after this fragment has moved the camera for a new
     * own-location fix.
     */
    private GoogleMap.OnMyLocationChangeListener onMyLocationChangeListener;

    /**
     * Each element is a three-item array: timestamp, latitude, longitude; createGoogleMapOptions
     * reads items 1 and 2 as the coordinates.
     */
    private ArrayNode mMapPath = new ArrayNode(JsonNodeFactory.instance);

    private ActivityDefinition activityDefinition;

    private boolean mMyLocationEnabled = false;

    /**
     * Read by createGoogleMapOptions, so it must be set before the map fragment is created to take
     * effect.
     */
    private boolean mShowLocationPopup = true;

    public static MapContainer newInstance() {
        return new MapContainer();
    }

    /**
     * Internal own-location listener, registered in onMapReady only when own location is enabled.
     */
    private GoogleMap.OnMyLocationChangeListener mMyLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {

        @Override
        public void onMyLocationChange(Location location) {
            mPointToFollow = fromLocation(location);
            // Switches the camera into follow mode without animation, so later path updates keep
            // tracking the user.
            moveCameraToNewPlace(true, false);
            if (onMyLocationChangeListener != null) {
                onMyLocationChangeListener.onMyLocationChange(location);
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_container,
                container, false);
        return view;
    }

    /**
     * If there is a {@link SupportMapFragment} already found then reuse it
     * else create a new instance and add it to the layout.
     */
    public void attachMapFragment(FragmentManager fragmentManager,
                                  boolean myLocationEnabled, boolean showLocationPopup, Context context) {
        // Set before delegating because the location-settings popup decision is made while the map
        // options are built.
        mShowLocationPopup = showLocationPopup;
        attachMapFragment(GoogleMap.MAP_TYPE_NORMAL, fragmentManager , myLocationEnabled, context);
    }

    /**
     * If there is a {@link SupportMapFragment} already found then reuse it
     * else create a new instance and add it to the layout.
     */
    public void attachMapFragment(FragmentManager fragmentManager,
                                  boolean myLocationEnabled, Context context) {
        attachMapFragment(GoogleMap.MAP_TYPE_NORMAL, fragmentManager , myLocationEnabled, context);
    }

    /**
     * If there is a {@link SupportMapFragment} already found then reuse it
     * else create a new instance and add it to the layout.
     */
    public void attachMapFragment(int mapType, FragmentManager fragmentManager , boolean myLocationEnabled, Context context) {
        // Stored here and applied later in onMapReady, since the map itself is not available yet.
        this.mMyLocationEnabled = myLocationEnabled;
        GoogleMapOptions googleMapOptions = null;
        try {
            mMapFragment = (SupportMapFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_GOOGLE_MAP);
            // Options, and any location-settings dialog, are only built for a new fragment; a
            // reused fragment keeps its original map type and camera.
            if (mMapFragment == null) {
                googleMapOptions = createGoogleMapOptions(mapType, context);
                mMapFragment = SupportMapFragment.newInstance(googleMapOptions);
                fragmentManager.beginTransaction()
                        .replace(R.id.container_map_fragment, mMapFragment, FRAGMENT_TAG_GOOGLE_MAP).commitAllowingStateLoss();
            }
            // The map arrives later through onMapReady on this fragment, whether the inner
            // fragment is new or reused.
            mMapFragment.getMapAsync(this);
        } catch (Throwable t) {
            // Any failure is only logged, so mGoogleMap stays null and the map-dependent methods
            // that check for null do nothing.
            Log.w(LOG_TAG, "Google Map could not be added!", t);
        }
    }

    public void  setAllGesturesEnabled(boolean value){
        if(mGoogleMap == null) return;
        if(mGoogleMap.getUiSettings() == null) return;
        mGoogleMap.getUiSettings().setAllGesturesEnabled(value);
    }

    private GoogleMapOptions createGoogleMapOptions(int mapType, Context context) {
        GoogleMapOptions googleMapOptions = new GoogleMapOptions();
        googleMapOptions.mapType(mapType);
        googleMapOptions.useViewLifecycleInFragment(true);
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The path has to be loaded before attaching for the first camera to use it; with an empty
        // path the camera is left to the library default.
        int pathSize = mMapPath.size();
        if (pathSize > 0) {
            for (int i = 0; i < pathSize; ++i) {
                ArrayNode curPoint = (ArrayNode) mMapPath.get(i);
                builder.include(new LatLng(curPoint.get(1).asDouble(), curPoint
                        .get(2).asDouble()));
            }
            // The camera targets the centre of the bounds around every path point at zoom level 1,
            // e.g. points at latitudes 10 and 20 give a centre latitude of 15.
            CameraPosition position = CameraPosition.fromLatLngZoom(builder
                    .build().getCenter(), 1);
            googleMapOptions.camera(position);
        } else {
            //Location is not set. Checking location settings for GPS and network
            if (mShowLocationPopup) {
                checkLocationSettings(context);
            }
        }
        return googleMapOptions;
    }

    //Checking location settings for GPS and network
    private void checkLocationSettings(Context context){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        try {
            // Each provider is checked in its own try block so a failure on one still lets the
            // other be checked; a failed check counts as disabled.
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Can't check gps location provider!", ex);
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Can't check network location provider!", ex);
        }
        //If both GPS and network location are off, show a dialog suggesting to open the location settings.
        if (!gpsEnabled && !networkEnabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getResources().getString(R.string.gps_network_not_enabled));
            builder.setPositiveButton(context.getResources().getString(R.string.open_location_settings), (paramDialogInterface, paramInt) ->
                    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
            builder.setNegativeButton(context.getString(R.string.cancel), (paramDialogInterface, paramInt) -> {});
            builder.show();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mGoogleMap = map;
        mGoogleMap.setMyLocationEnabled(mMyLocationEnabled);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Draws the path stored before the map was ready, using the activity definition set
        // earlier, if any.
        mMapHelper.setupGoogleMapWithPath(mGoogleMap, mMapPath, activityDefinition);
        // Uses the current follow mode; with the default false this centres the camera on the path
        // without animation.
        moveCameraToNewPlace(false);

        if (mMyLocationEnabled) {
            mGoogleMap.setOnMyLocationChangeListener(mMyLocationChangeListener);
        }
    }

    public void setActivityDefinition(ActivityDefinition activityDefinition) {
        this.activityDefinition = activityDefinition;
    }

    public void setMapType(int mapType) {
        // Does nothing until both the fragment is attached and the map is ready.
        if (mMapFragment != null) {
            if (mGoogleMap != null) {
                mGoogleMap.setMapType(mapType);
            }
        }
    }

	public void setTransitionName() {
        // Needs attachMapFragment to have run first; the view may still be null, in which case
        // nothing is named.
        final View v = mMapFragment.getView();
        if (v != null) {
            v.setTransitionName("map");
        }
    }

    /**
     * The map is cleared and redrawn from the full path, and the camera then animates to the new
     * position.
     */
    public void setPoint(MotionProcessorLocation location) {
        mPointToFollow = fromMotionProcessorLocation(location);
        ArrayNode curRecord = new ArrayNode(JsonNodeFactory.instance);
        curRecord.add(location.getTimestamp());
        curRecord.add(location.getLatitude());
        curRecord.add(location.getLongitude());
        // The same record object is appended twice, so the path grows by two entries per call.
        mMapPath.add(curRecord);
        mMapPath.add(curRecord);
        mGoogleMap.clear();
        mMapHelper.setupGoogleMapWithPath(mGoogleMap, mMapPath, activityDefinition);
        moveCameraToNewPlace(true);
    }

    /**
     * Appends one record, then clears and redraws the whole path, so drawing cost grows with the
     * path length.
     */
    public void addNewPoint(MotionProcessorLocation location) {
        mPointToFollow = fromMotionProcessorLocation(location);
        ArrayNode curRecord = new ArrayNode(JsonNodeFactory.instance);
        curRecord.add(location.getTimestamp());
        curRecord.add(location.getLatitude());
        curRecord.add(location.getLongitude());
        mMapPath.add(curRecord);
        mGoogleMap.clear();
        mMapHelper.setupGoogleMapWithPath(mGoogleMap, mMapPath, activityDefinition);
        moveCameraToNewPlace(true);
    }

    /**
     * Null input gives null, which makes moveCameraToNewPlace fall back to the path centre.
     */
    private LatLng fromMotionProcessorLocation(
            MotionProcessorLocation location) {
        if (location == null) {
            return null;
        }
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    private LatLng fromLocation(Location location) {
        if (location == null) {
            return null;
        }
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Writes the path in Smile format to the cache directory and returns its absolute path, or
     * null if writing fails.
     */
    public String saveMapPathToFile() {
        final ObjectMapper mapper = ObjectMapperProvider.getSharedSmileInstance();
        try {
            File file = new File(AppContextProvider.getContext().getCacheDir(),
                    String.format("%d_path.smile", System.nanoTime()));
            mapper.writeValue(file, mMapPath);
            return file.getAbsolutePath();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Could not save map path!", e);
        }
        return null;
    }

    public android.location.Location getLocation() {
        // Requires onMapReady to have run; the value comes from the map's own-location layer and
        // can be null.
        return mGoogleMap.getMyLocation();
    }

    private void moveCameraToNewPlace(boolean animate) {
        // Follow mode with no point yet falls back to centring on the path.
        if (useMyLocation && mPointToFollow != null) {
            int pathSize = mMapPath == null ? 0 : mMapPath.size();
            // The path size is passed along with the point, so the helper can take the path length
            // into account when moving.
            mMapHelper.moveCameraToPoint(mGoogleMap, mPointToFollow, pathSize);
        } else {
            mMapHelper.moveCameraToPathCenter(mGoogleMap, mMapPath, animate);
        }
    }

    public void moveCameraToNewPlace(boolean useMyLocation, boolean animate) {
        this.useMyLocation = useMyLocation;
        // The mode is stored even without a map, so onMapReady later applies the requested
        // behaviour.
        if (mGoogleMap != null) {
            moveCameraToNewPlace(animate);
        }
    }

    public boolean isMapLoaded() {
        // True as soon as the path holds at least one record, whether it came from a file,
        // setMapPath or added points.
        return mMapPath.size() > 0;
    }

    public void readMapPathFromFile(String filePath) {
        // An empty path skips loading and leaves the current path unchanged.
        if (filePath.length() > 0) {
            final ObjectMapper mapper = ObjectMapperProvider.getSharedSmileInstance();
            try {
                File file = new File(filePath);
                mMapPath = mapper.readValue(file, ArrayNode.class);
                // The file is deleted only after a successful read; on failure it stays and the
                // old path is kept.
                file.delete();
            } catch (Throwable e) {
                Log.e(LOG_TAG, "Could not load map path!", e);
            }
        }
    }

    public void setMapPath(ArrayNode path) {
        // Replaces the path and redraws it without clearing the map or moving the camera.
        mMapPath = path;
        //Rebuild map path
        mMapHelper.setupGoogleMapWithPath(mGoogleMap, path, activityDefinition);
    }

    public void setLocationListener(GoogleMap.OnMyLocationChangeListener onMyLocationChangeListener) {
        this.onMyLocationChangeListener = onMyLocationChangeListener;
    }

    public void removeLocationListener() {
        this.onMyLocationChangeListener = null;
    }

}
