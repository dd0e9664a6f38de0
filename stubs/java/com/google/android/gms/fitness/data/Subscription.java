// Google Fit's data model, written for this app: only the members the app calls.
package com.google.android.gms.fitness.data;

/** A recording subscription to one data type. */
public final class Subscription {
    private final DataType dataType;

    public Subscription(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }
}
