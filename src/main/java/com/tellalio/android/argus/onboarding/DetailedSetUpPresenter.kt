/*
 * Loads the user profile through TestProfileRepositoryImpl when the view is created. Each emitted
 * profile is handed to the view, and then the goal weight stored in shared preferences is compared
 * with the profile weight. That comparison decides whether the goal plan is shown. getDateValue
 * estimates the day the goal is reached from the weekly rate, and suffixForDayInDate adds an
 * ordinal suffix to that day. The view must stay attached while the subscription is live;
 * onDestroy clears the subscription before it drops the view.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.SharedPreferences
import android.view.View

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.settings.SettingsHelper
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.NumberFormatUtils
import com.tellalio.android.argus.utils.UnitsConversionUtils
import com.tellalio.android.argus.utils.datetime.DateUtils

import io.reactivex.disposables.CompositeDisposable

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class DetailedSetUpPresenter(
    private val mContext: Context,
    private var view: DetailedSetUpContract.View?,
    private val mSharedPreferences: SharedPreferences,
    profileRetriever: UserProfileRetriever?,
    settingsHelper: SettingsHelper?
) : DetailedSetUpContract.Presenter {

    private var mUserProfile: UserProfile? = null
    private val dispsoable = CompositeDisposable()

    override fun onCreate() {
        // The view callbacks run in a fixed order: profile, then goal plan and goal text, then
        // back arrow. This means the view already holds the profile when the goal plan is built.
        dispsoable.add(TestProfileRepositoryImpl.getUser().subscribe {
            mUserProfile = it
            view!!.updateUserProfile(mUserProfile)
            compareWeightValue()
            view!!.initBackArrow()
        })

    }

    private fun compareWeightValue() {
        NumberFormatUtils.newInstance().maximumFractionDigits = 1
        val f1 = mUserProfile!!.weightOrDefault.toFloat()
        // A missing goal weight reads as 0, which differs from any nonzero profile weight, so the
        // plan is shown.
        val f2 = mSharedPreferences.getFloat("calorie_gain_lose_weight", 0F)
        val result = f2.compareTo(f1)
        val date = getDateValue(f2)

        // Only equality matters for visibility. A goal above or below the current weight shows the
        // plan, and an equal goal hides it; the date string is computed in every case.
        if (result > 0) {
            Log.i("f1 is greater than f2")
            view!!.updateGoalPlanView(View.VISIBLE, f2, date, mUserProfile)
        } else if (result < 0) {
            Log.i("f1 is less than f2")
            view!!.updateGoalPlanView(View.VISIBLE, f2, date, mUserProfile)
        } else { // f1 and f2 are equal
            Log.i("f1 is equal to f2")
            view!!.updateGoalPlanView(View.GONE, f2, date, mUserProfile)
        }
        view!!.setGoalTextValue()
    }


    private fun getDateValue(goalWeightKG: Float): String {
        // The weekly rate defaults to 0.5 when unset. For imperial profiles it is treated as
        // pounds and converted below, so the difference and the rate share kilograms.
        var weekChange = mSharedPreferences.getFloat("calories_per_week", 0.5F).toDouble()

        // Convert to kilograms for calculation
        if (mUserProfile!!.units == UnitsType.IMPERIAL)
            weekChange = UnitsConversionUtils.poundsToKilograms(weekChange)


        val diff = Math.abs(goalWeightKG - mUserProfile!!.weightOrDefault).toDouble()

        // Example: current weight 80, goal 75 and rate 0.5 give diff 5 and temp 10 weeks, so the
        // day count below is 70.
        val temp = diff / weekChange
        // Number of days until the goal weight is reached
        val remainWeeks = Math.abs(Math.round(temp * 7))

        // remainWeeks is a Long, so the millisecond product is computed in Long arithmetic; 70
        // days adds 6,048,000,000 ms to the current time.
        val targetDate = Date(Date().time + remainWeeks * 60 * 60 * 24 * 1000)

        var goalDay = DateUtils.getFormatedDateString(targetDate, "dd")
        val goalMonth = DateUtils.getFormatedDateString(targetDate, "MMM")


        val dayFormat = mContext.getString(R.string.goal_body_detail_date_format)
        // The string resource receives the day, the suffix and the month abbreviation as its
        // arguments, in that order.
        val resultDateFormat = String.format(dayFormat, goalDay, suffixForDayInDate(targetDate), goalMonth)
        return resultDateFormat
    }


    /**
     * Days 11 to 13 are tested before the last digit, so they get th. Otherwise the last digit
     * decides: 1 and 21 give st, 22 gives nd, 23 gives rd, and 30 gives th.
     */
    private fun suffixForDayInDate(inputDate: Date): String {
        val cal = GregorianCalendar()
        cal.time = inputDate
        val date = cal.get(Calendar.DAY_OF_MONTH)
        if (date >= 11 && date <= 13) {
            return "th"
        }
        when (date % 10) {
            1 -> return "st"
            2 -> return "nd"
            3 -> return "rd"
            else -> return "th"
        }
    }

    /**
     * Clearing first disposes the subscription, so its callback cannot reach the nulled view
     * through view!!.
     */
    override fun onDestroy() {
        dispsoable.clear()
        view = null

    }
}
