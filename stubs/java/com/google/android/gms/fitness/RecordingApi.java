// Stand-in for Google Fit written for this app: only the members the app calls. No real service behind it.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.result.ListSubscriptionsResult;

import java.util.Collections;

/** The older client-based recording calls: each finishes at once with the service's absence. */
public final class RecordingApi {
    RecordingApi() {
    }

    public PendingResult<ListSubscriptionsResult> listSubscriptions(GoogleApiClient client, DataType dataType) {
        return new Unavailable.Finished<>(new ListSubscriptionsResult(Unavailable.STATUS, Collections.emptyList()));
    }

    public PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType) {
        return new Unavailable.Finished<>(Unavailable.STATUS);
    }

    public PendingResult<Status> unsubscribe(GoogleApiClient client, DataType dataType) {
        return new Unavailable.Finished<>(Unavailable.STATUS);
    }
}
