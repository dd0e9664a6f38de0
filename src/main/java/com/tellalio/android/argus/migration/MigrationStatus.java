/*
 * Holds a migration record: a creation time, a service string, a connection flag read from JSON
 * "is_connected", and a nested Status. The Parcel constructor reads fields in the same order
 * writeToParcel writes them.
 */
package com.tellalio.android.argus.migration;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.api.model.AbstractAPIObject;
import com.fasterxml.jackson.annotation.JsonProperty;

public class MigrationStatus extends AbstractAPIObject {

    /**
     * Named status values: 1 means migration in progress and 0 means migration complete.
     */
    public static final int STATUS_MIGRATION_IN_PROGRESS = 1;
    public static final int STATUS_MIGRATION_COMPLETE = 0;

    public long created;
    public String service;
    @JsonProperty("is_connected")
    public boolean connected;
    public Status status;

    /**
     * Jackson uses this no-argument constructor and then fills the public fields.
     */
    public MigrationStatus() {}


    /**
     * Must read in the order writeToParcel writes: created, service, connected, status. All four
     * fields are parcelled.
     */
    protected MigrationStatus(Parcel in) {
        created = in.readLong();
        service = in.readString();
        // The boolean travels as one byte, written as 1 or 0. Any non-zero byte reads back as
        // true.
        connected = in.readByte() != 0x00;
        // Status is Serializable, so Parcel.writeValue stores it in serialized form. A null status
        // is written as null and read back as null.
        status = (Status) in.readValue(Status.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(created);
        dest.writeString(service);
        dest.writeByte((byte) (connected ? 0x01 : 0x00));
        dest.writeValue(status);
    }

    public static final Parcelable.Creator<MigrationStatus> CREATOR = new Parcelable.Creator<MigrationStatus>() {
        @Override
        public MigrationStatus createFromParcel(Parcel in) {
            return new MigrationStatus(in);
        }

        @Override
        public MigrationStatus[] newArray(int size) {
            return new MigrationStatus[size];
        }
    };
}
