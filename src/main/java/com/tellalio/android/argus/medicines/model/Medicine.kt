/*
 * Models a medicine as both a Jackson-bound API object and a Parcelable. Jackson builds it through
 * the annotated five-argument constructor and fills the other properties afterwards. Parcelling
 * writes and reads every field in one fixed order. Equality and hashing use only the id, and
 * isTraceable combines goal tracking, frequency and dosage.
 */
package com.tellalio.android.argus.medicines.model

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.api.model.AbstractAPIObject
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

class Medicine : AbstractAPIObject, Parcelable {

    @JsonProperty("track_as_goal")
    var trackAsGoal: Boolean = false
        set(value) {
            System.out.println()
            field = value
        }

    @JvmField
    @JsonProperty("name")
    var name: String? = null
    @JvmField
    @JsonProperty("insulin_type")
    var insulin_type: String? = null
    @JvmField
    @JsonProperty("units")
    var units: String? = null
    @JvmField
    @JsonProperty("id")
    var id: String? = null
    @JvmField
    @JsonProperty("type")
    var type: String? = null
    /**
     * Defaults to 0.0, which isTraceable treats as no dosage.
     */
    @JvmField
    @JsonProperty("dosage")
    var dosage: Double = 0.0

    @JvmField
    @JsonProperty("frequency")
    var frequency: MedicineFrequencyApiModel? = null

    @DosageType
    @JsonProperty("dosage_type")
    var dosageType: String? = null

    /**
     * Kept out of JSON but still carried through the parcel.
     */
    @get:JsonIgnore
    @set:JsonIgnore
    var isChecked = false

    @JsonIgnore()
    fun isFixedDosage(): Boolean {
        // Exact, case-sensitive match; a null dosage type is not fixed.
        return dosageType == "Fixed"
    }

    /**
     * Only these five fields come from the constructor; dosage, frequency, dosage type and
     * track_as_goal keep their defaults here until Jackson sets them from the JSON.
     */
    @JsonCreator
    constructor(@JsonProperty("name")name: String?,
                @JsonProperty("insulin_type")insulin_type: String?,
                @JsonProperty("units") units: String?,
                @JsonProperty("id")id: String?,
                @JsonProperty("type")type: String?) {
        this.name = name
        this.insulin_type = insulin_type
        this.units = units
        this.id = id
        this.type = type
    }

    constructor()

    override fun toString(): String {
        return "Medicine{" +
                "name='" + name + '\'' +
                '}'
    }

    @JsonIgnore
    fun isTraceable(): Boolean {
        // For example, trackAsGoal true, a frequency set and dosage 2.5 is traceable; the same
        // with dosage 0.0 is not.
        return trackAsGoal && frequency != null && dosage != 0.0
    }

    /**
     * Reads must follow writeToParcel field for field.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        insulin_type = parcel.readString()
        units = parcel.readString()
        id = parcel.readString()
        type = parcel.readString()
        dosage = parcel.readDouble()
        // Null when writeToParcel wrote a null frequency.
        frequency = parcel.readParcelable(MedicineFrequencyApiModel::class.java.classLoader)
        dosageType = parcel.readString()
        // Booleans travel as one byte, 1 for true and 0 for false.
        isChecked = parcel.readByte() != 0.toByte()
        trackAsGoal = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(insulin_type)
        parcel.writeString(units)
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeDouble(dosage)
        parcel.writeParcelable(frequency, flags)
        parcel.writeString(dosageType)
        parcel.writeByte(if (isChecked) 1 else 0)
        parcel.writeByte(if (trackAsGoal) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as Medicine

        // Only the id counts, so two medicines with null ids compare equal, and a changed name or
        // dosage leaves equality unchanged.
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        // A null id hashes to 0, matching equals, which treats null ids alike.
        return id?.hashCode() ?: 0
    }

    companion object CREATOR : Parcelable.Creator<Medicine> {
        override fun createFromParcel(parcel: Parcel): Medicine {
            return Medicine(parcel)
        }

        override fun newArray(size: Int): Array<Medicine?> {
            return arrayOfNulls(size)
        }
    }
}
