/*
 * Immutable Parcelable holder of four strings describing one stat entry: property name, display
 * text, unit and icon. Every constructor argument passes through TextUtils.emptyIfNull before it
 * is stored. The parcel writes the fields in constructor-argument order, and the creator reads
 * them back in that same order.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.TextUtils;

public class StatElement implements Parcelable {

    private final String displayText;
    private final String unit;
    private final String icon;
    private final String propertyName;

    /**
     * The argument order here is the order writeToParcel writes and createFromParcel reads, so all
     * three must change together.
     */
    public StatElement(String propertyName, String displayText, String unit, String icon) {
        this.displayText = TextUtils.emptyIfNull(displayText);
        this.propertyName = TextUtils.emptyIfNull(propertyName);
        this.unit = TextUtils.emptyIfNull(unit);
        this.icon = TextUtils.emptyIfNull(icon);
    }

    public StatElement(String value) {
        // Fills all four fields with the same string, e.g. StatElement("steps") gives
        // propertyName, displayText, unit and icon all "steps".
        this(value, value, value, value);
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getUnit() {
        return unit;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(propertyName);
        dest.writeString(displayText);
        dest.writeString(unit);
        dest.writeString(icon);
    }

    public static final Parcelable.Creator<StatElement> CREATOR = new Parcelable.Creator<StatElement>() {
        public StatElement createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four readString calls take the
            // strings in write order; swapping either side would move values into the wrong
            // fields.
            return new StatElement(in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString());
        }

        public StatElement[] newArray(int size) {
            return new StatElement[size];
        }
    };

}
