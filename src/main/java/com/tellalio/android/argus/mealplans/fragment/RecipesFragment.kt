/*
 * Shows recipes grouped by meal type as horizontal pagers inside the header of a vertical list,
 * with a search box and a row of tag bubbles above them. onCreateView inflates the layout and
 * setupUi binds the views, builds the list header and footer and wires the search box.
 * onViewCreated then creates the presenter, which calls back into showRecipes and showTags and
 * receives searches, tag toggles and favourite changes. showRecipes stores the recipe map and
 * gives each meal type a fixed pager slot through handlePagerViews, which builds that pager's
 * adapter in loadRecipeData. The shared fields isPaging and itemPosition are read and written by
 * every pager's listeners.
 */
package com.tellalio.android.argus.mealplans.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import butterknife.BindView
import butterknife.ButterKnife

import com.tellalio.android.argus.R
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.mealplans.MealTag
import com.tellalio.android.argus.mealplans.MealType
import com.tellalio.android.argus.mealplans.MealViewPager
import com.tellalio.android.argus.mealplans.RecipesContract
import com.tellalio.android.argus.mealplans.RecipesPresenter
import com.tellalio.android.argus.mealplans.details.MealPlanDetailFragment
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe
import com.tellalio.android.argus.mealplans.ui.BubbleViewHolder
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.view.CenteredCustomFontView

import kotlin.jvm.JvmStatic

/**
 * Acts as the view side of RecipesContract: data comes in through showRecipes and showTags, and
 * user actions leave only through the presenter field.
 */
class RecipesFragment : Fragment(), RecipesContract.View {
    /**
     * Holds the latest map given to showRecipes; handlePagerViews reads the set for its meal type
     * from here, so the map must be stored before any handlePagerViews call.
     */
    private var mMealPlanReceipes: Map<MealType, Set<MealPlanRecipe>>? = null
    /**
     * Holds only the adapter built most recently by loadRecipeData; each pager keeps its own
     * adapter, so this field is overwritten once for each meal type that has recipes.
     */
    private var customFragmentPageAdapter: CustomFragmentPagerAdapter? = null
    /**
     * Stays null until ButterKnife.bind runs in setupUi; handleSearchView dereferences it with !!.
     */
    @JvmField
    @BindView(com.cyvoria.glucosebuddyfree.R.id.searchtext)
    var mSearchView: SearchView? = null
    /**
     * Shows the close icon text, finishes the host activity when tapped and is hidden together
     * with recipeTitle when the hide flag is set.
     */
    @JvmField
    @BindView(com.cyvoria.glucosebuddyfree.R.id.cross)
    var crossView //Cross at the top of recipes view
            : CenteredCustomFontView? = null
    @JvmField
    @BindView(R.id.recipeTitle)
    var recipeTitle //recipes title at top
            : TextView? = null
    /**
     * Gets the pager header and the footer in setupUi, but its adapter only on the first
     * showRecipes call.
     */
    @JvmField
    @BindView(R.id.recommenedList)
    var recommenedList //Listview
            : ListView? = null
    /**
     * showTags appends one inflated bubble here per tag.
     */
    @JvmField
    @BindView(com.cyvoria.glucosebuddyfree.R.id.group_bubbles_container)
    var groupBubbles //for tag bubbles
            : ViewGroup? = null
    /**
     * Hidden straight after the header is inflated and not shown again anywhere in this class.
     */
    private var samplePlanText: TextView? = null
    private var manyMore: TextView? = null
    private var mealFavLabel: TextView? = null
    private var mealBreakfastLabel: TextView? = null
    private var mealLunchLabel: TextView? = null
    private var mealDinnerLabel: TextView? = null
    private val pagerViews = arrayOfNulls<MealViewPager>(7) //there are 7 views day1..day7
    /**
     * Keeps the listener last attached to each pager, so loadRecipeData can remove it before
     * attaching a new one; otherwise every reload would stack another listener on the same pager.
     */
    private val pageChangeListeners = arrayOfNulls<ViewPager.OnPageChangeListener>(7)
    /**
     * handlePagerViews sets these day layouts to GONE whether or not their meal has data.
     */
    private var mealDay1Layout: LinearLayout? = null
    private var mealDay2Layout: LinearLayout? = null
    private var mealDay3Layout: LinearLayout? = null
    private var mealDay4Layout: LinearLayout? = null
    /**
     * Extra layouts for lunch and dinner only; they are visible only while that meal has at least
     * one recipe.
     */
    private var mealDayPagerView3: LinearLayout? = null
    private var mealDayPagerView4: LinearLayout? = null
    private var recommenedInstructionsAdapter: MealPlanDetailFragment.RecommenedInstructions? = null
    /**
     * True while any pager is being dragged; a single flag is shared by the touch listeners of
     * every pager.
     */
    private var isPaging = false
    /**
     * Last page index selected in any pager, shared by all of them; for example, after the user
     * picks page 2 in the lunch pager, every pager loaded next starts on page 2.
     */
    private var itemPosition = 0
    private var presenter: RecipesContract.Presenter? = null
    /**
     * Read from the arguments in onCreateView before setupUi, which hides the cross and the title
     * when it is true.
     */
    private var hideRecipeTitle = false


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(
                R.layout.fragment_recipes_new,
                container, false
        )
        // A fragment made with the no-argument newInstance has no arguments, so the flag falls
        // back to false.
        hideRecipeTitle = if (arguments != null) requireArguments().getBoolean(HIDE_RECIPE_TITLE) else false
        // Must run after hideRecipeTitle is read, because setupUi checks it to hide the cross and
        // title.
        setupUi(inflater, view)
        return view
    }

    /**
     * Builds the list header from a separate layout inflated without a parent, so the pagers
     * scroll with the list instead of staying fixed above it.
     */
    private fun setupUi(
            inflater: LayoutInflater,
            view: View
    ) {

        //inflate header from resource file
        val header =
                inflater.inflate(R.layout.cell_mealplan_details_view, null, false)
        // Every bound field used below is null until this call; the !! dereferences that follow
        // would throw if it ran later.
        ButterKnife.bind(this, view) //bind the view to the butterknife.
        samplePlanText =
                header.findViewById<View>(R.id.samplePlanText) as TextView
        samplePlanText!!.visibility = View.GONE
        manyMore = header.findViewById<View>(R.id.manymore) as TextView
        manyMore!!.visibility = View.GONE
        val whattodoTextText =
                header.findViewById<View>(R.id.whatToDo) as TextView
        whattodoTextText.visibility = View.GONE
        val close =
                ArgusIconMap.getInstance()["close"]
        crossView!!.text = close
        // Tapping the cross finishes the whole host activity, not just this fragment.
        crossView!!.setOnClickListener(View.OnClickListener { requireActivity().finish() })
        if (hideRecipeTitle) {
            crossView!!.visibility = View.GONE
            recipeTitle!!.visibility = View.GONE
        }
        // The header's labels, layouts and pagers are looked up before the header is added to the
        // list.
        initViews(header)
        initPagerViews(header)
        handleSearchView()
        // The header and footer are added here, before showRecipes first sets the list adapter.
        recommenedList!!.addHeaderView(header)
        val view2 = inflater.inflate(
                R.layout.calories_footer_layout, null, false
        )
        val bottomView =
                view2.findViewById<View>(R.id.bottomView) as LinearLayout
        // Gives the footer a fixed height taken from calories_padding, which leaves blank space
        // after the last row.
        bottomView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelOffset(R.dimen.calories_padding)
        )
        recommenedList!!.addFooterView(view2)
    }

    /**
     * Each cast throws if the header layout lacks the matching id, so the ids here must exist in
     * cell_mealplan_details_view.
     */
    private fun initViews(header: View?) {
        mealFavLabel =
                header!!.findViewById<View>(R.id.mealFavLabel) as TextView
        mealBreakfastLabel =
                header.findViewById<View>(R.id.mealBreakfastLabel) as TextView
        mealLunchLabel =
                header.findViewById<View>(R.id.mealLunchLabel) as TextView
        mealDinnerLabel =
                header.findViewById<View>(R.id.mealDinnerLabel) as TextView
        mealDay1Layout =
                header.findViewById<View>(R.id.mealDay1Layout) as LinearLayout
        mealDay2Layout =
                header.findViewById<View>(R.id.mealDay2Layout) as LinearLayout
        mealDay3Layout =
                header.findViewById<View>(R.id.mealDay3Layout) as LinearLayout
        mealDay4Layout =
                header.findViewById<View>(R.id.mealDay4Layout) as LinearLayout
        mealDayPagerView3 =
                header.findViewById<View>(R.id.mealdayPagerView3) as LinearLayout
        mealDayPagerView4 =
                header.findViewById<View>(R.id.mealdayPagerView4) as LinearLayout
    }

    private fun handleSearchView() {
        val searchTextView =
                mSearchView!!.findViewById<View>(R.id.search_src_text) as EditText
        // Color 0 makes both the inner text field and the search view backgrounds transparent.
        searchTextView.setBackgroundColor(0)
        mSearchView!!.setBackgroundColor(0)
        // Keeps the field expanded instead of showing only an icon, and the unlimited max width
        // lets it fill its parent.
        mSearchView!!.setIconifiedByDefault(false)
        mSearchView!!.queryHint = getString(R.string.find_recipes)
        mSearchView!!.maxWidth = Int.MAX_VALUE
        //query changes are forwarded to the presenter
        mSearchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // On submit the presenter gets the text again, since each keystroke already went to it
            // through onQueryTextChange; submit also hides the keyboard, and returning true marks
            // the event handled.
            override fun onQueryTextSubmit(sText: String): Boolean {
                presenter!!.onQueryTextChanged(sText)
                KeyboardUtils.hideSoftKeyboard(
                        requireView()
                                .findViewById<View>(R.id.searchtext)
                )
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                presenter!!.onQueryTextChanged(newText)
                return true
            }
        })
        // With an empty query at setup the keyboard is hidden, so the search field does not open
        // with the keyboard showing.
        var query = mSearchView!!.query.toString()
        if (query.length == 0) {
            KeyboardUtils.hideSoftKeyboard(
                    mSearchView!!
            )
        }
    }

    /**
     * Maps the seven pager ids in day order to pagerViews[0..6]; an offscreen limit of 1 keeps one
     * neighbouring page built on each side.
     */
    private fun initPagerViews(header: View?) {
        val pagerIds = intArrayOf(
                R.id.pagerDay1,
                R.id.pagerDay2,
                R.id.pagerDay3,
                R.id.pagerDay4,
                R.id.pagerDay5,
                R.id.pagerDay6,
                R.id.pagerDay7
        )
        for (i in 0..6) {
            pagerViews[i] = header!!.findViewById<View>(pagerIds[i]) as MealViewPager
            pagerViews[i]!!.offscreenPageLimit = 1
        }
    }

    /**
     * The presenter is created only once the view exists and is bound, so any showRecipes or
     * showTags callback finds its views in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = RecipesPresenter(this, activity)
        presenter!!.onCreate()
    }

    /**
     * The presenter is told to stop before the view goes away, since its callbacks use views of
     * this fragment.
     */
    override fun onDestroyView() {
        presenter?.onDestroy()
        super.onDestroyView()
    }

    /**
     * it receives the recipes data from @Recipes Presenter
     * @param recipeData recipes per meal type [MealType.FAVOURITES, MealType.BREAKFAST, MealType.LUNCH, MealType.DINNER]
     */
    override fun showRecipes(recipeData: Map<MealType, Set<MealPlanRecipe>>) {
        // Stored first because handlePagerViews reads the sets from this field. A meal type absent
        // from the map is skipped and its views keep their current state, while an empty set takes
        // the hide branch of handlePagerViews.
        mMealPlanReceipes = recipeData
        if (recipeData != null) {
            if (recipeData[MealType.FAVOURITES] != null)
                handlePagerViews(
                        "FAVOURITES",
                        MealType.FAVOURITES,
                        recipeData[MealType.FAVOURITES]!!.size,
                        0,
                        mealFavLabel,
                        mealDay1Layout,
                        null
                )

            if (mMealPlanReceipes!![MealType.BREAKFAST] != null) {
                handlePagerViews(
                        "BREAKFAST",
                        MealType.BREAKFAST,
                        recipeData[MealType.BREAKFAST]!!.size,
                        1,
                        mealBreakfastLabel,
                        mealDay2Layout,
                        null
                )
            }

            if (mMealPlanReceipes!![MealType.LUNCH] != null) {
                handlePagerViews(
                        "LUNCH",
                        MealType.LUNCH,
                        recipeData[MealType.LUNCH]!!.size,
                        2,
                        mealLunchLabel,
                        mealDay3Layout,
                        mealDayPagerView3
                )
            }
            if (mMealPlanReceipes!![MealType.DINNER] != null) {
                handlePagerViews(
                        "DINNER",
                        MealType.DINNER,
                        recipeData[MealType.DINNER]!!.size,
                        3,
                        mealDinnerLabel,
                        mealDay4Layout,
                        mealDayPagerView4
                )
            }
        }
        // The list adapter is created only on the first call; later calls only notify it, and the
        // recipe map is not passed to it here.
        if (recommenedInstructionsAdapter == null) {
            recommenedInstructionsAdapter =
                    MealPlanDetailFragment.RecommenedInstructions(activity)
            recommenedList!!.adapter = recommenedInstructionsAdapter
        } else {
            recommenedInstructionsAdapter!!.notifyDataSetChanged()
        }
        // Clears the list divider again on every call.
        recommenedList!!.divider = null
    }

    /**
     * It is being used to handle the each view properly i.e it handles that any view contains data or not.
     * @param type favourite/breakfast/lunch/dinner
     * @param mealType MealType [MealType.FAVOURITES, MealType.BREAKFAST, MealType.LUNCH, MealType.DINNER]
     * @param viewSize size of the view, if @viewSize"+ve number" contains data else empty
     * @param pagerViewPosition if there are [MealType.LUNCH, MealType.DINNER] then "2,3" else if there is only [MealType.FAVOURITES, MealType.BREAKFAST] then "0,1"
     * @param layoutLabel label that contains type @type.
     * @param mealLayout is the parent view of the each view
     * @param extraLayout in lunch/dinner view there is an extra layout which needs to be handled
     */
    private fun handlePagerViews(
            type: String,
            mealType: MealType?,
            viewSize: Int,
            pagerViewPosition: Int,
            layoutLabel: TextView?,
            mealLayout: LinearLayout?,
            extraLayout: LinearLayout?
    ) {
        // mealLayout is set to GONE in both branches. Only the pager, the label and the extra
        // layout follow whether there is data.
        if (viewSize > 0) { //if view contains data
            // Read from the stored map rather than a parameter, so this needs showRecipes to have
            // stored the map first.
            val set =
                    mMealPlanReceipes!![mealType]//here from the above mentioned category set belongs to one specific category eg:Favourite/BreakFast/Lunch/Dinner
            loadRecipeData(type, set!!, pagerViewPosition)
            // Only the favourites pager fades; for example, a favourites set of 3 fades in pager 0
            // and shows the label "FAVOURITES", while an empty set fades it out and hides it.
            if (mealType === MealType.FAVOURITES) {
                //fade in favourites
                pagerViews[pagerViewPosition]!!.startAnimation(
                        AnimationUtils.loadAnimation(
                                activity as Context?,
                                R.anim.fadein
                        )
                )
            }
            pagerViews[pagerViewPosition]!!.visibility =
                    View.VISIBLE
            layoutLabel!!.visibility = View.VISIBLE
            layoutLabel.text = type
            mealLayout!!.visibility = View.GONE
            extraLayout?.visibility = View.VISIBLE
        } else {
            //set label to be gone and remove any pager views associated
            if (mealType === MealType.FAVOURITES) {
                pagerViews[pagerViewPosition]!!.startAnimation(
                        AnimationUtils.loadAnimation(
                                activity as Context?,
                                R.anim.fadeout
                        )
                )
            }
            pagerViews[pagerViewPosition]!!.visibility =
                    View.GONE
            layoutLabel!!.visibility = View.GONE
            mealLayout!!.visibility = View.GONE
            extraLayout?.visibility = View.GONE
        }
    }

    /**
     * Builds a fresh adapter on each call using the child fragment manager, and replaces the
     * listeners on the pager at this slot.
     */
    private fun loadRecipeData(
            mealType: String,
            recipes: Set<MealPlanRecipe>,
            position: Int
    ) {
        customFragmentPageAdapter = CustomFragmentPagerAdapter(
                childFragmentManager,
                mealType,
                recipes,
                recipes.size, //number of recipes
                object : AddRemoveFavouriteItem {
                    override fun onAddFav(mealPlanRecipe: MealPlanRecipe) {
                        presenter!!.addRecipeToFavourites(mealPlanRecipe)
                    }

                    override fun onRemoveFav(mealPlanRecipe: MealPlanRecipe) {
                        presenter!!.removeRecipeFromFavourites(mealPlanRecipe)
                    }
                })
        pagerViews[position]!!.adapter = customFragmentPageAdapter
        pagerViews[position]!!.clipToPadding = false
        // Equal side padding with clipToPadding off lets the neighbouring pages show at both edges
        // of the pager.
        pagerViews[position]!!.setPadding(
                resources.getDimensionPixelOffset(R.dimen.daymealpager_margin),
                0,
                resources.getDimensionPixelOffset(R.dimen.daymealpager_margin),
                0
        )
        // Starts on the page last selected in any pager; ViewPager clamps it to the last page when
        // this set has fewer recipes.
        pagerViews[position]!!.currentItem =
                itemPosition
        // Removes this slot's old listener so a reload leaves exactly one listener on the pager.
        pageChangeListeners[position]?.let { pagerViews[position]!!.removeOnPageChangeListener(it) }
        pagerViews[position]!!.addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
            // When a drag starts, the pager's parent and the list's parent are told not to
            // intercept touches, so the vertical list does not take over a horizontal swipe; any
            // other scroll state clears isPaging.
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isPaging = true
                    pagerViews[position]!!.parent
                            .requestDisallowInterceptTouchEvent(true)
                    recommenedList!!.parent
                            .requestDisallowInterceptTouchEvent(true)
                } else {
                    isPaging = false
                }
            }

            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
            ) {
            }

            // This position is the page index, which shadows the pager slot of the outer function;
            // it is stored in the shared itemPosition.
            override fun onPageSelected(position: Int) {
                itemPosition = position
            }
        }.also { pageChangeListeners[position] = it })
        // Repeats the no-intercept request on each touch while a drag is in progress, and releases
        // it otherwise; returning false lets the pager still handle the event.
        pagerViews[position]!!.setOnTouchListener { v, event ->
            if (isPaging) {
                pagerViews[position]!!.parent
                        .requestDisallowInterceptTouchEvent(true)
            } else {
                pagerViews[position]!!.parent
                        .requestDisallowInterceptTouchEvent(false)
            }
            false
        }
    }

    /***listener to handle all the tags which are available at top for Favourities **/
    override fun showTags(tags: List<MealTag>) {
        // Returns without changes when the activity is gone or finishing, since inflating needs
        // requireActivity and requireView.
        if (ContextUtils.isGoneOrFinishing(activity)) {
            return
        }
        // Each call appends bubbles and never removes the ones added before.
        for (tag in tags) {
            val vi =
                    requireActivity().layoutInflater
            // The container is passed only for layout params; attachToRoot is false, so the bubble
            // is added explicitly by addView below.
            val view =
                    vi.inflate(
                            R.layout.item_bubble_solid,
                            requireView().findViewById(R.id.group_bubbles_container) as LinearLayout,
                            false
                    )
            val bubbleViewHolder =
                    BubbleViewHolder(view)
            bubbleViewHolder.bubbleName!!.text = tag.displayName()
            bubbleViewHolder.bubbleName!!.setOnClickListener(View.OnClickListener {
                // Each tap flips the bubble: the presenter gets the new state first, then the
                // holder is updated to match.
                if (bubbleViewHolder.isSelected
                ) {
                    presenter!!.onTagToggled(
                            tag,
                            false
                    )
                    bubbleViewHolder.setSelected(false)
                } else {
                    presenter!!.onTagToggled(
                            tag,
                            true
                    )
                    bubbleViewHolder.setSelected(true)
                }
                groupBubbles!!.refreshDrawableState()
            })
            groupBubbles!!.addView(view)
        }
    }

    /**
     * Progress requests from the presenter are ignored; nothing is shown.
     */
    override fun showProgressVisible(visible: Boolean) {}

    companion object {
        /**
         * Bundle key under which newInstance stores the flag and onCreateView reads it back.
         */
        private const val HIDE_RECIPE_TITLE = "HideRecipeTitle"

        //key to identify that if the bundle contains "HideRecipeTitle" then the recipe title will be removed from the recipe screen.
        fun newInstance(): RecipesFragment {
            return RecipesFragment()
        }

        /**
         * Only this overload is JvmStatic; Java callers reach the no-argument one through
         * Companion.
         */
        @JvmStatic
        fun newInstance(hideRecipeTitle: Boolean): RecipesFragment {
            val fragment =
                    RecipesFragment()
            val bundle = Bundle()
            // Passing true makes setupUi hide both the cross and the recipe title.
            bundle.putBoolean(HIDE_RECIPE_TITLE, hideRecipeTitle)
            fragment.arguments = bundle
            return fragment
        }
    }
}
