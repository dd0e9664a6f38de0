/*
 * Shows one meal plan as a swipeable pager of days, loading the plan by the id stored in the
 * fragment arguments. onViewCreated starts two subscriptions that fetch the plan for a user: one
 * for the current user and one that fetches again on every profile change. Each result is saved in
 * mealPlanData and passed to setupUI, which builds a fresh pager adapter and fills the header text
 * and the suggestion icon. The adapter reads mealPlanData to choose its page count and page type,
 * so the field must be assigned before setupUI runs. onDestroyView clears both subscriptions.
 */
package com.tellalio.android.argus.mealplans.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.mealplans.details.MealPlanDetailActivity
import com.tellalio.android.argus.mealplans.model.MealPlanData
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe
import com.tellalio.android.argus.mealplans.service.MealPlansServiceImpl
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.UiUtils
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_horizontal_meal_view.view.*

class HorizontalMealPlanFragment : Fragment() {

    private var service: MealPlansServiceImpl? = null

    private var customFragmentPageAdapter: CustomFragmentPagerAdapter? = null
    private var mealPlanData: MealPlanData? = null
    private val disposables = CompositeDisposable()
    private val userProfileRepository: UserProfileRepositoryImpl = UserProfileRepositoryImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Later code uses service!!, so this must run first; the framework calls onCreate before
        // onViewCreated.
        service = MealPlansServiceImpl.getInstance(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_horizontal_meal_view, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Removes everything super wrote, including child fragment state, so nothing is restored
        // later; the view is rebuilt from the arguments and a new fetch.
        outState.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This sets the flag on the pager and passes it up to its ancestors, so horizontal swipes
        // are not taken by an enclosing scrolling parent.
        view.viewpager.requestDisallowInterceptTouchEvent(true)
        UiUtils.changeDrawableBackground(view.main_layout, activity, R.color.white)
        // This is null if the fragment was created without newInstance, because nothing else puts
        // this key.
        val id = requireArguments().getString(MEAL_PLAN_DATA_ID)

        // The plan is paired with the user who loaded it, so setupUI can compare the plan id with
        // that user's suggested plan.
        disposables.add(userProfileRepository.user
                .flatMap { user ->
                    service!!.getMealPlanById(id, user)!!
                            .map { data -> Pair(data, user) }
                }
                .subscribe({ (first, second) ->
                    mealPlanData = first
                    setupUI(mealPlanData, second)
                }, logOnError)
        )

        // switchMap drops a fetch still in flight when the profile changes again, so only the plan
        // for the newest profile reaches setupUI. toObservable adapts the single-result fetch to
        // the profile stream.
        disposables.add(userProfileRepository.userProfileChanges().switchMap { user ->
            service!!.getMealPlanById(id, user)!!
                    .toObservable()
                    .map { data -> Pair(data, user) }
        }
                .subscribe({ (first, second) ->
                    mealPlanData = first
                    setupUI(mealPlanData, second)
                }, logOnError)
        )

    }

    override fun onDestroyView() {
        // clear disposes the subscriptions but keeps the container usable, so adds made after the
        // view is recreated are not disposed at once.
        disposables.clear()
        super.onDestroyView()
    }

    private fun setupUI(mealPlanData: MealPlanData?, user: UserProfile) {
        // A new adapter on every result rebuilds all pages from the current mealPlanData.
        customFragmentPageAdapter = CustomFragmentPagerAdapter(childFragmentManager)
        view!!.viewpager.adapter = customFragmentPageAdapter
        view!!.viewpager.isSelected = true
        // Each setupUI call adds another listener. Every one writes the same label.
        view!!.viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // The label is one-based, so position 0 shows "Day 1". While dragging, position is
                // the page at the left edge.
                val day = position + 1
                if (view!!.mealDay != null)
                    view!!.mealDay.text = "Day $day"
            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // When the plan is null the header is left as it was.
        if (mealPlanData != null) {
            view!!.name.text = mealPlanData.name
            view!!.title.text = mealPlanData.title
            view!!.title.setGravity(Gravity.CENTER_HORIZONTAL)
            view!!.description.text = mealPlanData.description

            view!!.learnMore.setOnClickListener {
                MealPlanDetailActivity.startForResult(activity, mealPlanData.id)
            }
            // The comparison is case-sensitive, so the icon shows only on an exact id match.
            if (mealPlanData.id.equals(user.suggestedMealPlan, ignoreCase = false)) {
                view!!.suggestionIcon.visibility = View.VISIBLE
            } else {
                view!!.suggestionIcon.visibility = View.GONE
            }
        }

    }

    // A null recipe or a null pictureUrl both give an empty string.
    private fun getMealPictureUrl(meal : MealPlanRecipe?) : String {
        return meal?.pictureUrl ?: ""
    }

    // With this behavior only the visible page is resumed; pages beside it stay started.
    inner class CustomFragmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {

            // This also rewrites the header from the plan. Each page gets the three meal picture
            // URLs of its day. Without a plan there is one placeholder page.
            if (mealPlanData != null) {
                view!!.name.text = mealPlanData!!.name
                view!!.title.text = mealPlanData!!.title
                view!!.description.text = mealPlanData!!.description
                // position is always below dayPlan.size, because getCount returns that size. A
                // null day entry throws here.
                val dayplan = mealPlanData!!.dayPlan!![position]
                val breakfast: String = getMealPictureUrl(dayplan!!.breafast)
                val lunch: String = getMealPictureUrl(dayplan.lunch)
                val dinner: String = getMealPictureUrl(dayplan.dinner)
                return DayPlanFragment.newInstance(breakfast, lunch, dinner)
            }
            else {
                return HorizontalImageFragment.newInstance(position)
            }

        }

        override fun getCount(): Int {
            // For example, a plan with 7 day plans gives 7 pages, and no plan gives the single
            // placeholder page.
            return if (mealPlanData != null) mealPlanData!!.dayPlan!!.size else 1
        }
    }

    companion object {
        /**
         * newInstance writes this key and onViewCreated reads it.
         */
        private const val MEAL_PLAN_DATA_ID: String = "MealPlanDataId"
        @JvmStatic
        fun newInstance(mealPlanId: String): HorizontalMealPlanFragment {
            val fragment = HorizontalMealPlanFragment()
            val args = Bundle()
            args.putString(MEAL_PLAN_DATA_ID, mealPlanId)
            fragment.arguments = args
            return fragment
        }
    }
}
