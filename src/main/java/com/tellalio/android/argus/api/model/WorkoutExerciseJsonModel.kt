/*
 * Carries one workout exercise's instruction-notes override, parameter model and parameter order
 * between the JSON API and Android parcels. Jackson builds it through the annotated constructor
 * and ignores unknown keys. The Parcel constructor and writeToParcel form the Parcelable round
 * trip that CREATOR drives, and both must handle the three fields in the same order.
 */
package com.tellalio.android.argus.api.model

import android.os.Parcel
import android.os.Parcelable

import com.tellalio.android.argus.fitnessbuddy.workout_details.model.WorkoutParamsModel
import com.tellalio.android.argus.utils.ParcelHelper
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class WorkoutExerciseJsonModel @JsonCreator constructor(@JsonProperty(value = "ex_instr_notes_override") instructionNotes: String?,
                                                   @JsonProperty(value = "params") params: WorkoutParamsModel?,
                                                   @JsonProperty(value = "param_order") order: String?) : AbstractAPIObject() {

    @JsonProperty("ex_instr_notes_override")
    var instructionNotes: String? = instructionNotes

    @JsonProperty("params")
    var params: WorkoutParamsModel? = params

    @JsonProperty("param_order")
    var paramOrder: String? = order

    override fun writeToParcel(destination: Parcel, flags: Int) {
        ParcelHelper.writeNullable(destination, instructionNotes)
        ParcelHelper.writeNullable(destination, paramOrder)
        // Params is written last, after both strings; the Parcel constructor must read in this
        // same order or every value shifts into the wrong field.
        ParcelHelper.writeNullable(destination, params, flags)
    }

    companion object {

        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WorkoutExerciseJsonModel> = object : Parcelable.Creator<WorkoutExerciseJsonModel> {
            override fun createFromParcel(parcel: Parcel): WorkoutExerciseJsonModel =
                WorkoutExerciseJsonModel(parcel)

            override fun newArray(size: Int): Array<WorkoutExerciseJsonModel?> = arrayOfNulls(size)
        }
    }

    /**
     * Kotlin evaluates named arguments in the order they are written, so notes, order and then
     * params are read in exactly the sequence writeToParcel used.
     */
    protected constructor(parcel: Parcel) : this(
        instructionNotes = ParcelHelper.readNullableString(parcel),
        order = ParcelHelper.readNullableString(parcel),
        params = ParcelHelper.readNullableParcelable(parcel, WorkoutParamsModel::class.java.classLoader) as WorkoutParamsModel?
    )

}
