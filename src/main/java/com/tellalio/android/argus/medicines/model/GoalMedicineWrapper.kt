/*
 * Exposes a Medicine's goal fields through getters and setters that write straight through to the
 * wrapped instance. Frequency is converted between the enum and the API model by the default
 * mapper. Parcelling writes only the Medicine, and the wrapper is rebuilt around the restored
 * copy.
 */
package com.tellalio.android.argus.medicines.model

import android.os.Parcel
import android.os.Parcelable

data class GoalMedicineWrapper(val medicine: Medicine): Parcelable {

    /**
     * Reads back the medicine written by writeToParcel; a null there makes the !! throw.
     */
    constructor(parcel: Parcel) : this(parcel.readParcelable(Medicine::class.java.classLoader)!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(medicine, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Not a constructor property, so data class equality ignores it and it is recreated rather
     * than parcelled.
     */
    private val frequencyMapper: MedicineFrequencyMapper = MedicineFrequencyMapper.Default()

    fun getDosage() = medicine.dosage
    fun setDosage(d: Double) = run {  medicine.dosage = d }

    /**
     * Throws when the wrapped medicine has no name.
     */
    fun getName() = medicine.name!!
    fun setName(s: String) = run {  medicine.name = s }

    fun getUnits() = medicine.units
    fun setUnits(u: String?) = run {  medicine.units = u }

    /**
     * Rates other than the whole numbers 1 to 6 read back as null.
     */
    fun getFrequency() = frequencyMapper.mapToFrequency(medicine.frequency)
    /**
     * Passing null clears the medicine's frequency.
     */
    fun setFrequency(f: MedicineFrequency?) = run {  medicine.frequency = frequencyMapper.mapToApiModel(f) }

    fun getTrackAsGoal() = medicine.trackAsGoal
    fun setTrackAsGoal(track: Boolean) = run {  medicine.trackAsGoal = track }

    @DosageType
    var dosageType: String?
    get() = medicine.dosageType
    set(value) { medicine.dosageType = value }

    fun hasDosageType() = dosageType != null

    companion object CREATOR : Parcelable.Creator<GoalMedicineWrapper> {
        override fun createFromParcel(parcel: Parcel): GoalMedicineWrapper {
            return GoalMedicineWrapper(parcel)
        }

        override fun newArray(size: Int): Array<GoalMedicineWrapper?> {
            return arrayOfNulls(size)
        }
    }
}
