/*
 * Shows the splits of a run or walk check-in's distance profile in a list. onCreateView loads the
 * user profile, builds a SplitController whose adapter backs the ListView and, when an oldest
 * check-in exists, binds CheckInsSyncService. On connection the service acts as a
 * CheckInsFragmentsLoader that returns "distance_profile" from cache or loads it asynchronously.
 * Each pair in the profile is added to the controller, then the list is notified, handler tasks
 * are cleared and the service is unbound. mServiceConnection doubles as the bound flag: it is set
 * when binding and cleared only after a successful unbind.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInFragmentedPropertiesService;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInsFragmentsLoader;
import com.tellalio.android.argus.check_ins.split.SplitController;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

/**
 * Fragment displaying distance profile splits
 */
public class SplitFragment extends CheckinDetailFragment {
    /**
     * Fragment tag
     */
    public static final String TAG = "SplitFragment";

    /**
     * Same value as TAG, used for log messages.
     */
    public static final String LOG_TAG = TAG;

    /**
     * Listview for displaying split items
     */
    private ListView listView;
    /**
     * Handler for handling delayed tasks
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Service connection of {@link com.tellalio.android.argus.check_ins.sync.CheckInsSyncService}
     */
    private ServiceConnection mServiceConnection;
    /**
     * Controller showing split data
     */
    private SplitController mSplitController;

    /**
     * Returns true if checkin contains the distance profile property
     *
     * @param checkin instance of checkin
     * @return true if checkin contains the distance profile property
     */
    private static boolean containsDistanceProfile(ICheckIn checkin) {
        // Checks the key together with the fragmented-property form created for the same name.
        return checkin.containsProperty("distance_profile",
                CheckInFragmentedPropertiesService.Companion
                        .createFragmentedProperty("distance_profile"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_split, container, false);
        listView = (ListView) root.findViewById(R.id.fragment_splits_listview);
        // The profile arrives asynchronously, so mSplitController stays null until it emits, after
        // onCreateView has returned.
        TestProfileRepositoryImpl.INSTANCE.getUser()
                .subscribe(userProfile -> {
                    mSplitController = new SplitController(userProfile, getActivity());

                    if (listView != null) {
                        listView.setAdapter(mSplitController.getSplitArrayAdapter());
                    }

                    // Binding is only useful when there is a check-in whose profile can be loaded.
                    if (getOldestCheckIn() != null) {
                        bindSyncService();
                    }
                });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        // Runs before super.onDetach while getActivity still returns the activity that unbinding
        // needs.
        unbindSyncService();
        super.onDetach();
    }

    /**
     * Binds to {@link CheckInsSyncService}
     */
    private void bindSyncService() {
        final Activity activity = getActivity();

        try {
            // Skips binding for an activity that is finishing.
            if (ContextUtils.isNotFinishing(activity)) {
                // A connection left from an earlier bind is reused rather than replaced.
                if (mServiceConnection == null) {
                    mServiceConnection = new ServiceConnectionImplementation();
                }
                // BIND_AUTO_CREATE starts the service if needed; BIND_ABOVE_CLIENT and
                // BIND_IMPORTANT raise its priority relative to this client.
                activity.bindService(new Intent(activity, CheckInsSyncService.class),
                        mServiceConnection, Context.BIND_ABOVE_CLIENT |
                                Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
            }
        } catch (Throwable throwable) {
            // A failed bind is only logged, so the list keeps no loaded splits.
            Log.w(LOG_TAG, "Could not bind sync service!", throwable);
        }
    }

    /**
     * Unbinds from {@link CheckInsSyncService}
     */
    private void unbindSyncService() {
        // Returns early when never bound or already unbound, so the success, error and detach
        // paths can all call this.
        if (mServiceConnection == null) {
            return;
        }

        final Activity activity = getActivity();

        try {
            // The connection is cleared only after a successful unbind. Unbinding also happens
            // while the activity is finishing.
            if (activity != null) {
                activity.unbindService(mServiceConnection);
                mServiceConnection = null;
            }
        } catch (Throwable throwable) {
            // On failure mServiceConnection stays set, so a later call retries the unbind.
            Log.w(LOG_TAG, "Could not unbind sync service!", throwable);
        }
    }

    @Override
    public int getBackgroundColor() {
        // Besides returning white, paints the root view white once it exists.
        final View root = getView();

        if (root != null) {
            root.setBackgroundColor(Color.WHITE);
        }

        return Color.WHITE;
    }


    /**
     * Loads the distance profile from the local cache, or asynchronously through the loader
     * if it is not cached
     */
    private void loadDistanceProfile(CheckInsFragmentsLoader loader,
                                     ICheckIn checkin) {

        // Cache first; only a miss triggers the asynchronous load through the service.
        ArrayNode distanceProfile = loader
                .loadFragmentPropertyFromCache(checkin, ArrayNode.class,
                        "distance_profile");

        if (distanceProfile != null) {
            onDistanceProfileLoadSuccess(distanceProfile);
        } else {
            // mHandler is passed with the request; both result callbacks later remove its pending
            // tasks.
            loader
                    .loadFragmentPropertyAsynchronous(
                            checkin,
                            ArrayNode.class,
                            "distance_profile",
                            new API.OnAPIAsyncResponse<ArrayNode>() {

                                @Override
                                public void onAPIRequestSuccess(APIRequest<ArrayNode>
                                                                        request,
                                                                final ArrayNode
                                                                        response) {
                                    onDistanceProfileLoadSuccess(response);
                                }

                                @Override
                                public void onAPIRequestFailure(APIRequest<ArrayNode>
                                                                        request,
                                                                APIException exception) {
                                    onDistanceProfileLoadError();
                                }
                            }, mHandler);
        }
    }

    /**
     * Updates {@link SplitController} with new data. Should be called when new data are loaded.
     *
     * @param distanceProfile array with split data
     */
    private void onDistanceProfileLoadSuccess(final ArrayNode
                                                      distanceProfile) {
        // A null profile adds nothing but still notifies the controller and unbinds.
        if (distanceProfile != null) {
            for (JsonNode split : distanceProfile) {
                // Each split is a two-element array, e.g. [1000, 312.5] calls addNewEvent(1000,
                // 312.5).
                final JsonNode jsonDimension = split.get(0);
                final JsonNode jsonValue = split.get(1);

                mSplitController.addNewEvent(jsonDimension.asLong(), jsonValue
                        .asDouble());
            }
        }

        // Notifies once after all splits are added rather than once per split.
        mSplitController.notifyData();

        if (mHandler != null) {
            // Drops any task still queued on the handler now that loading has finished.
            mHandler.removeCallbacksAndMessages(null);
        }

        // The service is needed only for this one load, so it is released here.
        unbindSyncService();
    }

    /**
     * Should be called in case of loading error. Clears pending handler tasks and unbinds
     * from the sync service
     */
    public void onDistanceProfileLoadError() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        unbindSyncService();
    }

    @Override
    public boolean shouldShowFragment() {
        final ICheckIn checkIn = getOldestCheckIn();
        // All three must hold: an oldest check-in exists, it has a distance profile, and it is a
        // run or walking subtype.
        return
                checkIn != null
                        && containsDistanceProfile(checkIn)
                        && checkIn.isSubtypeOf("run", "walking")
                ;
    }

    @Override
    public Editability getEditability() {
        // Split data is display-only.
        return Editability.NONE;
    }

    @Override
    public String getDetailFragmentTag() {
        return TAG;
    }

    @Override
    public boolean isScrollable() {
        return true;
    }

    /**
     * Starts the profile load when the service connects and rebinds after an unexpected
     * disconnect.
     */
    private class ServiceConnectionImplementation implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast assumes the service returns its own CheckInsSyncServiceBinder.
            CheckInsSyncServiceBinder binder = (CheckInsSyncServiceBinder) service;
            // Loads for the same oldest check-in that shouldShowFragment checks.
            loadDistanceProfile(binder.getService(), getOldestCheckIn());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // A non-null connection means no unbind has happened yet, so the service is still
            // wanted and is bound again.
            if (mServiceConnection != null) {
                bindSyncService();
            }
        }
    }
}
