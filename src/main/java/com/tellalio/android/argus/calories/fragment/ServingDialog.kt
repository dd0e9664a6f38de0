/*
 * Shows a dialog where the user picks a serving unit from a spinner and types a number of
 * servings, then reports both to a listener when OK is tapped, or tells it that the dialog was
 * cancelled. The caller must set servingSizeDataList before the view is created, because
 * onViewCreated dereferences it with !!, and must set the listener before either button is tapped.
 * The starting unit and count come from the setters. The spinner listener and the text watcher
 * update the mSelectedServingSize and mSelectedNumberOfServing fields, and only the OK button
 * reads them.
 */
package com.tellalio.android.argus.calories.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ServingSizeData
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.view.ArrayAdapter

class ServingDialog : DialogFragment() {
    protected var mServingListener: OnServingInterface? = null
    /**
     * Holds the last count that parsed, and it is the value sent on OK.
     */
    private var mSelectedNumberOfServing = 0.0
    private var mSelectedServingUnit: String? = null
    var servingSizeDataList: List<ServingSizeData>? = null
    private var mSelectedServingSize: ServingSizeData? = null
    fun setSelectedNumberOfServing(selectedNumberOfServing: Double) {
        mSelectedNumberOfServing = selectedNumberOfServing
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.cell_serving_view, null)
    }

    fun setSelectedServingUnit(selectedServingUnit: String?) {
        mSelectedServingUnit = selectedServingUnit
    }

    fun setServingListener(servingListener: OnServingInterface?) {
        mServingListener = servingListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = SpinnerAdapter(requireActivity(), R.layout.custom_spinner_item, servingSizeDataList!!)
        val textWatcher: TextWatcher = SetTextWatcher()
        // The text is set before the watcher is attached, so this first value does not go through
        // the parsing rules. Double.toString shows 2 as "2.0".
        requireView().findViewById<EditText>(R.id.cell_numberserving_count).setText(mSelectedNumberOfServing.toString())
        requireView().findViewById<EditText>(R.id.cell_numberserving_count).addTextChangedListener(textWatcher)
        requireView().findViewById<Spinner>(R.id.cell_serving_count).adapter = adapter
        requireView().findViewById<Spinner>(R.id.cell_serving_count).setSelection(positionForCurrentServingUnit)
        // Setting the size here keeps it non-null for OK, even when the user never touches the
        // spinner.
        mSelectedServingSize = servingSizeDataList!![positionForCurrentServingUnit]
        requireView().findViewById<Spinner>(R.id.cell_serving_count).onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
            // Counts spinner callbacks, so that the one caused by setSelection above is ignored.
            var count = 0
            override fun onItemSelected(parent: AdapterView<*>?, view: View, pos: Int, l: Long) {
                // the first callback comes from the initial selection, not from the user
                if (count >= 1) {
                    mSelectedServingSize = servingSizeDataList!![pos]
                }
                count++
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        })
        // The title is set on the Dialog that this fragment shows, so the fragment must be shown
        // as a dialog.
        val servingDialog = dialog!!
        servingDialog.setTitle(getString(R.string.how_much))
        val buttonOk = view
            .findViewById<View>(R.id.buttonSet) as Button
        val buttonCancel = view
            .findViewById<View>(R.id.buttonCancel) as Button
        // Sends the size and count that are current when the button is tapped, then closes the
        // dialog.
        buttonOk.setOnClickListener {
            mServingListener!!.servingSet(mSelectedServingSize,
                mSelectedNumberOfServing)
            dismiss()
        }
        buttonCancel.setOnClickListener {
            mServingListener!!.servingCancel()
            dismiss()
        }
        val editText = requireView().findViewById<EditText>(R.id.cell_numberserving_count)
        editText.requestFocus()
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Forces the soft keyboard open so the user can type into the focused count field at once.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * Uses the same row builder for the closed spinner and its dropdown, so both show only the
     * unit text.
     */
    inner class SpinnerAdapter(context: Context, resourceId: Int, private val mSizeDatas: List<ServingSizeData>) : ArrayAdapter<ServingSizeData>(context, resourceId, mSizeDatas) {
        override fun getDropDownView(position: Int, convertView: View, parent: ViewGroup): View {
            return getCustomView(position, convertView, parent)
        }

        override fun getView(position: Int, convertView: View, parent: ViewGroup): View {
            return getCustomView(position, convertView, parent)
        }

        /**
         * Inflates a new row on each call and does not reuse convertView.
         */
        private fun getCustomView(position: Int, convertView: View, parent: ViewGroup): View {
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.custom_spinner_item, parent, false)
            view.findViewById<TextView>(R.id.item).text = mSizeDatas[position].unit
            return view
        }

    }

    /**
     * Returns the index of the first unit equal to mSelectedServingUnit, ignoring case. It falls
     * back to 0 when nothing matches or the unit is null. For example, with units ["cup", "Gram"]
     * and "gram" selected, it returns 1.
     */
    private val positionForCurrentServingUnit: Int
        get() {
            for (servingSize in servingSizeDataList!!) {
                if (servingSize.unit.equals(mSelectedServingUnit, ignoreCase = true)) {
                    return servingSizeDataList!!.indexOf(servingSize)
                }
            }
            return 0
        }

    inner class SetTextWatcher : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable) {
            val servingText = requireView().findViewById<EditText>(R.id.cell_numberserving_count)
                .text.toString()
            // Only digits and dots pass. Empty text, "-1" and "1,5" go to the reset below.
            if (servingText.matches(Regex("^[0-9.]+$"))) {
                if (requireView().findViewById<EditText>(R.id.cell_numberserving_count)
                        .text.toString().contains(".")
                ) {
                    // Skips a lone "." so the user can still type ".5". In that case the count
                    // keeps its previous value.
                    if (requireView().findViewById<EditText>(R.id.cell_numberserving_count)
                            .text.length > 1
                    ) {
                        // Text with several dots, such as "1.2.3", does not parse, so the previous
                        // count is kept.
                        mSelectedNumberOfServing = requireView().findViewById<EditText>(R.id.cell_numberserving_count)
                            .text.toString()
                            .toDoubleOrNull() ?: mSelectedNumberOfServing
                    }
                } else {
                    // Text without a dot is digits only here, so it always parses. For example,
                    // "007" becomes 7.0.
                    mSelectedNumberOfServing = requireView().findViewById<EditText>(R.id.cell_numberserving_count)
                        .text.toString()
                        .toDouble()
                }
            } else {
                // Any text that fails the check, including clearing the field, resets the count to
                // the CaloriesManager default.
                mSelectedNumberOfServing = CaloriesManager.NUMBER_OF_SERVINGS
            }
        }
    }
}
