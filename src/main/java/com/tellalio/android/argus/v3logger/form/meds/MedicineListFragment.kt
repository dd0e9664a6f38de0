/*
 * Shows the medicines section of a logging form as a list and mirrors each user action on it into
 * the inherited MedicinesListModel. A MedicineListViewModel drives the screen: the fragment
 * observes its LiveData streams to fill the adapter, switch the loading, empty and separator
 * views, and step through tutorial bubbles, and it forwards dosage clicks, swipes and tutorial
 * taps back to it. Changes reach the model as add, update or remove entries, each followed by
 * updateModel(). Adding or editing goes through AddOrEditMedicineActivity and two dosage dialogs
 * that target this fragment, with results handled in onActivityResult.
 */
package com.tellalio.android.argus.v3logger.form.meds

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.medicines.model.GoalMedicineWrapper
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.tutorial.DefaultTutorialDecorator
import com.tellalio.android.argus.tutorial.TutorialContainer
import com.tellalio.android.argus.tutorial.TutorialDecorator
import com.tellalio.android.argus.tutorial.widget.TextBubbleWidget
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment
import com.tellalio.android.argus.v3logger.LoggingActivity
import com.tellalio.android.argus.v3logger.MedicineModel
import com.tellalio.android.argus.v3logger.MedicinesListModel
import com.tellalio.android.argus.v3logger.form.meds.fixed_flexible.MedicineDosageTypeQuestionDialog
import com.tellalio.android.argus.v3logger.form.meds.fixed_flexible.MedicineFlexibleDosageInputDialog
import com.tellalio.android.argus.v3logger.form.meds.list.DosageEditListener
import com.tellalio.android.argus.v3logger.form.meds.list.MedicineListAdapter
import com.tellalio.android.argus.v3logger.form.meds.list.OnAddNewMedicineClickListener
import com.tellalio.android.argus.v3logger.form.meds.list.OnMedicineItemMenuClickListener
import com.tellalio.android.argus.v3logger.form.meds.list.items.StandardMedicineListItem
import com.tellalio.android.argus.view.XMLTypefaceButton
import com.tellalio.android.argus.view.XMLTypefaceTextView

class MedicineListFragment : BaseCategoryModelFragment<MedicinesListModel>() {

    /**
     * A medicine that already has a dosage type opens straight into the edit screen; otherwise the
     * dosage-type question dialog is shown first, with this fragment as its target and the
     * dialog's own request code.
     */
    private val onMedicineItemClickListener = object : OnMedicineItemMenuClickListener {
        override fun onMenuClick(medicine: Medicine) {
            if (GoalMedicineWrapper(medicine).hasDosageType()) {
                AddOrEditMedicineActivity.startForEdit(requireContext(), medicine)
            } else {
                MedicineDosageTypeQuestionDialog.create(medicine).apply {
                    setTargetFragment(this@MedicineListFragment, MedicineDosageTypeQuestionDialog.MEDICINE_DOSAGE_REQUEST_CODE)
                }.show(parentFragmentManager, MEDICINE_DOSAGE_TYPE_QUESTION_DIALOG_TAG)
            }
        }
    }

    /**
     * The medicine is removed from the model only when it has an id, but updateModel() and the
     * view model's delete callback still run when the id is null.
     */
    private val onMedicineItemSwipedListener: (StandardMedicineListItem) -> Unit = { standardMedicineListItem ->
        standardMedicineListItem.medicine.let { medicine ->
            medicine.id?.let { model.removeMedicineById(it) }
        }

        updateModel()
        viewModel.onMedicineDeleted(standardMedicineListItem.medicine)
    }

    /**
     * Assigned at the start of onViewCreated, so no listener or observer that touches it may fire
     * before the view exists.
     */
    private lateinit var viewModel: MedicineListViewModel

    /**
     * Built in initMedsListing(), which onViewCreated calls before registering any observer that
     * uses the adapter.
     */
    private lateinit var adapter: MedicineListAdapter

    /**
     * Used by the create_new view; the adapter is given a separate no-op listener, so an add
     * action inside the list itself does nothing.
     */
    private val onAddNewMedicineClickListener = object : OnAddNewMedicineClickListener {
        override fun onAddNewItemClick() {
            startAddMedicineActivityForResult()
        }
    }

    /**
     * Fixed dosages are stepped through the view model; a flexible dosage opens an input dialog
     * that targets this fragment with that dialog's request code.
     */
    private val dosageEditListener = object : DosageEditListener {
        override fun onFixedDosagePlusClick(medicine: Medicine) {
            viewModel.onFixedDosagePlus(medicine)
        }

        override fun onFixedDosageMinusClick(medicine: Medicine) {
            viewModel.onFixedDosageMinus(medicine)
        }

        override fun onFlexibleDosageClick(medicine: Medicine) {
            MedicineFlexibleDosageInputDialog.create(medicine)
                .apply {
                    setTargetFragment(this@MedicineListFragment, MedicineFlexibleDosageInputDialog.MEDICINE_DOSAGE_REQUEST_CODE)
                }
                .show(parentFragmentManager, MEDICINE_FLEXIBLE_DOSAGE_INPUT_DIALOG_TAG)
        }
    }

    /**
     * Set only when the hosting context implements TutorialContainer, so every use goes through a
     * null-safe call and is skipped otherwise.
     */
    private var tutorialContainer: TutorialContainer? = null

    private lateinit var tutorialDecorator: TutorialDecorator

    /**
     * Paired with onDetach, which clears the reference so the fragment does not keep the old host.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? TutorialContainer)?.let {
            tutorialContainer = it
        }
    }

    override fun onDetach() {
        super.onDetach()
        tutorialContainer = null
    }

    /**
     * Always valid and never partially filled, whatever the list holds, so this section never
     * blocks or flags the form.
     */
    override fun isModelValid(): Boolean {
        return true
    }

    override fun isModePartiallyFilled(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A new decorator is created every time the view is inflated.
        return inflater.inflate(R.layout.fragment_medicine_list, container, false).also {
            tutorialDecorator = DefaultTutorialDecorator()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the same view model instance outlives view recreation while
        // the fragment lives.
        viewModel = ViewModelProviders.of(this).get(MedicineListViewModel::class.java)

        // Always init at beginning view creation
        initMedsListing()
        hideKeyboard()
        initListeners()

        // A changed medicine is recorded as an update with its current dosage before its row is
        // redrawn and the model pushed.
        viewModel.notifyMedicineItemChanged.observe(viewLifecycleOwner, Observer { medicine ->
            model.addModelToUpdate(MedicineModel(medicine = medicine, dose = medicine.dosage))
            adapter.notifyItemChanged(medicine)
            updateModel()
        })

        viewModel.notifyMedicineItemRemoved.observe(viewLifecycleOwner, Observer { medicine ->
            model.addModelToRemove(MedicineModel(medicine = medicine, dose = medicine.dosage))
            updateModel()
        })

        // This is an Rx stream rather than LiveData; the subscription is handed to disposeOnDetach
        // and errors go to logOnError.
        viewModel.showInfoToast
            .subscribe({ message ->
                ToastUtils.makeInfoToast(context, message, Toast.LENGTH_LONG).show()
            }, logOnError)
            .also { disposeOnDetach(it) }

        // Replaces the model's medicines wholesale; no updateModel() call follows here.
        viewModel.medicinesModelLiveData.observe(viewLifecycleOwner, Observer { medicineModels ->
            model.medicines.clear()
            model.medicines.addAll(medicineModels)
        })

        viewModel.onMedicinesEmptyLiveData.observe(viewLifecycleOwner, Observer {
            onMedicinesEmpty()
        })

        viewModel.separatorVisibilityLiveData.observe(viewLifecycleOwner, Observer {
            // The emitted value is used directly as a View visibility constant.
            requireView().findViewById<LinearLayout>(R.id.separator).visibility = it
        })

        viewModel.clearStandardItemsLiveData.observe(viewLifecycleOwner, Observer {
            clearStandardItems()
        })

        viewModel.loadingLiveData.observe(viewLifecycleOwner, Observer {
            if (it) {
                showLoading()
            } else {
                hideLoading()
            }
        })

        viewModel.medicineItemsLiveData.observe(viewLifecycleOwner, Observer {
            adapter.clearItems()
            // Focus mode turns on only when every item has tutorial focus; since all() is true on
            // an empty list, an empty list also turns it on.
            setUpTutorialFocusModeForMedicineList(it.all { it.hasTutorialFocus() })
            adapter.addItems(it.toMutableList())
            adapter.notifyDataSetChanged()
        })

        // Each tutorial step places the shared bubble at its own top margin in dp so it sits near
        // the control it describes.
        viewModel.showTutorialDialog.observe(viewLifecycleOwner, Observer {
            when (it) {
                TutorialDialog.LOG_YOUR_USUAL_DOSE -> showTutorialDialog(200, "To log your usual dose, tap the + button.", it)
                TutorialDialog.ENTER_YOUR_CUSTOM_DOSE -> showTutorialDialog(250, "To enter your custom dose, tap on the box below the medicine name.", it)
                TutorialDialog.TAP_SAVE_TO_SAVE_YOUR_MEDS -> showTutorialDialog(100, "Of course, don't forget to tap Save to save your medicine.", it)
                TutorialDialog.TAP_3_DOTS_TO_EDIT_MED -> showTutorialDialog(200, "You can edit your medicine by tapping the 3 dots on the right side.", it)
                TutorialDialog.CREATE_NEW_MEDICINE -> showTutorialDialog(100, "To create a new medicine to your library tap Create New Medicine.", it)
            }
        })

        viewModel.turnOffTutorialLiveData.observe(viewLifecycleOwner, Observer {
            hideTutorialDialog()
            setUpTutorialFocusModeForMedicineList(false)
        })

        viewModel.focusSaveButtonLiveData.observe(viewLifecycleOwner, Observer { focus ->
            tutorialContainer?.tutorialFocusSaveButton(focus)
        })

        // Flags the first refresh so the onResume that follows creation skips a second one.
        viewModel.refresh(true)
        initialRefreshStarted = true
    }

    /**
     * Converts the margin from dp to pixels, e.g. 200 dp on a display with density 2.0 gives 400
     * px; the cast throws ClassCastException if the bubble's parent layout does not use margin
     * layout params.
     */
    private fun showTutorialDialog(topMarginDp: Int, text: String, tutorialDialog: TutorialDialog) {
        val layoutParams = requireView().findViewById<TextBubbleWidget>(R.id.tutorialBubble).layoutParams
        (layoutParams as ViewGroup.MarginLayoutParams).topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topMarginDp.toFloat(), resources.displayMetrics).toInt()
        requireView().findViewById<TextBubbleWidget>(R.id.tutorialBubble).layoutParams = layoutParams

        requireView().findViewById<TextBubbleWidget>(R.id.tutorialBubble).setBubbleText(text)
        requireView().findViewById<TextBubbleWidget>(R.id.tutorialBubble).visibility = View.VISIBLE
        // Tapping the bubble hides it and reports which step was dismissed back to the view model.
        tutorialDecorator.showFilterBubble(requireActivity(), requireView().findViewById<TextBubbleWidget>(R.id.tutorialBubble), "") {
            requireView().findViewById<TextBubbleWidget>(R.id.tutorialBubble).visibility = View.GONE
            viewModel.onTutorialDialogClicked(tutorialDialog)
        }
    }

    private fun hideTutorialDialog() {
        requireView().findViewById<TextBubbleWidget>(R.id.tutorialBubble).visibility = View.GONE
    }

    /**
     * Dims the screen behind the tutorial and tells the host, when present, to switch its own
     * tutorial mode the same way.
     */
    private fun setUpTutorialFocusModeForMedicineList(modeTurnedOn: Boolean) {
        requireView().findViewById<FrameLayout>(R.id.darkenLayout).visibility = if (modeTurnedOn) View.VISIBLE else View.GONE
        tutorialContainer?.enableTutorialMode(modeTurnedOn)
    }

    private fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(activity)
    }

    private fun initMedsListing() {
        val linearLayoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.medsListing).layoutManager = linearLayoutManager

        // The observer re-checks the empty state on every full change, range change and removal;
        // insertions alone do not trigger it, but the notifyDataSetChanged after each reload does.
        adapter = MedicineListAdapter(
            onMedicineItemClickListener,
            onMedicineItemSwipedListener,
            dosageEditListener,
            object : OnAddNewMedicineClickListener {
                override fun onAddNewItemClick() {
                    // Intentionally empty
                }
            }
        ).apply {
            registerAdapterDataObserver(EmptyStandardItemsObserver())
        }
        requireView().findViewById<RecyclerView>(R.id.medsListing).adapter = adapter

        requireView().findViewById<XMLTypefaceTextView>(R.id.create_new).setOnClickListener {
            onAddNewMedicineClickListener.onAddNewItemClick()
        }

    }

    /**
     * Only StandardMedicineListItem rows count, so a list holding other item types alone is
     * treated as empty.
     */
    private fun handleOnStandardItemsEmpty() {
        if (getStandardMedicineItems().isEmpty()) {
            onMedicinesEmpty()
        } else {
            onMedicinesNotEmpty()
        }
    }

    private fun getStandardMedicineItems() =
        adapter.getItems().filterIsInstance<StandardMedicineListItem>()

    /**
     * Both views open the add screen with the same request code as the create_new view.
     */
    private fun initListeners() {
        requireView().findViewById<RelativeLayout>(R.id.custom_medicine).setOnClickListener { startAddMedicineActivityForResult() }
        requireView().findViewById<XMLTypefaceButton>(R.id.createMedicine).setOnClickListener { startAddMedicineActivityForResult() }
    }

    private fun startAddMedicineActivityForResult() {
        AddOrEditMedicineActivity.startForResult(requireActivity(), MEDICINE_RESULT_REQUEST_CODE)
    }

    /**
     * Sets RESULT_CANCELED on the host activity before finishing it, so its caller receives a
     * cancelled result.
     */
    fun onBackPressed() {
        requireActivity().apply {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Only RESULT_OK results are handled; any other result code, and any unknown request code,
     * goes straight to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                MEDICINE_RESULT_REQUEST_CODE -> {
                    // The !! operators throw if the intent or either extra is missing, so the
                    // add/edit screen must always return both MEDICINE_RESULT_KEY and MODE_KEY.
                    val medicine = data!!.getParcelableExtra<Medicine>("MEDICINE_RESULT_KEY")!!

                    // Only the exact "ADD_MODE" string adds a new entry; any other mode value is
                    // treated as an edit and recorded as an update.
                    when (data.getStringExtra("MODE_KEY")!!) {
                        "ADD_MODE" -> {
                            model.addModelToAdd(MedicineModel(medicine = medicine, dose = medicine.dosage))
                        }
                        else -> {
                            model.addModelToUpdate(MedicineModel(medicine = medicine, dose = medicine.dosage))
                        }
                    }

                    updateModel()
                }

                MEDICINES_DRAWER_ITEMS_REQUEST_CODE -> {
                    // The parcelable is cast to MedicinesListModel, and each medicine in it is
                    // added to the model and also reported to the host, which must be a
                    // LoggingActivity or the cast throws.
                    val medicinesListModel = data!!.getParcelableExtra<Parcelable>("RESULT_MODEL_KEY")!! as MedicinesListModel

                    medicinesListModel.medicines.forEach {
                        model.addModelToAdd(it)
                        (activity as LoggingActivity).onModelSaved(it)
                    }

                    updateModel()
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Written in onViewCreated and read in onResume to tell the first resume after view creation
     * from later ones.
     */
    private var initialRefreshStarted = false

    /**
     * On the first resume after creation the flag is true, so refresh is skipped and the flag
     * reset; on a later resume, such as coming back from the add screen, the flag is false and
     * refresh() runs with its default argument.
     */
    override fun onResume() {
        super.onResume()
        if (!initialRefreshStarted) {
            viewModel.refresh()
        }
        initialRefreshStarted = false
    }

    /**
     * Clears the standard rows and the model's medicines as well as switching to the empty view,
     * so the model agrees with what is shown.
     */
    private fun onMedicinesEmpty() {
        requireView().findViewById<LinearLayout>(R.id.separator1).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.medsListing).visibility = View.GONE
        clearStandardItems()
        requireView().findViewById<RelativeLayout>(R.id.emptyView).visibility = View.VISIBLE
    }

    /**
     * Hides both separators, including the one otherwise driven by separatorVisibilityLiveData.
     */
    private fun onMedicinesNotEmpty() {
        requireView().findViewById<LinearLayout>(R.id.separator1).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.separator).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.emptyView).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.medsListing).visibility = View.VISIBLE
    }

    /**
     * Removes only standard medicine rows from the adapter, but clears every medicine in the model
     * before pushing it.
     */
    private fun clearStandardItems() {
        adapter.removeAll(getStandardMedicineItems())
        model.medicines.clear()
        updateModel()
    }

    private fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
    }

    private fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
    }

    /**
     * Inner so it can call handleOnStandardItemsEmpty() on the fragment that owns the adapter.
     */
    inner class EmptyStandardItemsObserver : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            handleOnStandardItemsEmpty()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            handleOnStandardItemsEmpty()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            super.onItemRangeChanged(positionStart, itemCount)
            handleOnStandardItemsEmpty()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            super.onItemRangeChanged(positionStart, itemCount, payload)
            handleOnStandardItemsEmpty()
        }
    }

    companion object {

        /**
         * The model travels in the arguments bundle built by createStartingBundle, so it is
         * restored with the fragment.
         */
        fun newInstance(model: MedicinesListModel): MedicineListFragment {
            val fragment = MedicineListFragment()
            val args = createStartingBundle(model)
            fragment.arguments = args

            return fragment
        }

        /**
         * Request codes that onActivityResult matches to tell an add/edit result from a list of
         * medicines returned together.
         */
        private const val MEDICINE_RESULT_REQUEST_CODE = 15
        private const val MEDICINES_DRAWER_ITEMS_REQUEST_CODE = 1234
        private const val MEDICINE_DOSAGE_TYPE_QUESTION_DIALOG_TAG = "MEDICINE_DOSAGE_TYPE_QUESTION_DIALOG_TAG"
        private const val MEDICINE_FLEXIBLE_DOSAGE_INPUT_DIALOG_TAG = "MEDICINE_FLEXIBLE_DOSAGE_INPUT_DIALOG_TAG"
    }

}
