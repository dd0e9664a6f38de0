/*
 * Loads one workout-plan schedule, marks which scheduled workouts already have a matching
 * check-in, and publishes the result as a map from day number to that day's items. init stores the
 * schedule id, creates the repository and starts loadSchedule. The repository result then goes to
 * filterWithTodayCheckins, which binds the check-ins sync service, reads workout, workout-log and
 * steps check-ins, and posts to userSchedule, completedPercentage and isLoading.
 * getUserScheduleLiveData must be called before init, because it creates userSchedule only while
 * scheduleId is still unset.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.readCheckIns
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutPlanScheduleJson
import com.tellalio.android.argus.workout_plans_v2.repository.WorkoutPlanV2Repository
import com.tellalio.android.argus.workout_plans_v2.repository.WorkoutPlanV2RepositoryImplementation

import java.util.Date

class CalendarOverviewViewModel(application: Application) : DisposableViewModel(application) {
    private lateinit var repository: WorkoutPlanV2Repository
    /**
     * Values are List<Any> because a day's list can hold schedule workout days and, for today's
     * day number, a steps CheckIn.
     */
    private lateinit var userSchedule: MutableLiveData<Map<Int, List<Any>>>

    // Share of scheduled workouts that are completed
    var completedPercentage = MutableLiveData<Float>()
    /**
     * Set only after init has created the repository and started the first load.
     */
    var initialized = false
    lateinit var scheduleId: String
    var isLoading = MutableLiveData<Boolean>()

    /**
     * repository and scheduleId are lateinit, so this must run before loadSchedule or anything
     * else that reads them.
     */
    fun init(scheduleId: String) {
        this.scheduleId = scheduleId
        repository = WorkoutPlanV2RepositoryImplementation()
        loadSchedule()
        initialized = true
    }

    fun getUserScheduleLiveData(): LiveData<Map<Int, List<Any>>> {
        if (!this::scheduleId.isInitialized) {
            userSchedule = MutableLiveData()
        }

        return userSchedule
    }

    fun loadSchedule() {
        // Set with value rather than postValue, so this must be called on the main thread.
        isLoading.value = true
        // On error only the loading flag is cleared; userSchedule and completedPercentage keep
        // their previous values.
        val disposable = repository.getUserSchedule(scheduleId).subscribe({ json ->
            filterWithTodayCheckins(json)
        }) { e ->
            Log.e("TAG", "{" + e + ".message}")
            isLoading.postValue(false)
        }
        disposeOnDetach(disposable)
    }

    //Filter completed check-ins for exercise connect or inner checkin application
    private fun filterWithTodayCheckins(schedule: WorkoutPlanScheduleJson) {
        // A new helper is built on each load. The listener must be registered before bindService
        // at the end of this method so it can run once the service is ready.
        val checkinsSyncServiceConnectionHelper = CheckinsSyncServiceConnectionHelper(AppContextProvider.getContext())
        checkinsSyncServiceConnectionHelper.setOnServiceReadyListener { checkinsService, serviceConnection ->
            // Query the check_ins
            val queries = mutableListOf<Map<String, String>>(
                hashMapOf(
                    "type" to "activity",
                    "subtype" to "workout"
                ),
                hashMapOf("type" to "workout_log"),
                hashMapOf("type" to "steps")
            )
            checkinsService.queryCheckInsByTypesAsynchronously(
                queries,
                null, null
            ) {
                val list = ArrayList<CheckIn>()
                // The result is used below as a key in the same map as the schedule's day numbers,
                // so both must use the same day count.
                val todayInDays = CaloriesManager.countTimeStampInDays(Date().time, null)

                // A null result leaves list empty, so no day is marked completed and no steps
                // entry is added for today.
                if (it != null) {
                    val checkins = it.readCheckIns()
                    // An exception stops reading but keeps the check-ins already copied, and
                    // finally closes the result whether or not reading failed.
                    try {
                        var stepsRecorded = false
                        for (checkIn in checkins) {
                            if (checkIn.type == "steps") {
                                // Only the first steps check-in of today is kept
                                if (checkIn.countTimestampInDays() == todayInDays && !stepsRecorded) {
                                    // Each check-in is rebuilt from its primary and secondary
                                    // values before the result is closed.
                                    list.add(CheckIn(checkIn.primaryValues, checkIn.secondaryValues))
                                    stepsRecorded = true
                                }
                            } else {
                                list.add(CheckIn(checkIn.primaryValues, checkIn.secondaryValues))
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        if (!it.isClosed) {
                            it.close()
                        }
                    }
                }

                //Mark scheduled workouts that have a matching check-in since the schedule start as completed
                val newSchedule: MutableMap<Int, MutableList<Any>> = mutableMapOf()
                val set = mutableSetOf<String>()
                // A missing schedule timestamp becomes 0, so every matching check-in counts no
                // matter when it was made.
                val timeStamp = schedule.timestamp ?: 0L
                var count = 0
                for ((dayNumber, workoutDay) in schedule.schedule) {
                    val exercises = newSchedule[dayNumber.toInt()] ?: mutableListOf()
                    for (checkIn in list) {
                        // Steps use the check-in id, workout logs use workout_uuid, and all other
                        // check-ins use workout_id, falling back to id and then "".
                        val workoutId = when (checkIn.type) {
                            "steps" -> checkIn.id ?: ""
                            "workout_log" -> checkIn.getPropertyAsString("workout_uuid")
                            else -> checkIn.getPropertyAsString("workout_id") ?: checkIn.id ?: ""
                        }
                        if (workoutId == workoutDay.id && checkIn.timeStamp >= timeStamp) {
                            // This changes the workoutDay inside the schedule object itself, not a
                            // copy.
                            workoutDay.completed = true
                            set.add(workoutId)
                        }
                    }
                    // Every schedule entry is added whether or not it matched, so count is the
                    // number of schedule entries.
                    exercises.add(workoutDay)
                    newSchedule[dayNumber.toInt()] = exercises
                    count += 1
                }

                if (count > 0) {
                    // set holds distinct workout ids, so repeated workouts count once. For
                    // example, days with ids A, B, A and C, plus one check-in for A, mark both A
                    // days completed but give 1 / 4 = 0.25.
                    completedPercentage.postValue(set.size.toFloat() / count)
                } else {
                    completedPercentage.postValue(0.0F)
                }

                // Add today's steps check-in to today's entry
                val number = todayInDays.toInt()
                val oldList = newSchedule[number]
                var mutableList = oldList ?: mutableListOf<Any>()
                for (checkIn in list) {
                    if (checkIn.type == "steps") {
                        mutableList.add(checkIn)
                    }
                }
                if (mutableList.size > 0) {
                    newSchedule[number] = mutableList
                }

                isLoading.value = false
                // toSortedMap orders the days by ascending day number.
                userSchedule.postValue(newSchedule.toSortedMap())
                // Unbinds only after the results are posted, so each load binds and unbinds the
                // service once.
                checkinsSyncServiceConnectionHelper.unbindService()
            }
        }
        checkinsSyncServiceConnectionHelper.bindService()
    }
}
