/*
 * Shows one glucose questionnaire question in a fragment chosen by the question's type, then
 * returns the edited question to the activity that launched it. start puts the question and the
 * answer map into the intent, and onCreate reads them back, picks the fragment and wires up the
 * buttons. On Next, the view model saves the answer, and the screen then waits for success and for
 * the updated question. It then sets RESULT_OK with that question and finishes. Navigation events
 * from the view model close the screen, and its errors appear as toasts.
 */
package com.tellalio.android.argus.client_questionnaire

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.GlucoseQuestion
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.databinding.ActivityQuestionnaireBinding
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class HealthRecordQuestionnaireActivity : BaseFragmentActivity() {

    private lateinit var binding: ActivityQuestionnaireBinding
    private lateinit var viewModel: ClientQuestionnaireViewModel
    /**
     * Replaced in onCreate by the map that start passed in, then handed to updateSingleAnswer with
     * the current fragment.
     */
    private var questionAnswerModel = HashMap<String, Any>()
    private lateinit var glucoseQuestion: GlucoseQuestion
    /**
     * Set in onCreate from the question type; the Next handler passes it to the view model to
     * collect the answer.
     */
    private lateinit var fragment: BaseQuestionnaireFragment

    companion object {
        fun start(context: Activity,  glucoseQuestion: GlucoseQuestion, questionAnswerModel: HashMap<String, Any>) {
            val starter = Intent(context, HealthRecordQuestionnaireActivity::class.java)
            val extra = Bundle()
            extra.putParcelable(CLIENT_QUESTIONNAIRE, glucoseQuestion)
            starter.putExtras(extra)
            starter.putExtra(CLIENT_QUESTIONNAIRES_LIST, questionAnswerModel)
            // The caller gets the result in onActivityResult under request code 1002.
            context.startActivityForResult(starter, 1002)
        }

        const val CLIENT_QUESTIONNAIRE = "CLIENT_QUESTIONNAIRE"
        const val CLIENT_QUESTIONNAIRES_LIST = "CLIENT_QUESTIONNAIRES_LIST"
        private const val UPDATED_QUESTION = "UPDATED_QUESTION"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_questionnaire)

        setUpViewModel()
        if (intent.extras != null) {
            glucoseQuestion = intent.extras!!.get(CLIENT_QUESTIONNAIRE) as GlucoseQuestion

            // The map is sent as a Serializable extra, so it comes back as a copy that has to be
            // cast.
            questionAnswerModel =
                intent.getSerializableExtra(CLIENT_QUESTIONNAIRES_LIST) as HashMap<String, Any>

            // "single" and "multiple" share the grid fragment, so a question of type "multiple"
            // opens QuestionnaireGrid.
            when {
                glucoseQuestion.type == "text" -> {
                    fragment = QuestionnaireText.newInstance(glucoseQuestion)
                }
                glucoseQuestion.type == "picker" -> {
                    fragment = QuestionnairePicker.newInstance(glucoseQuestion)
                }
                glucoseQuestion.type == "single" || glucoseQuestion.type == "multiple" -> {
                    fragment = QuestionnaireGrid.newInstance(glucoseQuestion)
                }
                glucoseQuestion.type == "textview" -> {
                    fragment = QuestionnaireTextArea.newInstance(glucoseQuestion)
                }
            }
            push(fragment)
        }

        findViewById<CenteredCustomFontView>(R.id.toolbar_cross).setOnClickListener {
            finish()
        }

        findViewById<XMLTypefaceTextView>(R.id.backButton).setOnClickListener {
            finish()
        }

        findViewById<XMLTypefaceTextView>(R.id.nextButton).setOnClickListener {
            val intent = Intent()
            viewModel.updateSingleAnswer(fragment, glucoseQuestion, questionAnswerModel)

            // Observers are cleared before observing again, so a second tap on Next does not add a
            // second observer that would set the result and finish again.
            viewModel.success.removeObservers(this)
            viewModel.success.observe(this) {

                // Nested inside success, so the result is only built after a success event has
                // arrived.
                viewModel.updatedGlucoseQuestion.removeObservers(this)
                viewModel.updatedGlucoseQuestion.observe(this) {
                    Bundle().apply {
                        putParcelable(UPDATED_QUESTION, it)
                        intent.putExtras(this)
                    }
                    // The result intent carries only the updated question under UPDATED_QUESTION.
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    private fun setUpViewModel() {
        // ViewModelProviders keeps the same view model instance across configuration changes of
        // this activity.
        viewModel = ViewModelProviders.of(
            this@HealthRecordQuestionnaireActivity,
            ClientQuestionnaireViewModel.Factory(application, false)
        )[ClientQuestionnaireViewModel::class.java]
        binding.viewModel = viewModel

        // Fetched every time onCreate runs.
        viewModel.fetchGlucoseQuestionnaire()

        // These events finish without calling setResult, so the caller gets RESULT_CANCELED.
        viewModel.goBackNavigation.observe(this, Observer {
            finish()
        })
        viewModel.finishNavigation.observe(this, Observer {
            finish()
        })
        viewModel.error.observe(this, Observer {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
        })
    }
}
