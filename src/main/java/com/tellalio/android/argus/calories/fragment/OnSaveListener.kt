/*
 * Contract a host calls to save, given its save button and optional progress bar.
 */
package com.tellalio.android.argus.calories.fragment

import android.widget.ProgressBar
import android.widget.TextView

interface OnSaveListener {
    fun save(save: TextView, progressBar: ProgressBar?)
}
