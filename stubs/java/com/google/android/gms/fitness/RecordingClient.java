// Stand-in for Google Fit written for this app: only the members the app calls. No real service behind it.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.tasks.Task;

import java.util.List;

public class RecordingClient {
    RecordingClient() {
    }

    public Task<Void> subscribe(DataType dataType) {
        return Unavailable.task();
    }

    public Task<Void> unsubscribe(DataType dataType) {
        return Unavailable.task();
    }

    public Task<List<Subscription>> listSubscriptions() {
        return Unavailable.task();
    }
}
