/*
 * Wraps a list of Medicine objects taken from the JSON "data" property and carries it across
 * Parcels. The Jackson creator and the Parcel constructor both handle the list the same way. A
 * non-null list is wrapped as unmodifiable and null stays null, so getData returns either null or
 * a read-only view. Writing and reading go through ParcelHelper's list helpers, and reading uses
 * Medicine's class loader.
 */
package com.tellalio.android.argus.medicines.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.api.model.AbstractAPIObject;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MedicineListModel extends AbstractAPIObject {

    @JsonCreator
    public MedicineListModel(@JsonProperty("data") @JsonDeserialize(as = ArrayList.class, contentAs = Medicine.class) List<Medicine> data) {
        // Collections.unmodifiableList wraps the list rather than copying it, so changes made
        // through the caller's original list still show here.
        mData = data != null ? Collections.unmodifiableList(data) : null;
    }

    @JsonProperty("data")
    @JsonDeserialize(as = ArrayList.class, contentAs = Medicine.class)
    private List<Medicine> mData;

    @JsonProperty("data")
    public List<Medicine> getData() {
        return mData;
    }

    protected MedicineListModel(Parcel in) {
        final List<Medicine> data = ParcelHelper.readParcelableList(in, Medicine.class.getClassLoader());
        mData = data != null ? Collections.unmodifiableList(data) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeParcelableList(dest, mData, flags);
    }

    /**
     * Android rebuilds a parcelled MedicineListModel through this CREATOR, which delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<MedicineListModel> CREATOR = new Parcelable.Creator<MedicineListModel>() {
        @Override
        public MedicineListModel createFromParcel(Parcel in) {
            return new MedicineListModel(in);
        }

        @Override
        public MedicineListModel[] newArray(int size) {
            return new MedicineListModel[size];
        }
    };
}
