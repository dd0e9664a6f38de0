/*
 * Shows the user's answered health questionnaire as a list of question and answer rows, each of
 * which can be edited. On creation the activity sets up the layout, a loading dialog and a
 * ClientQuestionnaireViewModel, then observes three LiveData streams. The merged map is cached.
 * The question list either fills the RecyclerView or, when empty, hides it with an info toast.
 * Errors show a toast, and either of the last two clears the loading dialog. Tapping a row's edit
 * icon opens HealthRecordQuestionnaireActivity with that question and the cached map, and a
 * successful result for request code 1002 writes the new answer into the shown list and redraws
 * it.
 */
package com.tellalio.android.argus.profile.HealthRecord

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.GlucoseQuestion
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel
import com.tellalio.android.argus.client_questionnaire.HealthRecordQuestionnaireActivity
import com.tellalio.android.argus.databinding.ActivityHealthRecordsBinding
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class HealthRecordActivity : BaseFragmentActivity() {

    private lateinit var viewModel: ClientQuestionnaireViewModel
    private lateinit var binding: ActivityHealthRecordsBinding
    /**
     * Holds the same list instance handed to the adapter, so onActivityResult can change answers
     * in place and the adapter shows them after notifyDataSetChanged.
     */
    private var glucoseQuestions = ArrayList<GlucoseQuestion>()
    /**
     * Latest value from mergedLiveData, passed unchanged to the edit screen; until that LiveData
     * emits, edit taps pass this empty map.
     */
    private var merged = HashMap<String, Any>()
    private lateinit var dialogUtils: DialogUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)

        // The binding must exist before setUpViewModel assigns its viewModel, and dialogUtils
        // before loadAdapter shows the loading dialog, so these steps come first.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_health_records)
        dialogUtils = DialogUtils(this)
        setUpViewModel()
        findViewById<TextView>(com.cyvoria.glucosebuddyfree.R.id.toolbar_text_view_title).text = getString(R.string.health_records)
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
                .setTextColor(ContextCompat.getColor(this, R.color.text_color))
        findViewById<XMLTypefaceTextView>(R.id.toolbar_text_view_title)
                .setTextColor(ContextCompat.getColor(this, R.color.text_color))
        initBackArrow()
    }

    private fun setUpViewModel() {
        viewModel = ViewModelProviders.of(this,
                ClientQuestionnaireViewModel.Factory(application, false)).get(ClientQuestionnaireViewModel::class.java)
        binding.viewModel = viewModel
        viewModel.init()
        loadAdapter()
    }

    private fun loadAdapter() {
        // The dialog stays up until the question list or an error arrives, since only those two
        // observers call clearDialog.
        dialogUtils.showDialog(this, R.string.loading)
        findViewById<RecyclerView>(R.id.healthRecordView).layoutManager = LinearLayoutManager(this)
        viewModel.mergedLiveData.observe(this, androidx.lifecycle.Observer {
            this.merged = it
        })
        viewModel.glucoseQuestionsLiveData.observe(this, androidx.lifecycle.Observer {
            // An empty list hides the whole list layout and asks the user to fill in the
            // questionnaire; a non-empty list replaces the adapter on each emission.
            if (it.isNotEmpty()) {
                glucoseQuestions = it
                var adapter = QuestionnaireListAdapter(it, this)
                findViewById<RecyclerView>(R.id.healthRecordView).adapter = adapter
                findViewById<RecyclerView>(R.id.healthRecordView).adapter!!.notifyDataSetChanged()
            } else {
               findViewById<RelativeLayout>(R.id.recyclerViewLayout).visibility = View.GONE
               ToastUtils.makeInfoToast(
                   this,
                   "No record found, please fill the questionnaire first.",
                   Toast.LENGTH_LONG
               ).show()
            }
            dialogUtils.clearDialog()
        })
        viewModel.error.observe(this, androidx.lifecycle.Observer {
            dialogUtils.clearDialog()
            ToastUtils.makeErrorToast(this, it, Toast.LENGTH_LONG).show()
        })
    }

    /**
     * Inner class so the edit click can read the activity's current merged map; a null list counts
     * as zero rows.
     */
    inner class QuestionnaireListAdapter(private val questionAnswerModel: ArrayList<GlucoseQuestion>?,
                                         private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionnaireViewHolder {
            val mView = LayoutInflater.from(context).inflate(R.layout.cell_client_questionnaire_list, parent,
                    false)
            return QuestionnaireViewHolder(mView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val cell = questionAnswerModel!![position]
            bindQuestionnaire(holder as QuestionnaireViewHolder, cell)
        }

        /**
         * Returning the position gives every row its own view type, so RecyclerView never reuses a
         * holder made for one position at another.
         */
        override fun getItemViewType(position: Int) = position

        override fun getItemCount() = questionAnswerModel?.size ?: 0

        private fun bindQuestionnaire(holder: QuestionnaireViewHolder,
                                      glucoseQuestion: GlucoseQuestion) {
            holder.questionText.text = glucoseQuestion.title
            // An answer containing a bracket anywhere has its first and last characters cut, e.g.
            // "[Yes, No]" is shown as "Yes, No"; any other answer is shown as it is.
            if (glucoseQuestion.answerKey.contains("[")){
                holder.answerText.text = glucoseQuestion.answerKey.substring(1,glucoseQuestion.answerKey.length -1)
            } else {
                holder.answerText.text = glucoseQuestion.answerKey
            }
            holder.mView.setBackgroundResource(R.drawable.ic_cell_gradient_middle)
            holder.editQuestions.text = ArgusIconMap.getInstance()["edit"]
            holder.editQuestions.setOnClickListener {
                // The cast to Activity holds because the adapter is created with this activity as
                // its context.
                HealthRecordQuestionnaireActivity.start(context as Activity,
                        glucoseQuestion, merged)
            }
        }
    }

    class QuestionnaireViewHolder(var mView: View) : RecyclerView.ViewHolder(mView) {
        var questionText: TextView = mView.findViewById(R.id.questionText)
        var answerText: TextView = mView.findViewById(R.id.answerText)
        var editQuestions: CenteredCustomFontView = mView.findViewById(R.id.editQuestion)
    }

    fun initBackArrow() {
        // Draws the back arrow from the icon font map; tapping it finishes the activity without
        // the transition override used for the system back button.
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).text = MaterialDesignIconMap.getInstance()["arrow_left"].toString()
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setOnClickListener { finish() }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        //Removed the default animation when user clicks back using system navigationBar.
        overridePendingTransition(0,0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1002: result of editing a single question
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            // A missing intent, extras bundle or question under UPDATED_QUESTION throws here
            // rather than being skipped.
            val question = data!!.extras!!.get(UPDATED_QUESTION) as GlucoseQuestion
            for (each in glucoseQuestions) {
                // The question whose serverKey equals the returned key gets the new answer and
                // the search stops there.
                if (each.serverKey == question.serverKey) {
                    each.updateAnswerKey(question.answerKey)
                    break
                }
            }
            // Only the adapter is redrawn and nothing is fetched again, so the view shows the
            // local list with the new answer.
            findViewById<RecyclerView>(R.id.healthRecordView).adapter!!.notifyDataSetChanged()
            dialogUtils.showAlertDialog(getString(R.string.questionnaire_complete),this)
        }
    }

    companion object {
        private const val UPDATED_QUESTION = "UPDATED_QUESTION"
        /**
         * Launches with no extras; the activity loads everything through its view model.
         */
        fun start(context: Context) {
            val intent = Intent(context, HealthRecordActivity::class.java)
            context.startActivity(intent)
        }
    }
}
