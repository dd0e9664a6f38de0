/*
 * Holds one day's three recipes and moves them through an Android Parcel. writeToParcel writes
 * breakfast, lunch and dinner in that order, the Parcel constructor reads them back in the same
 * order, and CREATOR calls that constructor.
 */
package com.tellalio.android.argus.mealplans.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DayPlanImpl implements DayPlan {

    private MealPlanRecipe breakfast;
    private MealPlanRecipe lunch;
    private MealPlanRecipe dinner;

    public DayPlanImpl(MealPlanRecipe breakfast, MealPlanRecipe lunch, MealPlanRecipe dinner) {
        this.breakfast = breakfast;
        this.lunch = lunch;
        this.dinner = dinner;
    }

    public MealPlanRecipe getBreafast() {
        return breakfast;
    }

    public MealPlanRecipe getLunch() {
        return lunch;
    }

    public MealPlanRecipe getDinner() {
        return dinner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; swapping two lines
        // would put, for example, the lunch recipe in the breakfast slot. A null recipe is written
        // as a null marker and read back as null.
        dest.writeParcelable(this.breakfast, flags);
        dest.writeParcelable(this.lunch, flags);
        dest.writeParcelable(this.dinner, flags);
    }

    protected DayPlanImpl(Parcel in) {
        // MealPlanRecipe's class loader lets the Parcel rebuild each recipe through its CREATOR.
        this.breakfast = in.readParcelable(MealPlanRecipe.class.getClassLoader());
        this.lunch = in.readParcelable(MealPlanRecipe.class.getClassLoader());
        this.dinner = in.readParcelable(MealPlanRecipe.class.getClassLoader());
    }

    public static final Parcelable.Creator<DayPlanImpl> CREATOR = new Parcelable.Creator<DayPlanImpl>() {
        @Override
        public DayPlanImpl createFromParcel(Parcel source) {
            return new DayPlanImpl(source);
        }

        @Override
        public DayPlanImpl[] newArray(int size) {
            return new DayPlanImpl[size];
        }
    };
}
