package com.tellalio.android.argus.tracking.steps.interfaces;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataType;

/**
 * Google Fit as the step source: authorizing it subscribes the signed-in account to step
 * recording.
 */
public class StepCounterGoogleFit {

    /**
     * Runs onSuccess once step recording is subscribed, onFailure when no account is signed in
     * or the subscription fails.
     */
    public static void authorize(Activity activity, Runnable onSuccess, Runnable onFailure) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account == null) {
            onFailure.run();
            return;
        }
        Fitness.getRecordingClient(activity, account)
                .subscribe(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .addOnSuccessListener(activity, result -> onSuccess.run())
                .addOnFailureListener(activity, e -> onFailure.run());
    }
}
