/*
 * Hosts a MedicineGoalListFragment and wires the toolbar's save and close buttons to it. onCreate
 * reads an optional timestamp from the intent, builds the fragment with or without it, sets the
 * content view and then pushes the fragment. The fragment must be created before
 * initFieldsFragment, because the save listener calls saveMedicines on the lateinit field. The
 * companion builds the launch intents, with optional flags, a timestamp extra, or a request code
 * for a result.
 */
package com.tellalio.android.argus.v3logger.form.meds.goal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.view.CenteredCustomFontView

class MedicineGoalListActivity : BaseFragmentActivity() {
    var defaultTimestamp: Long? = null
    private lateinit var fragment: MedicineGoalListFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initArguments()
        fragment = createFieldsFragment()
        initBinding()
        initFieldsFragment()
    }

    private fun initArguments() {
        intent.extras?.let {
            // Bundle.getLong returns 0 when the key is absent. An intent that carries other extras
            // but no timestamp therefore yields 0, not null.
            defaultTimestamp = it.getLong(TIMESTAMP_KEY)
        }
    }

    private fun createFieldsFragment(): MedicineGoalListFragment {
        // A null timestamp, as with intents from startForResult or the flags variant of start,
        // selects the fragment's no-argument factory.
        return defaultTimestamp?.let {
            MedicineGoalListFragment.newInstance(it)
        } ?: MedicineGoalListFragment.newInstance()
    }

    private fun initBinding() {
        DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_medicine)
    }

    private fun initFieldsFragment() {
        push(fragment)
        findViewById<CenteredCustomFontView>(R.id.saveMedicine).setOnClickListener {
            fragment.saveMedicines()
        }
        findViewById<CenteredCustomFontView>(R.id.toolbar_cross).setOnClickListener {
            finish()
        }
    }

    companion object {
        private const val TIMESTAMP_KEY = "TIMESTAMP_KEY"
        /**
         * This request code is passed to startActivityForResult, so the calling activity's result
         * callback receives it with any result.
         */
        private const val REQUEST_EXIT = 1001


        fun start(context: Context, vararg intentFlags: Int) {
            start(context, createIntent(context), intentFlags)
        }

        fun start(context: Context, timestamp: Long) {
            val intent = createIntent(context)
            intent.putExtra(TIMESTAMP_KEY, timestamp)

            start(context, intent)
        }

        fun startForResult(context: Activity) {
            context.startActivityForResult(createIntent(context), REQUEST_EXIT)
        }

        private fun createIntent(context: Context): Intent {
            return Intent(context, MedicineGoalListActivity::class.java)
        }

        /**
         * intentFlags defaults to empty, so the timestamp variant adds no flags before
         * startActivity.
         */
        private fun start(
            context: Context,
            intent: Intent,
            intentFlags: IntArray = intArrayOf()
        ) {
            for (flag in intentFlags) {
                intent.addFlags(flag)
            }
            context.startActivity(intent)
        }
    }
}
