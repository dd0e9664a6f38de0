/*
 * Gathers steps, locations and events for one time range into a single MovementData and hands it
 * to the caller's IDataCallback. The three binder queries run strictly one after another. The
 * constructor starts the steps query, and each result callback stores its list in the shared data
 * object and starts the next query. The events callback finally delivers the filled object. A
 * RemoteException at any step is logged and ends the chain, so the caller's callback is then not
 * invoked.
 */
package com.tellalio.android.movementmonitor.task;

import android.os.RemoteException;

import com.tellalio.android.movementmonitor.callback.IDataCallback;
import com.tellalio.android.movementmonitor.callback.IEventsCallback;
import com.tellalio.android.movementmonitor.callback.ILocationsCallback;
import com.tellalio.android.movementmonitor.callback.IStepsCallback;
import com.tellalio.android.movementmonitor.impl.MovementMonitorBinder;
import com.tellalio.android.movementmonitor.log.Log;
import com.tellalio.android.movementmonitor.model.MovementData;
import com.tellalio.android.movementmonitor.model.MovementEvent;
import com.tellalio.android.movementmonitor.model.MovementLocation;
import com.tellalio.android.movementmonitor.model.MovementSteps;

import java.util.List;

/**
 * Task to query steps, location and events data
 */

public class QueryDataTask {

    private static final String TAG = "QueryTaskData";
    private final long start;
    private final long end;
    private final MovementData data;
    private final IDataCallback callback;


    private final MovementMonitorBinder binder;


    /**
     * Stores the steps, then starts the locations query for the same range. locationsCallback is
     * read here at run time, after construction, so its later declaration does not matter.
     */
    private final IStepsCallback stepsCallback = new IStepsCallback.Stub() {
        @Override
        public void onResult(List<MovementSteps> res) {
            data.setSteps(res);

            try {
                binder.queryLocations(start, end, locationsCallback);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to conenct to service ", e);
            }
        }
    };

    private final ILocationsCallback locationsCallback = new ILocationsCallback.Stub() {
        @Override
        public void onResult(List<MovementLocation> res) {
            data.setLocations(res);

            try {
                binder.queryEvents(start, end, eventsCallback);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to conenct to service ", e);
            }
        }
    };

    /**
     * Last link of the chain: once events are stored, all three lists are set and the data goes to
     * the caller.
     */
    private final IEventsCallback eventsCallback = new IEventsCallback.Stub() {
        @Override
        public void onResult(List<MovementEvent> res) {
            data.setEvents(res);
            try {
                callback.onResult(data);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to conenct to service ", e);
            }
        }
    };

    private QueryDataTask(MovementMonitorBinder binder, long start, long end, IDataCallback callback) {
        this.binder = binder;
        this.start = start;
        this.end = end;
        this.callback = callback;
        data = new MovementData(start, end);

        // The callback stubs are field initializers, which run before this constructor body, so
        // stepsCallback is already set when the first query starts.
        try {
            binder.querySteps(start, end, stepsCallback);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to conenct to service ", e);
        }
    }

    /**
     * The new instance is not kept; the work carries on through its callbacks.
     */
    public static void queryData(MovementMonitorBinder binder, long start, long end, IDataCallback callback) {
        new QueryDataTask(binder, start, end, callback);
    }



}
