/*
 * Contract for a log category: icon name, display name and Type, parcelable.
 */
package com.tellalio.android.argus.v3logger

import android.os.Parcelable

interface LogCategory : Parcelable{
    fun drawable(): String
    fun name(): String
    fun type(): Type
}
