/*
 * Binds an EditableTextOptionValue to an EditText. Text, hint, input type and enabled state are
 * each written only when they differ from what the view already holds. The host view is not
 * changed here.
 */
package com.tellalio.android.argus.fragments.option_value_fillers;

import android.view.View;
import android.widget.EditText;

import com.tellalio.android.argus.fragments.option_value_types.EditableTextOptionValue;

public class EditableTextOptionValueViewFiller implements OptionValueViewFiller<EditText, EditableTextOptionValue> {


    /**
     * Compares content character by character, because EditText.getText returns an Editable and
     * String.equals returns false for any non-String argument even when the characters match. Two
     * nulls are equal; a single null is not.
     */
    private boolean isEqualText(CharSequence oldText, CharSequence newText) {
        if (oldText == newText) {
            return true;
        }
        if (oldText == null || newText == null) {
            return false;
        }
        int oldTextLength = oldText.length();
        if (oldTextLength != newText.length()) {
            return false;
        }

        for (int i = 0; i < oldTextLength; ++i) {
            if (oldText.charAt(i) != newText.charAt(i)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void fillOptionView(final EditText editTextView, final EditableTextOptionValue option) {
        final CharSequence newText = option.getValue();
        // Skips setText when the characters already match, so text the user is editing is not
        // replaced with identical text.
        if (isEqualText(newText, editTextView.getText())) {
            return;
        }

        editTextView.setText(newText);
    }

    @Override
    public void setViewState(final View hostView, final EditText editTextView, final EditableTextOptionValue option) {
        // The reference check handles the case where both hints are null or are the same object.
        // The equals check then catches hints that are distinct objects with equal content.
        if ((editTextView.getHint() != option.getHint())
                && (editTextView.getHint() == null || !editTextView.getHint().equals(option.getHint()))) {
            editTextView.setHint(option.getHint());
        }
        // Input type and enabled state are compared first, so repeated binds with unchanged values
        // make no setter calls.
        if (editTextView.getInputType() != option.getInputType()) {
            editTextView.setInputType(option.getInputType());
        }
        if (editTextView.isEnabled() != option.isEnabled()) {
            editTextView.setEnabled(option.isEnabled());
        }
    }
}
