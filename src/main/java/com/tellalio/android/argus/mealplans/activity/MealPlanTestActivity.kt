/*
 * Runs the meal plan test as a pager holding one fragment per question, with page changes driven
 * only by the presenter. onCreate sets up a fullscreen layout with close and back icons, then
 * creates MealPlanTestPresenter and calls onViewCreated. The presenter answers with showQuestions,
 * which builds the adapter, and showQuestion, which moves to a page and updates the title and
 * image. Every back press from the toolbar, the cross or the system goes to presenter.onBack
 * first. The activity finishes only when onBack returns false.
 */
package com.tellalio.android.argus.mealplans.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.mealplans.CustomViewPager
import com.tellalio.android.argus.mealplans.MealPlanTestContract
import com.tellalio.android.argus.mealplans.MealPlanTestPresenter
import com.tellalio.android.argus.mealplans.fragment.HorizontalMealPlanTestFragment
import com.tellalio.android.argus.mealplans.model.Question
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import java.util.ArrayList

/**
 *  Activity shows the views for the various steps of the meal plan test
 */
class MealPlanTestActivity : BaseCommonActivity(), MealPlanTestContract.View {
    /**
     * Built in showQuestions; showQuestion dereferences it with !! when answerId is given, so
     * showQuestions must come first.
     */
    private var customFragmentPageAdapter: CustomFragmentPagerAdapter? = null

    var presenter: MealPlanTestContract.Presenter? = null
    /**
     * Only read in showQuestions, so the pager opens on the first question.
     */
    private var currentPageItem: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_meal_plan_test)
        // Logged each time onCreate runs, including when the activity is recreated.
        CleverTapEventsLogger().logEvent("Meal Plan - Start Test")

        // The close button is a font glyph whose text comes from the icon map.
        findViewById<CenteredCustomFontView>(R.id.cross).text = ArgusIconMap.getInstance().get("close")
        findViewById<CenteredCustomFontView>(R.id.cross).setTextColor(ContextCompat.getColor(this, R.color.white))
        // Hidden at start because the first question shows the cross instead; showQuestion toggles
        // the two.
        findViewById<Toolbar>(R.id.main_menu_toolbar).visibility = View.GONE
        val accentColor = ContextCompat.getColor(this, R.color.white)
        // A back arrow tinted white in both states, used as the toolbar navigation icon.
        val drawable = TintDrawableHelper(this).getControlDrawable(
                accentColor, accentColor,
                null, R.drawable.abc_ic_ab_back_material
        )
        findViewById<Toolbar>(R.id.main_menu_toolbar).navigationIcon = drawable
        UiUtils.changeDrawableBackground(findViewById<CustomViewPager>(R.id.viewpager), this, R.color.white)
        // The presenter must exist before onViewCreated, because the adapter hands it to every
        // question fragment.
        presenter = MealPlanTestPresenter(this,
                this)
        presenter!!.onViewCreated()

    }

    override fun setProgressVisible(visible: Boolean) {

    }

    override fun showQuestions(questions: List<Question>) {
        // The adapter keeps this same list as its backing list, so getCount follows its size.
        customFragmentPageAdapter = CustomFragmentPagerAdapter(
                supportFragmentManager,
                questions as MutableList<Question>
        )
        findViewById<CustomViewPager>(R.id.viewpager).adapter = customFragmentPageAdapter
        // Swiping is off, a fake drag is started and every touch is consumed, so pages change only
        // when showQuestion sets currentItem.
        findViewById<CustomViewPager>(R.id.viewpager).setSwipeable(false)
        findViewById<CustomViewPager>(R.id.viewpager).currentItem = currentPageItem
        findViewById<CustomViewPager>(R.id.viewpager).beginFakeDrag()
        findViewById<CustomViewPager>(R.id.viewpager).setOnTouchListener { _, _ -> true }
        for (question in questions) {
            // Fetches each question image into Picasso's cache ahead of time so showQuestion can
            // display it quickly.
            PicassoImageLoader.getInstance().load(question.pictureUrl).fetch()
        }
    }

    override fun showOfflineError(e: Throwable) {

    }

    override fun showQuestion(index: Int, question: Question, answerId: String?) {


        // The first question shows the close cross; any later question shows the toolbar with the
        // back arrow.
        if (index == 0) {
            findViewById<Toolbar>(R.id.main_menu_toolbar).visibility = View.GONE
            findViewById<CenteredCustomFontView>(R.id.cross).visibility = View.VISIBLE
        } else {
            findViewById<Toolbar>(R.id.main_menu_toolbar).visibility = View.VISIBLE
            findViewById<CenteredCustomFontView>(R.id.cross).visibility = View.GONE
        }

        findViewById<CustomViewPager>(R.id.viewpager).currentItem = index
        findViewById<XMLTypefaceTextView>(R.id.questionTitle).text = question.title
        // The placeholder is shown until the question image loads.
        PicassoImageLoader.getInstance().load(question.pictureUrl).placeholder(R.drawable.cm_meal_plan_test).into(findViewById<ImageView>(R.id.imageview))

        if (answerId != null) {
            // Marks the stored answer on that question's fragment, looked up by the same index.
            customFragmentPageAdapter!!.getItem(index).setSelectedAnswer(answerId)
        }
    }

    override fun onResume() {
        super.onResume()
        // Both buttons route through onBackPressed, so the presenter decides whether to step back
        // or close.
        findViewById<Toolbar>(R.id.main_menu_toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        findViewById<CenteredCustomFontView>(R.id.cross).setOnClickListener { onBackPressed() }

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter!!.onDestroy()
    }

    override fun onBackPressed() {
        // true means the presenter consumed the back press; false lets the activity close
        // normally.
        if (!presenter!!.onBack()) {
            super.onBackPressed()
        }
    }

    /**
     * Creates all fragments at once in init, one per question and in list order; getItem indexes
     * that list directly, so position must be below its size.
     */
    inner class CustomFragmentPagerAdapter(fragmentManager: FragmentManager?, questions: MutableList<Question>) : FragmentPagerAdapter(fragmentManager!!) {
        private var mQuestions: MutableList<Question> = ArrayList()
        private val fragments = ArrayList<HorizontalMealPlanTestFragment>()

        private val LOG_TAG = CustomFragmentPagerAdapter::class.java.simpleName

        init {
            mQuestions = questions

            for (question in questions) {
                val fragment = HorizontalMealPlanTestFragment.newInstance(question, presenter)
                fragments.add(fragment)
            }
        }

        override fun getItem(position: Int): HorizontalMealPlanTestFragment {
            val fragment = this.fragments[position]
            if (fragment == null) {
                Log.e(LOG_TAG, "item returned is null!")
            }
            return fragment
        }

        override fun getCount(): Int {
            return mQuestions.size
        }

        /**
         * Empties the question list and the fragment list together so the count and the items stay
         * aligned.
         */
        fun clear() {
            mQuestions.clear()
            fragments.clear()
        }
    }

    companion object {

        /**
         * Starts meal plan test activity
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context,
                    MealPlanTestActivity::class.java))
        }
    }
}
