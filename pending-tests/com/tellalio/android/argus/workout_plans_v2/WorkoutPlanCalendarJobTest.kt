package com.tellalio.android.argus.workout_plans_v2

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.workout_plans_v2.manager.WorkoutPlanServiceImpl
import com.tellalio.android.argus.workout_plans_v2.overview.CalendarOverviewActivity
import com.tellalio.backend.BackendServer
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A plan is generated from the user's goals (plan type from assets/fb/workout_plans_json, the
 * schedule posted to v2/data/scheduled_workouts) and its calendar lists the scheduled workouts.
 */
@RunWith(RobolectricTestRunner::class)
class WorkoutPlanCalendarJobTest {

    @Test
    fun generatedPlanShowsItsWorkoutsOnTheCalendar() {
        val server = BackendServer.startDefault()
        val user = server.store().createUser("plan@example.com", "pw")
        SessionController.setDefaultSession(Session(user.id, server.store().newToken(user)))
        val profile = TestProfileRepositoryImpl.user.blockingFirst()
        profile.fitnessGoal = "buildMuscle"
        profile.workoutFrequency = "3_times_week"
        profile.workoutPlanWeeks = 8

        WorkoutPlanServiceImpl().generateUserPlanSchedule(profile).blockingAwait()
        assertNotNull(profile.workoutPlanScheduleId)

        val activity = Robolectric.buildActivity(CalendarOverviewActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.overviewList)
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if ((list.adapter?.itemCount ?: 0) > 0) break
            Thread.sleep(25)
        }
        // Date rows and workout rows: at least one scheduled workout.
        assertTrue((0 until list.adapter!!.itemCount).any { list.adapter!!.getItemViewType(it) == 1 })
    }
}
