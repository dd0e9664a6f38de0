/*
 * Describes a goal as shown to the user: a default integer value, a title, two descriptions, a
 * call-to-action text and a unit. Jackson builds it through the annotated constructor and skips
 * any JSON keys the class does not declare. The object moves between Android components as a
 * Parcelable. Every field is final, so an instance does not change after construction. The parcel
 * constructor and writeToParcel share one fixed field order, and equals, hashCode and toString
 * each cover all six fields.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoalDefinition extends AbstractAPIObject {
    @JsonProperty("value")
    private final int mDefault;

    @JsonProperty("title")
    private final String mTitle;

    @JsonProperty("shortDescription")
    private final String mShortDescription;

    @JsonProperty("longDescription")
    private final String mLongDescription;

    @JsonProperty("callToAction")
    private final String mCallToAction;

    @JsonProperty("unit")
    private final String mUnit;

    /**
     * Jackson calls this creator and maps each listed JSON key onto its parameter; any of the
     * strings may arrive null and is stored as it is.
     */
    @JsonCreator
    public GoalDefinition(@JsonProperty("default") int aDefault,
                          @JsonProperty("title") String title,
                          @JsonProperty("shortDescription") String shortDescription,
                          @JsonProperty("longDescription") String longDescription,
                          @JsonProperty("callToAction") String callToAction,
                          @JsonProperty("unit") String unit) {
        mDefault = aDefault;
        mTitle = title;
        mShortDescription = shortDescription;
        mLongDescription = longDescription;
        mCallToAction = callToAction;
        mUnit = unit;
    }

    /**
     * Reads in exactly the order that writeToParcel writes. The default comes first as a plain int
     * and cannot be null; the five strings follow through the nullable helper, so any of them may
     * be null.
     */
    protected GoalDefinition(Parcel in) {
        mDefault = in.readInt();
        mTitle = ParcelHelper.readNullableString(in);
        mShortDescription = ParcelHelper.readNullableString(in);
        mLongDescription = ParcelHelper.readNullableString(in);
        mCallToAction = ParcelHelper.readNullableString(in);
        mUnit = ParcelHelper.readNullableString(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this sequence means changing the parcel constructor the same way, or fields
        // would be read into the wrong slots.
        dest.writeInt(mDefault);
        ParcelHelper.writeNullable(dest, mTitle);
        ParcelHelper.writeNullable(dest, mShortDescription);
        ParcelHelper.writeNullable(dest, mLongDescription);
        ParcelHelper.writeNullable(dest, mCallToAction);
        ParcelHelper.writeNullable(dest, mUnit);
    }

    public static final Parcelable.Creator<GoalDefinition> CREATOR = new Parcelable.Creator<GoalDefinition>() {
        @Override
        public GoalDefinition createFromParcel(Parcel in) {
            return new GoalDefinition(in);
        }

        @Override
        public GoalDefinition[] newArray(int size) {
            return new GoalDefinition[size];
        }
    };

    public String getCallToAction() {
        return mCallToAction;
    }

    public int getDefault() {
        return mDefault;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getShortDescription() {
        return mShortDescription;
    }

    public String getLongDescription() {
        return mLongDescription;
    }

    public String getUnit() {
        return mUnit;
    }

    @Override
    public int hashCode() {
        // Starts from the int default and folds in each string with the multiply-by-31 step, where
        // a null string adds 0. equals compares the same six fields, so equal objects always hash
        // alike.
        int result = mDefault;
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mShortDescription != null ? mShortDescription.hashCode() : 0);
        result = 31 * result + (mLongDescription != null ? mLongDescription.hashCode() : 0);
        result = 31 * result + (mCallToAction != null ? mCallToAction.hashCode() : 0);
        result = 31 * result + (mUnit != null ? mUnit.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GoalDefinition)) return false;

        GoalDefinition that = (GoalDefinition) o;

        // Each string is compared null-safely: two nulls match, a null against a non-null does
        // not, and otherwise String.equals decides, with case counting.
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) return false;
        if (mShortDescription != null ? !mShortDescription.equals(that.mShortDescription) : that.mShortDescription != null)
            return false;
        if (mLongDescription != null ? !mLongDescription.equals(that.mLongDescription) : that.mLongDescription != null)
            return false;
        if (mCallToAction != null ? !mCallToAction.equals(that.mCallToAction) : that.mCallToAction != null)
            return false;
        if (mUnit != null ? !mUnit.equals(that.mUnit) : that.mUnit != null) return false;
        return mDefault == that.mDefault;
    }

    @Override
    public String toString() {
        // Produces multi-line debug text with one quoted field per line; the long description is
        // placed last.
        return "{" + "  mDefault = '" + mDefault + '\'' + "\n"
                + "  mTitle = '" + mTitle + '\'' + "\n"
                + "  mShortDescription = '" + mShortDescription + '\'' + "\n"
                + "  mCallToAction = '" + mCallToAction + '\'' + "\n"
                + "  mUnit = '" + mUnit + '\'' + "\n"
                + "  mLongDescription = '" + mLongDescription + '\'' +
                " }";
    }

}
