/*
 * Runtime-retained annotation for String status fields, whose companion constants name the five
 * status values it accepts.
 */
package com.tellalio.android.argus.api.model

@Retention(AnnotationRetention.RUNTIME)
annotation class CoachingStatus{
    companion object {
        const val ACTIVE = "ACTIVE"
        const val EXPIRED = "EXPIRED"
        const val NOT_AVAILABLE = "NOT_AVAILABLE"
        const val MATCHING = "MATCHING"
        const val PAYMENT_FAILED = "PAYMENT_FAILED"
    }
}
