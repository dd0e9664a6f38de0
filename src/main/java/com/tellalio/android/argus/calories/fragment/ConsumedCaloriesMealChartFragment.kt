/*
 * Shows one day's calorie summary: exercise, budget and consumed calories, plus the remaining or
 * over amount, around a segmented circle chart. onAttach creates the controller. onViewCreated
 * styles the circle and binds to CheckInsSyncService, and once connected the binder's service is
 * handed to the controller; onDestroyView unbinds. fetchData gives the controller the check-in and
 * profile and posts a UI refresh. The controller's onExerciseCaloriesUpdate callback stores
 * exercise calories and refreshes again. updateUI draws the chart, reads the consumed figure back
 * from its text view, works out the remaining amount and reports it to an optional listener.
 */
package com.tellalio.android.argus.calories.fragment

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CaloriesCheckInDataModel
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.calories.controllers.ConsumedCaloriesMealChartController
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder
import com.tellalio.android.argus.view.CircleProgressSegmentedWithLegend
import com.tellalio.android.argus.view.XMLTypefaceTextView

import java.util.Date
import kotlin.math.abs

/**
 * As the controller's event listener, this fragment gets exercise totals and activity lists back
 * from it.
 */
class ConsumedCaloriesMealChartFragment() : Fragment(),
    ConsumedCaloriesMealChartController.CheckinServiceEventListener {
    /**
     * Zero or negative falls back to cell_group_header. Any layout used must contain diary_circle,
     * because onViewCreated calls it without a null check.
     */
    var mLayoutId: Int = 0
    var checkIn: CheckIn? = null
    private var mConsumedCaloriesMealChartController: ConsumedCaloriesMealChartController? = null
    /**
     * Passed to the presenter for the chart segments and may be null. Setting it does not redraw;
     * the new value shows on the next updateUI.
     */
    private var mGroupedMeal: Map<String, CaloriesCheckInDataModel>? = null
    /**
     * Non-null from the bind in onViewCreated until unbind or disconnect. onServiceConnected
     * ignores the binder while it is null.
     */
    private var mServiceConnection: ServiceConnection? = null
    private var mSyncService: CheckInsSyncService? = null
    private var onConsumedCaloriesMealChartFragmentUpdated: IConsumedCaloriesMealChartFragmentListerner? =
        null
    var date: Date = Date()
    /**
     * Added to the budget when the remaining amount is worked out; it is not part of the progress
     * ratio.
     */
    var exerciseCalories: Int = 0

    /**
     * Receives the signed remaining calories as text and the consumed-to-budget ratio.
     */
    interface IConsumedCaloriesMealChartFragmentListerner {
        fun onCalorieUpdated(calories: String?)
        fun onProgressUpdate(progress: Float)
    }

    fun setOnConsumedCaloriesMealChartFragmentUpdated(onConsumedCaloriesMealChartFragmentUpdated: IConsumedCaloriesMealChartFragmentListerner?) {
        this.onConsumedCaloriesMealChartFragmentUpdated = onConsumedCaloriesMealChartFragmentUpdated
    }

    fun setGroupedMeal(groupedMeal: Map<String, CaloriesCheckInDataModel>?) {
        mGroupedMeal = groupedMeal
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            if (mLayoutId <= 0) (R.layout.cell_group_header) else mLayoutId, container,
            false
        )
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The controller exists only from here on, so fetchData before attach does nothing.
        mConsumedCaloriesMealChartController = ConsumedCaloriesMealChartController(this)
    }

    fun fetchData(userProfile: UserProfile) {
        if (mConsumedCaloriesMealChartController != null) {
            mConsumedCaloriesMealChartController!!.setCheckin(checkIn)
            mConsumedCaloriesMealChartController!!.fetchServiceForCalories(userProfile)
            // Handler() uses the calling thread's looper, so the refresh runs after the current
            // message with exerciseCalories as it stands then.
            Handler().post { updateUI(userProfile) }
        }
    }

    override fun onExerciseCaloriesUpdate(value: Int, userProfile: UserProfile) {
        this.exerciseCalories = value
        updateUI(userProfile)
    }

    /**
     * Skipped when detached. requireView still throws if the fragment is added but has no view
     * yet.
     */
    private fun updateUI(userProfile: UserProfile) {
        if (activity != null && isAdded) {
            val text: XMLTypefaceTextView = requireView().findViewById(R.id.txtExercise)
            val format: String = getString(R.string.consumed_calories_meal_chart_calories_format)
            val formattedText: String = String.format(format, exerciseCalories)
            text.text = formattedText
            val budgetCaloriesView: XMLTypefaceTextView =
                requireView().findViewById(R.id.txtBudget)
            val budgetCalories: Int = CaloriesManager.getBudgetCalorie(userProfile).toInt()
            budgetCaloriesView.text = budgetCalories.toString()
            // txtConsumed is given to the presenter and its text is read back just after. If that
            // text is not an integer, toInt throws NumberFormatException.
            refreshGraph(userProfile)
            val consumedCalories: Int =
                requireView().findViewById<XMLTypefaceTextView>(R.id.txtConsumed).text.toString()
                    .toInt()
            // Example: budget 2000, exercise 300 and consumed 2500 give 2300 − 2500 = −200, so the
            // over branch shows 200. abs makes consumed text such as "-2500" count as 2500.
            val remainingCalories: Int =
                (CaloriesManager.getBudgetCalorie(userProfile).toInt() + exerciseCalories) -
                        abs(consumedCalories)
            if (remainingCalories < 0) {
                // The remaining-title view is checked because only some layouts have it; the other
                // ids are assumed present.
                if (requireView().findViewById<XMLTypefaceTextView>(R.id.diary_header_calorie_remaining_title) != null) {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.diary_header_calorie_remaining_title)
                        .setText(getString(R.string.over_cal))
                }
                requireView().findViewById<XMLTypefaceTextView>(R.id.remaining)
                    .setText(getString(R.string.over))
                requireView().findViewById<XMLTypefaceTextView>(R.id.txtcaloriesRemaining)
                    .setText(abs(remainingCalories).toString())
                requireView().findViewById<XMLTypefaceTextView>(R.id.txtRemaining)
                    .setText(abs(remainingCalories).toString())
            } else {
                if (requireView().findViewById<XMLTypefaceTextView>(R.id.diary_header_calorie_remaining_title) != null) {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.diary_header_calorie_remaining_title)
                        .setText(getString(R.string.remaining_cal))
                }
                requireView().findViewById<XMLTypefaceTextView>(R.id.txtcaloriesRemaining)
                    .setText(remainingCalories.toString())
                requireView().findViewById<XMLTypefaceTextView>(R.id.txtRemaining)
                    .setText(remainingCalories.toString())
                requireView().findViewById<XMLTypefaceTextView>(R.id.remaining)
                    .setText(getString(R.string.remaining))
            }

            // Example: consumed 1500 with budget 2000 gives a progress of 0.75. Adding 0f forces
            // float division, so a budget of 0 gives Infinity, or NaN when consumed is also 0.
            if (onConsumedCaloriesMealChartFragmentUpdated != null) {
                onConsumedCaloriesMealChartFragmentUpdated!!.onCalorieUpdated(
                    java.lang.String.valueOf(
                        remainingCalories
                    )
                )
                onConsumedCaloriesMealChartFragmentUpdated!!.onProgressUpdate(
                    (consumedCalories + 0f) / (CaloriesManager.getBudgetCalorie(
                        userProfile
                    ).toInt() + 0f)
                )
            }
        }
    }

    private fun refreshGraph(userProfile: UserProfile) {
        // A new presenter is created on each refresh, and it runs only when the layout has
        // diary_circle.
        if (requireView().findViewById<CircleProgressSegmentedWithLegend>(R.id.diary_circle) != null) ConsumedCaloriesMealChartPresenter()
            .present(
                requireView().findViewById(R.id.diary_circle),
                requireView().findViewById(R.id.txtConsumed),
                CaloriesManager.getBudgetCalorie(userProfile), mGroupedMeal
            )
    }

    /**
     * Resolves a colour resource to an ARGB int; throws when the fragment is not attached.
     */
    private fun getColor(colorId: Int): Int {
        return ContextCompat.getColor(requireActivity(), colorId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both ends of the gradient are set to white, so the progress arc is one plain colour.
        val color: Int = getColor(android.R.color.white)
        requireView().findViewById<CircleProgressSegmentedWithLegend>(R.id.diary_circle)
            .setColorFrom(color)
        requireView().findViewById<CircleProgressSegmentedWithLegend>(R.id.diary_circle)
            .setColorTo(color)
        requireView().findViewById<CircleProgressSegmentedWithLegend>(R.id.diary_circle)
            .setBlankProgressColor(R.color.chart_dark_orange)
        requireView().findViewById<CircleProgressSegmentedWithLegend>(R.id.diary_circle).getUpperText()
            .setTextColor(getColor(R.color.progress_steps_text))
        requireView().findViewById<CircleProgressSegmentedWithLegend>(R.id.diary_circle).getLowerText()
            .setTextColor(getColor(R.color.progress_steps_text))
        // Redraws the circle so the new colours take effect.
        requireView().findViewById<CircleProgressSegmentedWithLegend>(R.id.diary_circle).invalidate()
        // Create service connection to the check-in sync service
        if (mServiceConnection == null) {
            mServiceConnection = ServiceConnectionImplementation()
        }
        // Bind to the check-in sync service
        val activity: Activity = requireActivity()
        val service = Intent(this.activity, CheckInsSyncService::class.java)
        // BIND_AUTO_CREATE starts the service if it is not running. BIND_ABOVE_CLIENT and
        // BIND_IMPORTANT raise its priority relative to this process.
        activity.bindService(
            service,
            mServiceConnection!!,
            (Context.BIND_AUTO_CREATE
                    or Context.BIND_ABOVE_CLIENT
                    or Context.BIND_IMPORTANT)
        )
    }

    /**
     * Unbinds only if the connection is still held; after onServiceDisconnected clears it, no
     * unbind is made here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (mServiceConnection != null) {
            val activity: Activity = requireActivity()
            activity.unbindService(mServiceConnection!!)
            mServiceConnection = null
        }
    }

    /**
     * The activity list from the controller is ignored by this fragment.
     */
    override fun onActivitiesFromSelectedDayFetched(activityStubs: List<ConsumedCaloriesMealChartController.ActivityStub>) {
    }

    private inner class ServiceConnectionImplementation : ServiceConnection {
        /**
         * The cast to CheckInsSyncServiceBinder throws if the service returns any other binder
         * type.
         */
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            if (mServiceConnection != null) {
                mSyncService = (service as CheckInsSyncServiceBinder).service
                mConsumedCaloriesMealChartController!!.setService(
                    mSyncService
                )
            }
        }

        /**
         * Clears the connection as well, so a later onDestroyView skips unbindService. The
         * controller must exist, since !! is applied to it.
         */
        override fun onServiceDisconnected(name: ComponentName) {
            mConsumedCaloriesMealChartController!!.releaseService()
            mSyncService = null
            mServiceConnection = null
        }
    }

    companion object {
        private const val LOG_TAG: String = "ConsumedCaloriesMealChartFragment"

        @JvmStatic
        fun newInstance(layoutId: Int): ConsumedCaloriesMealChartFragment {
            val fragment: ConsumedCaloriesMealChartFragment =
                ConsumedCaloriesMealChartFragment()
            fragment.mLayoutId = layoutId
            return fragment
        }
    }
}
