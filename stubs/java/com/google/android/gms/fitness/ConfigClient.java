// Small working replacement of the Google Fit service, written for this app: only the members the app calls.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class ConfigClient {
    private final FitStore store;
    private final GoogleSignInAccount account;

    ConfigClient(Context context, GoogleSignInAccount account) {
        store = FitStore.get(context);
        this.account = account;
    }

    /** Drops the account's subscriptions and data. */
    public Task<Void> disableFit() {
        return store.call(account, null, FitnessOptions.ACCESS_READ, () -> {
            store.disable(FitStore.key(account));
            return null;
        });
    }
}
