/*
 * Shows one questionnaire question as a grid of tappable option cells plus a free-text field, and
 * turns the picks into a GlucoseQuestionAnswer. newInstance parcels the question into the fragment
 * arguments, and onViewCreated reads it back to build the header text and the RecyclerView. The
 * inner adapter writes each tap into the fragment's selectedOptions and selectedSingleIndex.
 * onSaveInstanceState and onActivityCreated carry those two fields across recreation. "single"
 * questions track one index and rebind the whole grid on each tap, while other types toggle each
 * option's isSelected flag; getAnswer reads the same state when asked for a result.
 */
package com.tellalio.android.argus.client_questionnaire

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.GlucoseQuestion
import com.tellalio.android.argus.api.model.GlucoseQuestionAnswer
import com.tellalio.android.argus.api.model.GlucoseQuestionOption
import com.tellalio.android.argus.utils.Globals
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.view.XMLTypefaceTextView
import kotlinx.android.synthetic.main.cell_questionnaire.view.*
import kotlinx.android.synthetic.main.fragment_clientquestionnaire_grid.view.*

class QuestionnaireGrid : BaseQuestionnaireFragment() {
    private lateinit var glucoseQuestion: GlucoseQuestion
    // Labels of the chosen options, taken from the text shown in each cell; getAnswer sends this
    // list, and the "Other" label decides whether the free-text field is visible.
    var selectedOptions = arrayListOf<String>()
    // Adapter position of the pick for "single" questions; -1 means none, since no bound position
    // can equal it.
    private var selectedSingleIndex = SINGLE_SELECT_NOTHING_SELECTED_VALUE
    private lateinit var adapter: QuestionnaireAdapter
    // Copied from the question in setUpUIData and not read anywhere else in this class.
    private var pickerKey = ""


    companion object {
        private const val PLAN_DATA = "Plan_Data"
        private const val SELECTED_OPTIONS_SAVED_STATE_KEY =
            "SELECTED_OPTIONS_SAVED_STATE_KEY"
        private const val SELECTED_SINGLE_OPTION_SAVED_STATE_KEY =
            "SELECTED_SINGLE_OPTION_SAVED_STATE_KEY"
        private const val SINGLE_SELECT_NOTHING_SELECTED_VALUE = -1

        /**
         * The arguments bundle is the only place onViewCreated reads the question from, so the
         * fragment needs to be created here.
         */
        fun newInstance(glucoseQuestion: GlucoseQuestion): QuestionnaireGrid {
            val qGrid = QuestionnaireGrid()
            val bundle = Bundle()
            bundle.putParcelable(PLAN_DATA, glucoseQuestion)
            qGrid.arguments = bundle
            return qGrid
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_clientquestionnaire_grid, container, false
        )
    }

    // Restores both selection fields after recreation; a missing list becomes empty and a missing
    // index becomes -1.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            selectedOptions = savedInstanceState.getStringArrayList(SELECTED_OPTIONS_SAVED_STATE_KEY)
                ?: arrayListOf()
            selectedSingleIndex =
                savedInstanceState.getInt(SELECTED_SINGLE_OPTION_SAVED_STATE_KEY, -1)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList(SELECTED_OPTIONS_SAVED_STATE_KEY, selectedOptions)
        outState.putInt(SELECTED_SINGLE_OPTION_SAVED_STATE_KEY, selectedSingleIndex)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! makes a fragment without the PLAN_DATA argument throw here.
        glucoseQuestion = requireArguments().getParcelable(PLAN_DATA)!!
        setUpUIData()
    }

    // Returns null with a toast when nothing is chosen, or when "Other" is chosen and the text
    // field is empty. Otherwise it returns the question id, the chosen labels, and the typed text
    // only if "Other" is among them, else an empty string. Example: picks ["Other"] with text
    // "tea" give (id, ["Other"], "tea").
    override fun getAnswer(): GlucoseQuestionAnswer? {
        var answer: GlucoseQuestionAnswer? = null
        if (selectedOptions.isNotEmpty()) {
            //for checking if empty input
            selectedOptions.forEach {
                if (it == "Other") {
                    if (requireView().inputValue.text.toString().isEmpty()) {
                        Toast.makeText(
                            requireActivity(),
                            "Please input value.",
                            Toast.LENGTH_LONG
                        )
                            .show()
                        return null
                    }
                }
            }
            answer = GlucoseQuestionAnswer(
                glucoseQuestion.id,
                selectedOptions,
                if (selectedOptions.contains("Other")) requireView().inputValue.text.toString() else ""
            )
        } else {
            Toast.makeText(requireActivity(), "Please select the option", Toast.LENGTH_LONG)
                .show()

        }
        return answer
    }

    private fun setUpUIData() {
        initUIViews(glucoseQuestion)
        pickerKey = glucoseQuestion.pickerKey
        initRecyclerView()
        requireView().inputValue.setMultiLineCapSentencesAndDoneAction()
        requireView().inputValue.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) KeyboardUtils.hideSoftKeyboard(v)
        }

    }

    // A question containing a blank line ("\n\n") is split in two: the first part goes into
    // question, the second into questionSecondPart, which uses the regular Roboto typeface loaded
    // from assets. Any part after the second is not shown; for example, "A\n\nB\n\nC" shows A and
    // B.
    private fun initUIViews(glucoseQuestion: GlucoseQuestion) {
        if (glucoseQuestion.question.contains("\n\n")) {
            val splitData = glucoseQuestion.question.split("\n\n")
            requireView().question.text = splitData[0]
            requireView().questionSecondPart.visibility = View.VISIBLE
            requireView().questionSecondPart.text = splitData[1]
            val font =
                requireContext().assets.let {
                    Typeface.createFromAsset(
                        it,
                        resources.getString(R.string.font_path_roboto_regular)
                    )
                }
            requireView().questionSecondPart.typeface = font
        } else {
            requireView().question.text = glucoseQuestion.question
        }

        // checkAll is shown only for "multiple" questions; nothing in this class reads or listens
        // to it.
        if (glucoseQuestion.type == "multiple") {
            requireView().checkAll.visibility = View.VISIBLE
        } else {
            requireView().checkAll.visibility = View.GONE
        }
    }

    // A "horizontal" layout uses a horizontal GridLayoutManager whose span is the row count, so 5
    // options give 3 rows and 2 columns. Every other layout value gets a single vertical column.
    // The list is copied so the adapter holds its own ArrayList.
    private fun initRecyclerView() {
        val questionnaireCells = ArrayList<GlucoseQuestionOption>()
        glucoseQuestion.options.let {
            questionnaireCells.addAll(it)
        }
        val spacingInPixels = checkColumnCount(questionnaireCells)
        if (glucoseQuestion.layout == "horizontal") {
            val layoutManager = GridLayoutManager(
                activity,
                spacingInPixels,
                GridLayoutManager.HORIZONTAL,
                false
            )
            requireView().recyclerView.layoutManager = layoutManager
        } else {
            val layoutManager =
                GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false)
            requireView().recyclerView.layoutManager = layoutManager
        }
        adapter = QuestionnaireAdapter(questionnaireCells, requireActivity())
        requireView().recyclerView.adapter = adapter
        requireView().recyclerView.isLayoutFrozen = true
    }

    // Half the option count rounded up: 4 gives 2, 5 gives 3, and 0 gives 0.
    private fun checkColumnCount(list: java.util.ArrayList<GlucoseQuestionOption>): Int {
        return if (list.size % 2 == 0) {
            list.size / 2
        } else {
            (list.size / 2) + 1
        }
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var mainView: RelativeLayout = view.mainView
        val healthCondition: XMLTypefaceTextView = view.healthCondition
    }

    inner class QuestionnaireAdapter(val items: ArrayList<GlucoseQuestionOption>, val context: Context) :
        RecyclerView.Adapter<ViewHolder>() {

        /**
         * Each bind first resets the cell to grey and hides inputValue, then reapplies the saved
         * state by question type. "single" colours the cell at selectedSingleIndex, and "multiple"
         * colours cells whose option isSelected is true. Both types show the field again when
         * "Other" is chosen. Any other type leaves every cell grey and the field hidden.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.healthCondition.text = this.items[position].text
            holder.healthCondition.isSelected = false
            requireView().inputValue.visibility = View.GONE
            defaultGreyColor(holder)
            // The position is captured at bind time and handed to itemClick.
            holder.mainView.setOnClickListener {
                itemClick(holder, position)
            }
            if (glucoseQuestion.type == "single") {
                if (selectedSingleIndex == position) {
                    blueSelectedColor(holder)
                } else {
                    defaultGreyColor(holder)
                }
                bindInputViewVisibility()
            }
            if (glucoseQuestion.type == "multiple") {
                if (items[position].isSelected) {
                    blueSelectedColor(holder)
                } else {
                    defaultGreyColor(holder)
                }

                if (selectedOptions.contains("Other")) {
                    requireView().inputValue.visibility = View.VISIBLE
                } else {
                    requireView().inputValue.visibility = View.GONE
                }

            }

        }

        private fun blueSelectedColor(holder: ViewHolder) {
            Globals.changeDrawableBackgroundFromAZB(
                holder.mainView,
                resources.getColor(R.color.blue_color)
            )
            holder.healthCondition.setTextColor(resources.getColor(R.color.white))
        }

        private fun defaultGreyColor(holder: ViewHolder) {
            Globals.changeDrawableBackgroundFromAZB(
                holder.mainView,
                resources.getColor(R.color.bg_light_grey_color)
            )

            holder.healthCondition.setTextColor(resources.getColor(R.color.text_color))
        }


        /**
         * For "single", the list is emptied and refilled with the tapped label, so it holds one
         * entry. Resetting the adapter and calling notifyDataSetChanged rebinds every cell, so
         * only selectedSingleIndex stays blue. Any other type toggles: an unchosen label is added
         * and its option flagged, while a chosen one is removed, unflagged and greyed.
         */
        private fun itemClick(
            holder: ViewHolder,
            position: Int
        ) {
            if (glucoseQuestion.type == "single") {
                selectedSingleIndex = position
                selectedOptions.clear()
                // The list was cleared on the line above, so this check always passes.
                if (!selectedOptions.contains(holder.healthCondition.text.toString())) {
                    selectedRow(holder)
                }
                requireView().recyclerView.adapter = adapter
                requireView().recyclerView.adapter!!.notifyDataSetChanged()
            } else {
                if (!selectedOptions.contains(holder.healthCondition.text.toString())) {
                    selectedRow(holder)
                    items[position].isSelected = true
                } else {
                    items[position].isSelected = false
                    selectedOptions.remove(holder.healthCondition.text.toString())
                    defaultGreyColor(holder)
                    bindInputViewVisibility()
                }
            }

        }

        /**
         * Adds the label, turns the cell blue and updates the text field's visibility from the new
         * list.
         */
        private fun selectedRow(holder: ViewHolder) {
            selectedOptions.add(holder.healthCondition.text.toString())
            blueSelectedColor(holder)
            bindInputViewVisibility()
        }

        /**
         * Keeps the free-text field visible exactly while "Other" is among the chosen labels.
         */
        private fun bindInputViewVisibility() {
            if (selectedOptions.contains("Other")) {
                requireView().inputValue.visibility = View.VISIBLE
            } else {
                requireView().inputValue.visibility = View.GONE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(context).inflate(
                R.layout.cell_questionnaire, parent, false
            )
            return ViewHolder(v)
        }


        override fun getItemCount(): Int {
            return items.size
        }
    }

    // The keyboard shows a Done action, while the raw input type still allows several lines and
    // capitalises sentences.
    fun EditText.setMultiLineCapSentencesAndDoneAction() {
        this.imeOptions = EditorInfo.IME_ACTION_DONE
        this.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)

    }
}
