/*
 * Holds the static warm-up page and binds no data.
 */
package com.tellalio.android.argus.heart_rate_details

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class WarmUpZoneInfoHolder(view: View) : RecyclerView.ViewHolder(view) {
}
