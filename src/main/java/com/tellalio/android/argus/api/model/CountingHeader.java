/*
 * Holds one mutable count that maps to the JSON key "count" and travels through a Parcel as a
 * single int. increase, decrease and setCount change it in place with no bounds check, so it can
 * drop below zero, and incrementing Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CountingHeader extends AbstractAPIObject {

    @JsonProperty("count")
    protected int mCount;

    public CountingHeader(@JsonProperty("count") int count){
        mCount = count;
    }

    protected CountingHeader(Parcel in) {
        mCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        dest.writeInt(mCount);
    }

    public static final Creator<CountingHeader> CREATOR = new Creator<CountingHeader>() {
        @Override
        public CountingHeader createFromParcel(Parcel in) {
            return new CountingHeader(in);
        }

        @Override
        public CountingHeader[] newArray(int size) {
            return new CountingHeader[size];
        }
    };

    public int getCount() {
        return mCount;
    }

    public void increase() {
        mCount++;
    }

    public void decrease() {
        mCount--;
    }

    public void setCount(int count) {
        this.mCount = count;
    }
}
