/*
 * Single callback through which a holder sets a transparent view's visibility from an integer.
 */
package com.tellalio.android.argus.calories.common

interface TransparentViewStateManager {

    fun showTransparentView(visible:Int)
}
