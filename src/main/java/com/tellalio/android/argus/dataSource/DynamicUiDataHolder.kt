/*
 * Holds one shared provider; reading it before it is assigned throws.
 */
package com.tellalio.android.argus.dataSource

object DynamicUiDataHolder {
    lateinit var provider: DynamicUiDataProvider
}
