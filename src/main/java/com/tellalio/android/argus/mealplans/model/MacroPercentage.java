/*
 * Holds three doubles for total fat, protein and total carbs and parcels them in that fixed order.
 * The Parcel constructor reads them back in the same order, and CREATOR calls that constructor.
 */
package com.tellalio.android.argus.mealplans.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MacroPercentage implements Parcelable{

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order fat, protein, carbs must match the reads in the Parcel constructor, or the
        // values land in the wrong fields.
        dest.writeDouble(this.totalFat);
        dest.writeDouble(this.protein);
        dest.writeDouble(this.totalCarbs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves all three values at 0.0 until they are assigned.
     */
    public MacroPercentage() {
    }

    protected MacroPercentage(Parcel in) {
        this.totalFat = in.readDouble();
        this.protein = in.readDouble();
        this.totalCarbs = in.readDouble();
    }

    public static final Parcelable.Creator<MacroPercentage> CREATOR = new Parcelable.Creator<MacroPercentage>() {
        @Override
        public MacroPercentage createFromParcel(Parcel source) {
            return new MacroPercentage(source);
        }

        @Override
        public MacroPercentage[] newArray(int size) {
            return new MacroPercentage[size];
        }
    };

    public double totalFat;
    public double protein;
    public double totalCarbs;
}
