/*
 * Holds a device remote service's status as read from JSON by Jackson or Gson, and carries it
 * between Android components as a Parcel. Message, status time and last sync time are fixed at
 * construction; only the code can change afterwards, through setCode. The Parcel constructor must
 * read the fields in the same order that writeToParcel writes them: message, status time, code,
 * last sync time. equals and hashCode both use all four fields, so they agree with each other.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

/**
 * The DeviceRemoteServiceStatus model object class
 */
public class DeviceRemoteServiceStatus extends AbstractAPIObject {

    /**
     * Known values for the code field. Nothing in the class checks an incoming code against them,
     * so any int from JSON, a parcel or setCode is kept as it is.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_IN_PROGRESS = 1;
    public static final int CODE_ERROR = 2;
    public static final int CODE_NOT_AUTHORIZED = 3;
    public static final int CODE_PAIRED = 4;

    /**
     * Creator object used to create a DeviceRemoteServiceStatus from a Parcel
     */
    public static final Creator<DeviceRemoteServiceStatus> CREATOR = new Creator<DeviceRemoteServiceStatus>() {
        @Override
        public DeviceRemoteServiceStatus createFromParcel(Parcel source) {
            // Rebuilds the object through the protected Parcel constructor, which reads what
            // writeToParcel wrote.
            return new DeviceRemoteServiceStatus(source);
        }

        @Override
        public DeviceRemoteServiceStatus[] newArray(int size) {
            return new DeviceRemoteServiceStatus[size];
        }
    };

    @JsonProperty("message")
    @SerializedName("message")
    private final String mMessage;

    /**
     * A boxed Long, so a missing or null timestamp stays null instead of becoming 0.
     */
    @JsonProperty("status_time")
    @SerializedName("status_time")
    private final Long mTime;

    /**
     * Not final, because setCode can replace it after construction; it is a primitive, so it is
     * never null.
     */
    @JsonProperty("code")
    @SerializedName("code")
    private int mCode;

    @JsonProperty("last_sync_time")
    @SerializedName("last_sync_time")
    private final Long mLastSyncTime;

    /**
     * Returns initialised DeviceRemoteServiceStatus from json string.
     *
     * @param message              status message
     * @param statusTime           time stamp for status
     * @param code                 status code
     * @param lastSyncTime         time stamp for last sync
     */
    @JsonCreator
    public DeviceRemoteServiceStatus(@JsonProperty("message") String message, @JsonProperty("status_time") Long statusTime,@JsonProperty("code") int code,
                                     @JsonProperty("last_sync_time") Long lastSyncTime) {
        mMessage = message;
        mTime = statusTime;
        mCode = code;
        mLastSyncTime = lastSyncTime;
    }

    /**
     * Returns initialised DeviceRemoteServiceStatus from parcel object.
     *
     * @param in parcel object
     */
    protected DeviceRemoteServiceStatus(Parcel in) {
        // Reads in the same order that writeToParcel writes. The nullable helpers are used for the
        // Long and String fields, and the plain readInt matches the plain writeInt used for the
        // code.
        mMessage = ParcelHelper.readNullableString(in);
        mTime = ParcelHelper.readNullableLong(in);
        mCode = in.readInt();
        mLastSyncTime = ParcelHelper.readNullableLong(in);
    }

    /**
     * @return message description.
     */
    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }

    /**
     * @return time stamp for status.
     */
    @JsonProperty("status_time")
    public Long getTime() {
        return mTime;
    }

    /**
     * @return status code.
     */
    @JsonProperty("code")
    public int getCode() {
        return mCode;
    }

    /**
     * The only mutator; annotated so that Jackson binds the "code" property to it as well.
     */
    @JsonProperty("code")
    public void setCode(int code) {
        mCode=code;
    }

    /**
     * @return time stamp for last sync.
     */
    @JsonProperty("last_sync_time")
    public Long getLastSyncTime() {
        return mLastSyncTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order, or adding a field here without adding it to the Parcel constructor,
        // would shift every later read.
        ParcelHelper.writeNullable(dest, mMessage);
        ParcelHelper.writeNullable(dest, mTime);
        dest.writeInt(mCode);
        ParcelHelper.writeNullable(dest, mLastSyncTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceRemoteServiceStatus)) {
            return false;
        }

        DeviceRemoteServiceStatus that = (DeviceRemoteServiceStatus) o;

        if (mCode != that.mCode) {
            return false;
        }
        // Null-safe comparison: two nulls count as equal, and a null against a value does not.
        if (mLastSyncTime != null ? !mLastSyncTime.equals(that.mLastSyncTime) : that.mLastSyncTime != null) {
            return false;
        }
        if (mMessage != null ? !mMessage.equals(that.mMessage) : that.mMessage != null) {
            return false;
        }
        // The negated ternary is true only when both times are null or both are equal.
        return !(mTime != null ? !mTime.equals(that.mTime) : that.mTime != null);

    }

    @Override
    public int hashCode() {
        // Same 31-multiplier scheme as equals' fields. For example, all-null fields with code 2
        // give 0, then 0, then 31*0+2=2, then 31*2+0=62.
        int result = mMessage != null ? mMessage.hashCode() : 0;
        result = 31 * result + (mTime != null ? mTime.hashCode() : 0);
        result = 31 * result + mCode;
        result = 31 * result + (mLastSyncTime != null ? mLastSyncTime.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DeviceRemoteServiceStatus{" +
                "message='" + mMessage + '\'' +
                ", time=" + mTime +
                ", code=" + mCode +
                ", lastSyncTime=" + mLastSyncTime +
                '}';
    }
}
