/*
 * Reads and writes the whole custom exercise list in the local database, using the DAO for rows
 * and the mapper to convert between the model and those rows. Saving replaces all stored rows. The
 * mapped rows are inserted inside a transaction on the Storage database. Reading emits exactly one
 * CustomExercises value, ordered by name, and then completes. Both save and readStream ignore
 * their id argument, so only one list is ever kept.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage

import com.tellalio.android.argus.fitnessbuddy.exercises.custom.CustomExercisesMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercises
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Storage
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.transacted
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.raizlabs.android.dbflow.config.FlowManager
import com.softwarehut.shrepository.domain.storage.ReactiveStorage
import com.softwarehut.shrepository.domain.storage.ReactiveStorage.DiskSaver

import io.reactivex.Observable
import io.reactivex.Single

/**
 * Compound storage to work with db
 *
 * @see CustomExercisesMapper
 */
class CustomExercisesDiskStorage(
    internal val exerciseDAO: CustomDBExerciseDAO = CustomDBExerciseDAO.Default(),
    internal val mapper: CustomExercisesMapper = CustomExercisesMapper.Default(),
    private val amount: Int = INFITINTE_ITEMS) : ReactiveStorage<CustomExercises> {

  override fun diskSaver(): DiskSaver<CustomExercises> {
    return object : DiskSaver<CustomExercises> {
      override fun save(id: String, data: CustomExercises) {
        val db = FlowManager.getWritableDatabase(Storage::class.java)
        // Every existing row is removed first, so the saved data replaces the old content rather
        // than merging with it.
        exerciseDAO.clear()
        db.transacted {
          mapper.map(data).let {
            exerciseDAO.insertAll(it)
          }
        }
      }
    }
  }

  override fun changes(id: String): Observable<CustomExercises> {
    throw NotImplementedError()
  }

  override fun readStream(id: String, type: Class<CustomExercises>): Observable<CustomExercises> {
    return Observable.create<CustomExercises> { s ->
      val result = CustomExercises()
      // With the default amount of -1, every row is selected; an amount of 10 passes 10 as the
      // limit to the DAO query.
      val entries = if (amount == INFITINTE_ITEMS) exerciseDAO.selectAllOrderByName() else exerciseDAO.selectAllOrderByName(amount)
      // An empty table still produces one value, an empty CustomExercises, so subscribers always
      // receive an emission before completion.
      when {entries.isEmpty() -> {
        s.onNext(result)
        s.onComplete()
      }
        else -> {
          // data is only assigned when rows exist; otherwise the freshly constructed default is
          // emitted.
          result.data = mapper.unmap(entries)
          s.onNext(result)
          s.onComplete()
        }
      }
    }
  }

  override fun exists(id: String): Single<Boolean> {
    throw NotImplementedError()
  }

  companion object {
    const val INFITINTE_ITEMS = -1
  }
}
