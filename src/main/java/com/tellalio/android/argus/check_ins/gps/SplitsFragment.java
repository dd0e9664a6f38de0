/*
 * Shows running splits in a list during a motion-tracked activity. After the user profile arrives,
 * a SplitController is built and its adapter fills the list. Step-counter batches then feed the
 * controller with the last detail's timestamp and cumulative distance, unless the pause/resume
 * state is checked. Location batches are passed on to the hosting MotionProcessorActivity, and
 * state changes dim the holders and show a paused banner.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.split.SplitController;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.matlab.MotionProcessorLocation;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;

public class SplitsFragment extends AbstractMotionProcessorFragment {
    private static final String LOG_TAG = SplitsFragment.class.getName();

    private View runPausedView;

    private SplitController mSplitController;
    private ListView listView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View splitsView = inflater.inflate(R.layout.fragment_splits, container, false);

        runPausedView = splitsView.findViewById(R.id.fragment_map_gps_run_paused_info);

        listView = (ListView) splitsView.findViewById(R.id.fragment_splits_listview);

        // The inflated splits view is not returned here; it is stored as the container's tag, and
        // the returned view comes from the superclass's onCreateView.
        container.setTag(splitsView);

        UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        // The profile retrieval is tied to this fragment's attachment, and its callback is
        // onRetrieved.
        disposeOnDetach(userProfileRetriever.retrieveCurrentProfile());

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onLocationAccuracyChanged(float locationAccuracy) {

    }

    @Override
    public void onNewMotionProcessorLocations(MotionProcessorLocation[] newLocations) {
        FragmentActivity activity = getActivity();
        // Locations are dropped when the host is not a MotionProcessorActivity, including when the
        // fragment has no activity.
        if (activity != null && activity instanceof MotionProcessorActivity) {
            MotionProcessorActivity monitorActivity = (MotionProcessorActivity) getActivity();

            monitorActivity.onNewMotionProcessorLocations(newLocations);
        }
    }

    @Override
    public void onMotionProcessorStateChanged(MotionMonitorService.State state) {
        super.onMotionProcessorStateChanged(state);

        // When visibilityForEndActivityButton is true, the screen counts as paused: holders drop
        // to half opacity and the paused banner appears. Otherwise both are restored.
        if (visibilityForEndActivityButton()) {
            setHoldersAlpha(0.5f);
            runPausedView.setVisibility(ListView.VISIBLE);
        } else {
            setHoldersAlpha(1f);
            runPausedView.setVisibility(ListView.GONE);
        }
    }

    private void onMotionProcessorStepCounterDetailsHandler(double timestamp, MotionProcessorStepCounterDetail[] stepCounterDetails) {
        // Only the newest detail of a batch is used, and a null or empty batch adds nothing.
        MotionProcessorStepCounterDetail lastStepCounterDetail =
                stepCounterDetails != null && stepCounterDetails.length > 0
                        ? stepCounterDetails[stepCounterDetails.length - 1]
                        : null;

        // No split event is recorded while checkedStateForPauseResumeButton returns true.
        if (lastStepCounterDetail != null && !checkedStateForPauseResumeButton()) {

            // The controller is null until onRetrieved has run, so step batches that arrive before
            // the profile are discarded.
            if (mSplitController != null) {
                mSplitController.addNewEvent(lastStepCounterDetail.getTimestamp(),
                        lastStepCounterDetail.getCumulativeDistance());

                mSplitController.notifyData();
            }
        }
    }

    @Override
    public void onRetrieved(UserProfile profile) {
        // Returns early, without building a controller, when the fragment is detached or its
        // activity is finishing, because the controller needs getActivity().
        if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            return;
        }
        mSplitController = new SplitController(profile, getActivity());
        listView.setAdapter(mSplitController.getSplitArrayAdapter());
    }

    @Override
    public boolean showDescription() {
        return false;
    }

    @Override
    public void onNewMotionProcessorStepCounterDetails(final double timestamp, final
    MotionProcessorStepCounterDetail[] newStepCounterDetails) {
        // The superclass handles the batch before the split list uses it.
        super.onNewMotionProcessorStepCounterDetails(timestamp, newStepCounterDetails);

        onMotionProcessorStepCounterDetailsHandler(timestamp, newStepCounterDetails);
    }

    @Override
    public void updateLocationAccuracy(float locationAccuracy) {

    }

    @Override
    public void onPauseClick() {

    }

    @Override
    public void changeLayout(int newLayoutId) {

    }
}
