/*
 * Wraps one calories counting method type read from JSON or a Parcel, and uses MET when the method
 * is missing. Equality and hash code depend only on that type. The Parcel form is the type's
 * string value, which the Parcel constructor turns back into a type through fromStringValue.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Counting method model
 *
 */

@JsonIgnoreProperties({"factor1"})
public class CaloriesCountingMethod extends AbstractAPIObject {
    @JsonProperty("method")
    private CaloriesCountingMethodType mMethodType;

    @JsonCreator
    public CaloriesCountingMethod(@JsonProperty("method") CaloriesCountingMethodType methodType) {
        // A null or absent "method" becomes MET, so mMethodType is not null after this
        // constructor, and hashCode and writeToParcel use it without checks.
        mMethodType = methodType != null ? methodType : CaloriesCountingMethodType.MET;
    }

    public CaloriesCountingMethodType getMethodType() {
        return mMethodType;
    }

    @Override
    public int hashCode() {
        return mMethodType.hashCode();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes exactly one string, and the Parcel constructor reads exactly that one value back.
        parcel.writeString(mMethodType.getStringValue());
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof CaloriesCountingMethod)) {
            return false;
        }
        // Enum constants are singletons, so comparing references is enough to compare types.
        return this.mMethodType == ((CaloriesCountingMethod)object).mMethodType;
    }

    public static final Parcelable.Creator<CaloriesCountingMethod> CREATOR = new Parcelable.Creator<CaloriesCountingMethod>() {
        @Override
        public CaloriesCountingMethod createFromParcel(Parcel in) {
            return new CaloriesCountingMethod(in);
        }

        @Override
        public CaloriesCountingMethod[] newArray(int size) {
            return new CaloriesCountingMethod[size];
        }
    };

    protected CaloriesCountingMethod(Parcel in) {
        mMethodType = CaloriesCountingMethodType.fromStringValue(in.readString());
    }
}
