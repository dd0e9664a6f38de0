package com.tellalio.android.argus.api

import com.tellalio.android.argus.api.model.PremiumCredits
import com.tellalio.android.argus.api.model.ReferralHistory

import io.reactivex.Completable
import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.POST

interface ReferralsApi {

    /**
     * The rewards the user earned for invites so far.
     */
    @GET("v2/referrals/history")
    fun getReferralHistory(): Observable<ReferralHistory>

    /**
     * The months of premium earned and not used yet.
     */
    @GET("v2/referrals/credits")
    fun getAvailableCredits(): Observable<PremiumCredits>

    /**
     * Turns the earned months into premium time.
     */
    @POST("v2/referrals/redeem")
    fun redeemReferrals(): Completable
}
