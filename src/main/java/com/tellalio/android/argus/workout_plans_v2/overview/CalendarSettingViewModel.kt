/*
 * Backs a workout calendar settings screen. After init() registers the view model as listener,
 * reload() asks the retriever for the profile, and onRetrieved turns it into four title/text rows
 * posted to the LiveData from getSettingList(). Other calls read the profile from the repository
 * to switch the plan type, start schedule generation, or watch profile changes for a schedule id.
 * Every subscription goes into one CompositeDisposable that init() creates and cleanup() disposes.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileManager
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.workoutplans.WorkoutImplementationProvider

import io.reactivex.disposables.CompositeDisposable

class CalendarSettingViewModel : ViewModel(),
    UserProfileRetriever.UserRetrieveListener {
    private val retriever = UserProfileRetriever()
    /**
     * Created only in init(), so reload, changeToOldPlans, createSchedule,
     * observeUserPlanScheduleIdChanges and cleanup throw if init() has not run first.
     */
    lateinit var disposables: CompositeDisposable
    /**
     * Created lazily by getSettingList(), but onRetrieved writes to it, so getSettingList() must
     * be called before a profile arrives.
     */
    private lateinit var settingList: MutableLiveData<List<WorkoutSetting>>
    private val profileRepository: UserProfileRepository = UserProfileRepositoryImpl()


    /**
     * A null profile still yields all four rows: goal and frequency fall back to their defaults
     * and both durations become empty text. postValue lets this run off the main thread.
     */
    override fun onRetrieved(userProfile: UserProfile?) {
        val settingList = arrayListOf<WorkoutSetting>()
        settingList.add(
            WorkoutSetting(
                "Goal",
                formatGoal(userProfile?.fitnessGoal.orEmpty())
            )
        )
        settingList.add(
            WorkoutSetting(
                "Workout Frequency",
                formatFrequency(userProfile?.workoutFrequency.orEmpty())
            )
        )
        settingList.add(
            WorkoutSetting(
                "Workout Duration",
                formatWorkoutDuration(userProfile?.planDuration ?: 0)
            )
        )
        settingList.add(
            WorkoutSetting(
                "Plan Duration",
                formatPlanDuration(userProfile?.workoutPlanWeeks ?: 0)
            )
        )
        this@CalendarSettingViewModel.settingList.postValue(settingList)
    }

    fun getSettingList(): LiveData<List<WorkoutSetting>> {
        if (!::settingList.isInitialized) {
            settingList = MutableLiveData()
        }
        return settingList
    }

        /**
         * Any unlisted value, including the empty string from a missing goal, shows "Lose Weight".
         */
        private fun formatGoal(goal: String): String {
            return when (goal) {
                "generalFitness" -> "Get Active"
                "buildMuscle" -> "Build Muscle"
                else -> "Lose Weight"
            }
        }

    /**
     * Any unlisted or empty value shows "2 times/week".
     */
    private fun formatFrequency(frequency: String): String {
        return when (frequency) {
            "3_times_week" -> "3 times/week"
            "4+_times_week" -> "4 times/week"
            "5_times_week" -> "5 times/week"
            else -> "2 times/week"
        }
    }

    /**
     * Zero or negative, including the 0 used when the profile is null, gives an empty string.
     */
    private fun formatPlanDuration(duration: Int): String {
        return if (duration > 0) {
            "$duration weeks"
        } else {
            ""
        }
    }

    /**
     * Integer division by 60, so 2700 and 2750 both give "45 mins". Zero or less gives an empty
     * string.
     */
    private fun formatWorkoutDuration(duration: Int): String {
        return if (duration > 0) {
            "${duration/60} mins"
        } else {
            ""
        }
    }

    fun init() {
        disposables = CompositeDisposable()
        // The listener must be set before reload(), or onRetrieved is not called.
        retriever.setRetrieveListener(this)
    }

    fun reload() {
        disposables.add(retriever.retrieveFromProfileRepository())
    }

    /**
     * Fetches the profile, sets its plan type to "regular", saves it through
     * TestProfileRepositoryImpl, and only then runs onChanged. On error, only a log entry is
     * written and onChanged is not called.
     */
    fun changeToOldPlans(onChanged: () -> Unit) {
        disposables.add(
            profileRepository.getUser()
                .ioSingle()
                .subscribe(
                    { profile ->
                        profile.workoutPlanType = "regular"
                        TestProfileRepositoryImpl.updateUser(
                            profile
                        )
                        onChanged.invoke()
                    },
                    { logOnError(it) }
                )
        )
    }

    /**
     * The inner generation subscription joins the same composite, so cleanup() also stops it.
     * Nothing happens if no workout plan service is available.
     */
    fun createSchedule() {
        disposables.add(
            profileRepository.getUser()
                .ioSingle()
                .subscribe(
                    { profile ->
                        WorkoutImplementationProvider
                            .getWorkoutPlanService()
                            ?.generateUserPlanSchedule(profile)
                            ?.subscribe()
                            ?.let { disposables.add(it) }
                    },
                    { logOnError(it) }
                )
        )
    }

    /**
     * Each call returns a new LiveData backed by its own subscription.
     */
    fun observeUserPlanScheduleIdChanges(): LiveData<Long> {
        val userPlanScheduleId = MutableLiveData<Long>()
        disposables.add(
            TestProfileRepositoryImpl
                .userProfileChanges()
                .subscribe(
                    {
                        // Emissions with a null profile or schedule id are dropped. The logged
                        // profile is set before the id is published.
                        it?.workoutPlanScheduleId?.toLong()?.let { scheduleId ->
                            UserProfileManager.setLoggedUserProfile(it)
                            userPlanScheduleId.value = scheduleId
                        }
                    },
                    { logOnError(it) }
                )
        )
        return userPlanScheduleId
    }

    fun cleanup() {
        // After disposal, the composite disposes anything added later right away, so init() must
        // run again before reuse.
        disposables.dispose()
    }
}
