/*
 * Wraps one int, read from and written to the JSON field "value", so it can pass through Jackson
 * and through an Android Parcel. Two instances are equal exactly when their ints match.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TemplateDefinition extends AbstractAPIObject{

    @JsonProperty("value")
    private final int mValue;

    @JsonCreator
    public TemplateDefinition(@JsonProperty("value") int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof TemplateDefinition))
            return false;
        TemplateDefinition that = (TemplateDefinition) obj;
        return that.mValue == mValue;
    }

    @Override
    public int hashCode() {
        // The int itself serves as the hash, which keeps hashCode consistent with equals, since
        // both look only at mValue.
        return mValue;
    }

    @Override
    public String toString() {
        return "{" +
                "  mValue = '" + mValue + "'" +
                " }";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds a single int, and TemplateDefinition(Parcel) reads it back. Anything
        // added here must be read back there in the same order.
        dest.writeInt(this.mValue);
    }

    protected TemplateDefinition(Parcel in) {
        this.mValue = in.readInt();
    }

    public static final Parcelable.Creator<TemplateDefinition> CREATOR = new Parcelable.Creator<TemplateDefinition>() {
        @Override
        public TemplateDefinition createFromParcel(Parcel source) {
            return new TemplateDefinition(source);
        }

        @Override
        public TemplateDefinition[] newArray(int size) {
            return new TemplateDefinition[size];
        }
    };
}
