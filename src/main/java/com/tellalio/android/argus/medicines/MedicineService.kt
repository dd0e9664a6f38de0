/*
 * Fetches, caches and changes the user's medicines through the remote API, and records medicine
 * doses as local check-ins through the check-ins sync service. Each API call is wrapped in a
 * Single that finishes from the API's success or failure callback, and MedicineCache is updated
 * only after a call succeeds. The check-in methods first connect to the sync service and then
 * query the existing "medicine" check-ins, and they emit their result from inside that query
 * callback. Saving doses also needs the user profile first, so the order is profile, then service
 * connection, then query, then insert.
 */
package com.tellalio.android.argus.medicines

import android.content.Context

import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.APIObjectUtils
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.readCheckIns
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.medicines.model.DoseOfMedicine
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.medicines.model.MedicineListModel
import com.tellalio.android.argus.medicines.request.AddMedicineRequestPost
import com.tellalio.android.argus.medicines.request.DeleteMedicineRequestPost
import com.tellalio.android.argus.medicines.request.GetMedicineRequest
import com.tellalio.android.argus.medicines.request.UpdateMedicineRequestPut
import com.tellalio.android.argus.utils.AppContextProvider

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter

/**
 * Every request method returns a cold Rx type, so nothing reaches the network or the check-in
 * store until a subscriber subscribes.
 */
interface MedicineService {

    /**
     * Call Medicine list API, cache the results if needed and return medicines as list
     */
    fun requestMedicines(updateCache: Boolean = true): Single<List<Medicine>>

    /**
     * Retrieve only traceable medicines out of all
     * @see [requestMedicines]
     */
    fun requestTraceableMedicines(updateCache: Boolean = true): Single<List<Medicine>>

    /**
     * Retrieve non traceable medicines out of all
     * @see [requestMedicines]
     */
    fun requestNotTraceableMedicines(updateCache: Boolean = true): Single<List<Medicine>>

    /**
     * Calls Medicine Delete API and updates the Cache
     */
    fun requestDeleteMedicine(id: String): Single<Medicine>

    /**
     * Request medicines list and check for the presence of the medicine with the given id in the resulted list
     */
    fun requestCheckMedicineExists(id: String): Single<Boolean>

    /**
     * Calls Medicine Add API and updates the Cache
     */
    fun requestAddMedicine(medicine: Medicine): Single<Medicine>

    /**
     * Calls Medicine Update API and updates the Cache
     */
    fun requestUpdateMedicine(medicine: Medicine): Single<Medicine>
    /**
     * Delete check-in with the given medicine ID from local storage
     * Returns true if check-in exists and deleted, false otherwise
     */
    fun deleteMedicineCheckInIfExists(medicineId: String, context: Context): Single<Boolean>

    /**
     * Saves plain medicines as check-ins; a null timestamp selects the insert call that takes no
     * explicit timestamp.
     */
    fun saveMedicinesAsCheckIns(medicines: List<Medicine>,timestamp: Long?=null, filterOutTraceable: Boolean = false): Completable

    /**
     * Saves the given medicines doses as check-ins
     */
    fun saveMedicineDosesAsCheckIns(medicines: List<DoseOfMedicine>, timestamp: Long?=null, filterOutTraceable: Boolean = false): Completable


    /**
     * Default implementation backed by the medicine API and the check-ins sync service
     */
    class Default(
        val context: Context = AppContextProvider.getContext()
    ) : MedicineService {

        /**
         * Supplies the user profile that each inserted medicine check-in is recorded for.
         */
        private val profileRepository: UserProfileRepository = UserProfileRepositoryImpl()

        private val goalsService: GoalsService = GoalsService.Default()

        override fun requestMedicines(updateCache: Boolean): Single<List<Medicine>> {
            // Bridges the callback API into a Single, so success and failure each end the Single
            // exactly once.
            return Single.create<List<Medicine>> { emitter ->
                API.getInstance()
                    .asyncCallRequest(GetMedicineRequest(), object : API.OnAPIAsyncResponse<MedicineListModel> {
                        override fun onAPIRequestSuccess(request: APIRequest<MedicineListModel>, response: MedicineListModel?) {
                            // Only items whose type is "medicine" are kept, so a response with
                            // items of type "medicine", "other" and "medicine" yields two; a null
                            // response or null data yields an empty list instead of an error.
                            emitter.onSuccess(response?.data?.filter { it.type == "medicine" } ?: listOf())
                        }

                        override fun onAPIRequestFailure(request: APIRequest<MedicineListModel>, exception: APIException) {
                            emitter.onError(exception)
                        }
                    })
            }.doOnSuccess { if (updateCache) MedicineCache.set(it) }
        }

        override fun requestTraceableMedicines(updateCache: Boolean): Single<List<Medicine>> {
            // The list is flattened to single items, filtered on isTraceable and collected back
            // into a list, keeping the server's order; the updateCache flag is passed through
            // unchanged.
            return requestMedicines(updateCache).flatMapObservable { Observable.fromIterable(it) }.filter { it.isTraceable() }.toList()
        }


        override fun requestNotTraceableMedicines(updateCache: Boolean): Single<List<Medicine>> {
            // Keeps the medicines for which isTraceable is false, in the same order as the fetched
            // list.
            return requestMedicines().flatMapObservable { Observable.fromIterable(it) }.filter { !it.isTraceable() }.toList()
        }

        override fun requestDeleteMedicine(id: String): Single<Medicine> {
            // The cache entry is removed with the medicine the server returns, not with the id
            // that was passed in.
            return callMedicineRequestAsSingle(DeleteMedicineRequestPost(id)).doOnSuccess { medicine ->
                MedicineCache.remove(medicine)
            }
        }

        override fun requestCheckMedicineExists(id: String): Single<Boolean> {
            // Fetches a fresh list, which also refreshes the cache, and reports whether any entry
            // has exactly this id; an empty list gives false.
            return requestMedicines().map { medicines ->
                medicines.any { it.id == id }
            }
        }

        override fun requestAddMedicine(medicine: Medicine): Single<Medicine> {
            // The medicine returned by the server, not the one sent, goes into the cache, so any
            // server-assigned fields are kept.
            return callMedicineRequestAsSingle(AddMedicineRequestPost(medicine)).doOnSuccess { createdMedicine ->
                MedicineCache.add(createdMedicine)
            }
        }

        override fun requestUpdateMedicine(medicine: Medicine): Single<Medicine> {
            return callMedicineRequestAsSingle(UpdateMedicineRequestPut(medicine)).doOnSuccess { updatedMedicine ->
                MedicineCache.replace(updatedMedicine)
            }
        }

        /**
         * Removes at most one check-in: the first stored "medicine" check-in whose medicine_id
         * property equals the given id.
         */
        override fun deleteMedicineCheckInIfExists(medicineId: String, context: Context): Single<Boolean> {
            return Single.create<Boolean> { emitter ->
                CheckinsSyncServiceConnectionHelper(context).connect { service, _ ->
                    try {
                        // If the service is null, the non-null assertion throws here and the outer
                        // catch reports that as an error on the Single.
                        service!!.queryCheckInsByTypeAsynchronously("medicine", { cursor ->
                            try {
                                val checkIn = cursor.readCheckIns().getByMedicineId(medicineId)
                                checkIn?.let { CheckinSyncServiceAPI.deleteCheckins(context, arrayOf<ICheckIn>(it)) }
                                // Emits true only when a matching check-in was found and passed to
                                // the delete call.
                                emitter.onSuccess(checkIn != null)
                            } catch (e: Exception) {
                                emitter.onError(e)
                            }
                        })
                    } catch (e: Exception) {
                        emitter.onError(e)
                    }
                }
            }
        }

        override fun saveMedicinesAsCheckIns(medicines: List<Medicine>, timestamp: Long?, filterOutTraceable: Boolean): Completable {
            // Each Medicine is wrapped in a DoseOfMedicine, so the same dose filtering and insert
            // path applies to both save methods.
            return saveMedicineDosesAsCheckIns(medicines.map { DoseOfMedicine(it) },timestamp,filterOutTraceable)
        }

        override fun saveMedicineDosesAsCheckIns(
            medicines: List<DoseOfMedicine>,
            timestamp: Long?,
            filterOutTraceable: Boolean
        ): Completable {
            return Completable.create { emitter ->
                profileRepository.getUser().subscribe({ profile ->
                    val sessionUUID = APIObjectUtils.generateNewRemoteId()
                    CheckinsSyncServiceConnectionHelper(context).connect { service, _ ->
                        if (service == null) {
                            // Fails the Completable rather than waiting, since without the service
                            // no insert can happen.
                            emitter.onError(IllegalStateException("Check-ins sync service is not available"))
                            return@connect
                        }
                        service.queryCheckInsByTypeAsynchronously("medicine", { cursor ->
                          try {
                            val checkIns = cursor.readCheckIns()
                            checkIns.sortByDescending { it.timeStamp }
                            // Record only medicines with a dose
                            val recordedMedicines = medicines.filter { it.hasDose }.let { list ->
                                if (filterOutTraceable) {
                                    // When the flag is set, only traceable doses are kept.
                                    list.filter { it.isTraceable }
                                } else {
                                    list
                                }
                            }
                            if (recordedMedicines.isEmpty()) {
                                // Nothing to insert, so the Completable finishes without touching
                                // the sync service.
                                emitter.onComplete()
                            } else {
                                if (timestamp == null) {
                                    CheckinSyncServiceAPI.insertMedicineCheckInList(
                                        context, profile, recordedMedicines, sessionUUID)
                                } else {
                                    CheckinSyncServiceAPI.insertMedicineCheckInList(
                                        context, profile, recordedMedicines, sessionUUID, timestamp)
                                }

                                emitter.onComplete()
                            }
                          } catch (e: Exception) {
                              // A failure while reading the cursor or inserting becomes an error
                              // on the Completable instead of escaping the query callback.
                              emitter.onError(e)
                          }
                        })
                    }
                }, { exception ->
                    emitter.onError(exception)
                })
            }
        }

        companion object {
            private fun List<CheckIn>.getByMedicineId(medicineId: String): CheckIn? {
                return firstOrNull {
                    // The property is checked before it is read, so check-ins without a
                    // medicine_id are skipped rather than compared.
                    it.containsProperty("medicine_id") &&
                            it.getPropertyAsString("medicine_id") == medicineId
                }
            }
        }

        /**
         * Shared by add, update and delete, which all expect one Medicine back from the server.
         */
        private fun callMedicineRequestAsSingle(request: AbstractAPIRequest<Medicine>): Single<Medicine> {
            return Single.create<Medicine> { emitter ->
                callMedicineRequest(request, emitter)
            }
        }

        private fun callMedicineRequest(request: AbstractAPIRequest<Medicine>, emitter: SingleEmitter<Medicine>) {
            API.getInstance()
                .asyncCallRequest(request,
                    object : API.OnAPIAsyncResponse<Medicine> {
                        override fun onAPIRequestSuccess(request: APIRequest<Medicine>, response: Medicine?) {
                            if (response == null) {
                                // A success callback with no body is treated as an error, so
                                // downstream cache updates never receive null.
                                emitter.onError(IllegalStateException("Empty medicine response"))
                            } else {
                                emitter.onSuccess(response)
                            }
                        }

                        override fun onAPIRequestFailure(request: APIRequest<Medicine>, exception: APIException) {
                            emitter.onError(exception)
                        }
                    })
        }
    }
}
