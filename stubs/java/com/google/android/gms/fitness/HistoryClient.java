// Small working replacement of the Google Fit service, written for this app: only the members the app calls.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;

/** The account's stored data points. */
public class HistoryClient {
    private final FitStore store;
    private final GoogleSignInAccount account;

    HistoryClient(Context context, GoogleSignInAccount account) {
        store = FitStore.get(context);
        this.account = account;
    }

    public Task<Void> insertData(DataSet dataSet) {
        DataType dataType = dataSet.getDataPoints().isEmpty() ? null : dataSet.getDataPoints().get(0).getDataType();
        return store.call(account, dataType, FitnessOptions.ACCESS_WRITE, () -> {
            store.insert(FitStore.key(account), null, dataSet);
            return null;
        });
    }

    /** One point holding the type's steps from local midnight to now. */
    public Task<DataSet> readDailyTotal(DataType dataType) {
        return store.call(account, dataType, FitnessOptions.ACCESS_READ, () -> store.dailyTotal(FitStore.key(account), dataType));
    }
}
