/*
 * Drives an onboarding screen where the user picks a weekly weight-change rate. onCreate
 * subscribes to the shared user stream, takes the profile and unit system from it, and fills the
 * view with the current weight and the stored rate. Radio changes store an unsigned rate under
 * "calories_per_week". onNextClick gives that rate a sign by comparing the stored target weight
 * against the current weight, then hands the profile to the view. mUserProfile and unitsType are
 * set only inside the subscription, so the other methods depend on onCreate's first emission
 * having arrived.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.SharedPreferences
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.utils.NumberFormatUtils
import com.cyvoria.glucosebuddyfree.R

class WeightLoseGainPresenter(private var context: Context?,
                              private var view: WeightLoseGainContract.View?, private val mSharedPreferences: SharedPreferences, profileRetriever: UserProfileRetriever) : WeightLoseGainContract.Presenter {
    private var mUserProfile: UserProfile? = null
    /**
     * Set once, from the first emission; later emissions get this value pushed onto their profile
     * instead of replacing it.
     */
    private var unitsType: UnitsType? = null
    override fun onCreate() {
        TestProfileRepositoryImpl.user.subscribe {userProfile ->
            mUserProfile = userProfile

            // On the first emission, a null profile or null units both fall back to
            // UnitsType.DEFAULT.
            if (unitsType == null) {
                unitsType =
                    if (userProfile != null) {
                        if (mUserProfile?.units != null) {
                            mUserProfile?.units
                        } else {
                            UnitsType.DEFAULT
                        }
                    } else {
                        UnitsType.DEFAULT
                    }
            } else {
                // Keeps later profile emissions on the same units as the first, so the rates
                // offered stay in one unit system.
                userProfile!!.units = unitsType
            }

            view!!.initBackArrow()
            view!!.radioCheckedListener()
            val numberFormat = NumberFormatUtils.newInstance()
            numberFormat.maximumFractionDigits = 1
            // Rounds the weight to one fraction digit by formatting and parsing it back, e.g.
            // 72.46 becomes 72.5f.
            val currentStateWeight = java.lang.Float.valueOf(numberFormat.format(mUserProfile!!.weightOrDefault))
            // With no rate stored yet, metric starts at 0.25 and any other unit type at 0.5.
            val defaultWeight = if (unitsType == UnitsType.METRIC) 0.25f else 0.5f
            // abs is needed because onNextClick may have saved the rate as a negative number.
            val lostWeight = Math.abs(mSharedPreferences.getFloat("calories_per_week", defaultWeight))
            val calorieGainLOseWeight = mSharedPreferences.getFloat("calorie_gain_lose_weight", 0f)
            if (unitsType == UnitsType.METRIC) {
                view!!.setKGRadioButtonValues(lostWeight, calorieGainLOseWeight, currentStateWeight, unitsType!!)
            } else {
                view!!.setLBSRadioButtonValues(lostWeight, calorieGainLOseWeight, currentStateWeight, unitsType!!)
            }

        }
    }

    override fun onResume() {

    }

    /**
     * Drops the view and context so the presenter holds no screen references after destruction.
     */
    override fun onDestroy() {
        view = null
        context = null
    }

    /**
     * The stored rate becomes positive when the target weight exceeds the current weight and
     * negative otherwise. For example, a target of 65 and a weight of 70 with a rate of 0.5 stores
     * -0.5.
     */
    override fun onNextClick() {
        val defaultWeight = if (unitsType == UnitsType.METRIC) 0.25f else 0.5f
        val lostWeight = Math.abs(mSharedPreferences.getFloat("calories_per_week", defaultWeight))
        val calorieGainLOseWeight = mSharedPreferences.getFloat("calorie_gain_lose_weight", 0f)
        val userActualWeight = mSharedPreferences.getFloat("USERS_ACTUAL_WEIGHT", 0f)
        if (mUserProfile!!.weight != null) {
            if (calorieGainLOseWeight > mUserProfile!!.weight!!.toFloat()) {
                mSharedPreferences.edit().putFloat("calories_per_week", lostWeight).apply()
            } else {
                mSharedPreferences.edit().putFloat("calories_per_week", -lostWeight).apply()
            }
        } else {
            // With no profile weight, the saved actual weight (0 if absent) is compared against
            // the target and then written into the profile, which is saved through the repository.
            if (calorieGainLOseWeight > userActualWeight) {
                mSharedPreferences.edit().putFloat("calories_per_week", lostWeight).apply()
            } else {
                mSharedPreferences.edit().putFloat("calories_per_week", -lostWeight).apply()
            }
            mUserProfile!!.weight = userActualWeight.toDouble()
            TestProfileRepositoryImpl.updateUser(mUserProfile!!)
        }
        view!!.callNextIntent(mUserProfile)
    }

    /**
     * Maps each option to a rate magnitude, with the metric value always half the other one:
     * 0.25/0.5, 0.5/1.0, 0.75/1.5 and 1.0/2.0.
     */
    override fun onRadioButtonCheckChange(checkedId: Int) {
        when (checkedId) {
            R.id.radio_button_lose_weight1 -> {
                val minWeightLost = if (unitsType == UnitsType.METRIC) 0.25 else 0.5
                mSharedPreferences.edit().putFloat("calories_per_week", minWeightLost.toFloat()).apply()
                view!!.updateRadioText(checkedId)
            }
            R.id.radio_button_lose_weight2 -> {
                val minWeightLost = if (unitsType == UnitsType.METRIC) 0.5 else 1.0
                mSharedPreferences.edit().putFloat("calories_per_week", minWeightLost.toFloat()).apply()
                view!!.updateRadioText(checkedId)
            }
            R.id.radio_button_lose_weight3 -> {
                val midWeightLost = if (unitsType == UnitsType.METRIC) 0.75 else 1.5
                mSharedPreferences.edit().putFloat("calories_per_week", midWeightLost.toFloat()).apply()
                view!!.updateRadioText(checkedId)
            }
            R.id.radio_button_lose_weight4 -> {
                // The condition is negated compared with the branches above, but metric still gets
                // 1.0 and every other unit type gets 2.0.
                val maxWeightLost = if (unitsType != UnitsType.METRIC) 2.0 else 1.0
                mSharedPreferences.edit().putFloat("calories_per_week", maxWeightLost.toFloat()).apply()
                view!!.updateRadioText(checkedId)
            }
            else -> {
                val minWeightLost = if (unitsType == UnitsType.METRIC) 0.25 else 0.5
                mSharedPreferences.edit().putFloat("calories_per_week", minWeightLost.toFloat()).apply()
                view!!.updateRadioText(checkedId)
            }
        }
    }


}
