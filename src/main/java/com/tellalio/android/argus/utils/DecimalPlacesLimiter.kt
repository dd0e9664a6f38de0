/*
 * Limits an EditText number to one digit after the first '.' or ',' and to 100 integer digits.
 * When input breaks these limits, the field is rewritten and the cursor moves to the end.
 */
package com.tellalio.android.argus.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Constrains the decimal places of a numeric EditText to one decimal.
 */
class DecimalPlacesLimiter(val editText: EditText) : TextWatcher
{
    override fun afterTextChanged(arg0: Editable) {

        val text = editText.text.toString()
        if (text.isEmpty()) {
            return
        }
        val reduced = reduceDecimalPlacesToOne(text)
        // setText fires afterTextChanged again, but the text is already within limits, so the
        // second pass changes nothing.
        if (reduced != text) {
            editText.setText(reduced)
            val position = editText.text.length
            editText.setSelection(position)
        }
    }
    override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
    override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}

    private fun reduceDecimalPlacesToOne(text: String): String {
        val s = StringBuilder()
        var decimalPlaces = 0
        var integerPlaces = 0
        var point = false

        var input = text
        // A leading separator gets a 0 in front, so ".5" is rewritten as "0.5".
        if (input[0] == '.' || input[0] == ',') {
            input = "0$input"
        }
        // Scanning stops at the first character past a limit, and separators after the first are
        // skipped. For example, "12.345" becomes "12.3" and "1..5" becomes "1.5".
        for (c in input) {
            if (c != '.' && c != ',' && !point) {
                integerPlaces++
                if (integerPlaces > 100) {
                    break
                }
            } else if (c != '.' && c != ',') {
                decimalPlaces++
                if (decimalPlaces > 1) {
                    break
                }
            } else {
                if (point) {
                    continue
                }
                point = true
            }
            s.append(c)
        }
        return s.toString()
    }
}
