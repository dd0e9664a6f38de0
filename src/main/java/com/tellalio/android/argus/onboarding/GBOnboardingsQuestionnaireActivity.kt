/*
 * Runs a paged onboarding questionnaire whose pages come from the view model, which also decides
 * which page shows. The activity observes the view model's page index, end-of-questionnaire,
 * back-navigation and next-button-visibility signals and applies them to the ViewPager and next
 * button. Back presses go to the view model, and its back-navigation event either closes the
 * screen on the first page or returns to the page saved on the view model's stack. The end signal
 * opens the starter kit screen and closes this one.
 */
package com.tellalio.android.argus.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.ViewPager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.databinding.ActivityGbOnboardingQuestionnaireBinding
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.onboarding.adapter.CustomFragmentGBPagerAdapter
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.view.XMLTypefaceTextView

class GBOnboardingsQuestionnaireActivity : BaseFragmentActivity(){
    companion object{
        @JvmStatic
        fun start(context: Activity) {
            val starter = Intent(context, GBOnboardingsQuestionnaireActivity::class.java)
            context.startActivity(starter)
        }
        private const val LOG_TAG = "GBOnboardingsQuestionnaireActivity"
    }
    private lateinit var binding: ActivityGbOnboardingQuestionnaireBinding
    private val viewModel: GBOnBoardingViewModel by viewModels()
    lateinit var data: OnboardingsQuestionnaireModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this!!,R.layout.activity_gb_onboarding_questionnaire)
        setUpViewModel()
        CleverTapEventsLogger().logEvent("AZB onboarding_questionnaire")
        // The returned model feeds the pager adapter, so its questions decide which pages exist.
        data = viewModel.fetchGlucoseOnboardingsQuestionnaire()
        val viewPager: ViewPager = findViewById(R.id.viewpager)
        viewPager.adapter = CustomFragmentGBPagerAdapter(supportFragmentManager,data)
        // The fake drag is never ended, so the ViewPager swallows touch drags and pages change
        // only through currentItem.
        viewPager.beginFakeDrag()
        val nextButton:XMLTypefaceTextView=findViewById(R.id.nextButton)
        // The button stays hidden until the first question is answered, because
        // firstQuestionRowClickEvent is what sets up the observer that shows it.
        nextButton.visibility = View.GONE
        setUpNextButtonClickListener()
    }

    override fun onResume() {
        super.onResume()
        val viewPager: ViewPager = findViewById(R.id.viewpager)
        // On the first page the button becomes INVISIBLE rather than GONE, so it keeps its layout
        // space.
        if (viewPager.currentItem == 0){
            val nextButton:XMLTypefaceTextView=findViewById(R.id.nextButton)
            nextButton.visibility = View.INVISIBLE
        }
    }

    private fun setUpNextButtonClickListener(){
        val nextButton:XMLTypefaceTextView=findViewById(R.id.nextButton)
        nextButton.setOnClickListener{
            val viewPager: ViewPager = findViewById(R.id.viewpager)
            // The adapter is non-null here because onCreate sets it before this listener can fire.
            viewModel.nextQuestionClick(viewPager, viewPager.adapter!!)
        }
    }

    fun firstQuestionRowClickEvent(questionId: Int){
        val viewPager: ViewPager = findViewById(R.id.viewpager)
        viewModel.firstQuestionClickEvent(this,viewPager,viewPager.adapter!!,questionId)
        // Removing earlier observers means repeated row clicks register only one observer. The
        // emitted value is ignored, and any emission makes the button visible.
        viewModel.nextButtonVisibility.removeObservers(this)
        viewModel.nextButtonVisibility.observe(this) { visibilityBoolean ->
            val nextButton:XMLTypefaceTextView=findViewById(R.id.nextButton)
            nextButton.visibility = View.VISIBLE
        }
    }

    private fun setUpViewModel() {
        binding.viewModel = viewModel
        viewModel.fetchGlucoseOnboardingsQuestionnaire()
        viewModel.pagerIndex.observe(this) { index ->
            val viewPager: ViewPager = findViewById(R.id.viewpager)
            viewPager.currentItem = index
        }
        viewModel.showNextScreen.observe(this) {
            showNextScreen()
        }
        initGoBackNavigation()
    }

    private fun showNextScreen() {
        GBStarterKitActivity.start(this)
        finish()
    }

    private fun initGoBackNavigation() {
        viewModel.goBackNavigation.observe(this) {
            val viewPager: ViewPager = findViewById(R.id.viewpager)
            if (viewPager.currentItem == 0) {
                finish()
            } else {
                // If the stack is empty on a later page, the back press does nothing.
                if (!viewModel.lastPageIndexStack.isEmpty()) {
                    Log.d(LOG_TAG, "backPress popping")
                    // The activity reads the top entry and then pops it, so each back press
                    // rewinds one saved page.
                    viewPager.currentItem = viewModel.lastPageIndexStack.lastElement()
                    viewModel.lastPageIndexStack.pop()
                } else {
                    Log.d(LOG_TAG, "backPress not popping")
                }
            }
        }
    }

    override fun onBackPressed() {
        // Without a super call, the system never closes the screen on back. Only the
        // goBackNavigation observer can finish it.
        viewModel.onBackArrowClick()
    }

}
