/*
 * An asset list with an overall status, which default to empty and INACTIVE.
 */
package com.tellalio.android.argus.api.model

class ApiAssetListModel {
    var assets: List<ApiAssetModel> = listOf()
    var status: AssetStatus = AssetStatus.INACTIVE

    /**
     * This is an exact, case-sensitive type match; an empty list gives false.
     */
    fun containsCoachingPremium(): Boolean {
        for (asset in assets) {
            if (asset.type == ApiAssetModel.COACHING_PREMIUM) {
                return true
            }
        }
        return false
    }
}
