/*
 * Runs a paged goal-setting flow: createFragments builds the page fragments into the shared
 * fragments list, and the inner adapter serves that list to a NonSwipableViewPager. The Next and
 * Back buttons first ask the current page to save its goal and then move one page, and Next on the
 * last page returns RESULT_OK and finishes. A page-change listener keeps the page indicator, the
 * Next label ("Done" on the last page) and the Back button state in step with the pager. The user
 * profile loads asynchronously, and once it arrives the visible page and any later selected page
 * are refreshed. onCreate must fill fragments and set viewpager before anything reads them.
 */
package com.tellalio.android.argus.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.profile.steps_goals.StepsGoalsFragment
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.widget.NonSwipableViewPager
import com.rd.PageIndicatorView

class ProfileGoalsActivity : BaseFragmentActivity() {
    private lateinit var viewpager: NonSwipableViewPager
    /**
     * Indexed by viewpager.currentItem in getCurrentFragment and both button handlers, so it must
     * hold exactly the adapter's pages in pager order.
     */
    private var fragments: List<Fragment> = mutableListOf()
    /**
     * Read from the intent in initArguments and applied only by initStartingPage at the end of
     * onCreate.
     */
    private var startingPage = DEFAULT_STARTING_PAGE
    private var userProfile: UserProfile? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_goals)
        // Must run before initStartingPage, or the intent's page would be ignored in favour of the
        // default 0.
        initArguments()
        findViewById<TextView>(R.id.toolbar_text_view_title).text =
            getString(R.string.setting_your_goals)

        initViewPager()
        initBackArrow()
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.text_color
            )
        )
        findViewById<XMLTypefaceTextView>(R.id.toolbar_text_view_title).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.text_color
            )
        )
        initNextButton()
        initBackButton()

        // Valid only because initViewPager has already replaced the empty fragments list; with
        // createFragments this gives 4 dots.
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).count = fragments.size
        val userProfileRetriever = UserProfileRetriever()
        // Only the visible page is refreshed here; pages selected later are refreshed by the
        // page-change listener, which waits until userProfile is non-null.
        userProfileRetriever.setRetrieveListener { userProfile ->
            this.userProfile = userProfile
            getCurrentFragment()?.refresh()
        }
        disposeOnDestroy(userProfileRetriever.retrieveCurrentProfile())
        // Runs after the pager listener is attached, so moving to a nonzero starting page goes
        // through onPageSelected and sets the indicator, the Next label and the Back state.
        initStartingPage()
    }

    private fun initStartingPage() {
        viewpager.currentItem = startingPage
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelection(startingPage)
    }

    private fun initViewPager() {
        val adapter = CustomFragmentPagerAdapter(supportFragmentManager)
        fragments = createFragments()
        viewpager = findViewById(R.id.viewpager)
        viewpager.adapter = adapter

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}

            override fun onPageSelected(position: Int) {
                findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelection(position)
                // Skips the refresh until the profile has arrived, so pages are never refreshed
                // without data.
                userProfile?.let {
                    getCurrentFragment()?.refresh()
                }

                // With 4 pages, index 3 shows "Done", which matches the Next handler finishing on
                // that same index.
                if (viewpager.currentItem == fragments.size - 1) {
                    findViewById<XMLTypefaceTextView>(R.id.next).text = getString(R.string.action_done)
                } else {
                    findViewById<XMLTypefaceTextView>(R.id.next).text = getString(R.string.action_next)
                }
                // Disables Back on the first page, so the Back handler never moves to index -1.
                if (viewpager.currentItem == 0) {
                    findViewById<XMLTypefaceTextView>(R.id.back).isEnabled = false
                    findViewById<XMLTypefaceTextView>(R.id.back).isClickable = false
                    findViewById<XMLTypefaceTextView>(R.id.back).setTextColor(ContextCompat.getColor(this@ProfileGoalsActivity, R.color.grey_colortxt))
                } else {
                    findViewById<XMLTypefaceTextView>(R.id.back).isEnabled = true
                    findViewById<XMLTypefaceTextView>(R.id.back).isClickable = true
                    findViewById<XMLTypefaceTextView>(R.id.back).setTextColor(ContextCompat.getColor(this@ProfileGoalsActivity, R.color.text_color))
                }
            }

            override fun onPageScrollStateChanged(p0: Int) {
            }
        })
    }

    private fun initArguments() {
        // Falls back to 0 when the extra is absent; the value is not range-checked here.
        startingPage = intent.getIntExtra(STARTING_PAGE, DEFAULT_STARTING_PAGE)
    }

    private fun initBackButton() {
        findViewById<XMLTypefaceTextView>(R.id.back).setOnClickListener {
            (fragments[viewpager.currentItem] as? GoalBaseFragment)?.saveGoal()
            viewpager.currentItem = viewpager.currentItem - 1
        }
    }

    private fun initNextButton() {
        findViewById<XMLTypefaceTextView>(R.id.next).setOnClickListener {
            getCurrentFragment()?.saveGoal()
            // On the last page Next finishes instead of advancing; RESULT_OK is what a caller
            // using startForExitResult receives.
            if (viewpager.currentItem == fragments.size - 1) {
                setResult(Activity.RESULT_OK, null)
                finish()
            } else {
                viewpager.currentItem = viewpager.currentItem + 1
            }
        }
    }

    /**
     * Null when the page is not a GoalBaseFragment, so the save and refresh calls quietly skip
     * such pages.
     */
    private fun getCurrentFragment() = fragments[viewpager.currentItem] as? GoalBaseFragment

    fun moveToNextScreen() {
        // Advances one page without calling saveGoal, unlike the Next button.
        viewpager.currentItem = viewpager.currentItem + 1
        viewpager.currentItem = viewpager.currentItem
    }
    fun initBackArrow() {
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).text =
            MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setOnClickListener {
            // Finishes without saving the current page and without setting a result, so a caller
            // gets RESULT_CANCELED.
            finish()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        // Passing 0 for both animations removes the exit transition.
        overridePendingTransition(0, 0)
    }

    /**
     * Reads the outer fragments list directly, so getCount and getItem always follow whatever that
     * list holds.
     */
    inner class CustomFragmentPagerAdapter(fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager) {

        override fun getItem(position: Int): Fragment {
            val item = fragments[position]
            if (item == null)
                Log.e(LOG_TAG, "item returned is null!")

            return item
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun saveState(): Parcelable? {
            val bundle = super.saveState() as Bundle?
            bundle?.putParcelableArray("states", null) // Never maintain any states from the base class, just null it out
            return bundle
        }

        /**
         * Returning POSITION_NONE makes the pager treat every item as removed and rebuild it when
         * notifyDataSetChanged is called.
         */
        override fun getItemPosition(obj: Any): Int {
            return if (obj is Fragment) {
                PagerAdapter.POSITION_NONE
            } else {
                PagerAdapter.POSITION_NONE
            }
        }
    }

    private fun createFragmentsForIHR(): List<Fragment> {
        return mutableListOf(
            DailyGoalsFragment.newInstance(),
            StepsGoalsFragment.newInstance(),
            MealsGoalsFragment.newInstance(),
            MedicationGoalsFragment.newInstance(),
            BloodPressureGoalsFragment.newInstance(),
            HeartRateGoalsFragment.newInstance()
        )
    }
    /**
     * The order fixes the page indexes: Steps 0, GBMeals 1, Medication 2, BloodGlucose 3.
     */
    private fun createFragments(): List<Fragment> {
        return mutableListOf(
            StepsGoalsFragment.newInstance(),
            GBMealsGoalsFragment.newInstance(),
            MedicationGoalsFragment.newInstance(),
            BloodGlucoseGoalsFragment.newInstance()
        )
    }
    companion object {
        private const val STARTING_PAGE = "STARTING_PAGE"
        private const val DEFAULT_STARTING_PAGE = 0
        private const val LOG_TAG = "ProfileGoalsActivity"

        /**
         * Index 2 is MedicationGoalsFragment in createFragments; pass it to start(context,
         * startingPage) to open that page.
         */
        const val MEDICINE_PAGE = 2

        fun start(context: Context) {
            val intent = Intent(context, ProfileGoalsActivity::class.java)
            context.startActivity(intent)
        }

        fun start(context: Context, startingPage: Int) {
            val intent = Intent(context, ProfileGoalsActivity::class.java)
            intent.putExtra(STARTING_PAGE, startingPage)
            context.startActivity(intent)
        }

        private const val REQUEST_EXIT = 1001

        /**
         * Launched with REQUEST_EXIT, so the caller's onActivityResult can tell this flow's
         * RESULT_OK apart from other requests.
         */
        fun startForExitResult(context: Activity) {
            val intent = Intent(context, ProfileGoalsActivity::class.java)
            context.startActivityForResult(intent, REQUEST_EXIT)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragments = supportFragmentManager.fragments
        // Forwards every result to all fragments held by the support fragment manager, skipping
        // null entries.
        for (f in fragments) {
                f?.onActivityResult(requestCode, resultCode, data)
        }

        if (requestCode == REQUEST_EXIT && resultCode == Activity.RESULT_OK) {
            // ViewPager clamps the index to the last page, so this never goes past the final
            // fragment.
            viewpager.currentItem++
        }
    }
}
