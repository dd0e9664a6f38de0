/*
 * Wraps CheckInsSyncService queries in RxJava Observables and Singles. Each method runs a
 * synchronous or asynchronous query and turns the resulting CheckInsCursor into CheckIn objects.
 * extractCheckins emits every row and then completes the stream, while extractCheckin keeps only
 * the last row. Both helpers close the cursor once they have read it. countHeartRateCheckins binds
 * the sync service itself, counts the heartrate check-ins and then unbinds.
 */
package com.tellalio.android.argus.check_ins.sync.helpers

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.CheckInsCursor
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.utils.AppContextProvider

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single

import java.util.Date

object CheckinServiceHelper {

  @JvmStatic
  public fun countHeartRateCheckins(): Single<Int> {
    // The service is bound once per subscription. When it is ready, every heartrate check-in of
    // any subtype is collected into a list, the size of that list is emitted, and the binding is
    // released.
    return Single.create { emitter ->
      val syncServiceConnectionHelper = CheckinsSyncServiceConnectionHelper(AppContextProvider.getContext())
      syncServiceConnectionHelper.setOnServiceReadyListener { syncService, _ ->
        getCheckinCount(syncService!!, "heartrate",
            null).toList().subscribe { t ->
                      emitter.onSuccess(t.size)
                      syncServiceConnectionHelper.unbindService()
                    }
      }
      syncServiceConnectionHelper.bindService()
    }
  }

  @JvmStatic
  fun getCaloriesCheckin(service: CheckInsSyncService, timestamp: Long): Observable<CheckIn> {
    return Observable.create { subscriber ->
      val queryResultListener: CheckInsSyncService.OnQueryResultsListener<CheckInsCursor?> = object : CheckInsSyncService.OnQueryResultsListener<CheckInsCursor?> {
        override fun onQueryResults(checkIns: CheckInsCursor?) {
          // With a null seed, the result is the last non-null row, or null if the cursor is null,
          // empty or fails while being read.
          var result: CheckIn? = extractCheckin(checkIns, null)
          if (result == null) {
            // If no consumed-calories check-in exists for the day, a new one is built for the
            // timestamp, so subscribers receive at most one item followed by completion.
            result = CaloriesManager.createCheckinForFood(Date(timestamp))
          }
          if (result != null) {
            subscriber.onNext(result)
          }
          subscriber.onComplete()
        }
      }
      val start = timestamp
      val res = CaloriesManager.countTimeStampInDays(start, null)
      service.queryCheckInsByTypeAsynchronously("consumedcalories", null, res, queryResultListener)
    }
  }

  @JvmStatic
  public fun getCheckinById(service: CheckInsSyncService, id: String): Observable<ICheckIn> {
    return getCheckinByProperty(service, "remoteid", id)
  }

  @JvmStatic
  public fun getCheckinByGroupId(service: CheckInsSyncService, groupRemoteId: String): Observable<ICheckIn> {
    return getCheckinByProperty(service, "groupRemoteId", groupRemoteId)
  }

  /**
   * Used for both the id and the group-id lookups, where property is the key handed to
   * queryCheckInsByPropertyAsynchronously. Every matching row is emitted.
   */
  private fun getCheckinByProperty(service: CheckInsSyncService, property: String, id: String): Observable<ICheckIn> {
    return Observable.create { subscriber ->
      service.queryCheckInsByPropertyAsynchronously(property, id) { checkIns ->
        extractCheckins(checkIns, subscriber)
      }
    }
  }

  private fun extractCheckins(resultObject: CheckInsCursor?,
      subscriber: ObservableEmitter<ICheckIn>) {
    if (resultObject != null) {
      try {
        if (resultObject.count > 0) {
          val count = resultObject.count
          // Rows are read by position, and positions that return null are skipped without ending
          // the stream.
          for (i in 0 until count) {
            val tempRecord = resultObject.getObjectAtPosition(i)
            if (tempRecord != null) {
              val checkIn = CheckIn(tempRecord.getPrimaryValues(), tempRecord.getSecondaryValues())
              subscriber.onNext(checkIn)
            }
          }
        }
      } catch (e: Exception) {
        e.printStackTrace()
        // The finally block still runs after onError. The emitter drops that later onComplete
        // because the stream has already terminated.
        subscriber.onError(e)
      } finally {
        // The cursor is closed here, so callers that pass a cursor in do not close it themselves.
        if (!resultObject.isClosed) {
          resultObject.close()
        }
        subscriber.onComplete()
      }
    }
  }

  private fun extractCheckin(resultObject: CheckInsCursor?,
      checkin: CheckIn?): CheckIn? {
    var result: CheckIn? = checkin;
    if (resultObject != null) {
      try {
        if (resultObject.count > 0) {
          val count = resultObject.count
          for (i in 0 until count) {
            val tempRecord = resultObject.getObjectAtPosition(i)
            if (tempRecord != null) {
              // Each row overwrites the previous result, so with three rows the third one is
              // returned.
              result = CheckIn(tempRecord.getPrimaryValues(), tempRecord.getSecondaryValues())
            }
          }
        }
      } catch (e: Exception) {
        // Errors are only printed, and result keeps whatever row was assigned before the failure.
        e.printStackTrace()
      } finally {
        if (!resultObject.isClosed) {
          resultObject.close()
        }
      }
    }
    return result
  }

  @JvmStatic
  public fun getTodayCheckinsByTypeAndSubtype(service: CheckInsSyncService, type: String?, subtype: String?): Observable<ICheckIn> {
    return Observable.create { subscriber ->
      val res = CaloriesManager.countTimeStampInDays(System.currentTimeMillis(), null)
      // This query runs synchronously on the subscribing thread, unlike the callback-based queries
      // in the methods above.
      val resultObject: CheckInsCursor? = service.queryCheckInsByType(type, subtype, res)
      extractCheckins(resultObject, subscriber)
    }
  }

  @JvmStatic
  public fun getCheckinsByTypeAndTimeRange(service: CheckInsSyncService, type: String?, to: Long?,
      from: Long?): Observable<ICheckIn> {
    return Observable.create { subscriber ->
      val queryResultListener: CheckInsSyncService.OnQueryResultsListener<CheckInsCursor?> = object : CheckInsSyncService.OnQueryResultsListener<CheckInsCursor?> {
        override fun onQueryResults(checkIns: CheckInsCursor?) {
          extractCheckins(checkIns, subscriber)
        }
      }
      // The arguments are passed as to and then from, the same order as this method's own
      // parameters.
      service.queryCheckInsByTypeAsynchronously(type, null, to, from, queryResultListener)
    }
  }

  @JvmStatic
  public fun getCheckinCount(service: CheckInsSyncService, type: String?, subtype: String?): Observable<ICheckIn> {
    return Observable.create { subscriber ->
      val checkins = service.queryCheckInsByType(type, subtype);
      if (checkins != null) {
        extractCheckins(checkins, subscriber);
      } else {
        subscriber.onComplete()
      }
    }
  }
}
