/*
 * Shows a fixed list of eleven top-rated workouts in a RecyclerView and sends taps either to
 * workout plans or to the premium screen, depending on premium status. onViewCreated sets up the
 * toolbar title, the back arrow, the layout manager and a local broadcast receiver. Every onStart
 * reads premium status again, shows or hides the go-premium buttons, rebuilds the list and
 * attaches a new adapter. Taps from premium users request workout plans through the event bus.
 * Other users' taps log a premium-select event to Facebook and CleverTap and then open the premium
 * screen. A "video_workouts_choosen" broadcast finishes the hosting activity.
 */
package com.tellalio.android.argus.workouts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.legacy.widget.Space
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.paid.PaidFeaturesHelper
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.facebook.appevents.AppEventsLogger

class TopRatedWorkouts : BaseFragment() {

    /**
     * Set in onViewCreated from the hosting activity and read only by logFBEvents.
     */
    private var mEventsLogger: AppEventsLogger? = null
    private var mTitle = ""
    /**
     * fillDefaultList clears and refills this list on every onStart, before a new adapter is built
     * over it.
     */
    private val categoriesList: ArrayList<WorkoutCategoriesModel> = ArrayList()
    /**
     * Passed to CategoriesAdapter and never changed here, so every row is built with it set to
     * true.
     */
    private var showDescription = true

    /**
     * Toolbar title, backed by mTitle. Set it before the view is created, because onViewCreated
     * copies it once and later changes are not shown.
     */
    var value: String
        get() = mTitle
        set(title) {
            mTitle = title
        }

    /**
     * Returns a new, separate fragment, so nothing from the receiving instance, such as its title,
     * is carried over.
     */
    fun newInstance(): TopRatedWorkouts {
        return TopRatedWorkouts()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_workout_categories, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Space>(R.id.space_extra).visibility = View.VISIBLE

        requireView().findViewById<XMLTypefaceTextView>(R.id.activity_with_fragment_toolbar_textview).text = value
        val context = activity
        // Null when the fragment is not attached, since the logger is built from the activity
        // context.
        mEventsLogger = context?.let { AppEventsLogger.newLogger(it) }
        val linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.workout_recycler_view).layoutManager = linearLayoutManager
        initBackArrow()
        // Registered here and unregistered in onDestroyView, so the receiver lives as long as the
        // view, and a recreated view registers it again.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, IntentFilter("video_workouts_choosen"))
    }

    /**
     * The list must be filled before the adapter is built, because the adapter receives
     * categoriesList when it is constructed.
     */
    private fun refreshList() {
        fillDefaultList()
        setupCategoryAdapter()
    }

    /**
     * Runs each time the fragment returns to the foreground. A premium purchase made on another
     * screen therefore hides the go-premium buttons and rebuilds the rows with the new flag.
     */
    override fun onStart() {
        super.onStart()
        setUpPremiumListener()
        refreshList()
    }

    /**
     * True when the stored profile status counts as premium or when this is the paid app; either
     * one alone is enough.
     */
    private fun isUserPremium() = PremiumStatus.isPremium(UserProfile.getPremiumStatus())
        || PaidFeaturesHelper.isPaidApp

    private fun setupCategoryAdapter() {
        val categoriesAdapter =
            CategoriesAdapter(requireActivity(), categoriesList, showDescription, object :
                CategoriesAdapter.OnClickListener {
                override fun setOnClickListener(categoriesModel: WorkoutCategoriesModel, position: Int) {
                    // fillDefaultList adds eleven rows, so the 0..10 range covers every position
                    // and each tap reaches this branch.
                    when (position) {
                        in 0..10 -> {
                            if (isUserPremium()) {
                                TellalioEventBus.workoutPlansRequested(requireContext())
                            } else {
                                logFBEvents("Top Rated Workouts")
                            }
                        }
                    }
                }
            })
        requireView().findViewById<RecyclerView>(R.id.workout_recycler_view).adapter = categoriesAdapter
        categoriesAdapter.notifyDataSetChanged()
    }

    /**
     * Logs the premium-select event to Facebook with the screen name, logs a premium page view to
     * CleverTap with the same name, then opens the premium screen through the event bus. For
     * example, a non-premium row tap passes "Top Rated Workouts".
     */
    private fun logFBEvents(selectedScreen: String) {
        val eventParameters = Bundle()
        eventParameters.putString("Selection Screen", selectedScreen)

        mEventsLogger!!.logEvent("AA_Application Premium Select", eventParameters)
        CleverTapEventsLogger().logPremiumPageEvents("Premium Page Viewed", selectedScreen)
        TellalioEventBus.premiumScreenRequested(requireContext())
    }

    /**
     * The button container and its label are both hidden for premium users and shown for everyone
     * else. Their click listeners are set either way, and both route to the same logging call.
     */
    private fun setUpPremiumListener() {
        val isUserPremium = isUserPremium()
        requireView().findViewById<RelativeLayout>(R.id.go_premium_btn).visibility =
            if (isUserPremium) View.GONE else View.VISIBLE
        requireView().findViewById<CenteredCustomFontView>(R.id.go_premium).visibility =
            if (isUserPremium) View.GONE else View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.go_premium_btn)
            .setOnClickListener { logFBEvents("Top Rated Workout - Go Premium") }
        requireView().findViewById<CenteredCustomFontView>(R.id.go_premium)
            .setOnClickListener { logFBEvents("Top Rated Workout - Go Premium") }
    }

    /**
     * Puts the arrow_left glyph from the icon map into the back-arrow view, and makes tapping it
     * go back.
     */
    fun initBackArrow() {
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).text =
            MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
            .setOnClickListener { setupBackPressed() }
    }

    private fun setupBackPressed() {
        // Inside a BaseFragmentActivity the fragment is popped through parent. Otherwise the whole
        // activity is finished, and nothing happens when the fragment is detached.
        val isParentActivityNotNull = activity is BaseFragmentActivity
        if (isParentActivityNotNull) parent.pop() else activity?.finish()
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
        super.onDestroyView()
    }

    /**
     * Every row gets the same premium flag, read once at the start. The order of the adds fixes
     * the adapter positions 0 to 10.
     */
    private fun fillDefaultList() {
        val isPremium = isUserPremium()
        categoriesList.clear()
        categoriesList.add(
            WorkoutCategoriesModel("ULTIMATE TRANSFORMATION",
                "17 minutes, 110 calories",
                R.drawable.ultimate_transformation,
                isPremium)
        )
        categoriesList.add(
           WorkoutCategoriesModel("AB CRUNCHER",
                "25 minutes, 164 calories",
                R.drawable.ab_cruncher,
                isPremium)
        )
        categoriesList.add(
            WorkoutCategoriesModel("BODY BUILDER",
                "22 minutes, 145 calories",
                R.drawable.body_builder,
                isPremium)
        )
        categoriesList.add(
            WorkoutCategoriesModel("SHOW HOME LEGS",
                "12 minutes 80 calories",
                R.drawable.show_some_legs,
                isPremium)
        )
        categoriesList.add(
           WorkoutCategoriesModel("ROCK HARD CORE",
                "13 minutes, 85 calories",
                R.drawable.rock_hard_core,
                isPremium)
        )
        categoriesList.add(
            WorkoutCategoriesModel("BURN IT ALL OFF",
                "11 minutes, 72 calories",
                R.drawable.burn_it_off,
                isPremium)
        )
        categoriesList.add(
           WorkoutCategoriesModel("EAT.SLEEP.EXERCISE.REPEAT",
                "26 minutes, 174 calories",
                R.drawable.eat_sleep_exercise,
                isPremium)
        )
        categoriesList.add(
           WorkoutCategoriesModel("IRON",
                "12 minutes, 81 calories",
                R.drawable.iron,
                isPremium)
        )
        categoriesList.add(
           WorkoutCategoriesModel("INVINCIBLE",
                "13 minutes, 84 calories",
                R.drawable.invincible,
                isPremium)
        )
        categoriesList.add(
           WorkoutCategoriesModel("KILLER LEGS",
                "26 minutes, 175 calories",
                R.drawable.killer_legs,
                isPremium)
        )
        categoriesList.add(
           WorkoutCategoriesModel("7 MINUTES TWIST",
                "7 minutes, 107 calories",
                R.drawable.minute_twist,
                isPremium)
        )
    }

    // Closes the hosting activity once a video workout has been chosen
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Acts only on the action registered in onViewCreated and finishes whichever activity
            // hosts the fragment.
            if (intent.action == "video_workouts_choosen") {
                requireActivity().finish()
            }
        }
    }

}
