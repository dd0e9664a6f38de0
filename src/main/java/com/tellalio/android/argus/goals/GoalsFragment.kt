/*
 * Shows five activity goals (water drinking, sleep report, steps, weight, consumed calories) in a
 * ListView under a header, and opens a goal-setting screen when a row is tapped. Each resume asks
 * UserProfileRetriever for the current profile, and the onRetrieved callback builds GoalElement
 * objects and installs a new adapter. Each GoalElement copies its display data from an
 * ActivityDefinition, reads goal state from GoalsService and reads a per-goal animation flag from
 * GoalsDatabase. The adapter plays a slide-down animation on the selected-goal strip and writes
 * the flag back, so later profile loads skip it.
 */
package com.tellalio.android.argus.goals

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.ConvertersUtils
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.units_converts.UnitsConverter
import com.tellalio.android.argus.view.ArrayAdapter
import com.tellalio.android.argus.view.CenteredCustomFontView

class GoalsFragment : DisposableFragment(), UserProfileRetriever.UserRetrieveListener {

    /**
     * Created with the fragment and shared by every GoalElement through the inner-class reference.
     */
    private val goalsService: GoalsService = GoalsService.Default()
    /**
     * Written by GoalElement.refreshData before the unitConverter getter reads it, so that getter
     * must not run before any refresh.
     */
    private var mUserProfile: UserProfile? = null

    /**
     * Replaced on every onRetrieved, together with the adapter below.
     */
    private var mData: List<GoalElement>? = null
    private var mGoalsAdapter: GoalsAdapter? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_goals, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inflated with the ListView as parent only to get layout params; passing false leaves
        // attaching to addHeaderView.
        val header =
            LayoutInflater.from(activity).inflate(
                    R.layout.fragment_goal_listview_header,
                    this.view!!.findViewById<ListView>(R.id.fragment_goals_listview),
                    false
            )
        // The header takes list position 0, so click positions are offset by one;
        // getItemAtPosition on the ListView accounts for this.
        this.view!!.findViewById<ListView>(R.id.fragment_goals_listview).addHeaderView(header, null, false)

        // Needs a GoalElement with a non-null activityDefinition for the tapped row.
        this.view!!.findViewById<ListView>(R.id.fragment_goals_listview).setOnItemClickListener { _: AdapterView<*>?, view: View, position: Int, _: Long ->
            val item =
                this.view!!.findViewById<ListView>(R.id.fragment_goals_listview).getItemAtPosition(position) as GoalElement

            GoalSettingActivity.start(
                view.context,
                item.activityDefinition!!.type,
                item.activityDefinition.subtype
            )
        }
   }

    override fun onResume() {
        super.onResume()
        // Skips the profile request while the host activity is shutting down, because the callback
        // would build views for a closing screen.
        if (!requireActivity().isFinishing) {
            val userProfileRetriever = UserProfileRetriever()
            userProfileRetriever.setRetrieveListener(this)
            // The result arrives in onRetrieved. Registering the disposable ends the request if
            // the fragment detaches first.
            val disposable = userProfileRetriever.retrieveCurrentProfile()
            disposeOnDetach(disposable)
        }
    }


    /**
     * The order of these lookups fixes the row order. Each lookup must return a definition,
     * because GoalElement's constructor dereferences it.
     */
    private fun getElements(userProfile: UserProfile): List<GoalElement> {
        val definitions: MutableList<ActivityDefinition?> = ArrayList()
        definitions.add(
            getActivityForType(
                "drink",
                "water"
            )
        )
        definitions.add(
            getActivityForType(
                "sleepreport",
                null
            )
        )
        definitions.add(
            getActivityForType(
                "steps",
                null
            )
        )
        definitions.add(
            getActivityForType(
                "weight",
                null
            )
        )
        definitions.add(
            getActivityForType(
                "consumedcalories",
                null
            )
        )
        val elements: MutableList<GoalElement> = ArrayList()
        for (def in definitions) {
            elements.add(GoalElement(def, userProfile))
        }
        return elements
    }

    /**
     * A null subtype selects the definition identified by type alone, as the sleep report, steps,
     * weight and calorie rows use.
     */
    private fun getActivityForType(type: String, subtype: String?): ActivityDefinition? {
        return ActivityDefinitionsProvider.getInstance().getActivityForType(type, subtype)
    }

    override fun onRetrieved(userProfile: UserProfile) {
        // Checks activity for null before requireActivity, which would throw on a detached
        // fragment.
        if (activity != null && !requireActivity().isFinishing) {
            mData = getElements(userProfile)
            // A fresh adapter per profile load replaces any earlier list, so rows never mix data
            // from two profiles.
            mGoalsAdapter = GoalsAdapter(
                activity!!,
                mData!!
            )
            view!!.findViewById<ListView>(R.id.fragment_goals_listview).adapter = mGoalsAdapter
            // Reruns the same refresh that each constructor already did, then invalidates so the
            // rows redraw from current state.
            for (goalElement in mData!!) {
                goalElement.refreshData(userProfile)
            }
            mGoalsAdapter!!.notifyDataSetInvalidated()
        }
    }

    private inner class GoalsAdapter(context: Context, objects: List<GoalElement>) :
        ArrayAdapter<GoalElement?>(context, R.layout.listview_goal_element, objects) {
        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            // Inflates a new row on every call and ignores convertView, so each row gets its own
            // container to animate.
            val v = LayoutInflater.from(parent.context).inflate(
                R.layout.listview_goal_element, parent, false
            )

            //initialization for widgets
            val iconTextView =
                v.findViewById<View>(R.id.listview_goal_element_icon) as CenteredCustomFontView
            val icon_title = v.findViewById<View>(R.id.listview_goal_element_title) as TextView
            val icon_subtitle =
                v.findViewById<View>(R.id.listview_goal_element_subtitle) as TextView
            val icon_background =
                v.findViewById<View>(R.id.listview_goal_element_icon_background) as CenteredCustomFontView
            val container =
                v.findViewById<View>(R.id.listview_goal_element_selected_goal_container)

            //hexagon glyph drawn behind the icon
            icon_background.text = ArgusIconMap.getInstance()["hex"]
            /* getting goal element object for particular item of the list.
                Goal element is helpful class with needed data (currently person-related)
            */
            val el = getItem(position) as GoalElement
            iconTextView.text = el.icon
            icon_background.setTextColor(el.color)
            // The same activity colour tints the hexagon glyph and the selected-goal strip.
            container.setBackgroundColor(el.color)
            //filling other text fields for item
            icon_title.text = el.titleText.uppercase()
            icon_subtitle.text = el.shortDescription

            //Animation sliding the selected goal container down into place, shown once per goal
            if (!el.animationWasDisplayed) {
                // Marks the element first, so a rebind before the animation runs does not start a
                // second one.
                el.show()
                // Posting defers the animation until after layout, when the container's height is
                // known and the start offset is non-zero.
                container.post { this@GoalsFragment.translateViewToBottom(container) }
            }

            //and hide\show selected goal for person.
            container.visibility = if (el.isGoalSet) View.VISIBLE else View.GONE
            if (el.isGoalSet) {
                val selectedGoalTextView = v.findViewById<TextView>(R.id.listview_goal_element_selected_goal_textview)
                selectedGoalTextView.text = el.selectedText
            }
            return v
        }

    }

    /**
     * Expects a non-null definition; the constructor reads its icon and goal texts at once.
     */
    inner class GoalElement(val activityDefinition: ActivityDefinition?, userProfile: UserProfile) {
        val icon: String
        val titleText: String
        val shortDescription: String
        val color: Int

        var isGoalSet = false
        var selectedText: String? = null

        var animationWasDisplayed = false

        init {
            icon = ArgusIconMap.getInstance()[activityDefinition!!.icon]
            titleText = activityDefinition.goal.title
            shortDescription = activityDefinition.goal.shortDescription
            color = DetailsBackgroundColorResolver.getBackgroundColor(activityDefinition)
            // Fills goal state, selected text and the animation flag during construction.
            refreshData(userProfile)
        }

        //marks the animation of this goal as displayed
        fun show() {
            this.animationWasDisplayed = true
            // The key comes from type and subtype, so each goal has its own stored flag.
            val key = goalsService.buildGoalKey(activityDefinition!!.type, activityDefinition.subtype)
            //set it, for cases, when it'll be created\recreated saving info about displaying this animation.
            GoalsDatabase.getInstance()!!.setAnimation(key, true)
        }

        /**
         * Needs an attached fragment, since the host activity is dereferenced at once; a finishing
         * activity leaves the element unchanged.
         */
        fun refreshData(userProfile: UserProfile) {
            val activity = this@GoalsFragment.activity!!
            if (activity.isFinishing) {
                return
            }
            mUserProfile = userProfile

            //checking isGoalSet flag for element
            isGoalSet = goalsService.isGoalSet(activityDefinition!!)
            //mapping goal element to animationWasDisplayed (info about state of the current animation)

            val key = goalsService.buildGoalKey(activityDefinition)
            // Overwrites the in-memory flag with the stored one, so a flag written by show()
            // survives rebuilt elements.
            animationWasDisplayed = GoalsDatabase.getInstance()!!.animationWasDisplayed(key)

            //getting descriptor for activity-defined type
            val descriptor =
                GoalsDescriptorProvider.getInstance(userProfile)!!.getDescriptor(activityDefinition.type)
            //getting goal value
            val value = goalsService.getValue(activityDefinition, userProfile)

            //Checking weight type.
            val converter = unitConverter
            // Matches the type regardless of case, so "weight" and "Weight" both take the weight
            // path. That path formats the value with the profile and adds the converter's unit
            // abbreviation.
            selectedText = if ("weight".equals(activityDefinition.type, ignoreCase = true)) {
                buildSelectedTextForWeight(userProfile, descriptor, value, converter)
            } else {
                buildSelectedText(descriptor, value)
            }
        }


        /**
         * Evaluated on every access, so it follows the units of the most recently refreshed
         * profile.
         */
        private val unitConverter: UnitsConverter
            private get() = ConvertersUtils.getWeightConverter(mUserProfile!!.unitsOrDefault)

        private fun buildSelectedText(
            descriptor: GoalDescriptor?,
            value: Double
        ): String {
            // Builds the shared prefix, the formatted value, a space and the descriptor's own unit
            // text.
            return getString(R.string.goal_selected_text) + descriptor!!.getFormattedValue(value) + " " + descriptor.getSelectedText(
                resources
            )
        }

        private fun buildSelectedTextForWeight(
            userProfile: UserProfile,
            descriptor: GoalDescriptor?,
            value: Double,
            unitsConverter: UnitsConverter
        ): String {
            // Formats the value with the user profile and appends the weight unit abbreviation for
            // the profile's units.
            return getString(R.string.goal_selected_text) + descriptor!!.getFormattedValue(
                value,
                userProfile
            ) + " " + unitsConverter.unitAbbreviation()
        }
    }

    /**
     * Moves the view from one full height above its place down to its laid-out position. For a 120
     * px strip it starts at −120 and reaches 0 after a 200 ms delay plus 1000 ms. A factor of 2
     * makes it slow down more sharply at the end than the default.
     */
    private fun translateViewToBottom(viewToTranslate: View) {
        val animY = ObjectAnimator.ofFloat(
            viewToTranslate,
            TRANSLATE_Y,
            -viewToTranslate.height.toFloat(), 0f
        )
        animY.startDelay = 200
        animY.duration = 1000
        animY.interpolator = DecelerateInterpolator(2f)
        animY.start()
    }

    companion object {

        /**
         * ObjectAnimator resolves this property name to the view's translationY setter.
         */
        private const val TRANSLATE_Y = "translationY"

        fun newInstance(): GoalsFragment {
            return GoalsFragment()
        }
    }
}
