/*
 * Holds one step count for a time window as a mutable bean and ships it over Binder. writeToParcel
 * emits three longs and an int, and CREATOR rebuilds the object through the Parcel constructor in
 * the same order. There is no no-argument constructor, so every instance is created with all four
 * values.
 */
package com.tellalio.android.movementmonitor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Steps counted between start and end (milliseconds), stamped with the time they were read.
 */
public class MovementSteps implements Parcelable {

    private long timestamp;
    private long start;
    private long end;
    private int steps;

    public MovementSteps(long timestamp, long start, long end, int steps) {
        this.timestamp = timestamp;
        this.start = start;
        this.end = end;
        this.steps = steps;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeLong(start);
        dest.writeLong(end);
        // The int goes last, matching readInt as the final read in the Parcel constructor.
        dest.writeInt(steps);
    }

    protected MovementSteps(Parcel in) {
        // Arguments are evaluated left to right, so reads follow the write order; changing a
        // read's type or position, such as a readInt before the longs, misreads every field after
        // it.
        this(in.readLong(), in.readLong(), in.readLong(), in.readInt());
    }

    public static final Parcelable.Creator<MovementSteps> CREATOR = new Parcelable.Creator<MovementSteps>() {
        @Override
        public MovementSteps createFromParcel(Parcel source) {
            return new MovementSteps(source);
        }

        @Override
        public MovementSteps[] newArray(int size) {
            return new MovementSteps[size];
        }
    };
}
