/*
 * Holds a goal value and the scope it applies to. Jackson reads it from JSON through the annotated
 * constructor, and Android components pass it between each other as a Parcelable. The parcel
 * constructor reads fields in the same order that writeToParcel writes them. equals and hashCode
 * agree with each other by treating the scope without regard to case.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ComparisonUtils;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.tellalio.android.argus.utils.TextUtils;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Locale;

public class Goal extends AbstractAPIObject {

    @JsonProperty("scope")
    private String mScope;
    @JsonProperty("goal")
    private Double mGoal;

    /**
     * Scope is read first and goal second, matching writeToParcel; any change to the order on one
     * side must be made on the other too.
     */
    public Goal(Parcel in) {
        mScope = ParcelHelper.readNullableString(in);
        mGoal = ParcelHelper.readNullableDouble(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeNullable(dest, mScope);
        ParcelHelper.writeNullable(dest, mGoal);
    }

    public static final Parcelable.Creator<Goal> CREATOR = new Parcelable.Creator<Goal>() {
        public Goal createFromParcel(Parcel in) {
            return new Goal(in);
        }

        public Goal[] newArray(int size) {
            return new Goal[size];
        }
    };

    public Goal(@JsonProperty("scope") String scope, @JsonProperty("goal") Double goal) {
        mScope = scope;
        mGoal = goal;
    }

    @Override
    public String toString() {
        return "Goal{" +
                "mScope=" + mScope +
                ", mGoal=" + mGoal +
                '}';
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Goal)) return false;

        Goal goal = (Goal) o;

        // Scopes match regardless of case, so "Daily" and "daily" count as equal here.
        if (TextUtils.stringCompareIgnoreCase(this.mScope,goal.mScope) != 0)
            return false;

        if (!ComparisonUtils.safeEquals(this.mGoal,goal.mGoal))
            return false;

        return true;
    }

    public String getScope() {
        return mScope;
    }

    public Double getGoal() {
        return mGoal;
    }

    @Override
    public int hashCode() {
        // Lowercasing with Locale.ROOT keeps the hash consistent with the case-insensitive equals:
        // "Daily" and "daily" give the same hash whatever the device locale, and both null and
        // lowercase forms feed the usual multiply-by-31 step.
        int result = mScope != null ? mScope.toLowerCase(Locale.ROOT).hashCode() : 0;
        result = 31 * result + (mGoal != null ? mGoal.hashCode() : 0);
        return result;
    }
}
