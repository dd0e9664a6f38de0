/*
 * Lists daily dose frequencies, each holding its times-per-day count and rendering a localized
 * label.
 */
package com.tellalio.android.argus.medicines.model

import android.content.Context
import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.AppContextProvider

/**
 * The default context is fetched as each constant is created on first use of the enum, so
 * AppContextProvider must already hold one.
 */
enum class MedicineFrequency private constructor(val value: Double, val context: Context = AppContextProvider.getContext()) {
    ONCE_A_DAY(1.0){
        override fun toString(): String {
            return context.getString(R.string.once_a_day)
        }
    },
    TWICE_A_DAY(2.0),
    THRICE_A_DAY(3.0),
    FOUR_TIMES_A_DAY(4.0),
    FIVE_TIMES_A_DAY(5.0),
    SIX_TIMES_A_DAY(6.0);

    override fun toString(): String {
        // THRICE_A_DAY formats its 3.0 as the integer 3, while ONCE_A_DAY overrides this with its
        // own string.
        return String.format(context.getString(R.string.x_times_a_day), value.toInt())
    }
}
