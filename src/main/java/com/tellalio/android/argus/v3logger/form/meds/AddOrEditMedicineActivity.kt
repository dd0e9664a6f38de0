/*
 * Hosts a medicine form fragment in add or edit mode, with the mode taken from the intent extras.
 * onCreate reads the extras first, then sets the layout, then wires the toolbar, the title and the
 * fragment, because the title and the fragment depend on mode and the views exist only once the
 * content view is set. The companion helpers build the launch intents: start and startForResult
 * open add mode, while startForEdit also passes the medicine. setMedicineResult hands the medicine
 * and the mode back to a calling activity.
 */
package com.tellalio.android.argus.v3logger.form.meds

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * Activity for adding or editing a medicine.
 */
open class AddOrEditMedicineActivity: BaseFragmentActivity() {

    // Mode depending on the action performed with the hosted fragment
    lateinit var mode: String
    // Medicine to edit in case the mode is set to EDIT_MODE
    // Knowing that mode = EDIT_MODE is used in order to assert this value is not null
    protected var medicineToEdit: Medicine? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before initTitle and createFieldsFragment, which both read mode; a
        // lateinit mode read before it is set throws.
        readIntentExtras()
        initBinding()
        findViewById<CenteredCustomFontView>(R.id.toolbar_cross).setOnClickListener { finish() }
        initTitle()
        initFieldsFragment()
    }

    private fun initBinding() {
        DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_medicine)
    }

    open protected fun readIntentExtras() {
        // Missing extras or a missing key fall back to ADD_MODE, so start and startForResult,
        // which put no mode, open an empty form.
        mode = intent.extras?.getString(MODE_KEY) ?: ADD_MODE
        if (mode == EDIT_MODE) {
            // In EDIT_MODE the extras must hold a Medicine under MODEL_TO_EDIT_KEY, otherwise this
            // cast throws.
            medicineToEdit = intent.extras!![MODEL_TO_EDIT_KEY] as Medicine
        }
    }

    private fun initTitle() {
        val titleResId =  if (mode == EDIT_MODE) R.string.edit_medicine else R.string.new_medicine
        findViewById<XMLTypefaceTextView>(R.id.activity_with_fragment_toolbar_textview).text = resources.getString(titleResId)
    }

    private fun initFieldsFragment() {
        val fragment = createFieldsFragment()
        // The save button calls the fragment instance created just above, so it must be the same
        // object that is pushed.
        findViewById<CenteredCustomFontView>(R.id.saveMedicine).setOnClickListener { fragment.saveMedicine() }
        push(fragment)
    }

    open protected fun createFieldsFragment(): AddOrEditMedicineFragment {
        // callingActivity is non-null only when launched with startActivityForResult, so
        // startForResult gives true and start or startForEdit give false.
        val startedForResult = callingActivity != null
        return if (mode == EDIT_MODE) {
            AddOrEditMedicineFragment.newEditInstance(medicineToEdit!!, startedForResult)
        } else {
            AddOrEditMedicineFragment.newInstance(startedForResult)
        }
    }

    companion object {
        const val ADD_MODE = "ADD_MODE"
        const val EDIT_MODE = "EDIT_MODE"
        const val MODE_KEY = "MODE_KEY"
        const val MEDICINE_RESULT_KEY = "MEDICINE_RESULT_KEY"
        /**
         * This is private because only startForEdit writes this key and only readIntentExtras
         * reads it.
         */
        private const val MODEL_TO_EDIT_KEY = "MODEL_TO_EDIT_KEY"

        /**
         * Starts an AddOrEditMedicineActivity.
         *
         *
         * @param intentFlags The intent flags to use.
         * @param context The context.
         */
        fun start(context: Context, vararg intentFlags: Int) {
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, AddOrEditMedicineActivity::class.java)
            // Each flag is added to the intent, and with no flags the intent keeps its default
            // flags.
            for (flag in intentFlags) {
                intent.addFlags(flag)
            }
            context.startActivity(intent)
        }

        /**
         * Starts an AddOrEditMedicineActivity.
         *
         *
         * @param requestCode The request code to use.
         * @param context The context.
         */
        fun startForResult(context: Activity, requestCode: Int) {
            Asserts.assertNotNull("context", context)
            context.startActivityForResult(
                Intent(context, AddOrEditMedicineActivity::class.java),
                requestCode
            )
        }

        fun startForEdit(context: Context, medicine: Medicine) {
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, AddOrEditMedicineActivity::class.java)
            intent.putExtra(MODE_KEY, EDIT_MODE)
            // The cast selects the Parcelable overload of putExtra, which readIntentExtras later
            // reads back.
            intent.putExtra(MODEL_TO_EDIT_KEY, medicine as Parcelable)
            context.startActivity(intent)
        }
    }

    fun setMedicineResult(medicine: Medicine) {
        val extras = Intent()

        extras.putExtra(MEDICINE_RESULT_KEY, medicine as Parcelable)
        // The mode tells the caller whether the returned medicine is new or edited.
        extras.putExtra(MODE_KEY, mode)

        setResult(Activity.RESULT_OK, extras)
    }


}
