/*
 * Feeds a ViewPager one GBQuestionnaireFragment per question of an onboarding questionnaire, with
 * page state kept by FragmentStatePagerAdapter. The questionnaire can be swapped through the
 * public property. While it is null, the pager shows a single blank page.
 */
package com.tellalio.android.argus.onboarding.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

import com.tellalio.android.argus.onboarding.GBQuestionnaireFragment
import com.tellalio.android.argus.onboarding.OnboardingsQuestionnaireModel

class CustomFragmentGBPagerAdapter(fragmentManager: FragmentManager,
                                   data: OnboardingsQuestionnaireModel?) : FragmentStatePagerAdapter(fragmentManager) {

    var questionnaire:OnboardingsQuestionnaireModel? = null
    init {
        questionnaire = data
    }

    override fun getItem(position: Int): Fragment {
        // With no questionnaire, this returns the blank page that getCount's fallback count of 1
        // makes room for.
        val model = questionnaire ?: return Fragment()
        val question = model.questions[position]
        return GBQuestionnaireFragment.newInstance(question)
    }

    override fun getCount(): Int {
        if(questionnaire!= null)
            return questionnaire!!.questions!!.size
        return 1
    }

    // Forces the pager to recreate all pages whenever the data set changes
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
