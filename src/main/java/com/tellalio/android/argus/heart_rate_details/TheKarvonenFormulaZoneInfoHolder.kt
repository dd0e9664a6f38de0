/*
 * Holds the static Karvonen formula page and binds no data.
 */
package com.tellalio.android.argus.heart_rate_details

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class TheKarvonenFormulaZoneInfoHolder(view: View) : RecyclerView.ViewHolder(view) {
}
