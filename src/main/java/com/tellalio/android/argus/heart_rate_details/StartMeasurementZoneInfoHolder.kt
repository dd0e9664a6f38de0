/*
 * Holds the static start-measurement page and binds no data.
 */
package com.tellalio.android.argus.heart_rate_details

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class StartMeasurementZoneInfoHolder(view: View) : RecyclerView.ViewHolder(view) {
}
