/*
 * Base of every log entry type: an id, social data, a category and a display flag. These fields
 * form the leading part of every parcel the subclasses write. Subclasses call super.writeToParcel
 * first and append their own fields, and their parcel constructors read the four base fields back
 * in the same order. createEmptyForCategory maps a category's type to a blank model of the
 * matching subclass.
 */
package com.tellalio.android.argus.v3logger

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

sealed class CategoryModel(
    open val id: String = UUID.randomUUID().toString(),
    open var socialModel: SocialModel,
    open val category: LogCategory,
    open val shouldBeDisplayed: Boolean = true
) : Parcelable {

    /**
     * Reads back exactly what writeToParcel writes, in the same order; a null id, social model or
     * category throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable(SocialModel::class.java.classLoader)!!,
        parcel.readParcelable(LogCategory::class.java.classLoader)!!,
        parcel.readByte() != 0.toByte()
    )

    /**
     * Two models are equal only when they have the same runtime class and id, so edited copies of
     * one entry compare equal and hash alike.
     */
    @Suppress("EqualsOrHashCode")
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as CategoryModel
        if (id != other.id) return false
        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeParcelable(socialModel, flags)
        parcel.writeParcelable(category, flags)
        parcel.writeByte(if (shouldBeDisplayed) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    open fun isValid(): Boolean {
        return true
    }

    companion object {
        fun createEmptyForCategory(category: LogCategory): CategoryModel {
            // The when has no else branch but is used as a value, so it must cover every Type, and
            // the MEDICINE branch ignores the given category.
            return when (category.type()) {
                Type.GLUCOSE -> BloodGlucoseModel(category = category)
                Type.MEDICINE -> MedicinesListModel()
                Type.CARBS -> CaloriesModel(category = category)
                Type.EXERCISE -> ExerciseModel(category = category)
                Type.WEIGHT -> WeightModel(category = category)
                Type.A1C -> A1CModel(category = category)
                Type.BLOOD_PRESSURE -> BloodPressureModel(category = category)
                Type.KETONES -> KetonesModel(category = category)
            }
        }
    }
}
