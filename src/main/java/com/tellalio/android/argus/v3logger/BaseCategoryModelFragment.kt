/*
 * Serves as the base for fragments that edit one CategoryModel and report changes to a
 * ModelChangedListener. The model arrives as a Parcelable in the fragment arguments and is read in
 * onViewCreated, so it must be put there with createStartingBundle and cannot be used before then.
 * Subclasses collect the timestamp, notes, tags and an image file in the protected fields and call
 * updateModel. updateModel wraps them in a new SocialModel, stores it on the model and notifies
 * the listener. onSave first pulls a date from the activity-scoped DatePickerViewModel, then
 * either reports the model as saved or shows a toast.
 */
package com.tellalio.android.argus.v3logger

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders

import com.tellalio.android.argus.dateTimePicker.DatePickerViewModel
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.v3logger.form.ModelChangedListener

import java.io.File
import java.util.Date

abstract class BaseCategoryModelFragment<T : CategoryModel> : DisposableFragment() {
    /**
     * Being lateinit, it throws if read before onViewCreated has run.
     */
    lateinit var model: T
    /**
     * When null, every notification is skipped.
     */
    var modelListener: ModelChangedListener? = null

    /**
     * Holds the creation time until a date is set.
     */
    protected var timestamp = System.currentTimeMillis()
    protected var notes: String = ""
    protected var selectedTags: List<String>? = null
    protected var imageFile: File? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initModel()
    }

    abstract fun isModePartiallyFilled(): Boolean
    abstract fun isModelValid(): Boolean

    protected fun updateModel() {
        applySocialData(getSocialData())

        // Reports every change together with whether the model is partly filled, then exactly one
        // of saved or invalid.
        modelListener?.onModelChanged(model, isModePartiallyFilled())
        if (isModelValid()) modelListener?.onModelSaved(model) else modelListener?.onModelInvalid(model)
    }

    //todo: probably should reuse one social model instance instead of allocating a new one every time a new field is selected.
    protected fun getSocialData() = SocialModel(timestamp, selectedTags, notes, imageFile?.absolutePath)

    /**
     * Open so that subclasses can change how the social data is placed on the model.
     */
    protected open fun applySocialData(socialModel: SocialModel) {
        model.socialModel = socialModel
    }

    private fun updateTimestampFromViewModel() {
        // Scoped to the activity, so the date comes from the picker state shared by fragments of
        // that activity.
        ViewModelProviders.of(requireActivity()).get(DatePickerViewModel::class.java).apply {
            // With no selected date the timestamp stays as it is and updateModel does not run.
            selectedDate.value?.let { setTimestamp(it) }
        }
    }

    protected fun setTimestamp(date: Date) {
        timestamp = date.time
        updateModel()
    }


    fun onSave() {
        // When a date is selected, this already runs updateModel, which notifies the listener
        // before the check below.
        updateTimestampFromViewModel()
        if (isModelValid()) modelListener?.onModelSaved(model) else {
            ToastUtils.makeInfoToast(requireActivity(),"Please fill all required forms data", Toast.LENGTH_LONG)
        }
    }

    private fun initModel() {
        arguments?.run {
            if (containsKey(MODEL_KEY)) {
                // The !! throws if the key is present but maps to null.
                model = getParcelable(MODEL_KEY)!!
            } else {
                throw RuntimeException("Arguments did not contain model.")
            }
        } ?: throw RuntimeException("Arguments did not contain model.")
    }

    companion object {
        private const val MODEL_KEY = "MODEL_KEY"

        fun createStartingBundle(model: CategoryModel): Bundle {
            return bundleOf(MODEL_KEY to model)
        }
    }

}
