/*
 * Immutable summary of one sleep session: deep, light and awake durations plus an efficiency
 * percentage. Jackson serializes it to JSON, and Android passes it between components as a
 * Parcelable. The Jackson constructor clamps its inputs. Derived values, the total time and each
 * phase's share of it, are computed on each call and kept out of JSON by @JsonIgnore.
 */
package com.tellalio.android.sleeptime.algorithm;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.api.model.AbstractAPIObject;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SleepTimePhases extends AbstractAPIObject {
    @JsonProperty("deepDuration")

    private final double mDeepDuration;
    @JsonProperty("lightDuration")
    private final double mLightDuration;
    @JsonProperty("awakeDuration")
    private final double mAwakeDuration;
    @JsonProperty("efficiency")
    private final double mEfficiency;

    public static final Parcelable.Creator<SleepTimePhases> CREATOR =
            new Parcelable.Creator<SleepTimePhases>() {
                @Override
                public SleepTimePhases createFromParcel(Parcel source) {
                    return new SleepTimePhases(source);
                }

                @Override
                public SleepTimePhases[] newArray(int size) {
                    return new SleepTimePhases[size];
                }
            };

    /**
     * Negative durations become 0, and so do NaN ones because NaN > 0 is false; efficiency is
     * clamped to 0..100, so 112 is stored as 100.
     */
    @JsonCreator
    public SleepTimePhases(@JsonProperty("deepDuration") double deepDuration,
                           @JsonProperty("lightDuration") double lightDuration,
                           @JsonProperty("awakeDuration") double awakeDuration,
                           @JsonProperty("efficiency") double efficiency) {
        mDeepDuration = (deepDuration > 0)? deepDuration : 0;
        mLightDuration = (lightDuration > 0)? lightDuration : 0;
        mAwakeDuration = (awakeDuration > 0)? awakeDuration : 0;
        mEfficiency = Math.max(Math.min(efficiency, 100), 0);
    }

    /**
     * Skips the clamping and reads the four doubles in the order writeToParcel writes them: deep,
     * light, awake, efficiency.
     */
    protected SleepTimePhases(Parcel parcel) {
        mDeepDuration = parcel.readDouble();
        mLightDuration = parcel.readDouble();
        mAwakeDuration = parcel.readDouble();
        mEfficiency = parcel.readDouble();
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeDouble(mDeepDuration);
        out.writeDouble(mLightDuration);
        out.writeDouble(mAwakeDuration);
        out.writeDouble(mEfficiency);
    }

    @JsonProperty("deepDuration")
    public double getDeepDuration() {
        return mDeepDuration;
    }

    @JsonProperty("lightDuration")
    public double getLightDuration() {
        return mLightDuration;
    }

    @JsonProperty("awakeDuration")
    public double getAwakeDuration() {
        return mAwakeDuration;
    }

    @JsonProperty("efficiency")
    public double getEfficiency() {
        return mEfficiency;
    }

    /**
     * The sum covers awake time as well as light and deep time, and is the denominator of the
     * three share getters below.
     */
    @JsonIgnore
    public double getSleepDuration() {
        return getAwakeDuration() + getLightDuration() + getDeepDuration();
    }

    /**
     * Returns a fraction from 0 to 1: deep 1440, light 1800 and awake 360 sum to 3600, giving 0.1
     * here, 0.4 deep and 0.5 light. With a zero total this getter returns 100, while the deep and
     * light getters return 0.
     */
    @JsonIgnore
    public float getAwakePercentage() {
        double sleepDuration = getSleepDuration();
        return (sleepDuration > 0) ? (float) (getAwakeDuration() / sleepDuration) : 100.f;
    }

    @JsonIgnore
    public float getDeepPercentage() {
        double sleepDuration = getSleepDuration();
        return sleepDuration > 0 ? (float) (getDeepDuration() / sleepDuration) : 0.f;
    }

    @JsonIgnore
    public float getLightPercentage() {
        double sleepDuration = getSleepDuration();
        return sleepDuration > 0 ? (float) (getLightDuration() / sleepDuration) : 0.f;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SleepTimePhases)) return false;

        SleepTimePhases that = (SleepTimePhases) o;

        // Double.compare makes NaN equal to itself and 0.0 differ from -0.0, which agrees with the
        // doubleToLongBits hash below.
        if (Double.compare(that.mDeepDuration, mDeepDuration) != 0) return false;
        if (Double.compare(that.mLightDuration, mLightDuration) != 0) return false;
        if (Double.compare(that.mAwakeDuration, mAwakeDuration) != 0) return false;
        return Double.compare(that.mEfficiency, mEfficiency) == 0;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Combines the four fields in equals order with multiplier 31, folding each 64-bit pattern
        // to an int by xoring its two halves.
        temp = Double.doubleToLongBits(mDeepDuration);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mLightDuration);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mAwakeDuration);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mEfficiency);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "SleepTimePhases{" +
                " deepDuration=" + mDeepDuration +
                ", lightDuration=" + mLightDuration +
                ", awakeDuration=" + mAwakeDuration +
                ", efficiency=" + mEfficiency +
                "}";
    }
}
