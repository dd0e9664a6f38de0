// Google Fit, written for this app: only the members the app calls. Fit's service behind the clients is FitStore.
package com.google.android.gms.fitness;

public final class FitnessActivities {
    public static final String BIKING = "biking";
    public static final String WALKING = "walking";
    public static final String WEIGHTLIFTING = "weightlifting";

    private FitnessActivities() {
    }
}
