/*
 * Records and reads step counts through the Google Fit Recording and History APIs over a
 * GoogleApiClient. init connects the client, and once connected the manager checks for an existing
 * step-count subscription. Every outcome moves the state through setState, which reports it to the
 * listener. Subscribing, unsubscribing and querySteps need a ready state and throw
 * NotInitializedException before the connection is up; queryCumulativeSteps does not check. Fit
 * results arrive asynchronously and go to callbacks whose RemoteException is swallowed.
 */
package com.tellalio.android.movementmonitor.manager;

import static com.google.android.gms.fitness.data.DataType.AGGREGATE_STEP_COUNT_DELTA;
import static com.google.android.gms.fitness.data.DataType.TYPE_STEP_COUNT_DELTA;
import static com.google.android.gms.fitness.data.Field.FIELD_STEPS;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.tellalio.android.movementmonitor.callback.ICumulativeStepsCallback;
import com.tellalio.android.movementmonitor.callback.IStepsCallback;
import com.tellalio.android.movementmonitor.impl.GooglePermissionActivity;
import com.tellalio.android.movementmonitor.model.MovementSteps;
import com.tellalio.android.movementmonitor.utils.ContextHelper;
import com.tellalio.android.movementmonitor.utils.NotInitializedException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.fitness.result.ListSubscriptionsResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StepsManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "StepsManager";
    public static final FitnessOptions FITNESS_OPTIONS = FitnessOptions.builder()
            .addDataType(TYPE_STEP_COUNT_DELTA, 0)
            .build();

    private final GoogleApiClient googleApiClient;
    private final StateListener listener;
    /**
     * Current lifecycle state; it is written only through setState, which shares its lock with
     * checkState.
     */
    private StepsState state;

    public StepsManager(Context context, StateListener listener) {
        Context appContext = ContextHelper.getAppContext(context);

        this.listener = listener;

        // The application context keeps the client independent of the component that built the
        // manager; only the recording and history APIs are added.
        googleApiClient = new GoogleApiClient.Builder(appContext)
                .addApi(Fitness.RECORDING_API)
                .addApi(Fitness.HISTORY_API)
                .build();

        // Registered before connect can ever be called, so the first connection result reaches
        // this object.
        googleApiClient.registerConnectionCallbacks(this);
        googleApiClient.registerConnectionFailedListener(this);

        // The listener is called from inside the constructor, so it must already be able to accept
        // state reports.
        setState(StepsState.IDLE);
    }

    public synchronized void init() {
        // A ready state means the client is already connected, so init does nothing then. From any
        // non-ready state, including FAILED, it reconnects.
        if (state.isReady)
            return;

        setState(StepsState.IN_PROGRESS);
        googleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Any existing step subscription counts as subscribed. An empty list marks the manager
        // unsubscribed, which is still a ready state.
        Fitness.RecordingApi.listSubscriptions(googleApiClient, TYPE_STEP_COUNT_DELTA)
                .setResultCallback(new ResultCallback<ListSubscriptionsResult>() {
                    @Override
                    public void onResult(ListSubscriptionsResult listSubscriptionsResult) {
                        if (listSubscriptionsResult.getSubscriptions().size() > 0) {
                            setState(StepsState.SUBSCRIBED);
                        } else {
                            setState(StepsState.UNSUBSCRIBED);
                        }
                    }
                });
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Dropping to a non-ready state makes checkState reject calls until onConnected runs
        // again.
        setState(StepsState.IN_PROGRESS);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
            // SIGN_IN_REQUIRED is singled out so the caller can run requestPermissions; every
            // other error code ends in FAILED.
            setState(StepsState.PERMISSION_NEEDED);
        } else {
            setState(StepsState.FAILED);
        }
    }

    public void subscribeStepsCounting() {
        checkState();

        // SUBSCRIBING is still a ready state, so queries keep working while the request is
        // pending.
        setState(StepsState.SUBSCRIBING);
        Fitness.RecordingApi.subscribe(googleApiClient, TYPE_STEP_COUNT_DELTA)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        setState(status.isSuccess() ? StepsState.SUBSCRIBED : StepsState.SUBSCRIBE_ERROR);
                    }
                });
    }

    public void unsubscribeStepsCounting() {
        checkState();

        setState(StepsState.UNSUBSCRIBING);
        Fitness.RecordingApi.unsubscribe(googleApiClient, TYPE_STEP_COUNT_DELTA)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        // A failed unsubscribe reports the same SUBSCRIBE_ERROR as a failed
                        // subscribe.
                        setState(status.isSuccess() ? StepsState.UNSUBSCRIBED : StepsState.SUBSCRIBE_ERROR);
                    }
                });
    }

    public static void requestPermissions(Context context) {
        Context appContext = ContextHelper.getAppContext(context);

        // Starts the activity from the application context, so no manager instance is needed.
        GooglePermissionActivity.startForGooglePermission(appContext);
    }


    public void querySteps(long startMillis, long endMillis, final IStepsCallback callback) {
        checkState();

        // Steps are summed into 30-second buckets, so a five-minute range yields up to ten
        // buckets.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .setTimeRange(startMillis, endMillis, TimeUnit.MILLISECONDS)
                .bucketByTime(30, TimeUnit.SECONDS)
                .aggregate(TYPE_STEP_COUNT_DELTA, AGGREGATE_STEP_COUNT_DELTA)
                .build();
        PendingResult<DataReadResult> pendingResult = Fitness.HistoryApi.readData(googleApiClient, readRequest);
        // The callback is given a one-minute wait limit, passed after the callback object.
        pendingResult.setResultCallback(new ResultCallback<DataReadResult>() {
            @Override
            public void onResult(DataReadResult dataReadResult) {
                List<MovementSteps> stepsList = new ArrayList<>();
                for (Bucket bucket : dataReadResult.getBuckets()) {
                    DataSet dataSet = bucket.getDataSet(TYPE_STEP_COUNT_DELTA);

                    MovementSteps movementSteps = getMovementSteps(dataSet);
                    // Buckets without steps are left out, so the list holds only intervals with
                    // movement and may be empty.
                    if (movementSteps.getSteps() > 0)
                        stepsList.add(movementSteps);
                }

                // A failed or timed-out read answers null, as a monitor that is not ready does. A
                // RemoteException from the callback is dropped, and the result is not delivered
                // again.
                try {
                    callback.onResult(dataReadResult.getStatus().isSuccess() ? stepsList : null);
                } catch (RemoteException e) {
                }
            }
        }, 1, TimeUnit.MINUTES);
    }

    public void queryCumulativeSteps(long startMillis, long endMillis, final ICumulativeStepsCallback callback) {
        // Unlike querySteps, this skips checkState and reads raw step deltas without bucketing.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .setTimeRange(startMillis, endMillis, TimeUnit.MILLISECONDS)
                .read(TYPE_STEP_COUNT_DELTA)
                .build();

        Fitness.HistoryApi.readData(googleApiClient, readRequest).setResultCallback(new ResultCallback<DataReadResult>() {
            @Override
            public void onResult(DataReadResult dataReadResult) {
                DataSet dataSet = dataReadResult.getDataSet(TYPE_STEP_COUNT_DELTA);
                // All data points are summed into one total for the whole range.
                long totalSteps = getStepsCount(dataSet);
                try {
                    // A failed read answers -1, as a monitor that is not ready does.
                    callback.onResult(dataReadResult.getStatus().isSuccess() ? totalSteps : -1L);
                } catch (RemoteException e) {
                }
            }
        });
    }

    /**
     * The listener runs while the lock is held, on whichever thread changed the state, including
     * Fit result callbacks.
     */
    private synchronized void setState(StepsState state) {
        this.state = state;
        listener.onStepsManagerState(state);
    }

    private synchronized void checkState() {
        // Any state whose isReady is false, such as IDLE or FAILED, makes the guarded call throw.
        if (!state.isReady)
            throw new NotInitializedException(this.getClass());
    }

    /**
     * Merges a bucket's points into one entry: the earliest timestamp, the earliest start, the
     * latest end and the summed steps. Points covering 1000 to 1500 ms with 5 steps and 1500 to
     * 2000 ms with 3 steps give 1000 to 2000 with 8 steps. An empty data set gives all zeros.
     */
    private MovementSteps getMovementSteps(DataSet dataSet) {
        long timestamp = 0;
        long stepsMinTimestamp = 0;
        long stepsMaxTimestamp = 0;
        int steps = 0;

        for (DataPoint dataPoint : dataSet.getDataPoints()) {
            long tempTimestamp = dataPoint.getTimestamp(TimeUnit.MILLISECONDS);
            long tempMinTimestamp = dataPoint.getStartTime(TimeUnit.MILLISECONDS);
            long tempMaxTimestamp = dataPoint.getEndTime(TimeUnit.MILLISECONDS);

            // Zero means "not set yet", so the first point's value is taken as it is.
            if (timestamp == 0)
                timestamp = tempTimestamp;
            else
                timestamp = Math.min(timestamp, tempTimestamp);

            if (stepsMinTimestamp == 0)
                stepsMinTimestamp = tempMinTimestamp;
            else
                stepsMinTimestamp = Math.min(stepsMinTimestamp, tempMinTimestamp);

            if (stepsMaxTimestamp != 0)
                tempMaxTimestamp = Math.max(stepsMaxTimestamp, tempMaxTimestamp);
            stepsMaxTimestamp = tempMaxTimestamp;

            int tempSteps = dataPoint.getValue(FIELD_STEPS).asInt();
            steps += tempSteps;
        }

        return new MovementSteps(timestamp, stepsMinTimestamp, stepsMaxTimestamp, steps);
    }

    private long getStepsCount(DataSet dataSet) {
        // Summed as an int and widened to long on return.
        int totalSteps = 0;
        for (DataPoint dataPoint : dataSet.getDataPoints()) {
            totalSteps += dataPoint.getValue(FIELD_STEPS).asInt();
        }
        return totalSteps;
    }

    public interface StateListener {

        void onStepsManagerState(StepsState state);
    }

    /**
     * isReady is true only for states reached after onConnected, where the subscription status is
     * known; only these states pass checkState.
     */
    public enum StepsState {
        UNKNOWN(false),
        IDLE(false),
        IN_PROGRESS(false),
        PERMISSION_NEEDED(false),
        FAILED(false),
        UNSUBSCRIBED(true),
        SUBSCRIBING(true),
        SUBSCRIBED(true),
        UNSUBSCRIBING(true),
        SUBSCRIBE_ERROR(true);

        public final boolean isReady;

        StepsState(boolean isReady) {
            this.isReady = isReady;
        }
    }
}
