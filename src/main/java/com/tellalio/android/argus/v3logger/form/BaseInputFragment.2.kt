package com.tellalio.android.argus.v3logger.form

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tellalio.android.argus.R
import com.tellalio.android.argus.addmulticheckin.ui.RowViewHolder
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment
import com.tellalio.android.argus.v3logger.CategoryModel

const val PICK_IMAGE_CODE = 456
abstract class BaseInputFragment<T : CategoryModel> : BaseCategoryModelFragment<T>() {

    var pickedImage: String? = null


    open val isModePartiallyFilled: Boolean
        get() = !isModelValid

    protected fun isCurrentModePartiallyFilled(): Boolean {
        // Outside input mode this is always true; in input mode it defers to
        // isModePartiallyFilled, which by default is true whenever the model is invalid.
        return !inputMode || isModePartiallyFilled
    }

    abstract val isModelValid: Boolean
    protected var observables = ArrayList<RowPresenter.RowObservable<*>>()

    protected open val logButtonType: Int
        get() = Button.BTN_TYPE_CIRCLE_BLUE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.barcode_input_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        showProfile(ProfileManager.getProfile() != null)

        logButton.setBackgroundRes(logButtonType, logButtonText())
        logButton.setOnClickListener { onLogButtonClicked() }
        // Starts disabled; updateLogButtonState enables it only after the form has been edited.
        logButton.enabled = false
        deleteBtn.setOnClickListener(View.OnClickListener {
            askForDeletion(object : DeletionConfirmation.DeletionConfirmationCallback {
                override fun onContinueWithDeletion() {
                    // Only an entry with a non-zero id has its zone modifications trashed.
                    if (model.id != 0L) {
                        model.trashedZoneMods(true)
                    } else
                        model.id = 0
                }
            })

        })

    }

    override fun hasActiveSmaranModels(): Boolean {
        return model.hasActiveSmaranModels()
    }

    override fun hasZoneChanges(): Boolean {
        return model.hasZoneModifications()
    }

    override fun markAllSmaranModelsAsTrashed() {
        model.trashedZoneMods(true)
    }

    override fun hasBackAndValidForm(): Boolean {
        return isCurrentModePartiallyFilled()
    }

    override fun saveData() {
        // The model is marked modified only when it has active models, so an empty form saves
        // nothing.
        if (hasActiveSmaranModels()) model.markModified()
    }

    protected fun observeValueChanges(rvPresenter: RowViewHolder,
                                      setter: (RowViewHolder, Number?) -> Unit) {
        observables.add(rvPresenter.observeValueChanges().apply {
            // The setter runs once with the current value before subscribing, so the model matches
            // the row before any edit.
            setter(rvPresenter, value)
            subject.subscribe {
                formHasBeenEdited()
                updateLogButtonState()
                setter(rvPresenter, it)
            }
        })
    }


    open fun isLogButtonShown(): Boolean {
        return true
    }

    protected open fun isLogButtonEnabled(): Boolean {
        // Edit mode enables logging whatever the fill state, but still only after an edit.
        val logButtonEnabled = isEdit() || isCurrentModePartiallyFilled()
        // keep track of form editing to distinguish back button press without editing
        return isFormEdited && logButtonEnabled
    }

    open fun logButtonText(): String {
       return ""
    }

    protected fun updateLogButtonState() {
        logButton.visibility = if (isLogButtonShown()) View.VISIBLE else View.GONE
        val logButtonEnabled = isLogButtonEnabled()
        logButton.enabled = logButtonEnabled
        if (logButtonEnabled) {
            logButton.setBackgroundRes(logButtonType, logButtonText())
        } else {
            logButton.setBackgroundRes(Button.BTN_TYPE_IMG, logButtonText(),
                    R.drawable.btn_disabled)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing with the view stops setters writing to the model after the rows are gone;
        // clearing lets a recreated view start with an empty list.
        observables.forEach { it.dispose() }
        observables.clear()
    }
}
