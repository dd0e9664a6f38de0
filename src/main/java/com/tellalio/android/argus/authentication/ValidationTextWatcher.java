/*
 * Re-checks every watched EditText after any edit. The sign-in layout is enabled and clickable
 * with the button colour only when none of the fields is empty. Otherwise it is disabled with the
 * blue background.
 */
package com.tellalio.android.argus.authentication;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.UiUtils;

public class ValidationTextWatcher implements TextWatcher {
    private final Context mContext;
    private final LinearLayout mSignIn;
    private final EditText[] mEditTexts;

    ValidationTextWatcher(final LinearLayout signIn, final Context context,
                                 final EditText... editTexts) {
        mSignIn = signIn;
        mContext = context;
        mEditTexts = editTexts;
    }


    @Override
    public void afterTextChanged(Editable editable) {

        // The loop does not stop at the first empty field, so with two empty fields the disabled
        // styling is simply applied twice.
        boolean empty = false;
        for (EditText editText : mEditTexts) {
            if (editText.length() == 0) {
                UiUtils.changeDrawableBackground(mSignIn, mContext, R.color.blue_background_color);
                mSignIn.setEnabled(false);
                mSignIn.setClickable(false);

                empty = true;
            }
        }
        // This branch is reached only when every field has length of at least one. If no fields
        // were passed, the loop never runs and the layout is enabled.
        if (!empty) {
            UiUtils.changeDrawableBackground(mSignIn, mContext, R.color.buttonColor);
            mSignIn.setEnabled(true);
            mSignIn.setClickable(true);

        }

    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
