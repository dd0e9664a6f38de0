/*
 * Jackson builds a location through the annotated constructor from its two named properties and
 * writes the two annotated fields back. For a Parcel, writeToParcel and the Parcel constructor
 * both go longitude first, then latitude.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A point on the map, as places and check-ins carry it: {"longitude":..,"latitude":..}.
 */
public class Location extends AbstractAPIObject {

    @JsonProperty("longitude")
    private double mLongitude;

    @JsonProperty("latitude")
    private double mLatitude;

    /**
     * The explicit property names let Jackson match the JSON keys to the constructor parameters,
     * whose names are not available at runtime.
     */
    @JsonCreator
    public Location(@JsonProperty("longitude") double longitude, @JsonProperty("latitude") double latitude) {
        mLongitude = longitude;
        mLatitude = latitude;
    }

    /**
     * The values must be read in the order writeToParcel writes them, longitude before latitude,
     * or the coordinates swap.
     */
    protected Location(Parcel in) {
        mLongitude = in.readDouble();
        mLatitude = in.readDouble();
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeDouble(mLongitude);
        dest.writeDouble(mLatitude);
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        public Location[] newArray(final int size) {
            return new Location[size];
        }
    };

    @Override
    public String toString() {
        return "Location{" +
                "mLongitude=" + mLongitude +
                ", mLatitude=" + mLatitude +
                '}';
    }
}
