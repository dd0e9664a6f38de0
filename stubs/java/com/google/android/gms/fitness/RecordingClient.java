// Small working replacement of the Google Fit service, written for this app: only the members the app calls.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/** The account's recording subscriptions; a subscribed step type records the phone's steps. */
public class RecordingClient {
    private final FitStore store;
    private final GoogleSignInAccount account;

    RecordingClient(Context context, GoogleSignInAccount account) {
        store = FitStore.get(context);
        this.account = account;
    }

    public Task<Void> subscribe(DataType dataType) {
        // Unlike Fit, which records every type it is subscribed to, only the two step types gain
        // data here; other types are merely kept as subscriptions.
        return store.call(account, dataType, FitnessOptions.ACCESS_READ, () -> {
            store.subscribe(FitStore.key(account), dataType);
            return null;
        });
    }

    public Task<Void> unsubscribe(DataType dataType) {
        return store.call(account, dataType, FitnessOptions.ACCESS_READ, () -> {
            store.unsubscribe(FitStore.key(account), dataType);
            return null;
        });
    }

    public Task<List<Subscription>> listSubscriptions() {
        return store.call(account, null, FitnessOptions.ACCESS_READ, () -> {
            List<Subscription> subscriptions = new ArrayList<>();
            for (DataType dataType : store.subscriptions(FitStore.key(account))) {
                subscriptions.add(new Subscription(dataType));
            }
            return subscriptions;
        });
    }
}
