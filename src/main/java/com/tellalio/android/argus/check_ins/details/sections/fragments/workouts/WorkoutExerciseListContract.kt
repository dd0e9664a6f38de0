/*
 * Declares the contract between the workout exercise list screen and its presenter. The View side
 * receives the data the presenter prepares: logged exercises with the user profile, heart-rate
 * strings, styled insight and workout-day texts, equipment and check-ins. The Presenter side is
 * driven by the screen. It refreshes data for a check-in, binds and unbinds a sync service,
 * handles exercise clicks, and builds the styled texts. View.NULL is an implementation that
 * accepts every call and does nothing.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments.workouts

import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.common.BasePresenter
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess

interface WorkoutExerciseListContract {
    interface View {
        fun loadExerciseAdapater( exercises: List<LoggedExerciseAccess>, userProfile: UserProfile )
        fun showHeartRateView(averageHR: String, maxHR: String )
        fun hideHeartRateView()
        fun updateInsightView(difference: Double, spannableText: SpannableStringBuilder )
        fun updateInsightViewVisibility()
        fun updateWorkoutDays(spannableText: SpannableStringBuilder )
        fun showWorkoutDays(spannableText: SpannableStringBuilder )
        fun updateUserProfile(userProfile: UserProfile)
        fun updateEquipmentView(exercise: Exercise?)
        fun showInsightsView( checkins: ArrayList<CheckIn> )
        fun setDoWorkoutVisible(visible: Boolean)

        companion object {
            // Every override has an empty body, so any presenter call made on this object has no
            // effect and never throws.
            val NULL: View = (object : View {
                override fun setDoWorkoutVisible(visible: Boolean) {

                }

                override fun showInsightsView(checkins: ArrayList<CheckIn>) {

                }

                // The adapter name is spelled this way in the interface, and every implementation
                // must override it under that exact name.
                override fun loadExerciseAdapater(
                        exercises: List<LoggedExerciseAccess>,
                        userProfile: UserProfile
                ) {

                }

                override fun showHeartRateView(averageHR: String, maxHR: String) {
                }

                override fun hideHeartRateView() {

                }

                override fun updateInsightView(difference: Double, spannableText: SpannableStringBuilder) {
                }

                override fun updateInsightViewVisibility() {
                }

                override fun updateWorkoutDays(spannableText: SpannableStringBuilder) {
                }

                override fun showWorkoutDays(spannableText: SpannableStringBuilder) {
                }

                override fun updateUserProfile(userProfile: UserProfile) {
                }

                override fun updateEquipmentView(exercise: Exercise?) {

                }

            }) as View
        }
    }

    interface Presenter : BasePresenter{
        fun refreshData(mCheckIn: ICheckIn)
        /**
         * Declared together with unbindSyncService, so whatever binds here has a matching call for
         * releasing it.
         */
        fun bindSyncService()
        fun unbindSyncService()
        fun handleExerciseClick( exerciseAccess: LoggedExerciseAccess?, position: Int )
        fun isPremium(): Boolean
        /**
         * Returns an Int week number for a timestamp, computed relative to the check-in that is
         * passed in.
         */
        fun getWeekNumber(timestamp: Long, checkIn: ICheckIn): Int
        fun heightAndTextForWorkoutPremiumUser(checkIns: List<ICheckIn>)
        fun getWeekCountText(checkIns: List<CheckIn>): SpannableStringBuilder
        fun getAllCheckins()
        /**
         * Takes the builder and a bold StyleSpan and returns a SpannableStringBuilder, so callers
         * can chain the result into further appends.
         */
        fun setSpannableString(valueStr: String, spannableText: String, ssBuilder: SpannableStringBuilder, boldSpan: StyleSpan): SpannableStringBuilder
        fun onPause()
    }

}
