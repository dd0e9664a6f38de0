/*
 * Pairs a visibility flag with whether the change was debounced, default false.
 */
package com.tellalio.android.instantheartrate

data class ShowHideDebounced(
    val show: Boolean,
    val debounced: Boolean = false
)
