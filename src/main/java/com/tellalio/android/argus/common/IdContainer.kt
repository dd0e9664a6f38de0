/*
 * Contract for objects that carry both a numeric id and a string remote id.
 */
package com.tellalio.android.argus.common

interface IdContainer {
    fun id(): Long
    fun remoteId(): String
}
