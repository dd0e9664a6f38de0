/*
 * Map screen for a running motion-tracking session. It forwards new location batches to the host
 * activity and dims its controls with a paused banner when the end-activity button should show.
 * Two button pairs, one for centering on the user's location and one for force lock, each tell the
 * host activity their setting and then swap which button of the pair is visible. onCreateView has
 * to run before any state change arrives, because it binds the banner view.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.matlab.MotionProcessorLocation;

public class MapGpsFragment extends AbstractMotionProcessorFragment {

    public static final String IS_PROFILE_PHOTO_SCREEN = "IS_PROFILE_PHOTO_SCREEN";

    /**
     * Keeps true only when the fragment has no arguments bundle; onCreateView overwrites it
     * otherwise.
     */
    private boolean profilePhotoScreen = true;

    @Override
    public void changeLayout(int layout) {
    }

    @Override
    public void onLocationAccuracyChanged(float accuracy) {
    }

    @Override
    public void onNewMotionProcessorLocations(MotionProcessorLocation[] locations) {
        // Skipped when the fragment is detached (getActivity() is null) or hosted by any other
        // activity type.
        if (getActivity() instanceof MotionProcessorActivity) {
            ((MotionProcessorActivity) getActivity()).onNewMotionProcessorLocations(locations);
        }
    }

    @Override
    public void updateLocationAccuracy(float accuracy) {
    }

    @Override
    public void onMotionProcessorStateChanged(MotionMonitorService.State state) {
        super.onMotionProcessorStateChanged(state);
        // When the end button should show, holders drop to half opacity and the paused banner
        // appears; otherwise they return to full opacity and the banner is removed from layout.
        if (visibilityForEndActivityButton()) {
            setHoldersAlpha(0.5f);
            runPausedView.setVisibility(View.VISIBLE);
        } else {
            setHoldersAlpha(1f);
            runPausedView.setVisibility(View.GONE);
        }
    }

    @Override
    protected View.OnClickListener createOnEndClick() {
        // The flag is read at click time, so it reflects the value taken from the arguments in
        // onCreateView.
        return view -> showStopArgusMotionProcessorDialog(profilePhotoScreen);
    }

    @Override
    public void onPauseClick() {
    }

    private View actionNaviStart;
    private View actionNaviStop;

    private View actionLockStart;
    private View actionLockStop;

    private View runPausedView;

    @Override
    public boolean showDescription() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_map_gps, container, false);

        // Requires a non-null container; the inflated root is reachable through this tag.
        container.setTag(root);

        actionNaviStart = root.findViewById(R.id.action_navi_start);
        actionNaviStart.setOnClickListener(new NavigationClickListener(true));
        actionNaviStop = root.findViewById(R.id.action_navi_stop);
        actionNaviStop.setOnClickListener(new NavigationClickListener(false));

        actionLockStart = root.findViewById(R.id.action_lock_start);
        actionLockStart.setOnClickListener(new LockClickListener(true));

        actionLockStop = root.findViewById(R.id.action_lock_stop);
        actionLockStop.setOnClickListener(new LockClickListener(false));

        runPausedView = root.findViewById(R.id.fragment_map_gps_run_paused_info);

        Bundle args = getArguments();
        // If a bundle exists but lacks the key, getBoolean yields false, not the true default.
        profilePhotoScreen = args != null ? args.getBoolean(IS_PROFILE_PHOTO_SCREEN) : true;

        // The returned view is the one the superclass builds, not the root inflated above.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The start button gets true and the stop button gets false, so clicking start centers the
     * map, hides start and shows stop, and clicking stop reverses that.
     */
    private class NavigationClickListener implements View.OnClickListener {

        private boolean isCenteredOnMyLocation = false;

        public NavigationClickListener(boolean isCenteredOnMyLocation) {
            this.isCenteredOnMyLocation = isCenteredOnMyLocation;
        }

        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MotionProcessorActivity) {
                ((MotionProcessorActivity) activity).centerOnMyLocation(isCenteredOnMyLocation);
                actionNaviStart.setVisibility(isCenteredOnMyLocation ? View.GONE : View.VISIBLE);
                actionNaviStop.setVisibility(isCenteredOnMyLocation ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Works like NavigationClickListener: the start button enables force lock and reveals the stop
     * button, and the stop button disables it and restores start.
     */
    private class LockClickListener implements View.OnClickListener {

        private boolean isForceLocked = false;

        public LockClickListener(boolean isForceLocked) {
            this.isForceLocked = isForceLocked;
        }

        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MotionProcessorActivity) {
                ((MotionProcessorActivity) activity).setForceLock(isForceLocked);
                actionLockStart.setVisibility(isForceLocked ? View.GONE : View.VISIBLE);
                actionLockStop.setVisibility(isForceLocked ? View.VISIBLE : View.GONE);
            }
        }
    }
}
