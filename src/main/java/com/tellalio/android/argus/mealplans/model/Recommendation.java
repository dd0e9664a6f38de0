/*
 * One recommendation, made of an instruction text and an integer type, that can be passed in an
 * Android Parcel. writeToParcel writes the text and then the type, the Parcel constructor reads
 * them in that order, and CREATOR calls that constructor.
 */
package com.tellalio.android.argus.mealplans.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Recommendation implements Parcelable{

    public String instructions;

    public int type;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The text must be written before the type, because the Parcel constructor reads them in
        // that order.
        dest.writeString(this.instructions);
        dest.writeInt(this.type);
    }

    public Recommendation() {
    }

    /**
     * Sets both fields at once; the no-arg constructor leaves the text null and the type 0.
     */
    public Recommendation(String instructions, int type) {
        this.instructions = instructions;
        this.type = type;
    }

    protected Recommendation(Parcel in) {
        this.instructions = in.readString();
        this.type = in.readInt();
    }

    public static final Creator<Recommendation> CREATOR = new Creator<Recommendation>() {
        @Override
        public Recommendation createFromParcel(Parcel source) {
            return new Recommendation(source);
        }

        @Override
        public Recommendation[] newArray(int size) {
            return new Recommendation[size];
        }
    };
}
