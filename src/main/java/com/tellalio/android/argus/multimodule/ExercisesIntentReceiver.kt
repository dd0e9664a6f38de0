/*
 * Wires the exercises module into app-wide events. setup() installs the workout plan service,
 * starts loading local exercise data, subscribes to the workout logger subjects and registers one
 * BaseApplication.watchForEvent handler per event name. Each handler reads its Intent's extras and
 * opens a screen; on sign-in it instead reloads exercises and syncs custom exercises. Logged
 * exercises from WorkoutLoggerObserver are passed to api.startExerciseLogger with
 * profilePhotoScreen false. The check-in provider is published through CheckinDataHolder for the
 * history screens.
 */
package com.tellalio.android.argus.multimodule

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.tellalio.android.BaseApplication
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.check_ins.gps.MotionProcessorActivity
import com.tellalio.android.argus.check_ins.sync.DisplayCheckinData
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.CheckinDataHolder
import com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseHistoryFragment
import com.tellalio.android.argus.fitnessbuddy.exercises.GetCheckins
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage.CustomExercisesRepository
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapperImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.WorkoutLoggerObserver
import com.tellalio.android.argus.insights.InsightsActivity
import com.tellalio.android.argus.new_workoutplayer.VideoWorkout
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.workout_plans_v2.NewVideoWorkoutActivity
import com.tellalio.android.argus.workout_plans_v2.manager.WorkoutPlanServiceImpl
import com.tellalio.android.argus.workoutplan.WorkoutPlanActivity
import com.tellalio.android.argus.workoutplans.WorkoutImplementationProvider
import com.tellalio.android.argus.workoutplans.onboardings.WorkoutPlansOnboarding

/**
 * api defaults to an ArgusExercisesAPIImpl over the same Context, and another ExerciseAPI can be
 * passed in its place.
 */
class ExercisesIntentReceiver(private val app: Context, private val api: ExerciseAPI = ArgusExercisesAPIImpl(app)) {
    /**
     * Converts each single exercise from the first two logger subjects into the item that is
     * handed to the logger screen.
     */
    private val mapper= LoggedExerciseMapperImpl()

    /**
     * Run this only once: every call adds another subscription to each logger subject, so a single
     * logged exercise would then start the logger screen once per call.
     */
    fun setup() {
        WorkoutImplementationProvider.setWorkoutPlanService(WorkoutPlanServiceImpl())
        api.loadLocalExercisesData()
        setupWorkoutLogger()
        registerPremiumPageWatcher()
        registerWorkoutsWatcher()
        registerDefinedActivityWatcher()
        registerWorkoutHistoryWatcher()
        registerSignInWatcher()
        registerWorkoutPlanOnboardingWatcher()
        registerVideoWorkoutWatcher()
        registerCheckinsProvider()
    }

    /**
     * The exercise history screens read the workout check-ins of the app's check-in store through this.
     */
    private fun registerCheckinsProvider() {
        // Assigning replaces any provider set earlier. With a null historyCheckIns, all check-ins
        // are still fetched, but the result is dropped.
        CheckinDataHolder.provider = object : GetCheckins {
            override fun showCheckinsData(historyCheckIns: ExerciseHistoryFragment.GetWorkoutHistoryCheckins?) {
                DisplayCheckinData.getAllCheckins(object : ExerciseHistoryFragment.GetCheckinListener {
                    override fun getResult(checkins: ArrayList<CheckIn>) {
                        historyCheckIns?.getHistoryCheckinsData(checkins)
                    }
                })
            }
        }
    }

    private fun registerVideoWorkoutWatcher() {
        BaseApplication.watchForEvent("video_workout_requested") {
            // The cast throws if video_workout_data is missing or is not a VideoWorkout.
            val videoWorkoutData = it.getSerializableExtra("video_workout_data") as VideoWorkout
            val filterList = it.getStringArrayListExtra("selectedTracks")?.toList()
            // Without a selectedTracks extra, no screen is started.
            filterList?.let { list ->
                NewVideoWorkoutActivity.start(app, videoWorkoutData, list)
            }
        }
    }

    private fun registerDefinedActivityWatcher() {
        BaseApplication.watchForEvent("defined_action_requested") {
            // type and subtype are passed on as read, so either may be null when its extra is
            // absent.
            ParseDeepLinkActivity.startDefinedActivity(
                it.getStringExtra("type"),
                it.getStringExtra("subtype"),
                app
            )
        }
    }

    private fun registerWorkoutHistoryWatcher() {
        BaseApplication.watchForEvent("workout_history_requested") {
            // Only an Intent whose action equals the event name is acted on; any other Intent is
            // ignored.
            if ("workout_history_requested" == it.action) {
                val i = Intent(app, InsightsActivity::class.java)
                val showTechSupport = it.getBooleanExtra("SHOW_TECH_SUPPORT", false)
                // SHOW_TECH_SUPPORT is forwarded only when true. Otherwise the screen sees the
                // extra as absent rather than false.
                if (showTechSupport) i.putExtra("SHOW_TECH_SUPPORT", showTechSupport)
                // Starting an activity from a Context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                app.startActivity(i)
            }
        }
    }

    private fun registerWorkoutsWatcher() {
        BaseApplication.watchForEvent("workout_plans_requested") {
            if ("workout_plans_requested" == it.action) {
                val i = Intent(app, WorkoutPlanActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                app.startActivity(i)
            }
        }
    }

    private fun registerSignInWatcher() {
        BaseApplication.watchForEvent("user_signed_in") {
            if ("user_signed_in" == it.action){
                // Starts the exercise data load, then the custom exercise sync without waiting for
                // the load. The sync's outcome is only logged, under the ArgusExerciseApi tag.
                api.startExercisesSetup(app)
                CustomExercisesRepository().sync()
                    .compose(SchedulersHelper.computingObservable())
                    .subscribe(
                        {
                            Log.d(
                                "ArgusExerciseApi",
                                "finished"
                            )
                        },
                        { e ->
                            Log.e(
                                "ArgusExerciseApi",
                                "failed",
                                e
                            )
                        }
                    )
            }
        }
    }

    private fun registerPremiumPageWatcher() {
        BaseApplication.watchForEvent("premium_screen_requested") {
            if ("premium_screen_requested" == it.action) {
                PremiumPurchaseActivity.start(app, Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }

    private fun registerWorkoutPlanOnboardingWatcher() {
        BaseApplication.watchForEvent("WorkoutPlanOnboardingRequested") {
            if ("WorkoutPlanOnboardingRequested" == it.action) {
                WorkoutPlansOnboarding.start(app)
            }
        }
    }

    private fun setupWorkoutLogger() {
        // The first two subjects carry single exercises and are ignored while
        // MotionProcessorActivity.motionActivityRunning is true. The mapped subject below always
        // starts the screen with its whole list.
        WorkoutLoggerObserver.customExerciseLoggedSubject
            .subscribe({
                if (!MotionProcessorActivity.motionActivityRunning) {
                    startMotionProcessorActivity(arrayListOf(mapper.mapToLogged(it)))
                }

            }, logOnError)

        WorkoutLoggerObserver.exerciseLoggedSubject
            .subscribe({
                if (!MotionProcessorActivity.motionActivityRunning) {
                    startMotionProcessorActivity(arrayListOf(mapper.mapToLogged(it)))
                }

            }, logOnError)

        WorkoutLoggerObserver.mappedExerciseLoggedSubject
            .subscribe({
                // ArrayList(it) copies the list into an ArrayList, which the cast in
                // startMotionProcessorActivity requires.
                startMotionProcessorActivity(ArrayList(it))
            }, logOnError)
    }

    private fun startMotionProcessorActivity(exercises: ArrayList<*>) {
        // The cast only checks for ArrayList, because element types are erased, so a
        // non-Parcelable item fails later rather than here.
        api.startExerciseLogger(exercises as ArrayList<Parcelable>, false)
    }
}
