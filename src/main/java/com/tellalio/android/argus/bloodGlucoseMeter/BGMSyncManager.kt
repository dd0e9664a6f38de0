/*
 * Turns meter readings into glucose check-ins and stores only the new ones. newGlucoseReadings
 * drops non-finite values, binds the check-in sync service and queries the stored glucose
 * check-ins. When they arrive, it calls uploadRecords and then unbinds. uploadRecords builds a
 * check-in per record with createCheckin, keeps those whose remote id is not already stored, sorts
 * them by timestamp, inserts them and reports to the listener.
 */
package com.tellalio.android.argus.bloodGlucoseMeter

import android.content.Context
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.check_ins.readCheckIns
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.UnitsConversionUtils

class BGMSyncManager(val context: Context, listener: BGMSyncManagerListener) {

    lateinit var listener: BGMSyncManagerListener

    init {
        this.listener = listener
    }

    fun newGlucoseReadings(records: List<BGMRecord>){
        val filteredRecords = records.filter {
            !it.glucose.isInfinite() && !it.glucose.isNaN()
        }

        // If nothing is left after filtering, the service is never bound and the listener is never
        // called.
        if (filteredRecords.size == 0) return

        val checkinHelper = CheckinsSyncServiceConnectionHelper(AppContextProvider.getContext())
        // The query runs only once the service reports ready, and only if the online handle is
        // non-null. Unbinding happens inside the query callback, after the stored check-ins have
        // been read.
        checkinHelper.setOnServiceReadyListener { online, offline ->

            online?.queryCheckInsByTypeAsynchronously("glucose",
                { cursor ->
                    val checkins: MutableList<ICheckIn> = cursor.readCheckIns().toMutableList<ICheckIn>()


                    uploadRecords(checkins, filteredRecords)

                    checkinHelper.unbindService()
                })
        }
        checkinHelper.bindService()
    }

    private fun uploadRecords(bgCheckins: List<ICheckIn>, recordings: List<BGMRecord>) {
        val measureList = recordings.map {
             createCheckin(it)
        }
        val measuresToInsert = mutableListOf<CheckIn>()

        //Diff the records
        measureList.forEach({ record ->
            if (bgCheckins.firstOrNull({ it.remoteId == record.remoteId }) == null) {
                measuresToInsert.add(CheckIn(record.primaryValues, record.secondaryValues))
            }
        })


        if (measuresToInsert.size > 1) {
            measuresToInsert.sortBy {
                it.timeStamp
            }
        }

        CheckinSyncServiceAPI.insertCheckinList(AppContextProvider.getContext(), measuresToInsert)

        // The count covers every built check-in, including any skipped above. measureList is never
        // empty here because filtering left at least one record. With exactly one record, its
        // check-in is passed whether or not it was inserted.
        if (measureList.size > 1) {
            listener.onRecordsSynced(measureList.size)
        } else {
            listener.onCheckinSynced(measureList.first())
        }
    }

    private fun createCheckin(glucoseRecord: BGMRecord): ICheckIn {
        val checkin = CheckIn("glucose")
        var glucose = 0.0
        when (glucoseRecord.units) {
            BGMUnit.MGDL -> glucose = (glucoseRecord.glucose.toDouble())
            BGMUnit.MMOL -> glucose = (UnitsConversionUtils.mmolLTomgdL(glucoseRecord.glucose))
            // UNKNOWN leaves glucose at 0.0, while the remote id still uses the raw value.
            BGMUnit.UNKNOWN -> {}
        }

        // Uses the raw value and unit, not the converted one. For example, sequence 12, glucose
        // 5.5, MMOL, meter "M1" gives "glucose-12-5.5-MMOL-M1".
        val remoteId = "glucose-${glucoseRecord.sequenceNumber}-${glucoseRecord.glucose}-${glucoseRecord.units}-${glucoseRecord.meterId}"

        checkin.setProperty("remoteid", remoteId)
        checkin.setProperty("client_id", "com.cyvoria.glucosebuddyfree.import.bluetoothbgm")
        checkin.setProperty("glucose", glucose)
        checkin.setValue(glucose)
        checkin.setProperty("timestamp", glucoseRecord.date.time)
        checkin.setProperty("bgmName", glucoseRecord.meterName)

        return checkin
    }
}
