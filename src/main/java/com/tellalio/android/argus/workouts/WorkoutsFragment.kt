/*
 * Shows the workout menu as a vertical list of category rows and sends each row click to a screen
 * chosen by the row's position. onViewCreated sets up the toolbar, back arrow and premium banner,
 * fills categoriesList, then hands that list to a CategoriesAdapter. The adapter's click listener
 * compares the clicked position against the POSITION_ values in the companion object. Those values
 * are mutable and shared by every instance, so the row order built in fillDefaultList and the
 * numbers they hold must agree. Premium state decides the banner's visibility, each row's flag,
 * and whether the plans entry opens plans or the premium page.
 */
package com.tellalio.android.argus.workouts

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.main.FitnessBuddyMainActivity
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.paid.PaidFeaturesHelper
import com.tellalio.android.argus.utils.KeyguardUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workouts.gym_workouts.GymWorkoutActivity
import com.facebook.appevents.AppEventsLogger

class WorkoutsFragment : BaseFragment() {

    companion object {
        /**
         * Builds the fragment with its options in the arguments bundle. A fragment made without
         * this bundle gets no back arrow, because initBackArrow treats missing arguments as false,
         * while canPushFragments falls back to true.
         */
        fun newInstance(showBack: Boolean = true, canPushFragments: Boolean = true): WorkoutsFragment {
            val fragment = WorkoutsFragment()
            val bundle = Bundle()
            bundle.putBoolean(SHOW_BACK, showBack)
            bundle.putBoolean(CAN_PUSH_FRAGMENTS, canPushFragments)
            fragment.arguments = bundle
            return fragment
        }

        const val SHOW_BACK = "show_back"
        const val CAN_PUSH_FRAGMENTS = "can_push_fragments"

        /**
         * Row indexes that the click listener matches against. They live in the companion object,
         * so a change made by one instance in onViewCreated stays in place for all later
         * instances. With the defaults, -1 for the plan entry is not a list index, and 6 for home
         * is past the last of the at most four rows fillDefaultList adds.
         */
        var POSITION_WORKOUT_PLAN = -1
        var POSITION_LIBRARY = 1
        var POSITION_HISTORY = 2
        var POSITION_GYM = 3
        var POSITION_TIMER = 0
        var POSITION_HOME = 6
    }

    private var mEventsLogger: AppEventsLogger? = null

    private var showDescription = false
    /**
     * Rows in display order. The adapter receives this same list, so it is filled before
     * setupAdapter runs.
     */
    private val categoriesList = arrayListOf<WorkoutCategoriesModel>()
    private var canPushFragments: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_workout_categories, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<XMLTypefaceTextView?>(R.id.activity_with_fragment_toolbar_textview).setText(R.string.new_fab_workout)
        // Set before premiumListener wires the banner clicks, because logFBEvents dereferences it
        // with !!.
        mEventsLogger = activity?.let { AppEventsLogger.newLogger(it) }
        arguments?.let {
            canPushFragments = it.getBoolean(CAN_PUSH_FRAGMENTS, true)
        }
        requireView().findViewById<RecyclerView?>(R.id.workout_recycler_view).layoutManager = LinearLayoutManager(activity)
        // Under the Fitness Buddy modes the list starts with gym, timer and history, so the
        // indexes are remapped to match. Home and history both become 2, and since the click chain
        // tests history first, a click on row 2 opens history.
        if (isFitnessBuddy() || isFitnessBuddyPlus()) {
            POSITION_GYM = 0
            POSITION_HOME = 2
            POSITION_TIMER = 1
            POSITION_HISTORY = 2
            POSITION_WORKOUT_PLAN = -1
        }
        initBackArrow()
        premiumListener()
        fillDefaultList()
        val adapter = setupAdapter()
        requireView().findViewById<RecyclerView?>(R.id.workout_recycler_view).adapter = adapter
        adapter.notifyDataSetChanged()
    }

    // The app mode is compiled in as "GB"
    fun isFitnessBuddyPlus(): Boolean {
        // Compares two fixed strings, so both this and isFitnessBuddy return false and
        // fillDefaultList always takes its second branch.
        return "GB".equals("FB+", ignoreCase = true)
    }

    fun isFitnessBuddy(): Boolean {
        return "GB".equals("FB", ignoreCase = true)
    }

    /**
     * True when the stored profile's premium status counts as premium or the build is the paid
     * app. It is read fresh on each call, so the banner and rows reflect the state at view
     * creation.
     */
    private fun isPremiumUser() = PremiumStatus.isPremium(UserProfile.getPremiumStatus()) || PaidFeaturesHelper.isPaidApp


    private fun setupAdapter(): CategoriesAdapter {
        val adapter = CategoriesAdapter(requireActivity(), categoriesList, showDescription,
                object : CategoriesAdapter.OnClickListener {
                    // Tests the POSITION_ values in order and the first equal one wins. For
                    // example, with the defaults a click on row 0 matches the timer and starts the
                    // workout flow through goTo.
                    override fun setOnClickListener(categoriesModel: WorkoutCategoriesModel, position: Int) {
                        if (position == POSITION_WORKOUT_PLAN) {
                            // Non-premium users are sent to the premium page, and a page-view
                            // event is logged with this fragment as its source.
                            if (isPremiumUser()) {
                                TellalioEventBus.workoutPlansRequested(context!!)
                            } else { // goto premium page
                                CleverTapEventsLogger().logPremiumPageEvents("Premium Page Viewed", "Workout Fragment")
                                TellalioEventBus.premiumScreenRequested(context!!)
                            }
                        } else if (position == POSITION_GYM) {
                            logFacebookEvent("Tab2 Gym")
                            val intent = Intent(activity, GymWorkoutActivity::class.java)
                            startActivity(intent)
                        } else if (position == POSITION_TIMER) {
                            logFacebookEvent("Tab2 Start Workout - Entry")
                            goTo(ActivityDefinitionsProvider.getInstance().getActivityForType("activity", "workout"))
                        } else if (position == POSITION_LIBRARY) {
                            FitnessBuddyMainActivity.start(activity!!)
                        } else if (position == POSITION_HISTORY) {
                            logFacebookEvent("Tab2 Workout History")
                            TellalioEventBus.workoutHistoryRequested(context!!)
                        } else if (position == POSITION_HOME) {
                            logFacebookEvent("Tab2 Home")
                            // Home has no screen yet; a non-cancelable dialog with a single OK
                            // button tells the user so.
                            val builder = AlertDialog.Builder(context)
                            builder.setMessage("This feature is coming soon!").setCancelable(
                                    false).setPositiveButton(R.string.action_ok) { dialogInterface, _ -> dialogInterface.dismiss() }
                            val alertDialog: AlertDialog? = builder.create()
                            alertDialog?.show()
                        }
                    }
                })
        return adapter
    }

    private fun logFacebookEvent(eventName: String) {
        val logger: AppEventsLogger
        // Creates a fresh logger for each event. When the fragment is detached there is no context
        // and the event is dropped.
        if (context != null) {
            logger = AppEventsLogger.newLogger(context!!)
            logger.logEvent(eventName)
        }
    }

    private fun premiumListener() {
        val isPremiumUser = isPremiumUser()

        // Premium users see neither the button nor its label; for everyone else, both open the
        // premium page through logFBEvents.
        requireView().findViewById<RelativeLayout?>(R.id.go_premium_btn).visibility = if (isPremiumUser) View.GONE else View.VISIBLE
        requireView().findViewById<CenteredCustomFontView?>(R.id.go_premium).visibility = if (isPremiumUser) View.GONE else View.VISIBLE

        requireView().findViewById<RelativeLayout?>(R.id.go_premium_btn).setOnClickListener {
            logFBEvents()
        }
        requireView().findViewById<CenteredCustomFontView?>(R.id.go_premium).setOnClickListener {
            logFBEvents()
        }
    }

    private fun logFBEvents() {
        val params = Bundle()
        val value = "Workout Menu -  Go Premium"
        params.putString("Selection Screen", value)
        // Logs the premium selection to Facebook and CleverTap before requesting the premium
        // screen.
        mEventsLogger!!.logEvent("AA_Application Premium Select", params)
        CleverTapEventsLogger().logPremiumPageEvents("Premium Page Viewed", "Workout Menu -  Go Premium")
        TellalioEventBus.premiumScreenRequested(requireContext())
    }


    fun initBackArrow() {
        // The arrow shows only when SHOW_BACK is true in the arguments. Its click closes the host
        // activity rather than popping the fragment.
        requireView().findViewById<CenteredCustomFontView?>(R.id.toolbar_back_arrow).visibility = if (arguments == null || arguments?.getBoolean(
                        SHOW_BACK, false) != true) View.GONE else View.VISIBLE
        requireView().findViewById<CenteredCustomFontView?>(R.id.toolbar_back_arrow).text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        requireView().findViewById<CenteredCustomFontView?>(R.id.toolbar_back_arrow).setOnClickListener {
            activity?.finish()
        }
    }

    private fun goTo(activityDefinition: ActivityDefinition) {
        // When the workout definition needs a keyguard alert, the defined-activity screen opens
        // only after the user clicks in that dialog; otherwise it opens at once. Both paths
        // request the same activity and workout type.
        if (KeyguardUtils.displayKeyguardAlert(activityDefinition))
            KeyguardUtils.buildAlertDialog(activity,
                    DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                        TellalioEventBus.definedActivityScreenRequested(
                                requireContext(),
                                "activity",
                                "workout"
                        )
                    }).show() else TellalioEventBus.definedActivityScreenRequested(
                requireContext(),
                "activity",
                "workout"
        )
    }

    private fun fillDefaultList() {
        // Cleared first so that a repeated call does not duplicate rows.
        categoriesList.clear()
        val categoryModel = WorkoutCategoriesModel("PLANS", "", R.drawable.plans, isPremiumUser())

        if (isFitnessBuddy() || isFitnessBuddyPlus()) {
            val gym = WorkoutCategoriesModel("GYM", "", R.drawable.gym, isPremiumUser())
            categoriesList.add(gym)

            val timer = WorkoutCategoriesModel(getString(R.string.timer), "", R.drawable.timer, isPremiumUser())
            categoriesList.add(timer)

            val history = WorkoutCategoriesModel("WORKOUT HISTORY", "", R.drawable.workout_history, isPremiumUser())
            categoriesList.add(history)
        }

        if (!(isFitnessBuddy() || isFitnessBuddyPlus())) {
            // In this branch the rows go timer, library, history, gym, matching the default
            // POSITION_ values 0, 1, 2 and 3.
            val timer = WorkoutCategoriesModel(getString(R.string.timer), "", R.drawable.timer, isPremiumUser())
            categoriesList.add(timer)

            val library = WorkoutCategoriesModel("EXERCISE LIBRARY", "", R.drawable.library, isPremiumUser())
            if (getString(R.string.exercise_library).isNotEmpty()) categoriesList.add(library)

            val history = WorkoutCategoriesModel("WORKOUT HISTORY", "", R.drawable.workout_history, isPremiumUser())
            categoriesList.add(history)

            val gym = WorkoutCategoriesModel("GYM", "", R.drawable.gym, isPremiumUser())
            categoriesList.add(gym)
        }

    }
}
