/*
 * ViewHolder that holds its view as is, with no child lookups.
 */
package com.tellalio.android.argus.heart_rate_details

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FatBurnZoneInfoHolder internal constructor(view: View) :
    RecyclerView.ViewHolder(view)
