/*
 * Holds a time range together with the events, locations and step records for it, and can be
 * passed through a Parcel. start and end are fixed by the constructor and have no setters. The
 * three lists stay null until they are set.
 */
package com.tellalio.android.movementmonitor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MovementData implements Parcelable {
    private long start, end;
    private List<MovementEvent> events;
    private List<MovementLocation> locations;
    private List<MovementSteps> steps;

    public MovementData(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public List<MovementEvent> getEvents() {
        return events;
    }

    public List<MovementLocation> getLocations() {
        return locations;
    }

    public List<MovementSteps> getSteps() {
        return steps;
    }

    public void setEvents(List<MovementEvent> events) {
        this.events = events;
    }

    public void setLocations(List<MovementLocation> locations) {
        this.locations = locations;
    }

    public void setSteps(List<MovementSteps> steps) {
        this.steps = steps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, final int flags) {
        dest.writeLong(this.start);
        dest.writeLong(this.end);
        // Parcel writes a null list as a marker that createTypedArrayList reads back as null, so
        // lists that were never set stay null after a round trip.
        dest.writeTypedList(events);
        dest.writeTypedList(locations);
        dest.writeTypedList(steps);
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing one order without
     * the other shifts every later value.
     */
    protected MovementData(final Parcel in) {
        this.start = in.readLong();
        this.end = in.readLong();
        this.events = in.createTypedArrayList(MovementEvent.CREATOR);
        this.locations = in.createTypedArrayList(MovementLocation.CREATOR);
        this.steps = in.createTypedArrayList(MovementSteps.CREATOR);
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor; newArray supplies typed
     * arrays.
     */
    public static final Parcelable.Creator<MovementData> CREATOR = new Parcelable.Creator<MovementData>() {
        @Override
        public MovementData createFromParcel(final Parcel source) {
            return new MovementData(source);
        }

        @Override
        public MovementData[] newArray(final int size) {
            return new MovementData[size];
        }
    };
}
