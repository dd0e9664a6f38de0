/*
 * Hosts two tabs, a meal plan area and a recipes area, each backed by its own child fragment
 * container that is shown or hidden rather than rebuilt on every switch. The meal plan container
 * holds either the plan list or a plan detail. setuCurrentFragment picks between them from a plan
 * id, which comes from the user profile at start-up or from a local broadcast. Companion flags
 * record whether the list and recipes children were already added, so repeated taps skip the
 * replace; they are cleared when the view is destroyed and when a profile result arrives. Views
 * are bound in onViewCreated, so every view access depends on that call having run first.
 */
package com.tellalio.android.argus.mealplans.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import butterknife.BindView
import butterknife.ButterKnife

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.mealplans.activity.MealPlansRecipeActivity
import com.tellalio.android.argus.mealplans.details.MealPlanDetailFragment
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView

/**
 * ButterKnife fills these nullable fields in onViewCreated; before that call the !! accesses below
 * throw.
 */
class MealPlansCompositeFragment : Fragment() {
    @BindView(R.id.mealPlansButton)
    @JvmField
    var mealPlansButton: TextView? = null

    @BindView(R.id.recipesButton)
    @JvmField
    var recipesButton: TextView? = null

    @BindView(R.id.activity_with_mealplan_fragment_container)
    @JvmField
    var mealPlansContainer: FrameLayout? = null

    @BindView(R.id.activity_with_recipe_fragment_container)
    @JvmField
    var recipeContainer: FrameLayout? = null

    @BindView(R.id.mealPlansView)
    @JvmField
    var mealPlansView: RelativeLayout? = null

    @BindView(R.id.recipesView)
    @JvmField
    var recipesView: RelativeLayout? = null

    @BindView(R.id.layout)
    @JvmField
    var layout: LinearLayout? = null

    @BindView(R.id.recipes)
    @JvmField
    var recipes: CenteredCustomFontView? = null

    /**
     * Read from the arguments in onCreateView and false when the fragment came from the
     * no-argument newInstance. It only decides which MealPlansFragment variant list mode creates.
     */
    private var showOverlay: Boolean = false

    /**
     * Registered for the SELECTED_MEAL_EVENT action while the view exists. An intent without the
     * MEAL_PLAN_ID extra yields null and so switches back to list mode.
     */
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Get extra data included in the Intent
            val mealPlanId = intent.getStringExtra("MEAL_PLAN_ID")
            setuCurrentFragment(mealPlanId)
        }
    }

    /**
     * An empty or null id means list mode: the list fragment is added only if the shared flag says
     * it is not already there, the tab toggle is shown and the recipes icon is hidden. Any other
     * id always replaces the container with that plan's detail and clears the flag, so the next
     * list request rebuilds the list. For example, id "42" shows the detail, and a later null adds
     * the list again.
     */
    private fun setuCurrentFragment(mealPlanId: String?) {
        if (TextUtils.isEmpty(mealPlanId)) {
            if (!mealPlanfragmentCalled) {
                mealPlanfragmentCalled = true

                // The overlay variant is requested only when the host asked for it through
                // newInstance(true).
                if (showOverlay) {
                    val mealPlansFragment = MealPlansFragment.newInstance(getDefaultPlanIndex(), showOverlay)
                    showFragment(mealPlansFragment, R.id.activity_with_mealplan_fragment_container)
                } else {
                    val mealPlansFragment = MealPlansFragment.newInstance(getDefaultPlanIndex())
                    showFragment(mealPlansFragment, R.id.activity_with_mealplan_fragment_container)
                }
            }
            layout!!.visibility = View.VISIBLE
            recipes!!.visibility = View.GONE
        } else {
            mealPlanfragmentCalled = false
            val mealPlanDetailFragment = MealPlanDetailFragment.newInstance(mealPlanId, true)
            showFragment(mealPlanDetailFragment, R.id.activity_with_mealplan_fragment_container)
            layout!!.visibility = View.GONE
            recipes!!.visibility = View.VISIBLE
            // In detail mode the recipes view shows the knowledge_base glyph from the icon map in
            // white, and tapping it opens the recipe activity.
            recipes!!.text = ArgusIconMap.getInstance()["knowledge_base"]
            recipes!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
        }
        // Both branches end with the meal plan container visible and the recipes container hidden.
        mealPlansContainer!!.visibility = View.VISIBLE
        recipeContainer!!.visibility = View.GONE
    }

    /**
     * isCalorieMama compares two different string literals, so it returns false and the index used
     * is IHR_DEFAULT_PLAN_INDEX.
     */
    private fun getDefaultPlanIndex(): Int = if (isCalorieMama()) 0 else IHR_DEFAULT_PLAN_INDEX

    private fun isCalorieMama(): Boolean {
        return "com.cyvoria.glucosebuddyfree" == "calories"
    }

    /**
     * Replace drops whatever fragment was in the given container. commitNowAllowingStateLoss runs
     * the transaction synchronously, so the child exists when this returns. It also does not throw
     * after the state has been saved, though that change may then not be kept.
     */
    private fun showFragment(mealPlansFragment: Fragment, layoutId: Int) {
        childFragmentManager.beginTransaction().replace(layoutId, mealPlansFragment).commitNowAllowingStateLoss()
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        // The visibility hint is set on a later main-thread turn so the child has had a chance to
        // create its view; a child that still has no view then is left untouched.
        Handler().post {
            if (childFragment.view != null) {
                childFragment.userVisibleHint = true
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_meal_plans_composite, container, false)
        // Missing arguments give false, and a Bundle without the key also gives false through the
        // default of getBoolean.
        showOverlay = if (arguments != null) requireArguments().getBoolean(SHOW_OVERLAY) else false
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding must come first because every step below reaches the bound views through !!.
        ButterKnife.bind(this, requireView())
        LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(mMessageReceiver, IntentFilter("SELECTED_MEAL_EVENT"))
        // Order here is the profile lookup, then the meal plan tab styling, then the launch list
        // fragment. Each replace of the meal plan container removes whatever fragment was put
        // there before.
        retrieveProfile()
        mealPlansSelected()
        showMealPlanPlanOnLaunch()

        mealPlansButton!!.setOnClickListener {
            if (!mealPlansButton!!.isSelected) {
                mealPlansSelected()
            }
            // Runs even when the tab is already selected, so tapping it while a plan detail is
            // shown goes back to the list.
            setuCurrentFragment(null)
        }

        // Mirror of mealPlansSelected: the styles are swapped only when the recipes tab is not
        // already selected.
        recipesButton!!.setOnClickListener {
            if (!recipesButton!!.isSelected) {
                mealPlansButton!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                recipesButton!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.text_color))
                recipesButton!!.isSelected = true

                recipesView!!.setBackgroundResource(R.drawable.extra_rounded_premium_btn)
                UiUtils.changeDrawableBackground(recipesView as View, activity, R.color.white)
                mealPlansView!!.setBackgroundResource(0)
                mealPlansView!!.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.transparent))

                mealPlansButton!!.setBackgroundResource(0)
                mealPlansButton!!.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.transparent))
                mealPlansButton!!.isSelected = false
            }

            // The recipes fragment is only added once per view lifecycle
            if (!recipefragmentCalled) {
                recipefragmentCalled = true
                val fragment = RecipesFragment.newInstance(true)
                showFragment(fragment, R.id.activity_with_recipe_fragment_container)
            }
            // Only visibility changes here, so the meal plan child keeps its state while the
            // recipes tab is shown.
            mealPlansContainer!!.visibility = View.GONE
            recipeContainer!!.visibility = View.VISIBLE
        }

        recipes!!.setOnClickListener {
            MealPlansRecipeActivity.start(requireActivity())
        }
    }

    private fun showMealPlanPlanOnLaunch() {
        val mealPlansFragment = MealPlansFragment.newInstance()
        showFragment(mealPlansFragment, R.id.activity_with_mealplan_fragment_container)
        mealPlansContainer!!.visibility = View.VISIBLE
        recipeContainer!!.visibility = View.GONE
    }

    private fun retrieveProfile() {
        val userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()
        val subscription = userProfileRepository
            .getUser()
            .subscribe(
                { userProfile: UserProfile ->
                    val mealPlanId = userProfile.selectedMealPlan
                    // Flags are cleared before switching so that a profile with an empty plan id
                    // always rebuilds the list fragment.
                    mealPlanfragmentCalled = false
                    recipefragmentCalled = false

                    // Skips the switch once the fragment has left its activity, since
                    // setuCurrentFragment needs the activity and the child fragment manager.
                    if (activity != null && isAdded) {
                        setuCurrentFragment(mealPlanId)
                    }
                }
            ) { e: Throwable ->
                Log.e(e)
            }
        subscription.dispose()
    }

    /**
     * Gives the meal plan tab a rounded white background and text_color text, while the recipes
     * tab loses its background and gets white text. isSelected is the value the click listeners
     * test.
     */
    private fun mealPlansSelected() {
        mealPlansButton!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.text_color))
        recipesButton!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))

        mealPlansView!!.setBackgroundResource(R.drawable.extra_rounded_premium_btn)
        UiUtils.changeDrawableBackground(mealPlansView as View, activity, R.color.white)
        mealPlansButton!!.isSelected = true

        recipesView!!.setBackgroundResource(0)
        recipesView!!.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.transparent))

        recipesButton!!.setBackgroundResource(0)
        recipesButton!!.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.transparent))
        recipesButton!!.isSelected = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Because the flags live in the companion object, resetting them lets a new view of this
        // or any other instance add its children again.
        recipefragmentCalled = false
        mealPlanfragmentCalled = false
        // Pairs with the registration in onViewCreated so broadcasts stop reaching a view that no
        // longer exists.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(mMessageReceiver)
    }

    companion object {

        private const val SHOW_OVERLAY = "ShowOverlay"
        /**
         * Shared by every instance of this fragment, not kept per instance.
         */
        private var mealPlanfragmentCalled = false
        private var recipefragmentCalled = false
        private const val IHR_DEFAULT_PLAN_INDEX = 8

        @JvmStatic
        fun newInstance(): MealPlansCompositeFragment {
            return MealPlansCompositeFragment()
        }

        @JvmStatic
        fun newInstance(showOverlay: Boolean): MealPlansCompositeFragment {
            val args = Bundle()
            args.putBoolean(SHOW_OVERLAY, showOverlay)
            val fragment = MealPlansCompositeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
