/*
 * Adds goal-medicine fields to the base medicine add/edit form: a dosage box, a frequency spinner
 * and a tracking switch. readArguments fills mode, goalMedicineToEdit, medicineToEdit and the two
 * flags from the bundle, so it must run before initEditMode, which dereferences goalMedicineToEdit
 * with !!. In edit mode, initEditMode fills the widgets from the wrapper and subscribes to their
 * changes to copy each edit back into the wrapped Medicine. createMedicine reads the same widgets
 * into the Medicine the base class builds. After a save, onMedicineAddedOrEdited records a
 * medicine check-in for the current user, may open MedicineGoalListActivity, and then hands
 * control to the base class.
 */
package com.tellalio.android.argus.v3logger.form.meds.goal

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import com.tellalio.android.argus.R
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.medicines.model.DoseOfMedicine
import com.tellalio.android.argus.medicines.model.GoalMedicineWrapper
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.medicines.model.MedicineFrequency
import com.tellalio.android.argus.medicines.model.MedicineFrequencyMapper
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.form.meds.AddOrEditMedicineFragment
import com.jakewharton.rxbinding2.widget.RxAdapterView
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxTextView

class AddOrEditGoalMedicineFragment : AddOrEditMedicineFragment() {
    val goalsService: GoalsService = GoalsService.Default()
    val userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()

    private var goalMedicineToEdit: GoalMedicineWrapper? = null
    private var shouldOpenMedicineGoalListActivity = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpAdapterIfNeeded()
        // Both factory methods put JUST_FIXED_DOSAGE as true, so fragments built through them
        // always hide the fixed/flexible section.
        if (justFixedDosage) {
            turnOffFixedFlexibleDosage()
        }
    }

    private fun turnOffFixedFlexibleDosage() {
        requireView().findViewById<ConstraintLayout>(R.id.fixedMedicineLayout).visibility =
            View.GONE
        requireView().findViewById<View>(R.id.fixedMedicineSeparator).visibility = View.GONE
    }

    private fun setUpAdapterIfNeeded() {
        // The null check means the adapter is only set once, although both onViewCreated and
        // initEditMode call this method.
        if (requireView().findViewById<Spinner>(R.id.frequencyValue).adapter == null) {
            val frequencyAdapter =
                ArrayAdapter(requireContext(), R.layout.end_gravity_spinner_item, MedicineFrequency.values())
            frequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireView().findViewById<Spinner>(R.id.frequencyValue).adapter = frequencyAdapter
        }
    }

    override fun readArguments() {
        // A bundle without MODE_KEY, such as the one newInstance builds, gives add mode.
        mode = arguments?.getString(MODE_KEY) ?: ADD_MODE
        shouldOpenMedicineGoalListActivity =
            arguments?.getBoolean(SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_KEY)
                ?: SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_DEFAULT_VALUE

        if (mode == EDIT_MODE) {
            // Edit mode requires a GoalMedicineWrapper under MODEL_TO_EDIT_KEY. If it is missing,
            // the cast throws.
            goalMedicineToEdit = arguments!!.get(MODEL_TO_EDIT_KEY) as GoalMedicineWrapper
            medicineToEdit = goalMedicineToEdit!!.medicine
        }

        val value = arguments!!.get(JUST_FIXED_DOSAGE)
        // A missing or non-Boolean value gives false.
        justFixedDosage = if (value is Boolean) value else false
    }

    override fun initEditMode() {
        super.initEditMode()

        val medicine = goalMedicineToEdit!!

        // %.0f drops decimals with half-up rounding, so a dosage of 2.5 shows as "3" and 1.4 shows
        // as "1". The stored dosage only changes once the user edits the text.
        requireView().findViewById<EditText>(R.id.dosage).setText(
            String.format(
                "%.0f",
                medicine.medicine.dosage
            )
        )
        // skipInitialValue stops the subscription from writing back the rounded text that setText
        // just inserted.
        RxTextView.textChangeEvents(requireView().findViewById(R.id.dosage))
            .skipInitialValue()
            .filter { it.text().toString().toDoubleOrNull() != null }
            .map {
                it.text().toString().toDouble()
            }
            .subscribe({
                medicine.medicine.dosage = it
            }, logOnError)
            .let {
                disposeOnDetach(it)
            }

        medicine.getFrequency()?.let {
            // This call gives the spinner items before setSelection, even when this method runs
            // before onViewCreated installs the adapter.
            setUpAdapterIfNeeded()
            val position = MedicineFrequency.values().indexOf(it)
            requireView().findViewById<Spinner>(R.id.frequencyValue).setSelection(position)
        }
        // RxBinding emits the current selection on subscribe, so the frequency chosen above is
        // written back at once. The position maps back through MedicineFrequency.values() because
        // the adapter was built from that same array in the same order.
        RxAdapterView.itemSelections(requireView().findViewById<Spinner>(R.id.frequencyValue))
            .subscribe({
                medicine.setFrequency(MedicineFrequency.values()[it])
            }, logOnError)
            .let {
                disposeOnDetach(it)
            }

        requireView().findViewById<SwitchCompat>(R.id.trackingSwitch).isChecked =
            medicine.getTrackAsGoal()
        // The initial emission repeats the value just set from getTrackAsGoal, so subscribing
        // leaves the switch value unchanged.
        RxCompoundButton.checkedChanges(requireView().findViewById(R.id.trackingSwitch))
            .subscribe({
                medicine.medicine.trackAsGoal = it
            }, logOnError)
            .let {
                disposeOnDetach(it)
            }
    }

    override fun createMedicine(): Medicine {
        val medicine = super.createMedicine()

        // Empty text, or text that does not parse as a Double, keeps the dosage set by
        // super.createMedicine().
        requireView().findViewById<EditText>(R.id.dosage).text.toString()
            .let {
                if (it.isNotEmpty()) {
                    it.toDoubleOrNull()?.let { value -> medicine.dosage = value }
                }
            }
        MedicineFrequencyMapper.Default()
            .let { mapper ->
                requireView().findViewById<Spinner>(R.id.frequencyValue).selectedItem?.let {
                    medicine.frequency = mapper.mapToApiModel(it as MedicineFrequency)
                }
            }
        // The switch state always overwrites trackAsGoal, whether the fragment is in add or edit
        // mode.
        medicine.trackAsGoal = requireView().findViewById<SwitchCompat>(R.id.trackingSwitch).isChecked

        return medicine
    }

    override fun addOrEditMedicine(medicine: Medicine) {
        super.addOrEditMedicine(medicine)
    }

    override fun onMedicineAddedOrEdited(medicine: Medicine) {
        userProfileRepository.getUser()
            .compose(SchedulersHelper.computingSingle())
            .subscribe({ profile ->
                CheckinSyncServiceAPI.insertMedicineCheckIn(
                    activity!!,
                    profile,
                    DoseOfMedicine(medicine),
                    medicine.id
                )
            }, { Log.e(it) })
            .let { disposeOnDetach(it) }
        if (shouldOpenMedicineGoalListActivity) {
            MedicineGoalListActivity.startForResult(activity!!)
        }
        super.onMedicineAddedOrEdited(medicine)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_add_or_edit_goal_medicine
    }

    companion object {
        private const val SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_DEFAULT_VALUE = false
        private const val SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_KEY =
            "SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY"

        /**
         * The bundle has no MODE_KEY, so the fragment opens in add mode.
         */
        fun newInstance(shouldOpenMedicineGoalListActivity: Boolean) =
            AddOrEditGoalMedicineFragment().apply {
                arguments = bundleOf(
                    SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_KEY to shouldOpenMedicineGoalListActivity,
                    JUST_FIXED_DOSAGE to true
                )
            }

        fun newEditInstance(
            medicine: GoalMedicineWrapper,
            shouldOpenMedicineGoalListActivity: Boolean
        ) =
            AddOrEditGoalMedicineFragment().apply {
                arguments = bundleOf(
                    MODE_KEY to EDIT_MODE,
                    MODEL_TO_EDIT_KEY to medicine,
                    SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_KEY to shouldOpenMedicineGoalListActivity,
                    JUST_FIXED_DOSAGE to true
                )
            }
    }
}
