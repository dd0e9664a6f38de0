/*
 * Keeps one location sample as a mutable bean and carries it across Binder. writeToParcel emits
 * the timestamp and three doubles for longitude, latitude and accuracy. CREATOR rebuilds an
 * instance through the protected Parcel constructor, which reads them back in that same order.
 */
package com.tellalio.android.movementmonitor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recorded location fix. Stored by MovementLocationDao and parceled to clients over AIDL.
 */
public class MovementLocation implements Parcelable {

    private long timestamp;
    private double longitude;
    private double latitude;
    private double accuracy;

    /**
     * Arguments in the DAO's column order: timestamp, longitude, latitude, accuracy.
     */
    public MovementLocation(long timestamp, double longitude, double latitude, double accuracy) {
        this.timestamp = timestamp;
        this.longitude = longitude;
        this.latitude = latitude;
        this.accuracy = accuracy;
    }

    /**
     * Leaves every field at zero until the setters fill it.
     */
    public MovementLocation() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeDouble(accuracy);
    }

    protected MovementLocation(Parcel in) {
        // Java evaluates arguments left to right, so the four reads consume the parcel in exactly
        // the order writeToParcel wrote them; reordering one side alone would, for example, put
        // the latitude into longitude.
        this(in.readLong(), in.readDouble(), in.readDouble(), in.readDouble());
    }

    public static final Parcelable.Creator<MovementLocation> CREATOR = new Parcelable.Creator<MovementLocation>() {
        @Override
        public MovementLocation createFromParcel(Parcel source) {
            return new MovementLocation(source);
        }

        @Override
        public MovementLocation[] newArray(int size) {
            // Returns an array of nulls of the requested size for the Parcel code to fill.
            return new MovementLocation[size];
        }
    };
}
