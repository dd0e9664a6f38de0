/*
 * Converts custom exercises between the domain CustomExercise model and the CustomDBExercise
 * storage entity, field by field. Implementers supply only the single-item map and unmap. The list
 * overloads apply these to each element in order and take the domain side from
 * CustomExercises.data, so an empty list gives an empty result. Default copies the fields across
 * and renames favourite to isFavourite. It fills in defaults only on the way into storage.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom

import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercises
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise

interface CustomExercisesMapper {

    fun map(customExercise: CustomExercise): CustomDBExercise

    fun unmap(mappedExercise: CustomDBExercise): CustomExercise

    fun map(customExercises: CustomExercises): List<CustomDBExercise> = customExercises.data.map { this.map(it) }

    fun unmap(mappedExercises: List<CustomDBExercise>): List<CustomExercise> = mappedExercises.map { this.unmap(it) }


    class Default : CustomExercisesMapper {

        /**
         * Copies stored values back unchanged, so defaults written by map stay in place after a
         * round trip.
         */
        override fun unmap(mappedExercise: CustomDBExercise): CustomExercise = CustomExercise().apply {
            this.id = mappedExercise.id
            this.primaryKey = mappedExercise.primaryKey
            this.name = mappedExercise.name
            this.description = mappedExercise.description
            this.imgUrl = mappedExercise.imgUrl
            this.params = mappedExercise.params
            this.remoteId = mappedExercise.remoteId
            this.type = mappedExercise.type
            this.timestamp = mappedExercise.timestamp
            this.remoteId = mappedExercise.remoteId
            this.version = mappedExercise.version
            this.imageTimestamp = mappedExercise.imageTimestamp
            this.favourite = mappedExercise.isFavourite
        }

        override fun map(customExercise: CustomExercise): CustomDBExercise = CustomDBExercise().apply {
            this.id = customExercise.id
            this.primaryKey = customExercise.primaryKey
            this.name = customExercise.name
            this.description = customExercise.description
            this.imgUrl = customExercise.imgUrl
            // Null params become "1" and null version becomes 1. For example, an exercise with
            // both null is stored as params "1" and version 1, and unmapping it returns those
            // values rather than nulls.
            this.params = customExercise.params ?: "1"
            this.remoteId = customExercise.remoteId
            this.type = customExercise.type
            this.timestamp = customExercise.timestamp
            this.remoteId = customExercise.remoteId
            this.version = customExercise.version ?: 1
            this.imageTimestamp = customExercise.imageTimestamp
            this.isFavourite = customExercise.favourite
        }

    }

}
