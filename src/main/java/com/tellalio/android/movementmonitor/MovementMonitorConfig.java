/*
 * Holds the monitor's tuning values and notification texts as public mutable fields, and moves
 * them into and out of a Parcel so the settings can cross a process boundary. writeToParcel and
 * the Parcel constructor must handle the fields in the same fixed order. equals compares every
 * field, while hashCode folds in only the numeric ones.
 */
package com.tellalio.android.movementmonitor;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Settings of the movement monitor: activity recognition and location request intervals, and
 * notification texts (null texts fall back to the library's string resources). Kept by
 * ConfigManager and passed to the service over AIDL.
 */
public class MovementMonitorConfig implements Parcelable {

    /**
     * A config built with the no-arg constructor starts from these defaults; the Parcel
     * constructor overwrites every one of them.
     */
    public long activityInterval = 60_000L;
    public int activityMinConfidence = 50;

    public float locationSmallestDisplacement = 10f;
    public long locationInterval = 10_000L;
    public long locationFastestInterval = 5_000L;

    public String notificationChannelName;
    public String notificationTextIdle;
    public String notificationTextTracking;

    public MovementMonitorConfig() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof test, rather than a class comparison, lets a subclass instance compare
        // equal to a plain config.
        if (!(o instanceof MovementMonitorConfig)) return false;
        MovementMonitorConfig that = (MovementMonitorConfig) o;
        // Float.compare treats NaN as equal to itself and 0.0f as unequal to -0.0f, which matches
        // floatToIntBits in hashCode; TextUtils.equals lets two null texts match.
        return activityInterval == that.activityInterval
                && activityMinConfidence == that.activityMinConfidence
                && Float.compare(locationSmallestDisplacement, that.locationSmallestDisplacement) == 0
                && locationInterval == that.locationInterval
                && locationFastestInterval == that.locationFastestInterval
                && TextUtils.equals(notificationChannelName, that.notificationChannelName)
                && TextUtils.equals(notificationTextIdle, that.notificationTextIdle)
                && TextUtils.equals(notificationTextTracking, that.notificationTextTracking);
    }

    @Override
    public int hashCode() {
        // The strings stay out of the hash, and equal configs still hash alike because they share
        // these numeric fields. Each long is folded to 32 bits by XORing its halves: 60_000 has
        // zero high bits, so it contributes 60000.
        int result = (int) (activityInterval ^ (activityInterval >>> 32));
        result = 31 * result + activityMinConfidence;
        result = 31 * result + Float.floatToIntBits(locationSmallestDisplacement);
        result = 31 * result + (int) (locationInterval ^ (locationInterval >>> 32));
        result = 31 * result + (int) (locationFastestInterval ^ (locationFastestInterval >>> 32));
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(activityInterval);
        dest.writeInt(activityMinConfidence);
        dest.writeFloat(locationSmallestDisplacement);
        dest.writeLong(locationInterval);
        dest.writeLong(locationFastestInterval);
        dest.writeString(notificationChannelName);
        dest.writeString(notificationTextIdle);
        dest.writeString(notificationTextTracking);
    }

    /**
     * Fields are read in exactly the order writeToParcel wrote them, so changing the order or a
     * field on only one side shifts every later read.
     */
    protected MovementMonitorConfig(Parcel in) {
        activityInterval = in.readLong();
        activityMinConfidence = in.readInt();
        locationSmallestDisplacement = in.readFloat();
        locationInterval = in.readLong();
        locationFastestInterval = in.readLong();
        notificationChannelName = in.readString();
        notificationTextIdle = in.readString();
        notificationTextTracking = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR so the receiving side can rebuild instances, and
     * arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<MovementMonitorConfig> CREATOR = new Parcelable.Creator<MovementMonitorConfig>() {
        @Override
        public MovementMonitorConfig createFromParcel(Parcel source) {
            return new MovementMonitorConfig(source);
        }

        @Override
        public MovementMonitorConfig[] newArray(int size) {
            return new MovementMonitorConfig[size];
        }
    };
}
