/*
 * Shows the motion processor screen and keeps a location accuracy indicator in step with the
 * motion monitor service. A fixed outer layout is inflated, and a custom inner layout chosen by
 * CustomGpsLayoutManager is placed into it, using the activity definition and the user's units.
 * onCreate starts fetching the user profile for the units and reads the GPS flag that newInstance
 * wrote into the arguments. The indicator is shown only when GPS is enabled and the service is
 * reachable: service connect, disconnect and accuracy callbacks set it, and so does a one-second
 * polling runnable started in onCreateView. onDestroyView cancels the polling runnable.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.view.LocationAccuracyIndicator;
import com.tellalio.matlab.MotionProcessorLocation;

/**
 * Fragment to hold user interface for MotionProcessor MotionProcessorService.
 */
public class MotionProcessorFragment extends AbstractMotionProcessorFragment
        implements UserProfileRetriever.UserRetrieveListener {

    private static final String LOG_TAG = MotionProcessorFragment.class.getSimpleName();

    private Handler mHandler;
    /**
     * Stays DEFAULT until onRetrieved supplies the profile's units, so a layout chosen before the
     * profile arrives uses DEFAULT; both onCreateView and changeLayout read it.
     */
    private UnitsType mUnitsType = UnitsType.DEFAULT;
    private LocationAccuracyIndicator mLocationAccuracyIndicator;

    /**
     * Copied from the "GPS ENABLED" argument in onCreate; decides whether the accuracy indicator
     * may ever become visible.
     */
    private boolean mGPSEnabled;

    public MotionProcessorFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserProfileRetriever profileRetriever = new UserProfileRetriever();
        profileRetriever.setRetrieveListener(this);
        // The retrieval is tied to the fragment's detach, so onRetrieved cannot be expected once
        // the fragment is detached.
        disposeOnDetach(profileRetriever.retrieveCurrentProfile());
        // Requires arguments to be set, as newInstance does; a fragment built with the bare
        // constructor and no arguments fails here with a NullPointerException.
        mGPSEnabled = getArguments().getBoolean("GPS ENABLED", false);
    }

    /**
     * Of the three keys written here, this class reads only "GPS ENABLED"; the key strings must
     * match wherever they are read.
     */
    public static MotionProcessorFragment newInstance(ActivityDefinition activityDefinition,
                                                      boolean gpsEnabled,
                                                      boolean stepCounterEnabled) {
        Bundle args = new Bundle();
        args.putParcelable("ACTIVITY DEFINITION", activityDefinition);
        args.putBoolean("GPS ENABLED", gpsEnabled);
        args.putBoolean("STEP COUNTER ENABLED", stepCounterEnabled);
        MotionProcessorFragment fragment = new MotionProcessorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This fragment ignores new locations; its only live data is the accuracy value.
     */
    @Override
    public void onNewMotionProcessorLocations(MotionProcessorLocation[] motionProcessorLocations) {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_motion_processor, container, false);

        // The inner layout id comes from the descriptor for the inherited activityDefinition and
        // the units known at this moment.
        View layoutView = inflater.inflate(CustomGpsLayoutManager.getInstance()
                .getLayoutDescriptor(activityDefinition, mUnitsType).getLayoutId(), fragmentView, false);
        ViewGroup customViewsContainer = (ViewGroup) fragmentView.findViewById(R.id.abstract_dynamic_gps_inflater_fragment_container);
        // The container is emptied first so that it holds exactly one custom layout.
        if (customViewsContainer.getChildCount() > 0) {
            customViewsContainer.removeAllViews();
        }
        customViewsContainer.addView(layoutView);
        // The outer layout must contain this view: updateLocationAccuracy uses the field without a
        // null check.
        mLocationAccuracyIndicator = (LocationAccuracyIndicator) fragmentView.findViewById(R.id.location_accuracy_indicator);
        // hide location accuracy indicator
        if (!mGPSEnabled) {
            mLocationAccuracyIndicator.setVisibility(View.INVISIBLE);
        }

        // Bound to the main looper, so the runnable below updates views on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first check runs 1000 ms after view creation and repeats every 1000 ms while
                // the service is null. After one successful update the runnable stops reposting.
                if (motionMonitorService == null) {
                    // repost the delayed runnable until the service is back up and
                    // returns a non null instance
                    mHandler.postDelayed(this,1000);
                    return;
                }
                if (mLocationAccuracyIndicator != null) {
                    if (motionMonitorService != null) {
                        mLocationAccuracyIndicator.setVisibility(mGPSEnabled ? View.VISIBLE : View.INVISIBLE);
                        try {
                            updateLocationAccuracy(motionMonitorService.getLocationAccuracy());
                        } catch (RemoteException e) {
                            Log.e(LOG_TAG, "Could not update location accuracy!", e);
                        }
                    } else {
                        mLocationAccuracyIndicator.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }, 1000);
        // The inflated view is passed on only through the container's tag; the view returned comes
        // from the parent's onCreateView.
        container.setTag(fragmentView);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onLocationAccuracyChanged(float locationAccuracy) {
        // show or hide location accuracy indicator depending on GPS state
        if (mLocationAccuracyIndicator != null && mLocationAccuracyIndicator.getVisibility() != View.VISIBLE) {
            if (mGPSEnabled) {
                mLocationAccuracyIndicator.setVisibility(View.VISIBLE);
            } else {
                mLocationAccuracyIndicator.setVisibility(View.INVISIBLE);
            }
        }
        updateLocationAccuracy(locationAccuracy);
    }

    @Override
    public boolean showDescription() {
        return true;
    }

    @Override
    public void onMotionProcessorStateChanged(MotionMonitorService.State state) {
        super.onMotionProcessorStateChanged(state);
        // While the end-activity button is visible, the value holders are dimmed to 30% opacity;
        // otherwise they are fully opaque.
        if (visibilityForEndActivityButton()) {
            setHoldersAlpha(0.3F);
        } else {
            setHoldersAlpha(1.0F);
        }
    }

    @Override
    public void changeLayout(int layout) {
        // Does nothing when the view is not yet created or already destroyed. The holders are
        // attached from the descriptor looked up again from activityDefinition and mUnitsType, not
        // from the layout id passed in.
        View view = getView();
        ViewGroup fragmentView;
        if (view != null) {
            fragmentView = (ViewGroup) view;
            View layoutView = LayoutInflater.from(getActivity()).inflate(layout, fragmentView, false);
            ViewGroup customViewsContainer = (ViewGroup) fragmentView.findViewById(R.id.abstract_dynamic_gps_inflater_fragment_container);
            if (customViewsContainer.getChildCount() > 0) {
                customViewsContainer.removeAllViews();
            }
            customViewsContainer.addView(layoutView);
            buildValues(fragmentView);
            attachNewHolders(CustomGpsLayoutManager.getInstance().getLayoutDescriptor(activityDefinition, mUnitsType),
                    mUnitsType);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        // A stop dialog requested before the service was connected is shown now. The flag is
        // cleared first so the dialog appears only once.
        if (pendingShowStop) {
            pendingShowStop = false;
            showStopArgusMotionProcessorDialog();
        }
        // The parent's onServiceConnected runs first, and the accuracy read below relies on the
        // service field it leaves behind.
        if (mLocationAccuracyIndicator != null) {
            if (mGPSEnabled) {
                mLocationAccuracyIndicator.setVisibility(View.VISIBLE);
            } else {
                mLocationAccuracyIndicator.setVisibility(View.INVISIBLE);
            }
            try {
                updateLocationAccuracy(motionMonitorService.getLocationAccuracy());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRetrieved(@Nullable UserProfile profile) {
        // A null profile leaves the current units in place. Layouts already inflated are not
        // rebuilt here; only later layout choices see the new units.
        if (profile != null) {
            mUnitsType = profile.getUnitsOrDefault();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        super.onServiceDisconnected(name);
        if (mLocationAccuracyIndicator != null) {
            // With no service there is no accuracy to show, so the indicator is hidden whatever
            // the GPS flag is.
            mLocationAccuracyIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        if (mHandler != null) {
            // Removes the pending polling runnable so that it cannot run against a destroyed view.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    /**
     * Pause clicks do nothing on this screen.
     */
    @Override
    public void onPauseClick() {
    }

    @Override
    public void updateLocationAccuracy(float locationAccuracy) {
        mLocationAccuracyIndicator.onLocationAccuracyChanged(locationAccuracy);
    }
}
