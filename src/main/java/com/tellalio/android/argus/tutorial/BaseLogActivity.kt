/*
 * Hosts a tutorial logging screen and acts as the LoggingView for a LoggingViewModel. onCreate
 * binds the layout, attaches this activity to the view model and installs a bottom drawer. The
 * view model then calls showCategory, which picks the input fragment for the category type, wires
 * a listener that sends the fragment's model events back to the view model, and swaps the fragment
 * into the input container. addItemInDrawer and bottomDrawerFragment are written by
 * setupBottomDrawer and read by showCategory, so the drawer setup decides whether a glucose model
 * gets its default value. Several LoggingView callbacks do nothing here.
 */
package com.tellalio.android.argus.tutorial

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.databinding.ActivityLogBinding
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.v3logger.A1CModel
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment
import com.tellalio.android.argus.v3logger.BloodGlucoseModel
import com.tellalio.android.argus.v3logger.BloodPressureModel
import com.tellalio.android.argus.v3logger.CaloriesModel
import com.tellalio.android.argus.v3logger.CategoryModel
import com.tellalio.android.argus.v3logger.ExerciseModel
import com.tellalio.android.argus.v3logger.KetonesModel
import com.tellalio.android.argus.v3logger.LogCategory
import com.tellalio.android.argus.v3logger.LoggingView
import com.tellalio.android.argus.v3logger.LoggingViewModel
import com.tellalio.android.argus.v3logger.MedicinesListModel
import com.tellalio.android.argus.v3logger.Type
import com.tellalio.android.argus.v3logger.WeightModel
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
import com.tellalio.android.argus.view.XMLTypefaceTextView

abstract class BaseLogActivity : BaseTutorialActivity(), LoggingView {

    /**
     * Set by setupBottomDrawer; when true, showCategory may put the default value into a glucose
     * model.
     */
    private var addItemInDrawer = false
    private lateinit var binding: ActivityLogBinding
    /**
     * Null until setupBottomDrawer runs; loopSwipeAnimation and the glucose branch of showCategory
     * read it.
     */
    private var bottomDrawerFragment: BottomDrawerFragment? = null
    private lateinit var viewModel: LoggingViewModel

    /**
     * Looks the button up by id on each call rather than through the binding.
     */
    override fun enableSaveButton() {
        findViewById<XMLTypefaceTextView>(R.id.nextbtn).isEnabled = true
    }

    override fun disableSaveButton() {
        findViewById<XMLTypefaceTextView>(R.id.nextbtn).isEnabled = false
    }

    override fun showLoading() {}

    override fun hideLoading() {}

    override fun showAlertMessage(message: String) {}

    /**
     * Replaces the keyboard hiding in BaseTutorialActivity with a no-op, so calls on this activity
     * leave the keyboard as it is.
     */
    override fun hideKeyboard() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_log)

        // The view model is scoped to this activity, so the same instance survives configuration
        // changes. It is stored in the binding, and onDestroy and the fragment listeners reach it
        // through binding.viewModel.
        viewModel = ViewModelProviders.of(this)[LoggingViewModel::class.java]
        binding.viewModel = viewModel
        viewModel.attachView(this)

        // Passing true means a glucose category opened later can receive the default value.
        setupBottomDrawer(viewModel, true)
    }

    /**
     * Each call builds a new drawer fragment, and replace swaps out any earlier one in the
     * container. The view model is assigned before the transaction is committed, so the fragment
     * already holds it when it is attached.
     */
    fun setupBottomDrawer(viewModel: LoggingViewModel, addItem: Boolean) {
        addItemInDrawer = addItem
        bottomDrawerFragment = BottomDrawerFragment.newInstance().apply {
            this.viewModel = viewModel
        }

        supportFragmentManager.beginTransaction()
            .replace(R.id.bottomDrawerContainer, bottomDrawerFragment!!)
            .commit()
    }

    /**
     * Posts once rather than repeating. The no-argument Handler uses the calling thread's looper,
     * and after 1000 ms the current drawer fragment, if any, runs its own loopSwipeAnimation.
     */
    fun loopSwipeAnimation() {
        Handler().postDelayed({
            Log.d("DeleteDrawer", "loop")
            bottomDrawerFragment?.loopSwipeAnimation()
        }, 1000)
    }

    override fun onDestroy() {
        // Detaches through the binding, which holds the same view model that onCreate attached,
        // before the activity is torn down.
        binding.viewModel?.detachView()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result to every fragment held directly by the fragment manager, so both the
        // input fragment and the drawer see it. Child fragments are not reached from here.
        for (fragment in supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun showCategory(category: LogCategory, model: CategoryModel, profile: UserProfile) {
        // The model must be the subtype that matches the category, or the cast throws
        // ClassCastException. Types without a branch show nothing.
        when (category.type()) {
            Type.GLUCOSE -> {
                model as BloodGlucoseModel
                // if user doesn't have any items in drawer - set dummy value so that "Save" button is clickable
                if (addItemInDrawer) {
                    // When addItemInDrawer is true, the default is set if no drawer exists. It is
                    // also set if the drawer's view contains its item list and its view model
                    // reports no items. If the drawer's view is not created yet, nothing is set.
                    // For example, an empty drawer turns the model's glucose into 142.0, while a
                    // drawer with one item leaves it unchanged.
                    if (bottomDrawerFragment != null) {
                        if (bottomDrawerFragment!!.view?.findViewById<RecyclerView>(R.id.drawerItems) != null) {
                            if (bottomDrawerFragment!!.viewModel?.drawerItems?.isEmpty()!!) {
                                model.glucose = DEFAULT_GLUCOSE_VALUE
                            }
                        }
                    } else {
                        model.glucose = DEFAULT_GLUCOSE_VALUE
                    }
                }
                val bloodGlucoseFragment = BloodGlucoseInputFragment.newInstance(model)
                setupListener(category, bloodGlucoseFragment)
                showFragment(bloodGlucoseFragment)
            }
            Type.BLOOD_PRESSURE -> {
                val bpFragment = BloodPressureInputFragment.newInstance(model as BloodPressureModel)
                setupListener(category, bpFragment)
                showFragment(bpFragment)
            }
            Type.WEIGHT -> {
                val weightFragment = WeightInputFragment.newInstance(model as WeightModel)
                setupListener(category, weightFragment)
                showFragment(weightFragment)
            }
            Type.A1C -> {
                val a1cFragment = A1CInputFragment.newInstance(model as A1CModel)
                setupListener(category, a1cFragment)
                showFragment(a1cFragment)
            }
            Type.KETONES -> {
                val ketonesFragment = KetonesInputFragment.newInstance(model as KetonesModel)
                setupListener(category, ketonesFragment)
                showFragment(ketonesFragment)
            }
            Type.EXERCISE -> {
                val exerciseFragment = ExerciseInputFragment.newInstance(model as ExerciseModel)
                setupListener(category, exerciseFragment)
                showFragment(exerciseFragment)
            }
            Type.CARBS -> {
                val carbsFragment = CarbsInputFragment.newInstance(model as CaloriesModel)
                setupListener(category, carbsFragment)
                showFragment(carbsFragment)
            }
            Type.MEDICINE -> {
                val medicineFragment = MedicineListFragment.newInstance(model as MedicinesListModel)
                setupListener(category, medicineFragment)
                showFragment(medicineFragment)
            }
            else -> {}
        }
    }

    /**
     * commitAllowingStateLoss lets the swap go through even after the activity state has been
     * saved, but the change can be lost if the activity is recreated.
     */
    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(com.cyvoria.glucosebuddyfree.R.id.inputContainer, fragment)
            .commitAllowingStateLoss()
    }

    override fun showPopup() {}

    /**
     * The type bounds tie the fragment to a model of the matching kind. The listener captures
     * category, so change and save events reach the view model together with it. Each event reads
     * binding.viewModel when it fires and is dropped if that is null.
     */
    private fun <MODEL : CategoryModel, FRAGMENT : BaseCategoryModelFragment<MODEL>> setupListener(
            category: LogCategory,
            fragment: FRAGMENT) {
        fragment.modelListener = (object: ModelChangedListener {
            override fun onModelInvalid(model: CategoryModel) {
                binding.viewModel?.onModelInvalid(model)
            }

            override fun onModelChanged(model: CategoryModel, isPartiallyFilled: Boolean) {
                binding.viewModel?.onModelChanged(category, model, isPartiallyFilled)
            }

            override fun onModelSaved(model: CategoryModel) {
                binding.viewModel?.onModelSaved(category, model)
            }
        })
    }

    fun onSaveClick(view: View) {
    }

    override fun showStartUpdatingFixedFlexibleDosagesDialog() {
    }

    companion object {
        /**
         * Used only by the GLUCOSE branch of showCategory.
         */
        private const val DEFAULT_GLUCOSE_VALUE = 142.0
    }
}
