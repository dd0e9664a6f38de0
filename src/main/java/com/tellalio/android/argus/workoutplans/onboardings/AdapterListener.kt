/*
 * Callback pair through which an adapter reports play and stop requests, each identified by track
 * name.
 */
package com.tellalio.android.argus.workoutplans.onboardings

interface AdapterListener {
    fun onPlay(trackName: String)

    fun onStop(trackName: String)

}
