/*
 * Shows one meal card: a recipe image, its name and a meal-type label, either for one slot of a
 * DayPlan (index 0 breakfast, 1 lunch, 2 dinner) or for a single MealPlanRecipe with a favourite
 * toggle. A companion factory packs the index, day plan or recipe and meal type into the
 * arguments. onCreate copies them into fields, onCreateView inflates the layout and wires the
 * clicks, and onViewCreated fills the image and labels. Tapping the card sends non-premium users
 * to a premium screen and logs events; premium users get the recipe detail activity, started for
 * result, plus a CleverTap event.
 */
package com.tellalio.android.argus.mealplans.fragment

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.mealplans.activity.MealPlanRecipeDetailActivity
import com.tellalio.android.argus.mealplans.model.DayPlan
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.premium.PremiumScreenActivity
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.DeviceUtils
import com.tellalio.android.argus.utils.picasso.BitmapBorderTransformation
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.facebook.appevents.AppEventsLogger
import java.util.Locale

class HorizontalImageFragment : Fragment() {
    /**
     * Selects the meal slot of singleDayPlan: 0 breakfast, 1 lunch, 2 dinner. Any other value
     * shows no image or text and makes a premium user's tap do nothing.
     */
    private var indexNumber = 0
    private var singleDayPlan: DayPlan? = null
    private var mealPlanRecipe: MealPlanRecipe? = null
    /**
     * Meal type passed only by the recipe factory. It is upper-cased for display, for the detail
     * activity and for logging, and is non-null-asserted on those paths, so a recipe fragment
     * needs a non-null meal type.
     */
    private var mealLable: String? = null
    /**
     * Assigned at the end of onCreateView, after the click listener is set. That works because the
     * logger is only read when the card is tapped.
     */
    private var mEventsLogger: AppEventsLogger? = null
    private var fav: CenteredCustomFontView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fallbacks apply only when arguments are null, but the lines below call
        // requireArguments, so every fragment must come from one of the newInstance factories,
        // which always set a bundle.
        indexNumber = if (arguments != null) requireArguments().getInt(ARGUMENT) else 1
        // The index-only factories never put "MEAL_TYPE", so for them getString yields null. That
        // is harmless because the label is only read when mealPlanRecipe is set.
        mealLable = if (arguments != null) requireArguments().getString("MEAL_TYPE") else ""
        if (requireArguments().containsKey(SINGLE_DAY_PLAN)) {
            // The key can be present with a null value (the day-plan factory accepts a null
            // DayPlan); the nullable cast then leaves the field null.
            singleDayPlan = requireArguments().getParcelable<Parcelable>(SINGLE_DAY_PLAN) as DayPlan?
        }
        if (requireArguments().containsKey(MEAL_PLAN_RECIPE)) {
            mealPlanRecipe = requireArguments().getParcelable<Parcelable>(MEAL_PLAN_RECIPE) as MealPlanRecipe?
        }
        // After this, the fields hold the only copy of the index, plan and recipe. Re-reading the
        // arguments later gets an empty bundle, where getInt would give 0 and no plan or recipe.
        requireArguments().clear()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
            R.layout.cell_detailed_daymeal_view, container, false
        )
        fav = rootView.findViewById(R.id.favView)
        // The favourite button is configured only for a recipe; in the day-plan case it keeps
        // whatever visibility the layout gives it.
        if (singleDayPlan != null || mealPlanRecipe != null) {
            if (mealPlanRecipe != null) {
                fav!!.setVisibility(View.VISIBLE)
                if (mealPlanRecipe!!.isFavourite) {
                    addFavUpdateText()
                } else {
                    removeFavUpdateText()
                }
                // The icon is flipped first, then the shared callback is told. This fragment never
                // writes isFavourite itself, so the branch taken on the next tap depends on the
                // recipe object the callback receives being updated.
                fav!!.setOnClickListener {
                    if (mealPlanRecipe!!.isFavourite) {
                        removeFavUpdateText()
                        mAddRemoveFavouriteItem!!.onRemoveFav(mealPlanRecipe)
                    } else {
                        addFavUpdateText()
                        mAddRemoveFavouriteItem!!.onAddFav(mealPlanRecipe)
                    }
                }
            }
        }
        ButterKnife.bind(this, rootView)
        // Handles a tap on the whole card: it gates on premium status first, then picks the detail
        // screen by which of plan or recipe is present.
        rootView.setOnClickListener { view: View? ->
            if (!PremiumStatus.isPremium(UserProfile.getPremiumStatus())) {
                // Only the day-plan path puts the selection-screen entry; a recipe card logs the
                // premium-select event with an empty bundle.
                val params = Bundle()
                if (singleDayPlan != null) {
                    params.putString(KEY_SELECTION_SCREEN, SELECTION_SCREEN_VALUE_RECIPE_SELECTION)
                    openPremiumScreen(
                        MEAL_PLAN_ENTRY_POINT,
                        SELECTION_SCREEN_VALUE_RECIPE_SELECTION
                    )
                }
                if (mealPlanRecipe != null) {
                    openPremiumScreen(
                        MEAL_PLAN_ENTRY_POINT,
                        SELECTION_SCREEN_VALUE_RECIPE_SELECTION
                    )
                }
                // Logged after the premium screen is launched. The return keeps non-premium users
                // from reaching the detail activity.
                mEventsLogger!!.logEvent(
                    AA_APPLICATION_PREMIUM_SELECT,
                    params
                )
                return@setOnClickListener
            }
            if (singleDayPlan != null) {
                // The detail screen is told the slot as an upper-cased meal name, and the
                // CleverTap event uses that slot's recipe name; for example, index 1 sends "LUNCH"
                // with lunch.name.
                when (indexNumber) {
                    0 -> {
                        MealPlanRecipeDetailActivity.startForResult(
                            activity as Activity?,
                            singleDayPlan,
                            "breakfast".uppercase(Locale.getDefault())
                        )
                        val recipeName = singleDayPlan!!.breafast.name
                        logCleverTapEvent(recipeName, "BREAKFAST")
                    }
                    1 -> {
                        MealPlanRecipeDetailActivity.startForResult(
                            activity as Activity?,
                            singleDayPlan,
                            "lunch".uppercase(Locale.getDefault())
                        )
                        val recipeName = singleDayPlan!!.lunch.name
                        logCleverTapEvent(recipeName, "LUNCH")
                    }
                    2 -> {
                        MealPlanRecipeDetailActivity.startForResult(
                            activity as Activity?,
                            singleDayPlan,
                            "dinner".uppercase(Locale.getDefault())
                        )
                        val recipeName = singleDayPlan!!.dinner.name
                        logCleverTapEvent(recipeName, "DINNER")
                    }
                }
            }
            // A recipe card forwards its stored label upper-cased, e.g. "dinner" becomes "DINNER"
            // in most locales, to both the detail activity and the CleverTap event.
            if (mealPlanRecipe != null) {
                MealPlanRecipeDetailActivity.startForResult(
                    activity as Activity?,
                    mealPlanRecipe, mealLable!!.uppercase(Locale.getDefault())
                )
                logCleverTapEvent(mealPlanRecipe!!.name, mealLable!!.uppercase(Locale.getDefault()))
            }
        }
        // Null when the fragment has no activity at inflation time; a non-premium tap then fails
        // on the non-null assertion above.
        mEventsLogger = activity?.let { AppEventsLogger.newLogger(it) }
        return rootView
    }

    /**
     * Creates a fresh CleverTapEventsLogger for each call and always uses the fixed "Meal Plan -
     * Recipe Viewed" event name.
     */
    private fun logCleverTapEvent(recipeName: String, meal: String) {
        val cleverTapEventsLogger = CleverTapEventsLogger()
        cleverTapEventsLogger.logMealPlanRecipeEvents(
            "Meal Plan - Recipe Viewed",
            recipeName,
            meal
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing after super removes any entries the superclass wrote, so this fragment carries
        // nothing in its own saved-state bundle.
        outState.clear()
    }

    /**
     * Shows the glyph stored under "FB-favON" in orange; requireActivity means this must run while
     * the fragment is attached.
     */
    private fun addFavUpdateText() {
        fav!!.text = ArgusIconMap.getInstance().get("FB-favON")
        fav!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.orange))
    }

    /**
     * Same as the favourite-on state but with the "FB-favOFF" glyph in white.
     */
    private fun removeFavUpdateText() {
        fav!!.text = ArgusIconMap.getInstance().get("FB-favOFF")
        fav!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
    }

    /**
     * Logs the premium-page view, then chooses the screen: PremiumScreenActivity when AZB returns
     * details for "calorieapp_premium", PremiumPurchaseActivity otherwise. Both are started for
     * result with the given entry point.
     */
    private fun openPremiumScreen(entryPoint: String, selectionScreen: String) {
        val cleverTapEventsLogger = CleverTapEventsLogger()
        cleverTapEventsLogger.logPremiumPageEvents("Premium Page Viewed", selectionScreen)
        if (AZB.getCaloriePremiumDetails("calorieapp_premium") != null) {
            PremiumScreenActivity.startActivityForResult(activity as Activity?, entryPoint)
        } else {
            PremiumPurchaseActivity.startActivityForResult(requireActivity() as Activity, entryPoint)
        }
    }

    /**
     * Content is filled here rather than in onCreateView because the helpers look views up through
     * requireView, which only works after onCreateView has returned the root.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSingleDayPlanIfPresent()
        setupMealPlanRecipeIfPresent()
    }

    private fun setupSingleDayPlanIfPresent() {
        if (singleDayPlan != null) {
            // Worked example: a portrait width of 1080 gives 756 (1080 × 0.7) and a height of 529
            // (756 × 0.7 = 529.2, truncated by toInt).
            val screenWidthPortrait = (DeviceUtils.getDeviceWidthPortait() * 0.7).toInt()
            val screenHeightLandscape = (screenWidthPortrait * 0.7).toInt()
            // Each slot loads into its own ImageView id (breakfast, lunch or dinner) in the same
            // layout, while the recipe-name and meal-type text views are shared.
            if (indexNumber == 0) {
                PicassoImageLoader.getInstance().load(singleDayPlan!!.breafast.pictureUrl).centerCrop()
                    .resize(screenWidthPortrait, screenHeightLandscape)
                    .transform(BitmapBorderTransformation(10, 0))
                    .into(requireView().findViewById<ImageView>(R.id.breakfast))
                requireView().findViewById<XMLTypefaceTextView>(R.id.mealRecipe).text =
                    singleDayPlan!!.breafast.name
                requireView().findViewById<XMLTypefaceTextView>(R.id.mealType).text =
                    "BREAKFAST"
            }
            if (indexNumber == 1) {
                PicassoImageLoader.getInstance().load(singleDayPlan!!.lunch.pictureUrl).centerCrop()
                    .resize(screenWidthPortrait, screenHeightLandscape)
                    .transform(BitmapBorderTransformation(10, 0))
                    .into(requireView().findViewById<ImageView>(R.id.lunch))
                requireView().findViewById<XMLTypefaceTextView>(R.id.mealRecipe).text =
                    singleDayPlan!!.lunch.name
                requireView().findViewById<XMLTypefaceTextView>(R.id.mealType).text =
                    "LUNCH"
            }
            if (indexNumber == 2) {
                PicassoImageLoader.getInstance().load(singleDayPlan!!.dinner.pictureUrl).centerCrop()
                    .resize(screenWidthPortrait, screenHeightLandscape)
                    .transform(BitmapBorderTransformation(10, 0))
                    .into(requireView().findViewById<ImageView>(R.id.dinner))
                requireView().findViewById<XMLTypefaceTextView>(R.id.mealRecipe).text =
                    singleDayPlan!!.dinner.name
                requireView().findViewById<XMLTypefaceTextView>(R.id.mealType)
                    .text = "dinner".uppercase(Locale.getDefault())
            }
        }
    }

    private fun setupMealPlanRecipeIfPresent() {
        if (mealPlanRecipe != null) {
            val screenWidthPortrait = (DeviceUtils.getDeviceWidthPortait() * 0.7).toInt()
            val screenHeightLandscape = (screenWidthPortrait * 0.7).toInt()
            // A recipe card always reuses the breakfast ImageView, with the same 70% sizing and
            // border transform as the day-plan case.
            PicassoImageLoader.getInstance().load(mealPlanRecipe!!.pictureUrl).centerCrop()
                .resize(screenWidthPortrait, screenHeightLandscape)
                .transform(BitmapBorderTransformation(10, 0))
                .into(requireView().findViewById<ImageView>(R.id.breakfast))
            requireView().findViewById<XMLTypefaceTextView>(R.id.mealRecipe).text =
                mealPlanRecipe!!.name
            requireView().findViewById<XMLTypefaceTextView>(R.id.mealType).text =
                mealLable!!.uppercase(
                    Locale.getDefault()
                )
        }
    }

    companion object {
        private const val ARGUMENT = "index"
        const val SINGLE_DAY_PLAN = "SingleDayPlan"
        const val MEAL_PLAN_RECIPE = "MealPlanReceipe"
        const val KEY_SELECTION_SCREEN = "Selection Screen"
        const val SELECTION_SCREEN_VALUE_RECIPE_SELECTION = "Meal Plan Details-Recipes"
        const val SELECTION_SCREEN_VALUE = "Meal Plans Overview - Recipes"
        const val AA_APPLICATION_PREMIUM_SELECT = "AA_Application Premium Select"
        var MEAL_PLAN_ENTRY_POINT = "MEAL_PLAN"
        /**
         * The callback lives in the companion, not in the arguments, so every instance shares it;
         * the last recipe-factory call replaces it for all of them.
         */
        private var mAddRemoveFavouriteItem: AddRemoveFavouriteItem? = null

        /**
         * Index-only card: neither a plan nor a recipe is set, so it shows only the layout
         * defaults, and a tap from a non-premium user just logs the event.
         */
        @JvmStatic
        fun newInstance(index: Int): HorizontalImageFragment {
            val fragment = HorizontalImageFragment()
            val bundle = Bundle()
            bundle.putInt(ARGUMENT, index)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Day-plan card for one slot; the plan is parcelled into the arguments under
         * SINGLE_DAY_PLAN.
         */
        @JvmStatic
        fun newInstance(
            index: Int,
            dayPlan: DayPlan?
        ): HorizontalImageFragment {
            val fragment = HorizontalImageFragment()
            val bundle = Bundle()
            bundle.putInt(ARGUMENT, index)
            bundle.putParcelable(SINGLE_DAY_PLAN, dayPlan)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Recipe card with favourite toggle. It stores the callback in the shared companion field
         * before building the bundle.
         */
        @JvmStatic
        fun newInstance(
            mealType: String?,
            mealPlanRecipe: MealPlanRecipe?,
            addRemoveFavouriteItem: AddRemoveFavouriteItem?
        ): HorizontalImageFragment {
            val fragment = HorizontalImageFragment()
            mAddRemoveFavouriteItem = addRemoveFavouriteItem
            val bundle = Bundle()
            bundle.putString("MEAL_TYPE", mealType)
            bundle.putParcelable(
                MEAL_PLAN_RECIPE, mealPlanRecipe
            )
            fragment.arguments = bundle
            return fragment
        }
    }
}
