/*
 * Holds a title string and a value string, either of which may be null. They bind to the JSON
 * fields "title" and "value" and are passed between Android components as a Parcel.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TitleValuePair extends AbstractAPIObject {

    @JsonProperty("title")
    private String mTitle;

    @JsonProperty("value")
    private String mValue;

    @JsonCreator
    public TitleValuePair(@JsonProperty("title") String title, @JsonProperty("value") String value) {
        mTitle = title;
        mValue = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The title goes in before the value, and TitleValuePair(Parcel) reads them in that order.
        // Reordering only one side would swap the two fields. The nullable helpers let either
        // field come back as null.
        ParcelHelper.writeNullable(dest, this.mTitle);
        ParcelHelper.writeNullable(dest, this.mValue);
    }

    protected TitleValuePair(Parcel in) {
        this.mTitle = ParcelHelper.readNullableString(in);
        this.mValue = ParcelHelper.readNullableString(in);
    }

    public static final Parcelable.Creator<TitleValuePair> CREATOR = new Parcelable.Creator<TitleValuePair>() {
        @Override
        public TitleValuePair createFromParcel(Parcel source) {
            return new TitleValuePair(source);
        }

        @Override
        public TitleValuePair[] newArray(int size) {
            return new TitleValuePair[size];
        }
    };
}
