/*
 * Holds one exercise log entry, adding duration, distance and activity to the shared category
 * fields, and makes it Parcelable. writeToParcel lets the base class write its fields first and
 * then appends this class's three, and the Parcel constructor reads them back in exactly that
 * sequence, so changing only one side breaks restoring.
 */
package com.tellalio.android.argus.v3logger

import android.os.Parcel
import android.os.Parcelable

import com.tellalio.android.argus.api.model.ActivityDefinition

import java.util.UUID

/**
 * An instance built without an id gets its own random UUID string.
 */
data class ExerciseModel(override val id: String = UUID.randomUUID().toString(),
                         override var socialModel: SocialModel = SocialModel(),
                         override val category: LogCategory,
                         override val shouldBeDisplayed: Boolean = true,
                         var durationInMinutes: Int? = null,
                         var distanceInKm: Double? = null,
                         var activity: ActivityDefinition? = null
) : CategoryModel(id, socialModel, category, shouldBeDisplayed) {

    // Reads the base fields first, in the order CategoryModel writes them, then this class's own fields
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readParcelable<SocialModel>(SocialModel::class.java.classLoader)!!,
            parcel.readParcelable<LogCategory>(LogCategory::class.java.classLoader)!!,
            parcel.readByte() != 0.toByte(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readParcelable(ActivityDefinition::class.java.classLoader))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // writeValue stores a type marker along with the value, so a null duration or distance
        // comes back as null instead of a default.
        parcel.writeValue(durationInMinutes)
        parcel.writeValue(distanceInKm)
        parcel.writeParcelable(activity, flags)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR exposes it as the static field Android looks up when
     * unparcelling this class.
     */
    companion object CREATOR : Parcelable.Creator<ExerciseModel> {

        override fun createFromParcel(parcel: Parcel): ExerciseModel = ExerciseModel(parcel)

        override fun newArray(size: Int): Array<ExerciseModel?> = arrayOfNulls(size)
    }
}
