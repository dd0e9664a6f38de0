/*
 * Holds one link between a LoggedSeries and a LoggedSet. LoggedSet_LoggedSeries_Table saves each
 * reference as that object's key and writes _id after insert; _id has no setter here.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

public final class LoggedSet_LoggedSeries extends BaseModel {

    long _id;

    LoggedSeries loggedSeries;

    LoggedSet loggedSet;

    public final long getId() {
        return _id;
    }

    public final LoggedSeries getLoggedSeries() {
        return loggedSeries;
    }

    public final void setLoggedSeries(LoggedSeries loggedSeries) {
        this.loggedSeries = loggedSeries;
    }

    public final LoggedSet getLoggedSet() {
        return loggedSet;
    }

    public final void setLoggedSet(LoggedSet loggedSet) {
        this.loggedSet = loggedSet;
    }
}
