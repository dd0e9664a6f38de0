// Small working replacement of the Google Fit service, written for this app: only the members the app calls.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.TimeUnit;

/** The account's stored sessions, each with its data sets. */
public class SessionsClient {
    private final FitStore store;
    private final GoogleSignInAccount account;

    SessionsClient(Context context, GoogleSignInAccount account) {
        store = FitStore.get(context);
        this.account = account;
    }

    public Task<Void> insertSession(SessionInsertRequest request) {
        return store.call(account, DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_WRITE, () -> {
            Session session = request.getSession();
            String key = FitStore.key(account);
            store.insertSession(key, session.getIdentifier(), session.getName(), session.getActivity(),
                    session.getStartTime(TimeUnit.MILLISECONDS), session.getEndTime(TimeUnit.MILLISECONDS));
            for (DataSet dataSet : request.getDataSets()) {
                store.insert(key, session.getIdentifier(), dataSet);
            }
            return null;
        });
    }
}
