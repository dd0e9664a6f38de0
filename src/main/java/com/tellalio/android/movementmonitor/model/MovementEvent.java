/*
 * Records a walk start or stop with its time, and turns the event into an integer both for
 * parcelling and for database storage. Both paths use the enum ordinal, so reordering or inserting
 * Event constants changes the meaning of values already stored.
 */
package com.tellalio.android.movementmonitor.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.converter.PropertyConverter;

public class MovementEvent implements Parcelable {

    public enum Event {WALK_START, WALK_STOP}

    private long timestamp;

    private Event event;

    public MovementEvent(long timestamp, Event event) {
        this.timestamp = timestamp;
        this.event = event;
    }

    /**
     * Stamps the current time; the event stays null until it is set.
     */
    public MovementEvent() {
        this.timestamp = System.currentTimeMillis();
    }

    public MovementEvent(boolean start) {
        this();
        setEvent(start ? Event.WALK_START : Event.WALK_STOP);
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public Event getEvent() {
        return this.event;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timestamp);
        // Null is written as -1, and anything else as its ordinal; for example, WALK_STOP is
        // written as 1.
        dest.writeInt(this.event == null ? -1 : this.event.ordinal());
    }

    protected MovementEvent(Parcel in) {
        this.timestamp = in.readLong();
        int tmpEvent = in.readInt();
        // Any value other than -1 indexes values() directly, so it must be a current ordinal.
        this.event = tmpEvent == -1 ? null : Event.values()[tmpEvent];
    }

    public static final Parcelable.Creator<MovementEvent> CREATOR = new Parcelable.Creator<MovementEvent>() {
        @Override
        public MovementEvent createFromParcel(Parcel source) {
            return new MovementEvent(source);
        }

        @Override
        public MovementEvent[] newArray(int size) {
            return new MovementEvent[size];
        }
    };

    /**
     * Lets greenDAO store Event in an Integer column. Reading is lenient: null, negative or
     * too-large values become null, so 1 gives WALK_STOP and 5 gives null.
     */
    public static class EventConverter implements PropertyConverter<Event, Integer> {
        @Override
        public Event convertToEntityProperty(Integer databaseValue) {
            Event[] events = Event.values();
            return databaseValue == null || databaseValue < 0 || databaseValue >= events.length ? null :
                    events[databaseValue];

        }

        @Override
        public Integer convertToDatabaseValue(Event entityProperty) {
            // Null becomes -1, which convertToEntityProperty maps back to null.
            return entityProperty == null ? -1 : entityProperty.ordinal();
        }
    }
}
