/*
 * Builds a shared input form screen for category-model fragments: it inflates one layout, then
 * lets subclasses append value rows, action rows and header views to its containers. Notes, one
 * photo, a timestamp and selected tags are edited next to those rows, and each edit writes into
 * the inherited state and then calls updateModel. onCreateView sets rootView, onViewCreated
 * restores notes and photo from model.socialModel and wires the listeners, and subclasses call
 * initialize to attach the time-and-tags child. Rx subscriptions are tied to disposeOnDetach, and
 * onDestroyView clears modelListener.
 */
package com.tellalio.android.argus.v3logger.form

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.addmulticheckin.fragment.TimeAndTagsFragment
import com.tellalio.android.argus.addmulticheckin.ui.RowViewHolder
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.dateTimePicker.DatePickerViewModel
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.settings.PictureProvider
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment
import com.tellalio.android.argus.v3logger.CategoryModel
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit
import pl.aprilapps.easyphotopicker.EasyImage

/**
 * Generic over the concrete CategoryModel; subclasses must answer isLogButtonShown and may
 * override logButtonText and onUserReady.
 */
abstract class BaseInputFragment<T : CategoryModel> : BaseCategoryModelFragment<T>() {

    /**
     * Set in onCreateView; being lateinit, reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootView: View

    abstract fun isLogButtonShown(): Boolean

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.base_input_fragment, container, false)
        return rootView
    }

    /**
     * The lookup uses a safe call, so a layout without logButton leaves nothing to change.
     */
    protected open fun initLogButtonVisibility() {

        if (isLogButtonShown()) {
            rootView.findViewById<Button>(R.id.logButton)
                ?.visibility = View.VISIBLE
        } else {
            rootView.findViewById<Button>(R.id.logButton)
                ?.visibility = View.GONE
        }
    }

    /**
     * Default label is empty; onViewCreated applies this text before deciding the button's
     * visibility.
     */
    open fun logButtonText(): String {
        return "";
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView.findViewById<Button>(R.id.logButton)
            ?.text = logButtonText()
        initLogButtonVisibility()
        rootView.findViewById<CenteredCustomFontView>(R.id.camera_icon)
            .setText(ArgusIconMap.getInstance().get("argus_camera"))
        KeyboardUtils.hideKeyboard(activity)
        setupSocialFieldsListeners()
        // requireView returns the same view stored in rootView, so this is the same logButton;
        // tapping it calls onSave.
        requireView().findViewById<Button>(R.id.logButton)
            .setOnClickListener { v -> onSave() }

        // The user profile arrives asynchronously; the default onUserReady does nothing, errors
        // are logged, and the subscription is disposed on detach.
        TestProfileRepositoryImpl.getUser()
            .subscribe({ onUserReady(it) }) { logOnError(it) }
            .disposeOnDetach()
    }

    open fun onUserReady(user: UserProfile) {}

    private fun setupSocialFieldsListeners() {
        // A stored photo path is restored as a File and previewed; showPreview does not call
        // updateModel, so restoring alone does not write the model.
        model.socialModel.imageUrl?.let {
            imageFile = File(it)
            showPreview()
        }
        // Null notes become an empty field; this setText runs before the watcher below is added,
        // so restored text does not clear the hint.
        requireView().findViewById<EditText>(R.id.notesTextArea)
            .setText(model.socialModel.notes ?: "")
        requireView().findViewById<EditText>(R.id.notesTextArea)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                // Any change clears the hint, and nothing puts it back if the field is emptied
                // again.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    requireView().findViewById<EditText>(R.id.notesTextArea).hint = ""
                }

                override fun afterTextChanged(s: Editable) {
                }
            })
        requireView().findViewById<EditText>(R.id.notesTextArea)
            .setOnEditorActionListener(DoneOnEditorActionListener())

        setupNotesText()
        setupPhotoPicker()

    }

    private fun setupNotesText() {
        // textChangeEvents emits the current text on subscribe, so restored notes are written back
        // once as well; typing "abc" quickly yields one value "abc" 300 ms after the last key,
        // delivered on the main thread before notes and updateModel are touched.
        RxTextView.textChangeEvents(requireView().findViewById<EditText>(R.id.notesTextArea))
            .debounce(300, TimeUnit.MILLISECONDS, Schedulers.computation())
            .map { it.text().toString() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    this.notes = it
                    updateModel()
                },
                { logOnError(it) }
            ).disposeOnDetach()
    }

    private fun setupPhotoPicker() {
        requireView().findViewById<ImageView>(R.id.photoPicker)
            .setOnClickListener { openPhotoPickerAfterPermissionGranted() }

        requireView().findViewById<ImageView>(R.id.selectedPhoto)
            .setOnClickListener {
                openPhotoPickerAfterPermissionGranted()
            }
        requireView().findViewById<ImageView>(R.id.removePhoto)
            .setOnClickListener {
                showPhotoDeletionDialog()
            }
    }

    /**
     * Asks for confirmation first; the negative button only cancels and leaves imageFile and the
     * views as they were.
     */
    private fun showPhotoDeletionDialog() {

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(requireActivity().getString(R.string.alert_title))
        builder.setMessage(requireActivity().getString(R.string.alert_message))
        builder.setNegativeButton(requireActivity().getString(R.string.action_no)) { dialog, i -> dialog.cancel() }
        builder.setPositiveButton(requireActivity().getString(R.string.action_ok)) { dialog, i ->
            dialog.dismiss()
            // Clearing imageFile before updateModel means the model is rebuilt without the photo.
            imageFile = null
            requireView().findViewById<ImageView>(R.id.selectedPhoto)
                .visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.photoPicker)
                .visibility = View.VISIBLE
            requireView().findViewById<CenteredCustomFontView>(R.id.camera_icon)
                .visibility = View.VISIBLE
            updateModel()
        }
        builder.create().show()
    }

    private val pictureProvider = PictureProvider()

    /**
     * Shows PictureProvider's photo dialog with a fixed title and request code; the trailing
     * lambda is empty, so this method changes no form state itself.
     */
    private fun openPhotoPickerAfterPermissionGranted() {
        pictureProvider.showTakePhotoDialog(requireActivity(), "Select Photo", 456) {

        }
    }

    protected fun addFormField(
        label: String, unit: String?,
        tag: String
    ): RowViewHolder {
        // Stores the tag on itemView so callers can find the row again by tag later.
        val holder = addFormField(label, unit)
        holder.itemView.tag = tag
        return holder
    }

    /**
     * With a unit such as "kg" the unit is shown and the value hint becomes "---"; with a null or
     * empty unit the actionLabel is shown instead. Tapping the unit focuses the value and opens
     * the keyboard.
     */
    protected fun addFormField(label: String, unit: String?): RowViewHolder {
        val holder = addFormRow()
        holder.itemName.text = label
        if (unit != null && unit.isNotEmpty()) {
            holder.unitType.text = unit
            holder.itemValue.hint = "---"
        } else {
            holder.actionLabel.visibility = View.VISIBLE
        }
        holder.unitType.setOnClickListener {
            holder.itemValue.requestFocus()
            KeyboardUtils.showSoftKeyboard(holder.itemValue)
        }
        return holder
    }

    protected fun emptyForm() {
        // Clears every row in inputsContainer; headers in extraContainer stay.
        removeFormRow()
    }

    protected fun removeFormField(holder: RowViewHolder?) {
        // A null holder is ignored, and a missing inputsContainer is skipped by the safe call.
        if (holder != null) {
            requireView().findViewById<LinearLayout>(R.id.inputsContainer)
                ?.removeView(holder.view)
        }
    }

    protected fun observeValueChanges(
        row: RowViewHolder,
        consumer: (row: RowViewHolder, value: Number?) -> Unit
    ) {
        // The stream emits the current text on subscribe, so consumer runs right away, e.g. with
        // null for an empty field. Later typing "12.5" passes 12.5, and each value is followed by
        // updateModel.
        RxTextView.textChangeEvents(row.itemValue)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    val str = it.text().toString()
                    // Empty input maps to null, input starting with "." maps to 0
                    consumer(row, if (str.isEmpty()) null else if (str.startsWith(".")) {
                        0.0
                    } else {
                        str.toDouble()
                    })
                    updateModel()
                },
                { logOnError(it) }
            ).disposeOnDetach()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // EasyImage decodes the result: errors are logged, a cancel is ignored, and a picked file
        // goes to the fragment's one-argument onImagePicked.
        EasyImage.handleActivityResult(
            requestCode, resultCode, data, requireActivity(),
            object : EasyImage.Callbacks {
                override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {
                    Log.e("BaseInputFragment", "Failed to fetch image", e)
                }

                override fun onImagePicked(imageFile: File, source: EasyImage.ImageSource, type: Int) {
                    // The callback's own onImagePicked takes three arguments, so this one-argument
                    // call resolves to the fragment's method.
                    onImagePicked(imageFile)
                }

                override fun onCanceled(source: EasyImage.ImageSource, type: Int) {
                }
            }
        )

    }

    /**
     * Public, so a file can also be supplied from outside; it is stored, previewed and then
     * written through updateModel.
     */
    fun onImagePicked(imageFile: File) {
        this.imageFile = imageFile
        showPreview()
        updateModel()
    }

    private fun showPreview() {

        // Without a file the views stay as they are.
        imageFile ?: return

        requireView().findViewById<CenteredCustomFontView>(R.id.camera_icon)
            .visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.photoPicker)
            .visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.selectedPhoto)
            .visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.removePhoto)
            .visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.removePhotoHelper)
            .visibility = View.VISIBLE
        // Loads the file center-cropped and fitted to selectedPhoto's measured size.
        PicassoImageLoader.getInstance().load(imageFile).centerCrop().fit()
            .into(requireView().findViewById<ImageView>(R.id.selectedPhoto))


    }

    /**
     * A row with no value input; its actionLabel shows the given text and runs the action on each
     * click.
     */
    protected fun addFormActionField(
        label: String, actionLabel: String,
        action: Runnable
    ): RowViewHolder {
        val row = addFormRow()
        row.itemName.text = label
        row.itemValue.visibility = View.GONE
        row.actionLabel.visibility = View.VISIBLE
        row.actionLabel.text = actionLabel
        row.actionLabel.setOnClickListener { action.run() }
        return row
    }

    protected fun addExtraHeaderView(layoutRes: Int): View {
        // The container is passed only for layout parameters; the header is added explicitly next,
        // and repeated calls stack headers in call order.
        val header = LayoutInflater.from(requireContext()).inflate(
            layoutRes,
            requireView().findViewById<FrameLayout>(R.id.extraContainer), false
        )
        requireView().findViewById<FrameLayout>(R.id.extraContainer)
            .addView(header)
        return header
    }

    /**
     * Common helper for addFormField and addFormActionField: each new item_checkin_form row is
     * appended to the end of inputsContainer, so rows appear in call order.
     */
    private fun addFormRow(): RowViewHolder {
        val row = LayoutInflater.from(requireContext()).inflate(
            R.layout.item_checkin_form,
            requireView().findViewById<LinearLayout>(R.id.inputsContainer), false
        )
        requireView().findViewById<LinearLayout>(R.id.inputsContainer)
            .addView(row)
        return RowViewHolder(row)
    }

    /**
     * Removes all rows from inputsContainer and returns a holder for a fresh row that is never
     * attached.
     */
    private fun removeFormRow(): RowViewHolder {
        val row = LayoutInflater.from(requireContext()).inflate(
            R.layout.item_checkin_form,
            requireView().findViewById<LinearLayout>(R.id.inputsContainer), false
        )
        requireView().findViewById<LinearLayout>(R.id.inputsContainer)
            .removeAllViews()
        return RowViewHolder(row)
    }

    fun initialize(
        type: String, subtype: String? = null,
        hasBothTimeAndTags: Boolean = false
    ) {
        // true adds a new TimeAndTagsFragment to inputFragmentContainer; false, the default,
        // reuses one already declared at timeAndTagsFragment. type and subtype are passed on as
        // category and type.
        if (hasBothTimeAndTags) {
            initializeTimeAndTagsFragment(type, subtype);
        } else {
            initializeTagsFragment(type, subtype);

        }
    }

    private fun initializeTagsFragment(
        category: String, type: String?
    ) {

        // The cast allows null when no such child exists; every call below uses a safe call, so
        // nothing happens then.
        val timeAndTagsFragment = childFragmentManager.findFragmentById(R.id.timeAndTagsFragment) as TimeAndTagsFragment?

        timeAndTagsFragment?.hideDate()
        timeAndTagsFragment?.initialize(category, type, true,
                true,
                object : TimeAndTagsFragment.TimeAndTagsListener {
                    // Null dates are ignored, so the timestamp keeps its previous value.
                    override fun onDateChanged(date: Date?) {
                        if (date != null) {
                            setTimestamp(date)
                            updateModel()
                        }
                    }

                    override fun onTagsChanged(tags: MutableList<String>?) {
                        // List equality is structural, so reporting ["a"] again after ["a"] skips
                        // updateModel.
                        if (selectedTags == tags) {
                            return
                        }
                        selectedTags = tags

                        updateModel()
                    }
                })

        // The model's timestamp is read as epoch milliseconds into a Date; current date and any
        // stored tags are pushed into the child after its listener is set.
        timeAndTagsFragment?.updateDate(Date(model.socialModel.timestamp))
        model.socialModel.tags?.let {
            timeAndTagsFragment?.updateSelectedTags(
                    it
            )
        }
    }

    private fun listenForDateChanges() {
        // Observes the activity-scoped DatePickerViewModel with this fragment as lifecycle owner;
        // a new date only sets the timestamp and does not call updateModel.
        ViewModelProviders.of(requireActivity())
            .get(DatePickerViewModel::class.java)
            .selectedDate
            .observe(
                this,
                Observer<Date> { date -> setTimestamp(date) }
            )
    }

    private fun initializeTimeAndTagsFragment(
        category: String,
        type: String?
    ) {
        //initializing time and tags fragment
        val timeAndTagsFragment = TimeAndTagsFragment.newInstance()
        // commitAllowingStateLoss does not throw after state is saved, but the transaction can
        // then be lost. The commit is scheduled, not immediate, so initialize and updateDate run
        // on the new instance before it is attached.
        childFragmentManager.beginTransaction()
            .add(R.id.inputFragmentContainer, timeAndTagsFragment)
            .commitAllowingStateLoss()
        timeAndTagsFragment.initialize(category, type,
                object : TimeAndTagsFragment.TimeAndTagsListener {
                    override fun onDateChanged(date: Date?) {
                        if (date != null) {
                            setTimestamp(date)
                            updateModel()
                        }
                    }

                    override fun onTagsChanged(tags: MutableList<String>?) {
                        if (selectedTags == tags) {
                            return
                        }
                        selectedTags = tags

                        updateModel()
                    }
                })
        timeAndTagsFragment.updateDate(Date(model.socialModel.timestamp))
        model.socialModel.tags?.let { timeAndTagsFragment.updateSelectedTags(it) }
    }

    override fun onDestroyView() {
        // Cleared before super.onDestroyView so the listener reference does not outlive the view.
        modelListener = null

        super.onDestroyView()
    }

    // Hides the soft keyboard when the IME "done" action is triggered
    class DoneOnEditorActionListener : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            // Only IME_ACTION_DONE is consumed by returning true; any other action returns false
            // and keeps its default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val imm = v.context.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                return true
            }
            return false
        }
    }
}
