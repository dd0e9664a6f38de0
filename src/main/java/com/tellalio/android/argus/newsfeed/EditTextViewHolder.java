/*
 * Builds the "write a comment" row: an input field with a styled hint, an icon and a post button.
 * inflate wires in the caller's text watcher and click listener. getView clears the field and tags
 * it with a check-in id before returning the same view, so one row can move between check-ins.
 * When the field gains focus while the profile still needs social setup, focus is dropped and the
 * social settings screen opens instead.
 */
package com.tellalio.android.argus.newsfeed;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.settings.SocialSettingsActivity;
import com.tellalio.android.argus.utils.CustomTypefaceSpan;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class EditTextViewHolder {
    private View view;
    private View postButton;
    private EditText editText;
    private UserProfile profile;

    public EditText getEditText() {
        return editText;
    }

    /**
     * Replaces the profile that the focus check reads, so the check can change without
     * re-inflating.
     */
    public void updateUser(UserProfile profile){
        this.profile=profile;
    }

    public void inflate(LayoutInflater inflater, TextWatcher watcher, View.OnClickListener oClickListener, Typeface typeface, UserProfile profile){
        this.profile=profile;
        view = inflater.inflate(R.layout.type_edit_text, null);
        editText = view.findViewById(R.id.expandable_child_row_newsfeed_edit_text);
        SpannableString ss = new SpannableString(view.getResources().getString(R.string.write_a_comment));
        // All three spans cover the whole hint: text at 80% size, in the hint colour, drawn with
        // the given typeface.
        ss.setSpan(new RelativeSizeSpan(0.8f), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(view.getResources().getColor(R.color.hint_color)), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new CustomTypefaceSpan(typeface), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        editText.setHint(ss);
        editText.addTextChangedListener(watcher);
        CenteredCustomFontView icon = view.findViewById(R.id.expandable_child_row_newsfeed_icon);
        icon.setText(ArgusIconMap.getInstance().get("newsfeed_chat"));
        postButton = view.findViewById(R.id.button);
        postButton.setOnClickListener(oClickListener);
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            // Reads this.profile when focus arrives, so it uses the latest value from updateUser,
            // not the profile passed to inflate.
            if (hasFocus && SocialSettingsActivity.Companion.shouldShowSocialSetupActivity(this.profile)) {
                // Focus is cleared, passed to the row's root view, then cleared again before the
                // settings screen starts, so the field does not keep focus while setup is pending.
                v.clearFocus();
                view.requestFocus();
                v.clearFocus();
                SocialSettingsActivity.Companion.start(v.getContext());
            }
        });
    }

    public View getView(String checkInId) {
        // Clears text left over from a previous check-in; the tag records which check-in this
        // input now belongs to.
        editText.setText("");
        editText.setTag(checkInId);
        return view;
    }

    public View getPostButton() {
        return postButton;
    }
}
