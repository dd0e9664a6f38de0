/*
 * Builds the product ID list from a comma-separated "productIds" value returned by
 * AZB.GetProductIds(). When that call returns null, it falls back to two fixed IDs.
 */
package com.tellalio.android.argus.payments

import com.tellalio.android.argus.utils.AZB

class AppProductsProviderImpl : AppProductsProvider {

    override fun provide(): List<String> {
        val PRODUCTS = mutableListOf<String>()
        val params = AZB.GetProductIds()
        if(PRODUCTS.size == 0) {
            if(params != null) {
                val prodIds = params["productIds"]!!.split(",").toTypedArray()
                // At most the first two IDs are kept: "a,b,c" yields [a, b] and "a" yields [a].
                if (prodIds.size > 1){
                    PRODUCTS.add(prodIds[0])
                    PRODUCTS.add(prodIds[1])
                } else {
                    PRODUCTS.add(prodIds[0])
                }
            } else {
                PRODUCTS.add("com.fitnessbuddy.premium.glucosebuddy.1m.10usd.int")
                PRODUCTS.add("com.fitnessbuddy.premium.glucosebuddy.1y.40usd.int")
            }
        }

        return PRODUCTS.toList()
    }

}
