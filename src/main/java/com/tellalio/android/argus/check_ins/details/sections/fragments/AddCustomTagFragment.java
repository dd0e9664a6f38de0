/*
 * Screen for typing a custom tag name inside a host activity. Back navigation in the toolbar
 * finishes the activity without setting a result. The check icon returns the typed text as a
 * RESULT_OK extra under CUSTOM_TAG_KEY and then finishes. The keyboard is shown on resume and
 * hidden on pause, and the cursor starts after any existing text.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class AddCustomTagFragment extends Fragment {

    public static final String CUSTOM_TAG_KEY = "CUSTOM_TAG_KEY";
    private EditText editText;

    public static AddCustomTagFragment newInstance() {
        return new AddCustomTagFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_custom_tag, container, false);

        initCheckView(v);
        // Must run before onViewCreated, which reads editText to place the cursor.
        initEditText(v);
        initToolbar(v);

        return v;
    }

    private void initCheckView(final View v) {
        CenteredCustomFontView checkView = (CenteredCustomFontView) v.findViewById(R.id.main_menu_toolbar_notification);
        // The same icon is used for both states, so the view looks the same whether checked or
        // not.
        checkView.setText(MaterialDesignIconMap.getInstance().get("check"));
        checkView.setTextChecked(MaterialDesignIconMap.getInstance().get("check"));
    }

    private void initEditText(final View v) {
        editText = (EditText) v.findViewById(R.id.fragment_add_tag_custom_edit_text);
    }

    private void initToolbar(final View v) {
        // This id comes from a different R class than the other views in this layout.
        Toolbar toolbar = (Toolbar) v.findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v12 -> {
            if (ContextUtils.isAttachedToNotFinishing(AddCustomTagFragment.this)) {
                // No result is set on this path, so the caller receives the activity's default
                // result, which is RESULT_CANCELED.
                requireActivity().finish();
            }
        });
        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(requireActivity(), R.color.settings_activity_toolbar_text_color));

        TextView toolbarTextView = (TextView) v.findViewById(R.id.activity_friends_and_followers_toolbar_text_view);
        toolbarTextView.setText(R.string.create_custom_tag);
        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(requireActivity(), R.color.white));

        CenteredCustomFontView checkView = (CenteredCustomFontView) v.findViewById(R.id.main_menu_toolbar_notification);
        checkView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white));
        checkView.setOnClickListener(v1 -> {
            Activity activity = getActivity();
            // Ignores taps that arrive after the fragment has lost its activity or been detached.
            if (activity != null && !this.isDetached()) {
                // Empty input is returned as an empty string and is not rejected.
                String text = String.valueOf(editText.getText());
                Intent data = new Intent();
                data.putExtra(CUSTOM_TAG_KEY, text);
                activity.setResult(Activity.RESULT_OK, data);

                activity.finish();
            }
        });
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Puts the cursor after any existing text instead of at the start.
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards against resume running without a created view, which would leave editText unset.
        if (editText != null) {
            KeyboardUtils.showSoftKeyboard(editText);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (editText != null) {
            KeyboardUtils.hideSoftKeyboard(editText);
        }
    }
}
