/*
 * Contract for persisting one value under a string id.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage

interface DiskSaver<TData> {
  fun save(id: String, data: TData)
}
