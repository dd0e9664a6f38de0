/*
 * Holds one logged medicine with an optional dose and moves it between Android components as a
 * parcel. Writing hands the shared fields to the superclass, then appends the dose and the
 * medicine. The parcel constructor reads everything back in that same order. Equality and hashing
 * look only at the medicine, so entries with different ids or doses still count as the same.
 */
package com.tellalio.android.argus.v3logger

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.v3logger.form.meds.fixed_flexible.FixedFlexibleDosageOldUserUseCase
import com.tellalio.android.argus.v3logger.form.meds.fixed_flexible.FixedFlexibleDosageOldUserUseCaseImpl
import java.util.UUID

class MedicineModel(
    override val id: String = UUID.randomUUID().toString(),
    socialModel: SocialModel = SocialModel(),
    category: LogCategory = LogCategoryImpl.MEDICINE,
    override val shouldBeDisplayed: Boolean = true,
    var dose: Double? = null,
    var medicine: Medicine
) : CategoryModel(medicine.id!!, socialModel, category, shouldBeDisplayed),
    Parcelable {

    /**
     * Each model builds its own use case instance; it is not parcelled and is recreated when a
     * model is read from a parcel.
     */
    private val fixedFlexibleUseCase: FixedFlexibleDosageOldUserUseCase = FixedFlexibleDosageOldUserUseCaseImpl()

    /**
     * The first four reads expect the superclass output to hold the id, social model, category and
     * a displayed-flag byte, in that order, ahead of the dose and medicine written below.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable(SocialModel::class.java.classLoader)!!,
        parcel.readParcelable(LogCategory::class.java.classLoader)!!,
        parcel.readByte() != 0.toByte(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readParcelable(Medicine::class.java.classLoader)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // `writeValue` keeps a null dose distinguishable, and the `as? Double` read turns it back
        // into null.
        parcel.writeValue(dose)
        parcel.writeParcelable(medicine, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MedicineModel> {
        override fun createFromParcel(parcel: Parcel): MedicineModel {
            return MedicineModel(parcel)
        }

        override fun newArray(size: Int): Array<MedicineModel?> {
            return arrayOfNulls(size)
        }

        /**
         * Returns the first entry whose medicine name equals the argument, or null when nothing
         * matches.
         */
        fun List<MedicineModel>.getBy(medicineName: Any?): MedicineModel? = firstOrNull { it.medicine.name == medicineName }

        /**
         * Yields true for an empty list, since no entry has a null dose.
         */
        fun List<MedicineModel>.allMedicinesHaveDoses(): Boolean = none { it.dose == null }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MedicineModel

        if (medicine != other.medicine) return false

        return true
    }

    override fun hashCode(): Int {
        return medicine.hashCode()
    }

    /**
     * A null dose counts as valid here; only an explicit 0.0 makes the model invalid.
     */
    override fun isValid(): Boolean
        = dose != 0.0

    /**
     * True when the dosage use case reports that this medicine needs a dosage update.
     * @see FixedFlexibleDosageOldUserUseCase.determineMedicinesThatNeedDosageUpdate
     */
    fun needsDosageUpdate(): Boolean =
        fixedFlexibleUseCase.determineMedicinesThatNeedDosageUpdate(listOf(medicine)).isNotEmpty()

}
