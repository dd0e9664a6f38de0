/*
 * Result of promo code validation: a success flag plus optional text from the server.
 */
package com.tellalio.android.argus.service

data class PromoCodeServiceResponse(val success: Boolean, val reason:String?)
