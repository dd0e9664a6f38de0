/*
 * Immutable timestamp-and-value sample that Jackson reads and writes as JSON and Android passes
 * between components as a Parcelable. Equality and hashing cover both fields, and a static helper
 * renders an array of points by timestamp only.
 */
package com.tellalio.android.sleeptime.algorithm;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.api.model.AbstractAPIObject;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SleepTimeDataPoint extends AbstractAPIObject {
    @JsonProperty("timestamp")
    private final long mTimestamp;
    @JsonProperty("value")
    private final double mValue;

    public static final Parcelable.Creator<SleepTimeDataPoint> CREATOR =
            new Parcelable.Creator<SleepTimeDataPoint>() {
                @Override
                public SleepTimeDataPoint createFromParcel(Parcel source) {
                    return new SleepTimeDataPoint(source);
                }

                @Override
                public SleepTimeDataPoint[] newArray(int size) {
                    return new SleepTimeDataPoint[size];
                }
            };

    /**
     * Jackson builds instances through this constructor, matching the timestamp and value JSON
     * keys to its parameters.
     */
    @JsonCreator
    public SleepTimeDataPoint(@JsonProperty("timestamp") long mTimestamp,
                              @JsonProperty("value") double mValue) {
        this.mTimestamp = mTimestamp;
        this.mValue = mValue;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, long then double; changing one side
     * without the other garbles unparceled points.
     */
    protected SleepTimeDataPoint(Parcel parcel) {
        mTimestamp = parcel.readLong();
        mValue = parcel.readDouble();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(mTimestamp);
        parcel.writeDouble(mValue);
    }

    @JsonProperty("timestamp")
    public long getTimestamp() {
        return mTimestamp;
    }

    @JsonProperty("value")
    public double getValue() {
        return mValue;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SleepTimeDataPoint)) return false;

        SleepTimeDataPoint that = (SleepTimeDataPoint) o;

        if (mTimestamp != that.mTimestamp) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which agrees with
        // the bit-based hash below.
        return Double.compare(that.mValue, mValue) == 0;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = (int) (mTimestamp ^ (mTimestamp >>> 32));
        temp = Double.doubleToLongBits(mValue);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "SleepTimeDataPoint{" +
                "timestamp=" + mTimestamp +
                ", value=" + mValue +
                '}';
    }

    /**
     * Lists only timestamps, each followed by "; ", so points at 1000 and 2000 give "1000; 2000;
     * "; null and empty arrays get fixed labels instead.
     */
    public static String toString(SleepTimeDataPoint[] arr) {
        if(arr == null) {
            return  "null";
        }
        if(arr.length == 0) {
            return "empty array";
        }

        StringBuilder builder = new StringBuilder();
        for (SleepTimeDataPoint point : arr) {
            builder.append(point.getTimestamp());
            builder.append("; ");
        }
        return builder.toString();
    }
}
