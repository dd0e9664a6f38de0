package com.tellalio.android.argus.client_questionnaire.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.tellalio.android.argus.api.model.ClientQuestionnaireModel
import com.tellalio.android.argus.api.model.GlucoseQuestion
import com.tellalio.android.argus.client_questionnaire.QuestionnaireGrid
import com.tellalio.android.argus.client_questionnaire.QuestionnairePicker
import com.tellalio.android.argus.client_questionnaire.QuestionnaireText
import com.tellalio.android.argus.client_questionnaire.QuestionnaireTextArea

/**
 * Implementation of {@link FragmentStatePagerAdapter} to provide fragments based on the api data
 * @see GlucoseQuestion
 */
class CustomFragmentPagerAdapter(
    fragmentManager: FragmentManager,
    var questionnaire: ClientQuestionnaireModel?
) :
    FragmentStatePagerAdapter(fragmentManager) {

    /**
     * Requires questionnaire to be set. "single" and "multiple" both use the grid, and any unknown
     * type falls back to a single-line text page.
     */
    override fun getItem(position: Int): Fragment {
        when(questionnaire!!.data[position].type){
            "text" -> return QuestionnaireText.newInstance(questionnaire!!.data[position])
            "picker" -> return QuestionnairePicker.newInstance(questionnaire!!.data[position])
            "single" -> {return QuestionnaireGrid.newInstance(questionnaire!!.data[position])}
            "multiple" -> {return QuestionnaireGrid.newInstance(questionnaire!!.data[position])}
            "textview" -> {return QuestionnaireTextArea.newInstance(questionnaire!!.data[position])}
            else -> return QuestionnaireText.newInstance(questionnaire!!.data[position])
        }
    }

    override fun getCount(): Int {
        // With no questionnaire no pages are reported.
        return if(questionnaire != null) questionnaire!!.data.size else 0
    }

    override fun getItemPosition(obj: Any): Int {
        // POSITION_NONE makes every page be recreated on notifyDataSetChanged, so assigning a new
        // questionnaire rebuilds all fragments.
        return POSITION_NONE
    }
}
