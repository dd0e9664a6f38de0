/*
 * Hosts the entry-logging screen and lets LoggingViewModel drive it through the LoggingView
 * callbacks. onCreate binds the layout, takes the view model (overridable via ofViewModel), passes
 * it the category name and optional start time from the intent, attaches itself as the view, and
 * installs a bottom drawer that shares the same view model. The view model then swaps in one input
 * fragment per category, and each fragment reports edits back through a listener that adds its
 * category. Dates picked in DateTimePickerFragment arrive through an activity-scoped
 * DatePickerViewModel. The companion builds launch intents carrying the category and optional
 * timestamp extras.
 */
package com.tellalio.android.argus.v3logger

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.databinding.ActivityLogBinding
import com.tellalio.android.argus.dateTimePicker.DatePickerViewModel
import com.tellalio.android.argus.dateTimePicker.DateTimePickerFragment
import com.tellalio.android.argus.tutorial.TutorialContainer
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.datetime.DateTimeFormatter
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.v3logger.drawer.BottomDrawerFragment
import com.tellalio.android.argus.v3logger.form.A1CInputFragment
import com.tellalio.android.argus.v3logger.form.BloodGlucoseInputFragment
import com.tellalio.android.argus.v3logger.form.BloodPressureInputFragment
import com.tellalio.android.argus.v3logger.form.CarbsInputFragment
import com.tellalio.android.argus.v3logger.form.ExerciseInputFragment
import com.tellalio.android.argus.v3logger.form.KetonesInputFragment
import com.tellalio.android.argus.v3logger.form.ModelChangedListener
import com.tellalio.android.argus.v3logger.form.WeightInputFragment
import com.tellalio.android.argus.v3logger.form.meds.MedicineListFragment
import com.tellalio.android.argus.v3logger.form.meds.fixed_flexible.StartUpdatingFixedFlexibleDosagesDialog
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.cyvoria.glucosebuddyfree.R

import java.util.Date

open class LoggingActivity : DisposableActivity(), UserProfileRetriever.UserRetrieveListener,
    StartUpdatingFixedFlexibleDosagesDialog.DosageUpdatingDialogListener, LoggingView,
    TutorialContainer {

    /**
     * Holds the LoggingViewModel that the viewModel getter reads, so it must be set before any
     * view-model access.
     */
    internal lateinit var binding: ActivityLogBinding

    /**
     * Replaced with the retrieved profile after each onResume retrieval completes.
     */
    private var userProfile: UserProfile? = null

    private val fragmentContainerId: Int = R.id.inputContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView<ActivityLogBinding>(this, R.layout.activity_log)
        // Must run before the steps below, since each reads viewModel, which dereferences
        // binding.viewModel with !!.
        initViewModel()

        val category = intent.getStringExtra(MODE)
        // Without a MODE extra the view model's selected category name is left as it is.
        category?.let { viewModel.selectCategoryByName = it }

        viewModel.attachView(this)

        setupBottomDrawer()

        initInitialTime()

        // The picker view model is scoped to this activity, and each date it emits updates both
        // the header label and the logging view model.
        ViewModelProviders.of(this).get(DatePickerViewModel::class.java)
            .selectedDate.observe(this, Observer<Date> { date ->
                findViewById<TextView>(R.id.dateText).text =
                    DateTimeFormatter.justNowFormat(date)
                viewModel.onNewDatePicked(date)
            })

        // Opens the date-time picker tagged DATE_TAG; the chosen date comes back through the
        // observer above, not through this listener.
        findViewById<ImageView>(R.id.editDateTime).setOnClickListener {
            DateTimePickerFragment.newInstance(false)
                .show(supportFragmentManager, DATE_TAG)
        }
    }

    private fun initViewModel() {
        binding.viewModel = ofViewModel()
    }

    /**
     * Open so subclasses can supply another view model; the default comes from ViewModelProviders
     * scoped to this activity, so it outlives configuration changes.
     */
    open fun ofViewModel(): LoggingViewModel {
        return ViewModelProviders.of(this).get(LoggingViewModel::class.java)
    }

    private fun initInitialTime() {
        // The start time is applied only when TIME_KEY was put in the intent; the header label is
        // not set here, only the view model's date.
        if (intent.hasExtra(TIME_KEY)) {
            var timestamp = intent.getLongExtra(TIME_KEY, System.currentTimeMillis())
            viewModel.onNewDatePicked(Date(timestamp))
        }
    }

    /**
     * Throws NullPointerException if read before initViewModel has stored the view model in the
     * binding.
     */
    protected open val viewModel: LoggingViewModel
        get() = binding.viewModel!!

    override fun onResume() {
        super.onResume()
        val retriever = UserProfileRetriever()
        retriever.setRetrieveListener(this)
        // The profile is fetched again on every resume, and the subscription is disposed together
        // with the activity.
        val disposable = retriever.retrieveCurrentProfile()
        disposeOnDestroy(disposable)
    }

    private fun setupBottomDrawer() {
        val fragment: BottomDrawerFragment = BottomDrawerFragment.newInstance()
        // The drawer gets the same view model instance as this activity, so both see the same
        // state.
        fragment.viewModel = viewModel
        supportFragmentManager.beginTransaction()
            .replace(R.id.bottomDrawerContainer, fragment)
            .commitAllowingStateLoss()
    }

    override fun onRetrieved(userProfile: UserProfile?) {
        // A null profile throws here because of the !! assertion.
        this.userProfile = userProfile!!
    }

    override fun onDestroy() {
        // The view model stops calling back into this activity before it is torn down.
        viewModel.detachView()
        super.onDestroy()
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result to every fragment currently in the manager, so input fragments receive
        // results for requests started through the activity.
        supportFragmentManager.getFragments()
            .forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    override fun enableSaveButton() {
        findViewById<XMLTypefaceTextView>(R.id.nextbtn).isEnabled = true
    }

    override fun disableSaveButton() {
        findViewById<XMLTypefaceTextView>(R.id.nextbtn).isEnabled = false
    }

    override fun showCategory(category: LogCategory, model: CategoryModel, profile: UserProfile) {
        // Each branch casts the model to its category's model class, so a model that does not
        // match category.type() throws ClassCastException. Every form replaces the previous one
        // without a back-stack entry, so Back does not return to an earlier category.
        when (category.type()) {
            Type.GLUCOSE -> {
                var fragment = BloodGlucoseInputFragment.newInstance(model as BloodGlucoseModel)
                setupListener(category, fragment)
                showFragment(fragment, fragmentContainerId, false)
            }
            Type.BLOOD_PRESSURE -> {
                var fragment = BloodPressureInputFragment.newInstance(model as BloodPressureModel)
                setupListener(category, fragment)
                showFragment(fragment, fragmentContainerId, false)
            }
            Type.WEIGHT -> {
                var fragment = WeightInputFragment.newInstance(model as WeightModel)
                setupListener(category, fragment)
                showFragment(fragment, fragmentContainerId, false)
            }
            Type.A1C -> {
                var fragment = A1CInputFragment.newInstance(model as A1CModel)
                setupListener(category, fragment)
                showFragment(fragment, fragmentContainerId, false)
            }
            Type.KETONES -> {
                var fragment = KetonesInputFragment.newInstance(model as KetonesModel)
                setupListener(category, fragment)
                showFragment(fragment, fragmentContainerId, false)
            }
            Type.EXERCISE -> {
                var fragment = ExerciseInputFragment.newInstance(model as ExerciseModel)
                setupListener(category, fragment)
                showFragment(fragment, fragmentContainerId, false)
            }
            Type.CARBS -> {
                var fragment = CarbsInputFragment.newInstance(model as CaloriesModel)
                setupListener(category, fragment)
                showFragment(fragment, fragmentContainerId, false)
            }
            Type.MEDICINE -> {
                var fragment = MedicineListFragment.newInstance(model as MedicinesListModel)
                setupListener(category, fragment)
                showFragment(fragment, fragmentContainerId, false)
            }
        }
    }

    override fun showAlertMessage(message: String) {
        // Cancelable alert titled as missing fields, whose OK button only dismisses it.
        var dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setCancelable(true)
        dialogBuilder.setTitle(R.string.missing_fields)
        dialogBuilder.setMessage(message)
            .setPositiveButton(
                R.string.action_ok
            ) { dialog, _ -> dialog.cancel() }
        val dialog = dialogBuilder.create()
        dialog.show()
    }

    override fun showLoading() {
        binding.loader.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        binding.loader.visibility = View.GONE
    }

    /**
     * Not cancelable, so the user must choose; OK sets canGoBack to true and then finishes the
     * activity, while No only closes the dialog.
     */
    override fun showPopup() {
        var dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle(R.string.unsaved_chnages_title)
        dialogBuilder.setMessage(R.string.lost_changes_msg)
            .setCancelable(false)
            .setPositiveButton(
                R.string.action_ok
            ) { dialog, _ ->
                dialog.cancel()
                this.viewModel.canGoBack.set(true)
                finish()
            }
            .setNegativeButton(R.string.action_no) { dialog, _ -> dialog.cancel() }
        val dialog: AlertDialog = dialogBuilder.create()
        dialog.show()
    }

    override fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(this)
    }

    private fun showFragment(fragment: Fragment, containerViewId: Int, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(containerViewId, fragment)
        // With addToBackStack false, as every caller here passes, the replaced fragment is simply
        // removed.
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * The listener captures category, so saves and changes are reported to the view model with the
     * category the form was opened for, while invalid models are forwarded without one.
     */
    private fun <MODEL : CategoryModel, FRAGMENT : BaseCategoryModelFragment<MODEL>> setupListener(
        category: LogCategory,
        fragment: FRAGMENT
    ) {
        fragment.modelListener = (object : ModelChangedListener {
            override fun onModelInvalid(model: CategoryModel) {
                viewModel.onModelInvalid(model)
            }

            override fun onModelSaved(model: CategoryModel) {
                viewModel.onModelSaved(category, model)
            }

            override fun onModelChanged(model: CategoryModel, isPartiallyFilled: Boolean) {
                viewModel.onModelChanged(category, model, isPartiallyFilled)
            }
        })
    }

    /**
     * When saving is allowed it simply delegates. Otherwise it asks the view model to flag partial
     * input, then scans pending adds and updates for medicines and shows at most one dosage alert,
     * because the loop breaks at the first medicine needing an update.
     */
    fun onSaveClick(view: View) {
        if (viewModel.canSave.get()) {
            viewModel.onSave()
        } else {
            viewModel.notifyIfPartiallyFilled()
            // Saving is blocked: tell the user if any medicine still needs its dosage updated
            val medicines =
                (viewModel.itemsToAdd + viewModel.itemsToUpdate).filter {
                    it is MedicineModel
                }.toMutableList()

            for (medicine in medicines) {
                if ((medicine as MedicineModel).needsDosageUpdate()) {
                    val message =
                        getString(R.string.you_have_medicines_that_need_dosage_update)
                    showAlertMessage(message)
                    break
                }
            }
        }
    }

    fun onModelSaved(model: CategoryModel) {
        // Unlike the fragment listener, this takes the category from the model itself.
        viewModel.onModelSaved(model.category, model)
    }

    override fun onDosageUpdatingDialogOkClick(dialog: DialogInterface) {
        // Forwards the dosage dialog's OK to the view model, which receives the dialog so it can
        // close it.
        viewModel.onFixedFlexibleDialogOkClick(dialog)
    }

    override fun showStartUpdatingFixedFlexibleDosagesDialog() {
        StartUpdatingFixedFlexibleDosagesDialog.create()
            .show(supportFragmentManager, DOSAGE_START_UPDATE_DIALOG_TAG)
    }

    override fun enableTutorialMode(turnOn: Boolean) {
        // All three overlays are shown or hidden together.
        binding.darkenLayout.visibility = if (turnOn) View.VISIBLE else View.GONE
        binding.toolbarDarkenLayout.visibility = if (turnOn) View.VISIBLE else View.GONE
        binding.layoutBlocker.visibility = if (turnOn) View.VISIBLE else View.GONE
    }

    override fun tutorialFocusSaveButton(focus: Boolean) {
        // Focusing hides the toolbar overlay and shows the floating save button; unfocusing does
        // the reverse.
        binding.toolbarDarkenLayout.visibility = if (focus) View.GONE else View.VISIBLE
        binding.floatingSaveButton.visibility = if (focus) View.VISIBLE else View.GONE
    }

    companion object {

        /**
         * Public intent key for the category name read in onCreate; the other keys are private to
         * these launch helpers.
         */
        const val MODE = "category"
        private const val DATE_TAG = "DATE_TAG"
        private const val DOSAGE_START_UPDATE_DIALOG_TAG = "DOSAGE_START_UPDATE_DIALOG_TAG"
        private const val TIME_KEY = "TIME_KEY"
        private const val BLOOD_GLUCOSE_CATEGORY = "Blood Glucose"
        private const val CARBS_CATEGORY = "Carbs"

        /**
         * Starts with the Blood Glucose category unless another name is passed.
         */
        fun start(context: Context, category: String = BLOOD_GLUCOSE_CATEGORY) {
            start(context, createStartingIntent(context, category))
        }

        private fun createStartingIntent(
            context: Context?,
            category: String = BLOOD_GLUCOSE_CATEGORY
        ): Intent {
            val intent = Intent(context, LoggingActivity::class.java)
            intent.putExtra(MODE, category)
            return intent
        }

        /**
         * Same intent as the category-only builder plus the TIME_KEY start time, which
         * initInitialTime applies.
         */
        private fun createStartingIntent(context: Context?, category: String, timestamp: Long) =
            createStartingIntent(context, category).apply {
                putExtra(TIME_KEY, timestamp)
            }

        fun startForCarbs(context: Context) {
            start(context, CARBS_CATEGORY)
        }

        fun startForCarbs(context: Context, timestamp: Long) {
            start(context, CARBS_CATEGORY, timestamp)
        }

        /**
         * Uses the default Blood Glucose category with the given start time.
         */
        fun start(context: Context, timestamp: Long) {
            val intent = createStartingIntent(context)
            intent.putExtra(TIME_KEY, timestamp)
            start(context, intent)
        }

        fun start(context: Context, category: String, timestamp: Long) {
            val intent = createStartingIntent(context, category, timestamp)
            start(context, intent)
        }

        private fun start(context: Context, intent: Intent) {
            context.startActivity(intent)
        }

    }
}
