/*
 * Builds a personal workout schedule from a user profile and saves it. The fitness goal picks a
 * plan type and the frequency picks the weekdays. The weekly plans for that type are fetched from
 * the repository and laid onto calendar dates, starting with the current week. Weekdays in the
 * first week that are already past are moved into one extra trailing week. The built schedule is
 * created through the repository, and the returned id is stored on the profile, which is then
 * updated.
 */
package com.tellalio.android.argus.workout_plans_v2.manager

import com.fasterxml.jackson.databind.ObjectMapper
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.workout_plans_v2.overview.model.WeeklyWorkoutPlanJson
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutPlanScheduleJson
import com.tellalio.android.argus.workout_plans_v2.repository.WorkoutPlanV2RepositoryImplementation
import com.tellalio.android.argus.workoutplans.WorkoutPlanService
import io.reactivex.Completable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.UUID

class WorkoutPlanServiceImpl : WorkoutPlanService {
    companion object {
        private val WORKOUT_DEBUG_LOG_TAG = "WORKOUT_DEBUG"
    }

    /**
     * Each service instance creates its own repository.
     */
    private val repository = WorkoutPlanV2RepositoryImplementation()

    /**
     * generate user custom workout plan, create it in the repository and assign to user profile
     */
    override fun generateUserPlanSchedule(
        profile: UserProfile
    ): Completable {
        val fitnessGoal = profile.fitnessGoal
        // A null week count falls back to 10 weeks in generateSchedule below.
        val workoutWeeks = profile.workoutPlanWeeks
        val type = getUserPlanTypeBy(fitnessGoal)
        val frequency = getFrequency(profile)
        return repository
            .getPlanForType(type)
            .flatMap { workoutPlans ->
                val json = generateSchedule(frequency = frequency, workoutWeeksCount = workoutWeeks ?: 10, workoutPlans = workoutPlans)
                repository.createUserSchedule(json)
            }
            .flatMapCompletable {
                // The profile is changed in place before it is saved. The chain completes right
                // after updateUser is called, and anything updateUser returns is not part of the
                // chain.
                profile.workoutPlanScheduleId = it.id
                TestProfileRepositoryImpl.updateUser(profile, true)
                Completable.complete()
            }
    }

    private fun getUserPlanTypeBy(fitnessGoal: String?): String {
        // Any other goal, including null, selects "WeightLossPlan".
        return when (fitnessGoal) {
            "generalFitness" -> "GetActivePlan"
            "buildMuscle" -> "BuildMusclePlan"
            else -> "WeightLossPlan"
        }
    }

    private fun getFrequency(profile: UserProfile): Int {
        val s = profile.workoutFrequency
        // Unknown or null values fall back to 2. Note that frequencyToDaysPerWeek gives 4 and 5
        // the same four weekdays.
        return when (s) {
            "2_times_week" -> 2
            "3_times_week" -> 3
            "4+_times_week" -> 4
            "5_times_week" -> 5
            else -> 2
        }
    }

    /**
     * A running weekStart and one shared Calendar carry the position from day to day and from week
     * to week. planStart defaults to the current day in the default time zone.
     */
    private fun generateSchedule(
        workoutWeeksCount: Int,
        frequency: Int,
        workoutPlans: List<WeeklyWorkoutPlanJson>,
        planStart: Date = createPlanStart()
    ): WorkoutPlanScheduleJson {
        Log.d(WORKOUT_DEBUG_LOG_TAG, "planStart $planStart")
        val weekNow = DateUtils.getStartOfTheWeekJodaTime(planStart)
        Log.d(WORKOUT_DEBUG_LOG_TAG, "weekStart $weekNow")

        var weekStart = weekNow

        val userSchedule = mutableMapOf<String, WorkoutDayJson>()
        val daysPerWeek = frequencyToDaysPerWeek(frequency, workoutWeeksCount)
        val calendar = Calendar.getInstance()

        // Removes the past days from week 0 and appends one more week, whose index equals
        // workoutWeeksCount, holding those days.
        val movedAlreadyPassedDaysToTheEnd = moveAlreadyPassedDaysToTheEnd(daysPerWeek)
        // A copy of week 0's plan is appended so that the extra week of moved days has workouts of
        // its own to draw from.
        val foolProofWorkoutPlans = makeSurePastDaysTakePastWorkoutDays(workoutPlans.take(workoutWeeksCount))
        foolProofWorkoutPlans.forEachIndexed { indexWeek, weeklyWorkoutPlanJson ->
            val daysPerWeek = movedAlreadyPassedDaysToTheEnd.filter { it.weekIndex == indexWeek }
            val weekDays = mutableListOf<Day>()
            daysPerWeek.forEach { it ->
                weekDays.addAll(it.days)
            }

            // The n-th remaining day takes the n-th workout of that week's plan. For example, with
            // frequency 2 on a Wednesday, Monday moves to the end, and Thursday of week 0 takes
            // workoutDays[0] with dayNumber 1.
            weekDays.forEachIndexed { indexDay, d ->
                calendar.time = weekStart
                // Moves to the given weekday within the week that Calendar sees around weekStart.
                // The days are listed in ascending order, so they stay in the same week.
                calendar.set(Calendar.DAY_OF_WEEK, d.value)
                weekStart = calendar.time
                // The schedule map is keyed by a day-based value as a string, so two dates with
                // the same value would overwrite each other.
                val dayTimestamp = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(weekStart.time)
                // The plan's own WorkoutDayJson object is changed in place with 1-based day and
                // week numbers.
                val workoutDay = weeklyWorkoutPlanJson.workoutDays[indexDay]
                workoutDay.dayNumber = indexDay + 1
                workoutDay.weekNumber = indexWeek + 1
                userSchedule[dayTimestamp.toString()] = workoutDay
            }

            // Snaps back to the start of the week, then advances one week, so each plan week lands
            // in the next calendar week. The moved days land after the last regular week.
            weekStart = DateUtils.getStartOfTheWeekJodaTime(weekStart)
            weekStart = DateUtils.nextWeek(weekStart)
        }

        // first() throws if no day was scheduled.
        Log.d(WORKOUT_DEBUG_LOG_TAG, "userSchedule ${userSchedule.entries.first()}")

        val json = WorkoutPlanScheduleJson()
        // Each call produces a new random remoteid and the current creation time.
        json.remoteid = UUID.randomUUID().toString()
        json.schedule = userSchedule
        json.timestamp = Date().time
        return json
    }

    private fun makeSurePastDaysTakePastWorkoutDays(workoutPlans: List<WeeklyWorkoutPlanJson>): List<WeeklyWorkoutPlanJson> {
        // Indexing workoutPlans[0] throws if the list is empty. The result has one more entry than
        // the input.
        val modifiableWorkoutPlans = workoutPlans.toMutableList()
        modifiableWorkoutPlans.add(ObjectMapper().convertValue(workoutPlans[0], WeeklyWorkoutPlanJson::class.java))
        return modifiableWorkoutPlans.toList()
    }

    private fun moveAlreadyPassedDaysToTheEnd(daysOfWorkouts: List<WorkoutDaysPerWeek>): List<WorkoutDaysPerWeek> {
        // The now-based Calendars keep the current time of day. Since workoutDayDate is created
        // after todayDay, today's weekday is not "before" and stays in week 0.
        val firstWeek = daysOfWorkouts.filter { it.weekIndex == 0 }[0]
        val todayDay = Calendar.getInstance()
        val daysToMove = mutableListOf<Day>()
        firstWeek.days.forEach { workoutDay ->
            val workoutDayDate = Calendar.getInstance()
            workoutDayDate[Calendar.DAY_OF_WEEK] = workoutDay.value
            if (workoutDayDate.before(todayDay)) {
                daysToMove.add(workoutDay)
            }
        }

        // The removal changes week 0's list in place, and the returned list shares that same
        // object.
        firstWeek.days.removeAll(daysToMove)
        val modifiableDaysOfWorkouts = daysOfWorkouts.toMutableList()
        // The extra week is appended even when no day has passed, in which case it holds no days.
        modifiableDaysOfWorkouts.add(WorkoutDaysPerWeek(daysOfWorkouts.size, daysToMove))
        return modifiableDaysOfWorkouts.toList()
    }

    private fun frequencyToDaysPerWeek(frequency: Int, workoutWeeksCount: Int): List<WorkoutDaysPerWeek> {
        val frequencyToDaysPerWeek = mutableListOf<WorkoutDaysPerWeek>()
        for (i in 0 until workoutWeeksCount) {
            // Frequency 2 gives Monday and Thursday, frequency 3 gives Monday, Wednesday and
            // Friday, and any other value gives Monday through Thursday.
            val days = when (frequency) {
                2 -> listOf(
                    Day(Calendar.MONDAY),
                    Day(Calendar.THURSDAY)
                )
                3 -> listOf(
                    Day(Calendar.MONDAY),
                    Day(Calendar.WEDNESDAY),
                    Day(Calendar.FRIDAY)
                )
                else -> listOf(
                    Day(Calendar.MONDAY),
                    Day(Calendar.TUESDAY),
                    Day(Calendar.WEDNESDAY),
                    Day(Calendar.THURSDAY)
                )
            }
            // Each week gets a new mutable list, so removing days from week 0 leaves the other
            // weeks untouched.
            frequencyToDaysPerWeek.add(WorkoutDaysPerWeek(i, days.toMutableList()))
        }

        return frequencyToDaysPerWeek.toList()
    }

    /**
     * Holds a Calendar day-of-week constant. toString adds the weekday name in the default locale
     * for debug logs.
     */
    private data class Day(val value: Int) {
        override fun toString(): String = "\nDay(value=$value, name=${SimpleDateFormat("EEEE").format(
            Calendar.getInstance().also { it.set(Calendar.DAY_OF_WEEK, value) }.time
        )})"
    }

    /**
     * weekIndex is 0-based and matches the position in the plan list.
     */
    private data class WorkoutDaysPerWeek(val weekIndex: Int, val days: MutableList<Day>) {
        override fun toString(): String {
            return "\nWorkoutDaysPerWeek(weekIndex=$weekIndex, days=$days)"
        }
    }

    private fun createPlanStart(timeZone: TimeZone = TimeZone.getDefault()): Date {
        // The current moment in the given zone goes through resetTimeInDate to give the default
        // plan start.
        return DateUtils.resetTimeInDate(Calendar.getInstance(timeZone).time, timeZone)
    }
}
