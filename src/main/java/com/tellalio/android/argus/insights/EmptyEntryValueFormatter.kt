/*
 * A DefaultValueFormatter with zero decimal digits whose point labels are always empty strings.
 */
package com.tellalio.android.argus.insights

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.DefaultValueFormatter

open class EmptyEntryValueFormatter : DefaultValueFormatter(0) {
  override fun getPointLabel(entry: Entry): String {
    return ""
  }
}
