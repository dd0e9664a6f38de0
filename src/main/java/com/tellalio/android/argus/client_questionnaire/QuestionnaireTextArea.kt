package com.tellalio.android.argus.client_questionnaire

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Toast
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.GlucoseQuestion
import com.tellalio.android.argus.api.model.GlucoseQuestionAnswer
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * Fragment for one free-text question; getAnswer returns null until the field holds text.
 */
class QuestionnaireTextArea: BaseQuestionnaireFragment() {
    private lateinit var glucoseQuestion: GlucoseQuestion

    companion object {
        private const val PLAN_DATA = "Plan_Data"
        fun newInstance(glucoseQuestion: GlucoseQuestion): QuestionnaireTextArea {
            val fragment = QuestionnaireTextArea()
            val args = Bundle()
            args.putParcelable(PLAN_DATA, glucoseQuestion)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_clientquestionnaire_textarea, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The argument is only put in place by newInstance; creating the fragment any other way
        // makes this !! throw.
        val data: GlucoseQuestion = requireArguments().getParcelable(PLAN_DATA)!!
        glucoseQuestion = data
        // setUpUIData reads view!!, so it can only run once the view exists, as it does here.
        setUpUIData(glucoseQuestion)
    }

    override fun getAnswer(): GlucoseQuestionAnswer? {
        // Null or empty text shows a toast and yields no answer. Whitespace-only text counts as an
        // answer.
        if(view!!.findViewById<EditText>(R.id.inputValue).text == null ||
            view!!.findViewById<EditText>(R.id.inputValue).text!!.isEmpty()){
            Toast.makeText(requireActivity(), getString(R.string.please_input_value), Toast.LENGTH_LONG).show()
            return null
        } else {
            // Free text has no selected options, so the option list is empty and the typed text
            // carries the answer.
            return GlucoseQuestionAnswer(
                glucoseQuestion.id,
                emptyList(),
                view!!.findViewById<EditText>(R.id.inputValue).text.toString()
            )
        }
    }

    private fun setMultiLineCapSentencesAndDoneAction(editText: EditText) {
        editText.imeOptions = EditorInfo.IME_ACTION_DONE
        // setRawInputType gives the keyboard multi-line, sentence-capitalised input while
        // imeOptions still requests a Done key.
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
    }

    private fun setUpUIData(glucoseQuestion: GlucoseQuestion){
        view!!.findViewById<XMLTypefaceTextView>(R.id.question).text = glucoseQuestion.question
        view!!.findViewById<EditText>(R.id.inputValue).hint = glucoseQuestion.placeholderText
        setMultiLineCapSentencesAndDoneAction(view!!.findViewById<EditText>(R.id.inputValue))

        // Hides the soft keyboard when the field loses focus.
        view!!.findViewById<EditText>(R.id.inputValue).setOnFocusChangeListener { view, hasFocus ->
            if(!hasFocus){
                KeyboardUtils.hideSoftKeyboard(view)
            }
        }
    }

}
