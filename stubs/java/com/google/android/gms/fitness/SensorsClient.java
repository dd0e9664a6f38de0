// Small working replacement of the Google Fit service, written for this app: only the members the app calls.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataSourcesRequest;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/** The phone's step counter as a live source of cumulative steps. */
public class SensorsClient {
    private final FitStore store;
    private final GoogleSignInAccount account;

    SensorsClient(Context context, GoogleSignInAccount account) {
        store = FitStore.get(context);
        this.account = account;
    }

    public Task<List<DataSource>> findDataSources(DataSourcesRequest request) {
        return store.call(account, DataType.TYPE_STEP_COUNT_CUMULATIVE, FitnessOptions.ACCESS_READ, () -> {
            List<DataSource> sources = new ArrayList<>();
            if (store.stepCounter() != null && request.getDataTypes().contains(DataType.TYPE_STEP_COUNT_CUMULATIVE)) {
                sources.add(store.stepCounterSource());
            }
            return sources;
        });
    }

    public Task<Void> add(SensorRequest request, OnDataPointListener listener) {
        return store.call(account, DataType.TYPE_STEP_COUNT_CUMULATIVE, FitnessOptions.ACCESS_READ, () -> {
            // The request is not read here: the listener gets every step-counter reading at the
            // normal sensor delay, while Fit delivers the source, type and rate the request names.
            store.addSensorListener(listener);
            return null;
        });
    }

    public Task<Boolean> remove(OnDataPointListener listener) {
        return store.call(account, DataType.TYPE_STEP_COUNT_CUMULATIVE, FitnessOptions.ACCESS_READ,
                () -> store.removeSensorListener(listener));
    }
}
