/*
 * Wraps the "data" array of the server's medicine-list response, and unknown top-level keys are
 * ignored. Both constructors, the Jackson one and the parcel one, store the list as an
 * unmodifiable view, so callers of getData cannot add or remove entries. A null list stays null
 * and is never replaced by an empty one. Each Medicine is parceled with its own parcel format.
 */
package com.tellalio.android.argus.addmulticheckin.model;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;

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
public class MedicineListModel extends AbstractAPIObject{

    public static final Parcelable.Creator<MedicineListModel> CREATOR = new Parcelable.Creator<MedicineListModel>() {
        @Override
        @NonNull
        public MedicineListModel createFromParcel(@NonNull Parcel source) {
            return new MedicineListModel(source);
        }

        @Override
        @NonNull
        public MedicineListModel[] newArray(int size) {
            return new MedicineListModel[size];
        }
    };

    /**
     * Forces Jackson to build an ArrayList whose elements are Medicine objects instead of generic
     * maps.
     */
    @JsonProperty("data")
    @JsonDeserialize(as = ArrayList.class, contentAs = Medicine.class)
    private List<Medicine> mData;

    @JsonCreator
    public MedicineListModel(@JsonProperty("data") @JsonDeserialize(as = ArrayList.class, contentAs = Medicine.class) List<Medicine> data) {
        // The view wraps the passed list, so later changes to the caller's list still show
        // through. When data is null, getData returns null, so callers must check for it.
        mData = data != null ? Collections.unmodifiableList(data) : null;
    }

    protected MedicineListModel(@NonNull Parcel source) {
        // The Medicine class loader lets the helper find Medicine's CREATOR when it rebuilds each
        // element.
        List<Medicine> data = ParcelHelper.readParcelableList(source, Medicine.class.getClassLoader());
        mData = data != null ? Collections.unmodifiableList(data) : null;
    }

    @JsonProperty("data")
    public List<Medicine> getData() {
        return mData;
    }

    @Override
    public void writeToParcel(@NonNull Parcel destination, int flags) {
        ParcelHelper.writeParcelableList(destination,mData,flags);
    }
}
