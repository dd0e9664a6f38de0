/*
 * Calls the app settings API with a fixed application id and the given version code, and returns
 * the response body as a string.
 */
package com.tellalio.android.argus.azb

import com.tellalio.android.argus.api.ApiProvider

class AzbServiceImpl : AzbService {
    override fun getAppSettingsJson(versionCode: String) = ApiProvider.APP_SETTINGS_API
            .getAppSettings("com.cyvoria.glucosebuddyfree", versionCode)
            .map { it.string() }
}
