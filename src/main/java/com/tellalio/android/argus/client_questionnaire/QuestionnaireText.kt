/*
 * Shows a free-text question with its placeholder as hint and returns the typed text as the
 * answer. onViewCreated reads the question from the arguments and fills the views; getAnswer
 * rejects empty input with a toast, otherwise starts a profile retrieval whose listener updates
 * and saves the profile, and builds the answer without waiting on that update.
 */
package com.tellalio.android.argus.client_questionnaire

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.os.bundleOf
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.GlucoseQuestion
import com.tellalio.android.argus.api.model.GlucoseQuestionAnswer
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * Fragment with form for answer on text question
 */
class QuestionnaireText : BaseQuestionnaireFragment() {
    companion object {
        private const val PLAN_DATA = "Plan_Data"
        /**
         * Uses the same PLAN_DATA key that onViewCreated reads back.
         */
        fun newInstance(questionnaireData: GlucoseQuestion) = QuestionnaireText().apply {
            arguments = bundleOf(PLAN_DATA to questionnaireData)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_clientquestionnaire_text, container, false)
    }

    private lateinit var glucoseQuestion: GlucoseQuestion

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument fails here with a NullPointerException.
        glucoseQuestion = requireArguments().getParcelable<GlucoseQuestion>(PLAN_DATA)!!
        setUpUIData(glucoseQuestion)
    }

    override fun getAnswer(): GlucoseQuestionAnswer? {
        // Null or empty text blocks the answer, but whitespace-only text passes.
        if (view!!.findViewById<AppCompatEditText>(R.id.answer).text.isNullOrEmpty()) {
            Toast.makeText(activity!!, "Please fill the value", Toast.LENGTH_LONG).show()
            return null
        }
        val userProfileRetriever = UserProfileRetriever()
        // Assumes a non-null profile; when the answer key is name, the typed text becomes the
        // first name before saving, read from the view when the listener runs, so the view must
        // still exist then.
        userProfileRetriever.setRetrieveListener { retrievedProfile ->
            val profile = retrievedProfile!!
            if (glucoseQuestion.answerKey == "name") {
                profile.firstName = view!!.findViewById<AppCompatEditText>(R.id.answer).text.toString()
            }

            if (glucoseQuestion.answerKey == "diabetes_type") {
            }

            TestProfileRepositoryImpl.updateUser(profile)
        }
        // The retrieval handle goes to disposeOnDetach, tying it to the fragment's detach.
        userProfileRetriever.retrieveCurrentProfile().disposeOnDetach()

        // The answer holds the text as read now, whether or not the profile update has finished.
        return GlucoseQuestionAnswer(
            glucoseQuestion.id,
            emptyList(),
            view!!.findViewById<AppCompatEditText>(R.id.answer).text.toString()
        )
    }

    /**
     * A null question leaves the question text and hint as laid out, yet the focus listener is
     * still installed.
     */
    private fun setUpUIData(glucoseQuestion: GlucoseQuestion?) {
        if(glucoseQuestion != null) {
            view!!.findViewById<XMLTypefaceTextView>(R.id.question).text = glucoseQuestion.question
            view!!.findViewById<AppCompatEditText>(R.id.answer).hint = glucoseQuestion.placeholderText
        }

        // The soft keyboard is hidden whenever the answer field loses focus.
        view!!.findViewById<AppCompatEditText>(R.id.answer).onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    KeyboardUtils.hideSoftKeyboard(view)
                }
            }
    }
}
