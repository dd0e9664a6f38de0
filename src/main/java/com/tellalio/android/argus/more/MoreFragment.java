/*
 * Builds the "More" menu on top of ApplicationSettingFragment. It supplies the layout id, a fixed
 * list of menu elements and click handlers for the inherited avatar and background image views.
 * onCreateView reuses the superclass view and fills in the version text. Each image handler opens
 * the settings helper's take-photo dialog with its own title and code.
 */
package com.tellalio.android.argus.more;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.elements.GlucoseBuddyFAQElement;
import com.tellalio.android.argus.main_menu.drawer.ApplicationSettingFragment;
import com.tellalio.android.argus.main_menu.elements.DevicesAndAppsMenuElement;
import com.tellalio.android.argus.main_menu.elements.MenuElement;
import com.tellalio.android.argus.main_menu.elements.PremiumMenuElement;
import com.tellalio.android.argus.settings.VersionPresenter;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends ApplicationSettingFragment {

    // ============================================================================
    // Static Methods
    // ============================================================================

    /**
     * Creates the new instance of this fragment
     *
     * @return MoreFragment
     */
    public static Fragment newInstance() {
        // The arguments bundle is empty but is always attached, so getArguments() on this fragment
        // is never null.
        Bundle args = new Bundle();

        Fragment fragment = new MoreFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Static Log tag object
     */
    private final static String LOG_TAG = MoreFragment.class
            .getSimpleName();

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view built by the superclass is kept, given the version text, and returned.
        view = super.onCreateView(inflater, container, savedInstanceState);
        // The version TextView has to be in the layout returned by getMainView, or the lookup
        // returns null before the cast.
        VersionPresenter.setVersion((TextView) view.findViewById(R.id.text_view_version));
        return view;
    }

    @Override
    protected int getMainView() {
        // The superclass asks for this id to choose which layout it inflates.
        return R.layout.fragment_more;
    }

    @Override
    protected List<MenuElement> getElements() {

        // Elements are returned in display order: premium, FAQ, then devices and apps. A new list
        // is built on each call.
        ArrayList<MenuElement> mMenuElements = new ArrayList<>();
        mMenuElements.add(new PremiumMenuElement());
        mMenuElements.add(new GlucoseBuddyFAQElement());
        mMenuElements.add(new DevicesAndAppsMenuElement());
        return mMenuElements;

    }

    @Override
    protected void setOnClickListeners() {
        // userIconImageView, userBackgroundImageView and settingsHelper are inherited fields, so
        // they must already be set when the superclass calls this.
        userIconImageView.setOnClickListener(v -> onUserAvatarClick());
        userBackgroundImageView.setOnClickListener(v -> onUserBackgroundChangeClick());
    }

    private void onUserAvatarClick() {
        CharSequence title = getText(R.string.activity_settings_dialog_take_photo_title_add_avatar);
        // The avatar handler passes 1 and the background handler passes 2. Apart from the title,
        // that code is the only difference between the two.
        settingsHelper.showTakePhotoDialog(getActivity(), title, 1);
    }

    private void onUserBackgroundChangeClick() {
        CharSequence title = getText(R.string.activity_settings_dialog_take_photo_title_add_background);
        settingsHelper.showTakePhotoDialog(getActivity(), title, 2);
    }

}
