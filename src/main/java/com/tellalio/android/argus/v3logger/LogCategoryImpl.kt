/*
 * Describes one log category by an icon key, a display name and a Type, and parcels it as three
 * strings. The companion acts as Android's Parcelable creator and also holds eight preset
 * categories. The icon key is turned into a drawable name only when drawable() is called.
 */
package com.tellalio.android.argus.v3logger

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.main_menu.ArgusIconMap

class LogCategoryImpl(
    private val drawable: String,
    private val name: String,
    private val type: Type
) : LogCategory {

    /**
     * Reads drawable key, name, then type name, the order writeToParcel writes them; Type.valueOf
     * throws IllegalArgumentException if the stored name matches no constant.
     */
    constructor(parcel: Parcel): this(
        parcel.readString()!!,
        parcel.readString()!!,
        Type.valueOf(parcel.readString()!!)
    )

    /**
     * Looks the stored key up in ArgusIconMap on each call, so the parcel carries the raw key, not
     * the mapped result.
     */
    override fun drawable(): String = ArgusIconMap.getInstance().get(drawable)
    override fun name() = name
    override fun type() = type

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(drawable)
        parcel.writeString(name)
        // Stores the enum constant's name so Type.valueOf can restore it; renaming a constant
        // makes older parcels unreadable.
        parcel.writeString(type.name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<LogCategoryImpl> {
        override fun createFromParcel(parcel: Parcel): LogCategoryImpl {
            return LogCategoryImpl(parcel)
        }

        override fun newArray(size: Int): Array<LogCategoryImpl?> {
            return arrayOfNulls(size)
        }

        private const val MEDICINE_NAME = "Medicine"
        private const val CARBS_NAME = "Carbs"
        private const val EXERCISE_NAME = "Exercise"
        private const val WEIGHT_NAME = "Weight"
        private const val AIC_NAME = "A1C"
        private const val BLOOD_PRESSURE_NAME = "Blood Pressure"
        private const val KETONES_NAME = "Ketones"
        private const val BLOOD_GLUCOSE_NAME = "Blood Glucose"
        /**
         * Preset categories, created once with the companion and shared by every reference.
         */
        val MEDICINE = LogCategoryImpl(
            "argus-GB-medication",
            MEDICINE_NAME,
            Type.MEDICINE
        )
        val CARBS = LogCategoryImpl(
            "argus-GB-carbs",
            CARBS_NAME,
            Type.CARBS
        )
        val EXERCISES = LogCategoryImpl(
            "activities",
            EXERCISE_NAME,
            Type.EXERCISE
        )
        val ARGUS_WEIGHT = LogCategoryImpl(
            "argus-weight",
            WEIGHT_NAME,
            Type.WEIGHT
        )
        val A1C = LogCategoryImpl(
            "GB-A1C",
            AIC_NAME,
            Type.A1C
        )
        val BLOOD_PRESSURE = LogCategoryImpl(
            "blood-sugar",
            BLOOD_PRESSURE_NAME,
            Type.BLOOD_PRESSURE
        )
        val ARGUS_KETONES = LogCategoryImpl(
            "argus-ketones",
            KETONES_NAME,
            Type.KETONES
        )
        val BLOOD_GLUCOSE = LogCategoryImpl(
            "argus-GB-glucose2",
            BLOOD_GLUCOSE_NAME,
            Type.GLUCOSE
        )
    }

}
