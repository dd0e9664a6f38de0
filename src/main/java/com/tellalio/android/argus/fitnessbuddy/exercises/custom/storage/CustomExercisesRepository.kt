/*
 * Exposes the single custom exercise list through a SourcedRepository built from the disk and
 * network storages. Every call uses the fixed key CUSTOM_EXERCISES_ID. The second constructor lets
 * callers supply a ready repository instead of the default storages.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage

import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercises
import com.softwarehut.shrepository.domain.repository.SourcedRepository

import io.reactivex.Observable
import io.reactivex.Single

/**
 * Implementation of repository.
 * Work with db and API.
 *
 * @see SourcedRepository
 * @see CustomExercisesDiskStorage
 * @see CustomExercisesNetworkStorage
 */
open class CustomExercisesRepository {

  private val repository: SourcedRepository<CustomExercises>

  @JvmOverloads
  constructor() {
    repository = SourcedRepository(
        disk = CustomExercisesDiskStorage(),
        network = CustomExercisesNetworkStorage()
    )
  }

  constructor(repository: SourcedRepository<CustomExercises>) {
    this.repository = repository
  }

  fun restore(): Single<CustomExercises> {
    return repository.request(mapId(CUSTOM_EXERCISES_ID), CustomExercises::class.java)
  }

  fun store(customListItem: CustomExercises) {
    return repository.store(mapId(CUSTOM_EXERCISES_ID), customListItem, CustomExercises::class.java)
  }

  fun contains(): Single<Boolean> {
    return repository.exists(mapId(CUSTOM_EXERCISES_ID))
  }

  /**
   * Converts the numeric key to text, so 1L becomes "1"; the storages in this package ignore the
   * id.
   */
  private fun mapId(id: Long): String {
    return id.toString()
  }

  fun sync(): Observable<CustomExercises> {
    return repository.sync()
  }

  companion object {
    const val CUSTOM_EXERCISES_ID = 1L
  }
}
