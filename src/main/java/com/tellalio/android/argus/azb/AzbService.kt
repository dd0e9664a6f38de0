/*
 * Contract for fetching app settings as a raw JSON string for a given version code.
 */
package com.tellalio.android.argus.azb

import io.reactivex.Single

interface AzbService {
    fun getAppSettingsJson(versionCode: String): Single<String>
}
