/*
 * Declares a source for the list of store product IDs the app offers.
 */
package com.tellalio.android.argus.payments

interface AppProductsProvider {
    fun provide(): List<String>
}
