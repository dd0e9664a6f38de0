/*
 * Runs a form for adding a new medicine or editing one passed in its arguments, keeping the user's
 * choices in fields and building a fresh Medicine from them on save. onViewCreated reads the
 * arguments, builds the frequency spinner and the insulin and unit chips, then, in edit mode,
 * fills the views from the existing medicine. In edit mode, listeners also write frequency,
 * tracking, dosage, dosage type and a cleared insulin type straight into that medicine object.
 * saveMedicine checks the name, then either hands the result to the host activity or sends it to
 * MedicineService. MedicineCache is updated on both paths, but the service path waits for the
 * request to succeed.
 */
package com.tellalio.android.argus.v3logger.form.meds

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.core.view.get
import com.tellalio.android.argus.R
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.medicines.MedicineCache
import com.tellalio.android.argus.medicines.MedicineService
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.medicines.model.MedicineFrequency
import com.tellalio.android.argus.medicines.model.MedicineFrequencyMapper
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.toastOnError
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.jakewharton.rxbinding2.widget.RxAdapterView
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxTextView
import java.util.UUID
import kotlinx.android.synthetic.main.fragment_add_or_edit_medicine.view.*

open class AddOrEditMedicineFragment : DisposableFragment() {

    // Set in readArguments from the arguments, defaulting to ADD_MODE; it is read before that call
    // runs, so anything touching it earlier throws.
    protected lateinit var mode: String
    // Filled from the edited medicine, or by createMedicine with a generated UUID, so repeated
    // saves reuse one id.
    private var existingMedicineId: String? = null

    // When true, the fixed-dosage switch gets no listener and dosageType starts, and stays,
    // "Fixed" unless edit mode changes it through another path.
    protected var justFixedDosage: Boolean = false
    private var startsForResult = false
    // Only set in edit mode; edit-mode listeners change this object directly, not the fields
    // createMedicine reads.
    protected var medicineToEdit: Medicine? = null

    private val medicineService: MedicineService = MedicineService.Default()
    private lateinit var rootView: View

    companion object {
        const val MODE_KEY = "MODE_KEY"
        const val ADD_MODE = "ADD_MODE"
        const val EDIT_MODE = "EDIT_MODE"
        const val MODEL_TO_EDIT_KEY = "MODEL_TO_EDIT_KEY"
        private const val STARTS_FOR_RESULT = "STARTS_FOR_RESULT"
        const val JUST_FIXED_DOSAGE = "JUST_FIXED_DOSAGE"

        /**
         * Kept in the companion, so every fragment instance shares one logger.
         */
        private val cleverTapEventsLogger = CleverTapEventsLogger()

        /**
         * No MODE_KEY is put in the bundle, so readArguments falls back to ADD_MODE.
         */
        fun newInstance(startForResult: Boolean = false): AddOrEditMedicineFragment {
            val medicineFragment = AddOrEditMedicineFragment()
            medicineFragment.arguments = bundleOf(
                STARTS_FOR_RESULT to startForResult
            )
            return medicineFragment
        }

        fun newEditInstance(
            medicine: Medicine,
            startForResult: Boolean = false
        ): AddOrEditMedicineFragment {
            val medicineFragment = AddOrEditMedicineFragment()
            // bundleOf throws for value types a Bundle cannot hold, so Medicine must be Parcelable
            // or Serializable for this to work.
            medicineFragment.arguments = bundleOf(
                MODE_KEY to EDIT_MODE,
                MODEL_TO_EDIT_KEY to medicine,
                STARTS_FOR_RESULT to startForResult
            )
            return medicineFragment
        }
    }

    // Follows the insulin switch through its listener; createMedicine stores insulinType only
    // while this is true.
    private var insulinSelected = false
    private var trackMedicineSelected = false

    // These strings are each the chip label, the chip tag used to match an existing medicine in
    // initEditMode, and the value that is saved.
    private val insulinValues = arrayOf("Bolus", "Basal")
    private val medicineUnitsValues = arrayOf("Units", "Mg", "Pills", "Puffs", "Suppositories")

    // Default matches the first insulin chip, which is checked at setup, so field and view agree
    // before any click.
    private var insulinType: String = "Bolus"
    // Default matches the first unit chip, which is checked at setup.
    private var medicineUnit: String = "Units"
    // Stays 0.0 until a valid number is typed or edit mode loads the saved dosage.
    private var dosage: Double = 0.0
    private var dosageType: String = "Flexible"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(getLayout(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first: every later step reads mode or justFixedDosage.
        readArguments()
        setUpAdapterIfNeeded()
        // Chips are built here so that initEditMode, which runs later, can find them by tag.
        initViews()
        // Runs after initViews and before initMode, so an edit-mode dosage type set through
        // initMedicineDosage wins over this default.
        initStartingDosageType()
        initMode()
    }

    private fun initStartingDosageType() {
        dosageType = if (justFixedDosage) {
            "Fixed"
        } else {
            "Flexible"
        }
    }

    protected open fun readArguments() {
        // A missing or null arguments bundle gives add mode here, but the next lines use
        // arguments!! and throw.
        mode = (arguments?.getString(MODE_KEY) ?: ADD_MODE)
        if (mode == EDIT_MODE) {
            medicineToEdit = arguments!!.get(MODEL_TO_EDIT_KEY) as Medicine
        }
        startsForResult = arguments!!.get(STARTS_FOR_RESULT) as Boolean
        // The safe cast turns an absent or non-Boolean value into false; neither factory method
        // sets this key.
        justFixedDosage = arguments!!.get(JUST_FIXED_DOSAGE) as? Boolean ?: false
    }

    private fun setUpAdapterIfNeeded() {
        // The null check keeps a second call, from initEditMode, from replacing the adapter and
        // losing the selection.
        if (requireView().frequencyValue.adapter == null) {
            // Spinner position i is MedicineFrequency.values()[i]; every selection listener
            // depends on that order.
            val frequencyAdapter = ArrayAdapter(
                requireContext(),
                R.layout.end_gravity_spinner_item,
                MedicineFrequency.values()
            )
            frequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireView().frequencyValue.adapter = frequencyAdapter
        }
    }

    private fun initViews() {
        initInsulinView()
        initInsulinDivider()
        initMedicineNameTextView()
        initInsulineSwitch()
        if (!justFixedDosage) {
            initFixedDosageSwitch()
        }
        initDosageAmount()
        initInsulinChips()
        initMedicineUnitChips()
    }

    private fun initMode() {
        if (mode == EDIT_MODE) {
            initEditMode()
        }
    }

    protected open fun initEditMode() {
        medicineToEdit!!.let {
            existingMedicineId = it.id
            // A null name leaves the field as the layout set it.
            it.name?.let { name ->
                requireView().medicineName.setText(name)
            }
            it.insulin_type?.let { insulinType ->
                this.insulinType = insulinType
                // Checking a chip in code does not fire its click listener, so insulinType is
                // assigned directly above.
                for (child: View in requireView().insulinChipGroup.children) {
                    if (child.tag == this.insulinType) {
                        requireView().insulinChipGroup.check(child.id)
                    }
                }
                // Changing the switch fires its listener, which sets insulinSelected and shows the
                // insulin views; the else branch only fires it if the switch was checked.
                requireView().insulineSwitch.isChecked = true
            }
                ?: run {
                    requireView().insulineSwitch.isChecked = false
                }
            it.units?.let { units ->
                medicineUnit = units
                for (child: View in requireView().medicineUnitChipGroup.children) {
                    if (child.tag == medicineUnit) {
                        requireView().medicineUnitChipGroup.check(child.id)
                    }
                }
            }
            if (!justFixedDosage) {
                // With justFixedDosage the switch has no listener and this step is skipped, so
                // dosageType stays "Fixed".
                initMedicineDosage(it.isFixedDosage())
            }
            dosage = it.dosage
            // This setText fires the dosage watcher subscribed in initDosageAmount, which writes
            // the same value back.
            requireView().dosageAmountEditText.setText(dosage.toString())
            it.frequency?.let { frequency ->
                setUpAdapterIfNeeded()
                // Converts the saved API value to the enum, then to its spinner position.
                val indexOf = MedicineFrequency.values().indexOf(MedicineFrequencyMapper.Default().mapToFrequency(frequency))
                requireView().frequencyValue.setSelection(indexOf)
            }
            // Listener to update medicine from frequency selection
            disposeOnDetach(
                RxAdapterView.itemSelections(requireView().frequencyValue)
                    .subscribe({ pos ->
                        val mapper: MedicineFrequencyMapper = MedicineFrequencyMapper.Default()
                        // A negative position means nothing is selected; the current frequency is kept
                        if (pos >= 0) {
                            it.frequency = mapper.mapToApiModel(MedicineFrequency.values()[pos])
                        }
                    }, {
                        logOnError(it)
                    })
            )
            // Set before subscribing; checkedChanges emits the current state at once, so
            // trackAsGoal is first rewritten with its own value.
            requireView().trackingSwitch.isChecked = it.trackAsGoal

            disposeOnDetach(
                RxCompoundButton.checkedChanges(requireView().trackingSwitch)
                    .subscribe({ isChecked ->
                        it.trackAsGoal = isChecked
                    }, {
                        logOnError(it)
                    })
            )
        }
    }

    private fun initInsulinDivider() {
        requireView().insulinDivider.visibility = View.GONE
    }

    private fun initInsulinView() {
        requireView().insulinView.visibility = View.GONE
    }

    private fun initMedicineNameTextView() {
        requireView().medicineName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Clears the hint on the first edit; nothing puts it back if the text is deleted.
                requireView().medicineName.hint = ""
            }
        })
    }

    private fun initInsulineSwitch() {
        requireView().insulineSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                insulinSelected = true
                requireView().insulinView.visibility = View.VISIBLE
                requireView().insulinDivider.visibility = View.VISIBLE
            } else {
                insulinSelected = false
                requireView().insulinView.visibility = View.GONE
                requireView().insulinDivider.visibility = View.GONE
                if (mode == EDIT_MODE) {
                    // Only in edit mode is the edited medicine's insulin type cleared; turning the
                    // switch back on does not restore it.
                    medicineToEdit?.insulin_type = null
                }
            }
        }
        // The listener above only fires on later changes, so a switch already checked at setup is
        // shown here.
        if (requireView().insulineSwitch.isChecked) {
            requireView().insulinView.visibility = View.VISIBLE
        }
    }

    private fun initFixedDosageSwitch() {
        requireView().fixedDosageSwitch.setOnCheckedChangeListener { _, isChecked ->
            initMedicineDosage(isChecked)
        }
        // Syncs the views to the switch's current state without changing dosageType, which
        // initStartingDosageType sets next.
        initDosageViews(requireView().fixedDosageSwitch.isChecked)
    }

    private fun initDosageAmount() {
        // Non-numeric text is filtered out, so clearing the field keeps the last value: typing
        // "2.5" then deleting it leaves dosage at 2.5.
        disposeOnDetach(
            RxTextView.afterTextChangeEvents(requireView().dosageAmountEditText)
                // Skip the initial value so only typed amounts update the dosage
                .skipInitialValue()
                .map { it.editable().toString() }
                .filter { it.toDoubleOrNull() != null }
                .map { it.toDouble() }
                .subscribe({ typedDosageAmount ->
                    dosage = typedDosageAmount
                    if (mode == EDIT_MODE) {
                        medicineToEdit?.dosage = typedDosageAmount
                    }
                }, { logOnError(it) })
        )
    }

    // Both the fixed-dosage switch and edit mode call this, so view state, dosageType and the
    // edited medicine change together.
    private fun initMedicineDosage(isFixedDosage: Boolean) {
        initDosageViews(isFixedDosage)
        dosageType = if (isFixedDosage) {
            "Fixed"
        } else {
            "Flexible"
        }
        if (mode == EDIT_MODE) {
            medicineToEdit?.dosageType = dosageType
        }
    }

    private fun initDosageViews(isChecked: Boolean) {
        requireView().medicineDosageView.visibility = if (isChecked) View.VISIBLE else View.GONE
        // Setting isChecked fires the switch listener only on a change; the nested
        // initMedicineDosage call passes the same value, so it stops after one round.
        requireView().fixedDosageSwitch.isChecked = isChecked
    }

    private fun initInsulinChips() {
        for (value in insulinValues) {
            val chip = LayoutInflater.from(activity)
                .inflate(R.layout.chip_default, requireView().insulinChipGroup, false) as Chip
            chip.text = value
            chip.isCheckable = true
            chip.checkedIcon = null
            chip.isClickable = true
            // The tag equals the label so initEditMode can match a stored insulin type to its
            // chip.
            chip.setTag(value)
            // Runs after the chip toggles, so only a click that leaves the chip checked updates
            // insulinType.
            chip.setOnClickListener { view ->
                if (chip.isChecked) {
                    insulinType = (view as TextView).text.toString()
                }
            }
            requireView().insulinChipGroup.addView(chip)
        }
        var previousSelection =
            requireView().insulinChipGroup[0].id // initial default chip
        // An element of -1 means the last chip was unchecked; re-checking the previous one keeps
        // one insulin type always selected.
        requireView().insulinChipGroup.setOnCheckedChangeListener { group: ChipGroup, element: Int ->
            if (element == -1) { // No chip checked
                group.check(previousSelection)
            } else {
                previousSelection = element
            }
        }
        // Checking in code skips the click listener, which is fine because insulinType already
        // defaults to the first value.
        requireView().insulinChipGroup.check(requireView().insulinChipGroup[0].id) // initial default chip
    }

    private fun initMedicineUnitChips() {
        for (value in medicineUnitsValues) {
            val chip = LayoutInflater.from(activity)
                .inflate(R.layout.chip_default, requireView().medicineUnitChipGroup, false) as Chip
            chip.text = value
            chip.isCheckable = true
            chip.checkedIcon = null
            chip.isClickable = true
            chip.setTag(value)
            chip.setOnClickListener { view ->
                if (chip.isChecked) {
                    medicineUnit = (view as TextView).text.toString()
                }
            }
            requireView().medicineUnitChipGroup.addView(chip)
        }
        var previousSelection =
            requireView().medicineUnitChipGroup[0].id // initial default chip
        // Same rule as the insulin group: a selection cannot be cleared, only moved to another
        // unit.
        requireView().medicineUnitChipGroup.setOnCheckedChangeListener { group: ChipGroup, element: Int ->
            if (element == -1) { // No chip checked
                group.check(previousSelection)
            } else {
                previousSelection = element
            }
        }
        requireView().medicineUnitChipGroup.check(requireView().medicineUnitChipGroup[0].id) // initial default chip
    }

    // createMedicine runs before the name check, so in add mode an empty name still creates and
    // keeps the new id.
    fun saveMedicine() {
        val medicine = createMedicine()
        if (medicine.name.isNullOrEmpty()) {
            requireView().medicineName.error = getString(R.string.please_fill_in_this_field)
            // The error stops the save; nothing is sent and the activity stays open.
            requireView().medicineName.isFocusable = true
        } else {
            addOrEditMedicine(medicine)
        }
    }

    protected open fun createMedicine(): Medicine {
        val medicine = Medicine()
        // Reusing the existing id makes an update target the same record; add mode generates a
        // random UUID once and keeps it for later attempts.
        medicine.id = existingMedicineId ?: UUID.randomUUID().toString().also { existingMedicineId = it }
        // The text is never null here, so an empty field is what fails the check in saveMedicine.
        medicine.name = requireView().medicineName.text.toString()
        if (insulinSelected) {
            medicine.insulin_type = insulinType
        } else {
            medicine.insulin_type = null
        }
        // Both branches give false unless trackMedicineSelected is set; the tracking subscription
        // below then overwrites this value anyway.
        if (trackMedicineSelected) {
            medicine.trackAsGoal = trackMedicineSelected
        } else {
            medicine.trackAsGoal = false
        }
        // RxBinding's itemSelections emits the current selection as soon as it subscribes, so
        // frequency is set before this method returns. Only that first value is taken, so later
        // spinner changes do not write into this instance.
        disposeOnDetach(
            RxAdapterView.itemSelections(requireView().frequencyValue)
                .take(1)
                .subscribe({ pos ->
                    val mapper: MedicineFrequencyMapper = MedicineFrequencyMapper.Default()
                    medicine.frequency =
                        mapper.mapToApiModel(MedicineFrequency.values()[pos])
                }, {
                    logOnError(it)
                })
        )
        // checkedChanges emits the switch's current state on subscribe, so trackAsGoal ends up
        // equal to the tracking switch.
        disposeOnDetach(
            RxCompoundButton.checkedChanges(requireView().trackingSwitch)
                .take(1)
                .subscribe({ isChecked ->
                    medicine.trackAsGoal = isChecked
                }, {
                    logOnError(it)
                })
        )
        medicine.dosageType = dosageType
        medicine.dosage = dosage
        medicine.units = medicineUnit
        // Every medicine built here gets this fixed type string.
        medicine.type = "medicine"
        return medicine
    }

    protected open fun addOrEditMedicine(medicine: Medicine) {
        val progress = ProgressDialog(activity)
        progress.setMessage(getString(R.string.loading))
        progress.show()

        // The event is logged before the save result is known, so a failed add is still counted; a
        // missing insulin type is reported as "Not Insulin".
        if (mode == ADD_MODE) {
            val insulinType = medicine.insulin_type ?: "Not Insulin"
            cleverTapEventsLogger.logMedicineCreatedEvent(
                "Medicine Created",
                insulinType
            )
        }
        if (startsForResult) {
            // The host must be an AddOrEditMedicineActivity when starting for result, or the cast
            // throws. On this path no service request is made, so the cache is updated at once.
            updateCache(medicine)
            val medicineActivity = activity as AddOrEditMedicineActivity
            medicineActivity.setMedicineResult(medicine)
            progress.dismiss()
            onMedicineAddedOrEdited(medicine)
        } else {
            // The result stays canceled unless a later step changes it; the host sees it if the
            // user leaves after a failed save.
            activity!!.also {
                it.setResult(Activity.RESULT_CANCELED)
            }
            val saveMedicineObservable = if (mode == ADD_MODE) {
                medicineService.requestAddMedicine(medicine)
            } else {
                medicineService.requestUpdateMedicine(medicine)
            }
            disposeOnDetach(saveMedicineObservable
                .subscribe({
                    // The cache is updated only once the save request succeeds.
                    updateCache(medicine)
                    // The check avoids dismissing a dialog that is no longer showing.
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                    // Success closes the host activity; on failure it stays open so the user can
                    // retry.
                    activity!!.finish()
                }, {
                    progress.dismiss()
                    val toastErrorResId = if (mode == ADD_MODE) {
                        R.string.error_with_adding_medicine
                    } else {
                        R.string.error_with_editing_medicine
                    }
                    // The message depends on mode; the error itself goes to toastOnError with the
                    // context.
                    toastOnError(it, context!!, toastErrorResId)
                })
            )
        }
    }

    // Called only on the start-for-result path; by default it closes the host once the result has
    // been set.
    protected open fun onMedicineAddedOrEdited(medicine: Medicine) {
        activity!!.finish()
    }

    private fun updateCache(medicine: Medicine) {
        // Add mode inserts into MedicineCache and edit mode replaces an entry, relying on the id
        // reused from the edited medicine.
        if (mode == ADD_MODE) {
            MedicineCache.add(medicine)
        } else {
            MedicineCache.replace(medicine)
        }
    }

    @LayoutRes
    protected open fun getLayout(): Int {
        return R.layout.fragment_add_or_edit_medicine
    }
}
