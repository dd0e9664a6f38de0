package com.tellalio.android.argus.v3logger.form.meds.goal

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.tellalio.android.argus.medicines.model.GoalMedicineWrapper
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.v3logger.form.meds.AddOrEditMedicineActivity
import com.tellalio.android.argus.v3logger.form.meds.AddOrEditMedicineFragment

/**
 * Activity responsible for adding or editing medicine's goal in one of the flow's step.
 * For editing mode {@link #MODEL_TO_EDIT_KEY} with model to edit must be placed in the intent.
 *
 * How to use? See {@link #start(Context, boolean, int...)} or
 * {@link #startForExitResult(Activity, boolean)}.
 */
class AddOrEditGoalMedicineActivity : AddOrEditMedicineActivity() {

    private var shouldOpenMedicineGoalListActivity = false
    private var goalMedicineToEdit: GoalMedicineWrapper? = null

    override fun readIntentExtras() {
        // A missing extras bundle or mode key falls back to add mode, and any value other than
        // EDIT_MODE is treated as add mode.
        mode = intent.extras?.getString(MODE_KEY) ?: "ADD_MODE"
        shouldOpenMedicineGoalListActivity = intent.extras?.getBoolean(
            SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_KEY,
            SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_DEFAULT_VALUE
        ) ?: false
        if (mode == EDIT_MODE) {
            // Throws if the extras are absent or the model has another type; a missing model
            // leaves both fields null.
            goalMedicineToEdit = intent.extras!!.get(MODEL_TO_EDIT_KEY) as GoalMedicineWrapper?
            medicineToEdit = goalMedicineToEdit?.medicine
        }
    }

    override fun createFieldsFragment(): AddOrEditMedicineFragment {
        return if (mode == EDIT_MODE) {
            // Relies on readIntentExtras having found the model; a null model throws here.
            AddOrEditGoalMedicineFragment.newEditInstance(
                goalMedicineToEdit!!,
                shouldOpenMedicineGoalListActivity
            )
        } else {
            AddOrEditGoalMedicineFragment.newInstance(shouldOpenMedicineGoalListActivity)
        }
    }

    /**
     * Only an OK result from the request started by startForExitResult closes this activity; other
     * results are ignored.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1001 is the request code used by startForExitResult
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    companion object {

        /**
         * Starts this activity in the add mode with the given intent flags.
         */
        fun start(
            context: Context,
            shouldOpenMedicineGoalListActivity: Boolean,
            vararg intentFlags: Int
        ) {
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, AddOrEditGoalMedicineActivity::class.java)
            for (flag in intentFlags) {
                intent.addFlags(flag)
            }
            intent.putExtra(
                SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_KEY,
                shouldOpenMedicineGoalListActivity
            )
            // No mode extra is put, so readIntentExtras always takes add mode for this intent.
            context.startActivity(intent)
        }

        /**
         * Starts AddOrEditGoalMedicineActivity in the add mode and receives result.
         */
        fun startForExitResult(
            context: Activity,
            shouldOpenMedicineGoalListActivity: Boolean
        ) {
            val intent = Intent(context, AddOrEditGoalMedicineActivity::class.java)
            intent.putExtra(
                SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_KEY,
                shouldOpenMedicineGoalListActivity
            )
            // Request code 1001 must match the check in onActivityResult.
            context.startActivityForResult(intent, 1001)
        }

        // The key to get mode from intent's extras
        private const val MODE_KEY = "MODE_KEY"

        private const val EDIT_MODE = "EDIT_MODE"

        /**
         * The value with this key must be {@link GoalMedicineWrapper} that you want to edit,
         * otherwise the activity will crash on launch.
         */
        private const val MODEL_TO_EDIT_KEY = "MODEL_TO_EDIT_KEY"

        private const val SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_KEY =
            "SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY"

        /**
         * Used when the extra is absent, as with intents not built by start or startForExitResult.
         */
        private const val SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_DEFAULT_VALUE = false
    }

}
