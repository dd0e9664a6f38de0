/*
 * Deletes check-ins by making new CheckIn copies with their version raised by one and passing them
 * to CheckinSyncServiceAPI. It then calls back once a local broadcast with action "checkin"
 * arrives. The receiver is registered before the service call, so a broadcast sent during or right
 * after that call still reaches it. After running the callback, the receiver unregisters itself
 * when the delivered context is non-null.
 */
package com.tellalio.android.argus.check_ins

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.utils.AppContextProvider

class DeleteCheckInsUseCase(private val context: Context = AppContextProvider.getContext()) {
    private val localBroadcastManager = LocalBroadcastManager.getInstance(context)

    fun delete(checkIns: List<ICheckIn>?, onDeleted: () -> Unit) {
        checkIns?.takeIf { it.isNotEmpty() }?.let {
            // A null or empty list returns at once, so no receiver is registered and onDeleted is
            // never called.
            val checkInsArray = Array<ICheckIn?>(it.size, { null })

            for ((index, checkIn) in it.withIndex()) {
                val newCheckIn = CheckIn(checkIn.primaryValues, checkIn.secondaryValues).also {
                    // Raises the copy's version by one, reading the version the copy holds right
                    // after it is built.
                    it.version = it.version + 1
                }

                checkInsArray[index] = newCheckIn
            }

            val onDeletedReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    onDeleted()
                    context?.let {
                        localBroadcastManager.unregisterReceiver(this)
                    }
                }
            }

            localBroadcastManager.registerReceiver(onDeletedReceiver, IntentFilter("checkin"))
            CheckinSyncServiceAPI.deleteCheckins(context, checkInsArray)
        }
    }
}
