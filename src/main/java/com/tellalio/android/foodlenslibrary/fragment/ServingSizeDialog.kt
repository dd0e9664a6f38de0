/*
 * Lets the user pick one of a food's serving sizes and type a number of servings, and passes both
 * to the listener on OK. newInstance fills the fields. onCreateDialog presets the text field and
 * the picker from those fields, and on OK it reads the widgets back, falling back to the same
 * fields when the widgets give nothing usable.
 */
package com.tellalio.android.foodlenslibrary.fragment

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.tellalio.android.foodlenslibrary.model.SegmentResponse

/**
 * Picks a serving size and the number of servings of a recognised food; OK hands both to the
 * [listener].
 */
class ServingSizeDialog : DialogFragment() {

    interface ServingSizeDialogListener {
        fun onSelect(serving: SegmentResponse.FoodItem.ServingSize, numberOfServings: Double)
    }

    /**
     * Set by the caller after newInstance; while it is null, OK just closes the dialog.
     */
    var listener: ServingSizeDialogListener? = null
    private var numberOfServings: Double = 1.0
    private var servingSizes: List<SegmentResponse.FoodItem.ServingSize> = emptyList()
    /**
     * Preselected in the picker; on OK it is used only when servingSizes is empty, because then
     * getOrNull finds no entry at the picker's index.
     */
    private var selected: SegmentResponse.FoodItem.ServingSize? = null

    init {
        // Kept when the phone turns: the sizes, the choice and the listener are not in arguments.
        retainInstance = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val servingsInput = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            setText(numberOfServings.toString())
        }
        val picker = NumberPicker(context).apply {
            minValue = 0
            // With no sizes the range is 0..0 and displayedValues stays null, so the picker shows
            // a bare 0; with three sizes it is 0..2, one index per unit.
            maxValue = maxOf(servingSizes.size - 1, 0)
            displayedValues = if (servingSizes.isEmpty()) null else servingSizes.map { it.unit }.toTypedArray()
            // indexOf compares by data-class equality; a size not in the list gives -1, which
            // becomes 0, the first entry.
            value = maxOf(servingSizes.indexOf(selected), 0)
        }
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(servingsInput)
            addView(picker)
        }
        return AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val serving = servingSizes.getOrNull(picker.value) ?: selected
                    // Text that does not parse, such as an empty field or a lone '.', keeps the
                    // starting count; '0' parses and is passed on as 0.0.
                    val servings = servingsInput.text.toString().toDoubleOrNull() ?: numberOfServings
                    if (serving != null) {
                        listener?.onSelect(serving, servings)
                    }
                }
                .setNegativeButton(android.R.string.cancel, ResultFragmentCancelListener)
                .create()
    }

    companion object {
        fun newInstance(
                numberOfServings: Double,
                servingSizes: List<SegmentResponse.FoodItem.ServingSize>,
                servingSize: SegmentResponse.FoodItem.ServingSize
        ): ServingSizeDialog = ServingSizeDialog().also {
            it.numberOfServings = numberOfServings
            it.servingSizes = servingSizes
            it.selected = servingSize
        }
    }
}
