/*
 * A medicine record that travels three ways: Jackson maps it to and from JSON by the @JsonProperty
 * names, Android parcels carry it between components, and equals/hashCode compare it by value. The
 * JSON and parcel paths both cover the same five strings (name, insulin_type, units, id, type).
 * isChecked is a local selection flag kept outside all three paths: its accessors are marked
 * @JsonIgnore, it is not parceled, and equality ignores it.
 */
package com.tellalio.android.argus.addmulticheckin.model;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;

import com.tellalio.android.argus.api.model.AbstractAPIObject;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Medicine which user wants to track
 */
public class Medicine extends AbstractAPIObject {

    /**
     * Android calls this creator to rebuild a Medicine from a parcel, and it hands the parcel to
     * the protected constructor below.
     */
    public static final Parcelable.Creator<Medicine> CREATOR = new Parcelable.Creator<Medicine>() {
        @Override
        @NonNull
        public Medicine createFromParcel(@NonNull Parcel source) {
            return new Medicine(source);
        }

        @Override
        @NonNull
        public Medicine[] newArray(int size) {
            return new Medicine[size];
        }
    };
    @JsonProperty("name")
    public String name;
    @JsonProperty("insulin_type")
    public String insulin_type;
    @JsonProperty("units")
    public String units;
    @JsonProperty("id")
    private String id;
    @JsonProperty("type")
    private String type;
    /**
     * Not written by writeToParcel, so a copy rebuilt from a parcel always starts as false
     * whatever the sender held.
     */
    private boolean isChecked;

    @JsonIgnore
    public boolean isChecked() {
        return isChecked;
    }

    @JsonIgnore
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInsulin_type() {
        return insulin_type;
    }

    public void setInsulin_type(String insulin_type) {
        this.insulin_type = insulin_type;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Medicine() {
    }

    /**
     * Jackson builds instances through this constructor, matching each argument to its JSON key by
     * the annotated name rather than by position.
     */
    @JsonCreator
    public Medicine(@JsonProperty("name")String name, @JsonProperty("insulin_type")String insulin_type,
                    @JsonProperty("units")String units, @JsonProperty("id")String id,
                    @JsonProperty("type")String type) {
        this.name = name;
        this.insulin_type = insulin_type;
        this.units = units;
        this.id = id;
        this.type = type;
    }

    /**
     * Reads the five nullable strings in exactly the order writeToParcel writes them. Reordering
     * either side without the other would shift values into the wrong fields, for example the id
     * landing in type.
     */
    protected Medicine(@NonNull Parcel source) {
        name = ParcelHelper.readNullableString(source);
        insulin_type = ParcelHelper.readNullableString(source);
        units = ParcelHelper.readNullableString(source);
        id = ParcelHelper.readNullableString(source);
        type = ParcelHelper.readNullableString(source);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelHelper.writeNullable(parcel, name);
        ParcelHelper.writeNullable(parcel, insulin_type);
        ParcelHelper.writeNullable(parcel, units);
        ParcelHelper.writeNullable(parcel, id);
        ParcelHelper.writeNullable(parcel, type);
    }

    /**
     * All five strings must match, and two nulls count as equal. isChecked is ignored, so a
     * checked and an unchecked copy are equal. DoseOfMedicine equality relies on this method.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Medicine)) return false;

        Medicine medicine = (Medicine) o;

        if (name != null ? !name.equals(medicine.name) : medicine.name != null) return false;
        if (insulin_type != null ? !insulin_type.equals(medicine.insulin_type) : medicine.insulin_type != null)
            return false;
        if (units != null ? !units.equals(medicine.units) : medicine.units != null) return false;
        if (id != null ? !id.equals(medicine.id) : medicine.id != null) return false;
        return type != null ? type.equals(medicine.type) : medicine.type == null;
    }

    /**
     * Folds the same five fields that equals uses, in order, with multiplier 31 and 0 for null, so
     * equal objects hash alike. For example, name "a" (hash 97) with all other fields null gives
     * 97 × 31^4 = 89581537.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (insulin_type != null ? insulin_type.hashCode() : 0);
        result = 31 * result + (units != null ? units.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
}
