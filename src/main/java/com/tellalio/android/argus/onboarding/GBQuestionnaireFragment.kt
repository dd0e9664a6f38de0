/*
 * Shows one onboarding question from its IHRQuestion argument, with its title, question text and a
 * tappable list of options, and turns the taps into an answer. newInstance stores the question in
 * the arguments, onCreateView binds the activity-scoped GBOnBoardingViewModel, and onViewCreated
 * reads the question, fills the views, builds the QuestionnaireAdapter and logs an analytics event
 * for the answer key. Each tap updates the option's selected flag, the selectedOptions id list,
 * the row colours and the view model, and setting itemClickChanges makes the host activity react.
 * getAnswer then packages selectedOptions, or shows a toast and returns null when nothing is
 * chosen.
 */
package com.tellalio.android.argus.onboarding

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.GlucoseQuestionOption
import com.tellalio.android.argus.api.model.IHRQuestion
import com.tellalio.android.argus.api.model.IHRQuestionAnswer
import com.tellalio.android.argus.databinding.FragmentGbQuestionnaireBinding
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.onboarding.adapter.QuestionnaireAdapter
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class GBQuestionnaireFragment : BaseGBQuestionnaireFragment() {
    private lateinit var binding: FragmentGbQuestionnaireBinding
    private lateinit var ihrQuestion: IHRQuestion
    /**
     * Saved to and restored from the instance state bundle and handed to the adapter in
     * initRecyclerView; -1 means no single-select choice.
     */
    private var selectedSingleIndex = SINGLE_SELECT_NOTHING_SELECTED_VALUE
    lateinit var viewModel: GBOnBoardingViewModel
    /**
     * Assigned in initRecyclerView; the click handler and selectedRow both use it, so neither may
     * run before then.
     */
    lateinit var adapter : QuestionnaireAdapter
    /**
     * Ids of the picked options, which getAnswer submits; for a "single" question it holds at most
     * one id, because each tap there clears it before adding.
     */
    var selectedOptions: ArrayList<String> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_gb_questionnaire,container,false)
        setUpViewModel(binding)

        return binding.root
    }

    private fun setUpViewModel(binding: FragmentGbQuestionnaireBinding) {
        // Scoped to the activity, so the values written on each tap are held by the activity's
        // view model rather than this fragment's.
        viewModel = ViewModelProviders.of(requireActivity()).get(GBOnBoardingViewModel::class.java)
        binding.viewModel = viewModel

        // Runs each time a row click sets itemClickChanges; it reads selectedQuestionId and
        // forwards it to the host activity, and the cast throws if the fragment sits in any other
        // activity.
        viewModel.itemClickChanges.observe(viewLifecycleOwner, {

            viewModel.selectedQuestionId.value?.let {
                (activity as GBOnboardingsQuestionnaireActivity).firstQuestionRowClickEvent(it)
            }
        })

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            // A missing list falls back to an empty one and a missing index to -1, so later code
            // never sees null.
            selectedOptions = savedInstanceState.getStringArrayList(SELECTED_OPTIONS_SAVED_STATE_KEY) ?: ArrayList()
            selectedSingleIndex = savedInstanceState.getInt(SELECTED_SINGLE_OPTION_SAVED_STATE_KEY, SINGLE_SELECT_NOTHING_SELECTED_VALUE)
        }
    }

    /**
     * Writes both selection values under the keys that onActivityCreated reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList(SELECTED_OPTIONS_SAVED_STATE_KEY, selectedOptions)
        outState.putInt(SELECTED_SINGLE_OPTION_SAVED_STATE_KEY, selectedSingleIndex)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws without arguments and !! throws without the question, so the
        // fragment must be built through newInstance; the question has to be read before
        // setUpUIData uses it.
        this.ihrQuestion = requireArguments().getParcelable(PLAN_DATA)!!
        setUpUIData()
        // Only the twelve answer keys below log an event and any other key logs nothing; for
        // example answerKey "medication" logs "Onboarding - Medication".
        val logs = CleverTapEventsLogger()
        when (ihrQuestion.answerKey) {
            "heredity" ->
            {
                logs.logEvent("Onboarding - Heredity")
            }
            "healthy_food_choices" ->
            {
                logs.logEvent("Onboarding - Healthy Food Choices")
            }
            "devices_used" ->
            {
                logs.logEvent("Onboarding - Devices Used")
            }
            "focus_on" ->
            {
                logs.logEvent("Onboarding - Focus")
            }
            "diabetes_concern" ->
            {
                logs.logEvent("Onboarding - Diabetes Concern")
            }
            "challenges" ->
            {
                logs.logEvent("Onboarding - Challenges")
            }
            "hard_to_manage_reason" ->
            {
                logs.logEvent("Onboarding - Hard to Manage Reason")
            }
            "diagnosis_time" ->
            {
                logs.logEvent("Onboarding - Diagnosis Time Frame")
            }
            "other_diabetes_type" ->
            {
                logs.logEvent("Onboarding - Other Diabetes Types")
            }
            "measuring_frequency" ->
            {
                logs.logEvent("Onboarding - Measuring Frequency")
            }
            "medication" ->
            {
                logs.logEvent("Onboarding - Medication")
            }
            "diabetes_type" ->
            {
                logs.logEvent("Onboarding - Diabetes Type")
            }
        }
    }

    /**
     * Returns the picked option ids with the question id and the question, and an empty string in
     * the third slot; an empty selection shows a long toast and returns null instead.
     */
    override fun getAnswer(): IHRQuestionAnswer? {
         return if (selectedOptions.isNotEmpty()) {
            IHRQuestionAnswer(ihrQuestion.id, selectedOptions, "", ihrQuestion)
        } else {
            Toast.makeText(requireActivity(), "Please select the option", Toast.LENGTH_LONG).show()
            null
        }
    }

    private fun setUpUIData() {
        initUIViews(ihrQuestion)
        initRecyclerView()
    }

    private fun initUIViews(ihrQuestion: IHRQuestion) {
        // Text after a blank line is shown as a second part in the regular font
        if (ihrQuestion.question.contains("\n\n")) {
            // Only the first two parts are shown: "A\n\nB\n\nC" splits into three, A goes to
            // question, B to questionSecondPart, and C is not displayed.
            val lines = ihrQuestion.question.split("\n\n")
            requireView().findViewById<XMLTypefaceTextView>(R.id.question).text = lines[0]
            requireView().findViewById<XMLTypefaceTextView>(R.id.questionSecondPart).visibility = View.VISIBLE
            requireView().findViewById<XMLTypefaceTextView>(R.id.questionSecondPart).text = lines[1]
            // The second part gets the font whose asset path is stored in
            // font_path_roboto_regular, loaded from assets and set at runtime.
            val font_path = requireContext().resources.getString(R.string.font_path_roboto_regular)
            val tf = Typeface.createFromAsset(requireContext().assets, font_path)
            requireView().findViewById<XMLTypefaceTextView>(R.id.questionSecondPart).setTypeface(tf)
        } else {
            requireView().findViewById<XMLTypefaceTextView>(R.id.question).text = ihrQuestion.question
        }
        requireView().findViewById<XMLTypefaceTextView>(R.id.title).text = ihrQuestion.title

    }

    private fun initRecyclerView() {
        // A new list that holds the same option objects as the question, so setting selected on
        // them also changes the objects in ihrQuestion.options.
        val list: ArrayList<GlucoseQuestionOption> = ArrayList(ihrQuestion.options)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        val selectedSingleId = selectedSingleIndex
        adapter = QuestionnaireAdapter(ihrQuestion, list, selectedSingleId,
            requireActivity(),
            object : QuestionnaireAdapter.OnClickListener{
                override fun setOnClickListener(ihrQuestion: IHRQuestion, holder: ViewHolder, position: Int) {
                    // position indexes the same list the adapter was built with, so it maps
                    // straight to the tapped option.
                    val glucoseOp: GlucoseQuestionOption = list[position]
                    val isSingleSelect = ihrQuestion.type == "single"
                    // Single select: every flag is cleared and only the tapped option is set, so
                    // exactly one option is marked selected.
                    if (isSingleSelect) {
                        for (op in list) {
                            op.selected = false
                        }
                        glucoseOp.selected = true
                        selectedOptions.clear()
                        // selectedOptions was just cleared, so this check always passes and the
                        // tapped id becomes the only entry.
                        if (!selectedOptions.contains(glucoseOp.id)) {
                            selectedRow(holder, glucoseOp, ihrQuestion)
                            // selectedQuestionId is set before itemClickChanges because setting
                            // itemClickChanges on the main thread runs the observer in
                            // setUpViewModel at once and it reads selectedQuestionId; tapping row
                            // 2 of question "7" leaves 7 and 2 in the view model.
                            viewModel.selectedQuestionId.value = ihrQuestion.id.toInt()
                            viewModel.selectedOptionId.value = position
                            viewModel.itemClickChanges.value = Any()
                            adapter.notifyItemChanged(position)
                        }
                        // Re-attaching the adapter and calling notifyDataSetChanged rebinds every
                        // row after the flags of all options have changed.
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.notifyDataSetChanged()
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).invalidate()
                    } else {
                        // Multi select toggles: an id not yet in the list is added and its row
                        // painted as selected; an id already there is removed and its row reset to
                        // grey.
                        if (!selectedOptions.contains(glucoseOp.id)) {
                            selectedRow(holder, glucoseOp, ihrQuestion)
                            viewModel.selectedQuestionId.value = ihrQuestion.id.toInt()
                            viewModel.selectedOptionId.value = position
                            viewModel.itemClickChanges.value = Any()
                            glucoseOp.selected = (true)
                            adapter.notifyItemChanged(position)
                        } else {
                            // Deselecting leaves the view model alone, so itemClickChanges fires
                            // only when an option is added.
                            glucoseOp.selected = false
                            holder.checkMark.visibility = (View.GONE)
                            selectedOptions.remove(glucoseOp.id)
                            // Also removes an entry equal to the row's visible text; remove does
                            // nothing when no such entry exists.
                            selectedOptions.remove(holder.innerText.text.toString())
                            adapter.defaultGreyColor(holder)
                            adapter.notifyItemChanged(position)
                        }
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                    }
                    // Rebinds all rows after either branch has run.
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.notifyDataSetChanged()
                }
            }
        )


        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Freezes the RecyclerView so it neither scrolls nor runs new layout passes while frozen.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setLayoutFrozen(true)

    }

    /**
     * Records the option id and paints the row in the adapter's selected colour; it adds without
     * checking for duplicates, so callers check first.
     */
    fun selectedRow(
        holder: ViewHolder,
        glucoseOp: GlucoseQuestionOption,
        ihrQuestion: IHRQuestion
    ) {
        selectedOptions.add(glucoseOp.id)
        adapter.blueSelectedColor(holder, ihrQuestion);
    }


    /**
     * Row views looked up once per holder; the click handler hides checkMark and reads innerText
     * when an option is deselected.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var mainView: RelativeLayout = view.findViewById(R.id.mainView)
        val innerText: XMLTypefaceTextView = view.findViewById(R.id.innerText)
        var checkMark: CenteredCustomFontView = view.findViewById(R.id.checkMark)

    }



    companion object {

        /**
         * Arguments key shared by newInstance, which writes the question, and onViewCreated, which
         * reads it.
         */
        private const val PLAN_DATA = "Plan_Data"


        /**
         * Key used to save the selected option ids in the saved instance state
         */
        private const val SELECTED_OPTIONS_SAVED_STATE_KEY = "SELECTED_OPTIONS_SAVED_STATE_KEY"

        /**
         * Id used to save selected item index for single select question
         */
        private const val SELECTED_SINGLE_OPTION_SAVED_STATE_KEY = "SELECTED_SINGLE_OPTION_SAVED_STATE_KEY"

        /**
         * Value used to depict that no item was selected for the single select item question
         */
        private const val SINGLE_SELECT_NOTHING_SELECTED_VALUE = -1




        /**
         * Puts the question into the arguments that onViewCreated requires, so this is the way to
         * create the fragment.
         */
        fun newInstance(glucoseQuestion: IHRQuestion): GBQuestionnaireFragment {
            val args = Bundle()
            args.putParcelable(PLAN_DATA, glucoseQuestion)
            val fragment = GBQuestionnaireFragment()
            fragment.arguments = args
            return fragment
        }
    }





}
