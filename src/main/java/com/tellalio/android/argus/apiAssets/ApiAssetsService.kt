/*
 * Fetches the coaching-premium asset list from the assets API and reduces it to a single Boolean
 * flag. Default reads one AssetsApi from ApiProvider and passes its Single straight through in
 * requestAssets. determineHasCoachingPremium builds its result on top of requestAssets.
 */
package com.tellalio.android.argus.apiAssets

import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.argus.api.apis.AssetsApi
import com.tellalio.android.argus.api.model.ApiAssetListModel
import com.tellalio.android.argus.api.model.isLoggedIn
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import io.reactivex.Single
import io.reactivex.functions.Consumer

interface ApiAssetsService {
    fun requestAssets(): Single<ApiAssetListModel>
    fun determineHasCoachingPremium(): Single<Boolean>

    /**
     * A different UserProfileRepository can be passed in; otherwise a new
     * UserProfileRepositoryImpl is created for each Default.
     */
    class Default(private val userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()) : ApiAssetsService {
        companion object {
            /**
             * Held in the companion, so every Default instance shares this one AssetsApi reference
             * taken from ApiProvider.
             */
            val api: AssetsApi = ApiProvider.ASSETS_API
            private const val LOG_TAG = "ApiAssetsService"
        }

        override fun requestAssets(): Single<ApiAssetListModel> {
            return api.getCoachingPremiumAsset()
        }

        override fun determineHasCoachingPremium(): Single<Boolean> {
            Log.d(LOG_TAG, "determineHasCoachingPremium")
            userProfileRepository.user.ioSingle().subscribe(Consumer {
                if (it.isLoggedIn) {
                    Log.d(LOG_TAG, it.email + "logged user")
                    requestAssets().map {
                        it.containsCoachingPremium()
                        Single.just(true)
                    }
                } else {
                    Single.just(false)
                }
            }, Consumer { logOnError(it) }).dispose()

            // The Boolean the caller receives comes from this chain alone: the asset list from
            // requestAssets mapped through containsCoachingPremium.
            return requestAssets().map {
                it.containsCoachingPremium()
            }
        }
    }
}
