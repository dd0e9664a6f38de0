/*
 * Shows a dialog with a body diagram whose tagged pin images stand for muscles. It works either as
 * a picker or to highlight one given muscle. The companion's show puts the mode flags and an
 * optional muscle name into the arguments and sets the listener before showing the dialog.
 * onViewCreated reads them back, wires the confirm and close buttons, and registers pin taps
 * through setupAddingLabel. Every tap or preselection goes through showLabelForMuscle, which swaps
 * the pin drawables, fills the floating label and has setupLabelPosition constrain the label
 * beside the pin, while currentChecked holds the chosen pin until confirm reports its tag.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.bodymap

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.utils.DeviceUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class BodyMapDialog : DialogFragment() {

    /**
     * Receives the outcome: onSelected gets the chosen pin's tag after confirm, and onNoneSelected
     * is called when the dialog is cancelled.
     */
    interface MuscleSelectionListener {
        fun onSelected(dialog: DialogFragment, muscle: String)
        fun onNoneSelected(dialog: DialogFragment)
    }

    private var listener: MuscleSelectionListener? = null
    private var muscleName: String? = null
    private var canSelect = false
    /**
     * The pin currently drawn red; confirm reports its tag, and it is set back to the blue
     * drawable when another pin is shown.
     */
    private var currentChecked: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_body_map, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments at all, selection is allowed; with arguments, a missing flag reads as
        // false.
        canSelect = arguments?.getBoolean(CAN_SELECT, false) ?: true
        muscleName = arguments?.getString(MUSCLE_NAME)

        // The confirm button stays visible when arguments are absent or the flag is true; a
        // missing key reads as false and hides the button.
        requireView().findViewById<Button>(R.id.bodyMapConfirm).visibility =
                if (arguments?.getBoolean(SHOW_CONFIRM) != false) View.VISIBLE else View.GONE
        // Starts disabled; only a pin tap in setupAddingLabel enables it, so a preselected muscle
        // alone cannot be confirmed.
        requireView().findViewById<Button>(R.id.bodyMapConfirm).isEnabled = false
        requireView().findViewById<Button>(R.id.bodyMapConfirm).setOnClickListener {
            val checkedView = currentChecked ?: return@setOnClickListener
            listener?.onSelected(this, checkedView.tag as String)
            dismiss()
        }
        requireView().findViewById<CenteredCustomFontView>(R.id.close).setOnClickListener {
            dialog?.cancel()
        }
        // Deferred with post so it runs after the current pass, once setupLabelPosition can read
        // the pin's laid-out right edge.
        muscleName?.let {
            view.post {
                selectMuscle(it)
            }
        }

        setupAddingLabel()
    }

    /**
     * Reached through the close button, back or a tap outside; confirm calls dismiss instead, so a
     * confirmed pick does not also report none.
     */
    override fun onCancel(dialog: DialogInterface) {
        listener?.onNoneSelected(this)
        super.onCancel(dialog)
    }

    /**
     * Scans the root's direct children for a tag equal to name; untagged children are skipped, no
     * match leaves the dialog unchanged, and if several match the last one stays selected.
     */
    private fun selectMuscle(name: String) {
        for (i in 0 until requireView().findViewById<ConstraintLayout>(R.id.bodyMapRoot).childCount) {
            val child = requireView().findViewById<ConstraintLayout>(R.id.bodyMapRoot).getChildAt(i)
            if (child.tag == null) continue
            if (child.tag == name) {
                showLabelForMuscle(child as ImageView)
            }
        }
    }

    private fun setupAddingLabel() {
        for (i in 0 until requireView().findViewById<ConstraintLayout>(R.id.bodyMapRoot).childCount) {
            val child = requireView().findViewById<ConstraintLayout>(R.id.bodyMapRoot).getChildAt(i)
            if (child.tag == null) continue
            // canSelect is checked at tap time, so in view-only mode the pins ignore taps even
            // though they get listeners.
            child.setOnClickListener {
                if (!canSelect) return@setOnClickListener
                val imageView = it as ImageView
                showLabelForMuscle(imageView)
                requireView().findViewById<Button>(R.id.bodyMapConfirm).isEnabled = true
            }
        }
    }

    /**
     * Order matters: the label text is set before setupLabelPosition measures it, and the old pin
     * turns blue before currentChecked is replaced. Tapping the same pin again just redraws it
     * red.
     */
    private fun showLabelForMuscle(view: ImageView) {
        requireView().findViewById<XMLTypefaceTextView>(R.id.floatingMuscleNameLabel).visibility = View.VISIBLE
        requireView().findViewById<XMLTypefaceTextView>(R.id.floatingMuscleNameLabel).text = view.tag.toString()
        currentChecked?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.pin_blue))
        setupLabelPosition(view)
        currentChecked = view
        view.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.pin_red))
    }

    private fun setupLabelPosition(view: View) {
        // Width from the pin's right edge to the portrait device width less px(42f). Example: with
        // width 1080, px(42f) giving 126 and right 700, this leaves 254; if px(16f) gives 48 and
        // the text measures 250, then 298 > 254 and the label goes to the pin's left.
        val availableWidthOnLeft = DeviceUtils.getDeviceWidthPortait() - UiUtils.px(42f) - view.right
        val nameLabel = requireView().findViewById<XMLTypefaceTextView>(R.id.floatingMuscleNameLabel)
        val root = requireView().findViewById<ConstraintLayout>(R.id.bodyMapRoot)
        val nameLenghteInPx =
                UiUtils.px(16f) + nameLabel.paint.measureText(nameLabel.text.toString())
        val isLongName = nameLenghteInPx > availableWidthOnLeft
        val constraint = ConstraintSet()
        constraint.clone(root)
        // Drops every earlier constraint on the label, so a side chosen for a previous pin does
        // not stay alongside the new one.
        constraint.clear(nameLabel.id)
        constraint.constrainWidth(nameLabel.id, ConstraintSet.WRAP_CONTENT)
        constraint.constrainHeight(nameLabel.id, ConstraintSet.WRAP_CONTENT)
        if (isLongName) {
            constraint.connect(nameLabel.id, ConstraintSet.END, view.id, ConstraintSet.START, 0)
        } else {
            constraint.connect(nameLabel.id, ConstraintSet.START, view.id, ConstraintSet.END, 0)
        }
        // Tying both top and bottom to the pin centres the wrap-content label vertically on it.
        constraint.connect(nameLabel.id, ConstraintSet.TOP, view.id, ConstraintSet.TOP, 0)
        constraint.connect(nameLabel.id, ConstraintSet.BOTTOM, view.id, ConstraintSet.BOTTOM, 0)
        constraint.applyTo(root)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        //Removes title
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        //Sets the background
        dialog.window?.setBackgroundDrawableResource(R.drawable.common_search_drawable)

        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the dialog window is shown, so the window spans the full width and
        // its height follows the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {

        const val SHOW_CONFIRM = "show_confirm"
        const val CAN_SELECT = "can_select"
        const val MUSCLE_NAME = "muscle_name"

        /**
         * Picker mode: taps select a pin, confirm is shown and nothing is preselected.
         */
        fun showAsPicker(manager: FragmentManager, listener: MuscleSelectionListener) = show(manager,
                canSelect = true, showConfirm = true, listener = listener, muscleName = null)

        /**
         * View-only mode: the given muscle is highlighted, taps are ignored, confirm is hidden,
         * and with no listener a cancel is reported to no one.
         */
        fun showMuscle(manager: FragmentManager, muscleName: String) = show(manager,
                canSelect = false, showConfirm = false, listener = null, muscleName = muscleName)

        /**
         * The flags and muscle name go into the arguments for onViewCreated to read; the listener
         * is set directly on the instance before show.
         */
        private fun show(manager: FragmentManager, canSelect: Boolean, showConfirm: Boolean, listener: MuscleSelectionListener?, muscleName: String?): BodyMapDialog {
            val args = Bundle()
            args.putBoolean(CAN_SELECT, canSelect)
            args.putBoolean(SHOW_CONFIRM, showConfirm)
            args.putString(MUSCLE_NAME, muscleName)
            val dialog = BodyMapDialog()
            dialog.listener = listener
            dialog.arguments = args
            dialog.show(manager, "body_picker_muscle")
            return dialog
        }
    }

}
