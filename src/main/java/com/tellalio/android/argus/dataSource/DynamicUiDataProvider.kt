/*
 * Supplies the popup theme and applies a color to a view group's background.
 */
package com.tellalio.android.argus.dataSource

import android.view.ViewGroup

interface DynamicUiDataProvider {
    fun provideCustomWorkoutPopupData(): CustomWorkoutPopupTheme
    fun changeDrawableBackgroundFromAZB(view: ViewGroup, color: Int)
}
