/*
 * Holds one link between a logged set and a logged workout, plus the link's own row id.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

public final class LoggedWorkout_LoggedSet extends BaseModel {
    /**
     * Package-private so the table adapter can assign it directly; there is no setter, and it
     * stays 0 until the adapter sets it.
     */
    long _id;

    LoggedSet loggedSet;

    LoggedWorkout loggedWorkout;

    public final long getId() {
        return _id;
    }

    public final LoggedSet getLoggedSet() {
        return loggedSet;
    }

    public final void setLoggedSet(LoggedSet set) {
        loggedSet = set;
    }

    public final LoggedWorkout getLoggedWorkout() {
        return loggedWorkout;
    }

    public final void setLoggedWorkout(LoggedWorkout workout) {
        loggedWorkout = workout;
    }
}
