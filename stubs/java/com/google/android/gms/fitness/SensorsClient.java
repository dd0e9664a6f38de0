// Stand-in for Google Fit written for this app: only the members the app calls. No real service behind it.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.request.DataSourcesRequest;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;
import com.google.android.gms.tasks.Task;

import java.util.List;

public class SensorsClient {
    SensorsClient() {
    }

    public Task<List<DataSource>> findDataSources(DataSourcesRequest request) {
        return Unavailable.task();
    }

    public Task<Void> add(SensorRequest request, OnDataPointListener listener) {
        return Unavailable.task();
    }

    public Task<Boolean> remove(OnDataPointListener listener) {
        return Unavailable.task();
    }
}
