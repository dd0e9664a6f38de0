/*
 * Records one like: its id, the user who gave it and a timestamp. Jackson builds it through the
 * annotated constructor, and it travels as a Parcelable. As an AbstractUserPointer it represents
 * the liking user: the pointer id and name come from the nested UserPointer, and no nickname is
 * given.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.community.AbstractUserPointer;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Like extends AbstractUserPointer {
    @JsonProperty("id")
    private String mId;

    @JsonProperty("from")
    private UserPointer mFrom;

    @JsonProperty("timestamp")
    private long mTimestamp;

    @JsonCreator
    public Like(@JsonProperty("id") String id, @JsonProperty("from") UserPointer from, @JsonProperty("timestamp") long timestamp) {
        mId = id;
        mFrom = from;
        mTimestamp = timestamp;
    }

    protected Like(Parcel in) {
        this.mId = ParcelHelper.readNullableString(in);
        // Passes UserPointer's class loader so the nested parcelable can be rebuilt. The read
        // order of id, sender and timestamp mirrors writeToParcel.
        this.mFrom = (UserPointer) ParcelHelper.readNullableParcelable(in, UserPointer.class.getClassLoader());
        this.mTimestamp = in.readLong();
    }

    public String getId() {
        return mId;
    }

    public UserPointer getFrom() {
        return mFrom;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeNullable(dest, mId);
        ParcelHelper.writeNullable(dest, mFrom, flags);
        dest.writeLong(mTimestamp);
    }

    public static final Parcelable.Creator<Like> CREATOR = new Parcelable.Creator<Like>() {
        @Override
        public Like createFromParcel(Parcel in) {
            return new Like(in);
        }

        @Override
        public Like[] newArray(int size) {
            return new Like[size];
        }
    };

    /**
     * Both pointer methods need a non-null sender; a like built without a "from" value throws
     * NullPointerException here.
     */
    @Override
    public String getPointerId() {
        return mFrom.getId();
    }

    @Override
    public String getPointerNickname() {
        return null;
    }

    @Override
    public String getPointerName() {
        return mFrom.getPointerName();
    }
}
