/*
 * Shows the logged exercises, equipment icons, heart rate and insight text for the oldest
 * check-in, and lets the user start that workout again. onCreateView records the check-in, then
 * onViewCreated binds the views, builds the presenter from that check-in, reads the arguments and
 * asks the presenter for data. The presenter pushes results back through the View callbacks below.
 * Those callbacks toggle visibility or fill text, the list adapter and the equipment row. The
 * do-workout button hands the loaded exercises to ExercisesActivity and closes the host activity.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments.workouts

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.check_ins.details.sections.fragments.CheckinDetailFragment
import com.tellalio.android.argus.check_ins.gps.ExercisesActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Equipment
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * Passive view: every update is driven by WorkoutExerciseListPresenter calling the contract
 * methods below, and list clicks are forwarded back to it.
 */
class WorkoutExercisesListFragment : CheckinDetailFragment(), WorkoutExerciseListContract.View {


    companion object {
        const val TAG = "WorkoutExercisesListFragment"
        /**
         * Argument key read by analyzeArguments; its value is passed on to ExercisesActivity when
         * the workout is restarted.
         */
        const val CUSTOM_PHOTO = "CUSTOM_PHOTO"
    }

    private var customPhoto: String? = null
    /**
     * Assigned only in loadExerciseAdapater, so prepareExercisesForWorkout throws
     * UninitializedPropertyAccessException if the button is pressed before the presenter has
     * loaded the list.
     */
    private lateinit var exercises: List<LoggedExerciseAccess>
    private lateinit var presenter: WorkoutExerciseListContract.Presenter
    private lateinit var bulbIcon: CenteredCustomFontView
    private lateinit var insightLinearLayout: LinearLayout
    private lateinit var insightView: XMLTypefaceTextView
    private lateinit var workoutDays: XMLTypefaceTextView
    private lateinit var exerciseListDetailAdapter: WorkoutListDetailsAdapter
    private lateinit var recyclerView: RecyclerView
    private var equipmentArray: List<Equipment>? = null
    /**
     * Collects distinct equipment values across every updateEquipmentView call and is never
     * cleared here, so icons from earlier calls stay in the row.
     */
    private var equipmentArrayList: MutableList<String> = arrayListOf()
    private lateinit var headerDivider: LinearLayout
    private var equipmemtUsed: TextView? = null
    private var equipmentLayout: LinearLayout? = null
    private var userProfile: UserProfile? = null
    private lateinit var doWorkout: View
    private var listCheckIns = arrayListOf<CheckIn>()
    private lateinit var footerLayout: View
    private lateinit var mainView: View
    /**
     * Set once in onCreateView and asserted non-null by onViewCreated and refresh;
     * shouldShowFragment reads it null-safely.
     */
    private var iCheckIn: ICheckIn? = null


    /**
     * A colour int of 0 is fully transparent.
     */
    override fun getBackgroundColor(): Int {
        return 0
    }

    override fun getDetailFragmentTag(): String {
        return TAG
    }

    override fun updateWorkoutDays(spannableText: SpannableStringBuilder) {
        workoutDays.visibility = View.VISIBLE
        workoutDays.text = spannableText
    }

    /**
     * Only an exact 0.0 hides the insight; any other difference, negative included, shows the
     * supplied text.
     */
    override fun updateInsightView(difference: Double, spannableText: SpannableStringBuilder) {
            if (difference == 0.0) {
                insightView.visibility = View.GONE
            } else {
                insightView.visibility = View.VISIBLE
                insightView.text = spannableText
            }
    }

    override fun hideHeartRateView() {
        // Looks the row up on each call; like the method below it, this needs the fragment's view
        // to exist, or view!! throws.
        view!!.findViewById<LinearLayout>(R.id.hearRateView).visibility = View.GONE
    }

    override fun showHeartRateView(averageHR: String, maxHR: String) {
        view!!.findViewById<LinearLayout>(R.id.hearRateView).visibility = View.VISIBLE
        view!!.findViewById<XMLTypefaceTextView>(R.id.averageHR).text = averageHR
        view!!.findViewById<XMLTypefaceTextView>(R.id.maxHR).text = maxHR
    }

    override fun updateUserProfile(userProfile: UserProfile) {
        this.userProfile = userProfile
    }

    override fun isAlignedToSecondLine(): Boolean {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_workout_details_new, container, false)
        // Captured here, before onViewCreated, because the presenter is constructed from this
        // check-in.
        iCheckIn = getOldestCheckIn()
        return view
    }


    private fun initUIItems(view: View) {

        bulbIcon = view.findViewById(R.id.fragmentIcon)
        insightView = view.findViewById(R.id.insightLayout)
        insightLinearLayout = view.findViewById(R.id.insightView)
        workoutDays = view.findViewById(R.id.workoutDays)
        recyclerView = view.findViewById(R.id.recyclerView)
        equipmemtUsed = view.findViewById(R.id.equipmentUsed)
        equipmentLayout = view.findViewById(R.id.equipmentLayout)
        headerDivider = view.findViewById(R.id.headerDivider)
        doWorkout = view.findViewById(R.id.doWorkout)
        footerLayout = view.findViewById(R.id.footerLayout)
        mainView = view.findViewById(R.id.mainView)

        val iconMap = ArgusIconMap.getInstance()
        // The bulb is a font glyph looked up under the "highlights" key.
        bulbIcon.setText(iconMap["highlights"])

        // Runs only while attached to an activity; after launching ExercisesActivity with the
        // prepared exercises, the current activity is finished.
        doWorkout.setOnClickListener({
            activity?.let {
                if (customPhoto != null) {
                    ExercisesActivity.start(activity!!, activityDefinition!!, prepareExercisesForWorkout(), customPhoto, false)
                } else {
                    ExercisesActivity.start(activity!!, activityDefinition!!, prepareExercisesForWorkout(), null, false)
                }
                activity!!.finish()
            }
            return@setOnClickListener
        })

    }

    private fun prepareExercisesForWorkout(): ArrayList<LoggedExerciseAccess> {
        // The new ArrayList copies references only, so clearing notes also changes the series
        // objects held by the displayed adapter.
        val exs = ArrayList<LoggedExerciseAccess>(exercises)
        exs.forEach {
            it.loggedSeries.forEach { series ->
                series.notes = ""
            }
        }
        return exs
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views must be bound before the presenter exists, since its onViewReady and refreshData
        // calls report back into these views.
        initUIItems(view)
        presenter = WorkoutExerciseListPresenter(context, this, iCheckIn!!)
        analyzeArguments()
        presenter.onViewReady()
        // Passes the base class's checkIns, but refresh ignores them and refreshes the check-in
        // captured in onCreateView.
        refresh(checkIns)
        presenter.getAllCheckins()
    }

    private fun analyzeArguments() {
        val arguments = arguments
        arguments?.run {
            // A missing key yields null, which leaves customPhoto null.
            customPhoto = getString(CUSTOM_PHOTO)
        }
    }

    override fun shouldShowFragment(): Boolean {
            return iCheckIn?.run {
                // Any one of the three matches is enough; with no check-in the fragment is not
                // shown.
                containsProperty("exercises") || type == "workout_log" || subtype == "workout"
            } ?: false
    }


    override fun refresh(checkIns: List<ICheckIn>) {
        // Shows or hides the whole root view; only when shown is the presenter asked to reload
        // data.
        if (shouldShowFragment() && getOldestCheckIn() != null) {
            view!!.visibility = View.VISIBLE
            presenter.refreshData(iCheckIn!!)
        } else {
            view!!.visibility = View.GONE
        }
    }

    override fun setDoWorkoutVisible(visible: Boolean) {
        doWorkout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun updateEquipmentView(exercise: Exercise?) {
        exercise?.let {
            // Each category value is added to equipmentArrayList once; the value is asserted
            // non-null. Example: a first call with "dumbbell" and "treadmill" and a second call
            // with "dumbbell" leave two entries, so the header keeps two icons.
            equipmentArray = exercise.selectEquipmentCategories()
            if (equipmentArray != null && equipmentArray!!.isNotEmpty()) {
                for (i in 0 until equipmentArray!!.size) {
                    equipmemtUsed!!.setText(R.string.equipment_used)
                    equipmemtUsed!!.visibility = View.VISIBLE
                    headerDivider.visibility = View.VISIBLE
                    val equipment = equipmentArray!![i].value
                    if (!equipmentArrayList.contains(equipment)) {
                        equipmentArrayList.add(equipment!!)
                    }
                }
                // Rebuilds the icon row from the whole accumulated list, not just this exercise's
                // categories.
                createHeader()
            } else {
                // Only hides the label and divider; previously created icons in equipmentLayout
                // are left in place.
                equipmemtUsed!!.visibility = View.GONE
                headerDivider.visibility = View.GONE
            }
        }
    }

    /**
     * Intentionally empty; workout-day text reaches the screen through updateWorkoutDays.
     */
    override fun showWorkoutDays(spannableText: SpannableStringBuilder) {

    }

    override fun loadExerciseAdapater(loggedExercises: List<LoggedExerciseAccess>, userProfile: UserProfile) {
        // Stored even when no activity is attached, so the restart button can use it later; the
        // adapter is only built while attached.
        exercises = loggedExercises
        activity?.let {
            recyclerView.layoutManager = LinearLayoutManager(activity)
            exerciseListDetailAdapter = WorkoutListDetailsAdapter(activity!!, loggedExercises, userProfile, object : WorkoutListDetailsAdapter.OnClickListener {
                override fun setOnClickListener(workoutDataModel: LoggedExerciseAccess, position: Int) {
                    presenter.handleExerciseClick(workoutDataModel, position)
                }
            })
            // With no exercises, the equipment label is cleared and the footer holding the restart
            // action is hidden.
            if (exercises.isEmpty()) {
                equipmemtUsed!!.visibility = View.GONE
                equipmemtUsed!!.text = ""
                footerLayout.visibility = View.GONE
            } else {
                footerLayout.visibility = View.VISIBLE
            }
            recyclerView.adapter = exerciseListDetailAdapter
        }
    }

    private fun createHeader() {
        // Clearing first lets repeated calls rebuild the row without duplicating icons.
        equipmentLayout!!.removeAllViews()
        if (!equipmentArrayList.isEmpty()) {
            for (i in 0 until equipmentArrayList.size) {
                var imageUrl: String
                // Example: "jump rope" becomes "jumprope" and maps to "jumping-rope", while
                // "kettle bell" becomes "kettlebell" and falls through to "FB-kettlebell".
                // Matching is case-sensitive, so "Jump Rope" becomes "FB-JumpRope".
                val equipmentName = equipmentArrayList[i].replace(" ", "") // remove spaces from the string
                imageUrl = if (equipmentName.contains("'")) equipmentName.replace("'", "") else equipmentName // remove the apostrophe
                // map the equipment name to its icon name
                when (imageUrl) {
                    "dumbbell" -> imageUrl = "workout"
                    "treadmill" -> imageUrl = "treadmill"
                    "resistanceband" -> imageUrl = "FB-resistancebend"
                    "resistance band" -> imageUrl = "FB-resistancebend"
                    "swimming" -> imageUrl = "seimming"
                    "walking" -> imageUrl = "steps-hiking"
                    "cycling" -> imageUrl = "cycling-mountainbiking"
                    "jumprope" -> imageUrl = "jumping-rope"
                    "rowing" -> imageUrl = "rowing"
                    "running" -> imageUrl = "running"
                    "stepaerobics" -> imageUrl = "aerobics"
                    else -> imageUrl = "FB-$imageUrl"
                }
                activity?.let {
                    val imageEquipment = CenteredCustomFontView(activity!!)
                    imageEquipment.setBackgroundResource(R.drawable.ic_rounded_count)
                    // A square icon of layout_params size with layout_margin on left and top, none
                    // on the right and a doubled bottom margin.
                    val layoutParams = LinearLayout.LayoutParams(resources.getDimensionPixelOffset(R.dimen.layout_params), resources.getDimensionPixelOffset(R.dimen.layout_params))
                    layoutParams.setMargins(resources.getDimensionPixelOffset(R.dimen.layout_margin),
                            resources.getDimensionPixelOffset(R.dimen.layout_margin), 0, resources.getDimensionPixelOffset(R.dimen.layout_margin) * 2)
                    imageEquipment.layoutParams = layoutParams
                    imageEquipment.textSize = resources.getDimensionPixelSize(R.dimen.workout_exercise_equipment_icon_size).toFloat()
                    imageEquipment.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
                    // If the mapped key has no glyph, it falls back to the space-stripped name,
                    // which still contains any apostrophe.
                    if (ArgusIconMap.getInstance()[imageUrl].length > 0) {
                        imageEquipment.text = ArgusIconMap.getInstance()[imageUrl]
                    } else {
                        imageEquipment.text = ArgusIconMap.getInstance()[equipmentName]
                    }
                    equipmentLayout!!.addView(imageEquipment)
                }
            }
        }
    }

    override fun showInsightsView(checkins: ArrayList<CheckIn>) {
        // The three insight views start hidden each time. For non-premium users they stay hidden.
        // Otherwise they reappear only if the presenter's premium calculation calls
        // updateWorkoutDays, updateInsightView or updateInsightViewVisibility.
        this.listCheckIns = checkins
        //hide lights and description text view (insight) from here so that data will only show if the function below will be applied
        insightLinearLayout.visibility = View.GONE
        insightView.visibility = View.GONE
        workoutDays.visibility = View.GONE
        if (presenter.isPremium()) {
            presenter.heightAndTextForWorkoutPremiumUser(checkins)
        }
    }

    override fun updateInsightViewVisibility() {
        // Shows only the container; the text inside is controlled separately by updateInsightView.
        insightLinearLayout.visibility = View.VISIBLE
    }
}
