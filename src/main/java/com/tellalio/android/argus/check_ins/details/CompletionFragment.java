/*
 * Shows the final screen of a check-in. It restores the check-in data, type, subtype and profile
 * flag from its arguments or saved state, and hosts a SocialCheckinFragment child found in the
 * inflated layout. It adds a private/public toggle pair and a toolbar coloured from the activity
 * definition for that type and subtype. The toggles write privacy straight into the held data
 * bundle. The accept button takes the child's data, copies that privacy onto it and hands it to
 * the host activity if it implements the result listener, while activity results are forwarded to
 * the child.
 */
package com.tellalio.android.argus.check_ins.details;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.Privacy;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.view.XMLTypefaceToggleButton;

public class CompletionFragment extends Fragment
        implements UserProfileRetriever.UserRetrieveListener {
    public static final String TAG = "CompletionFragment";
    public static final String CUSTOM_PHOTO = "CUSTOM_PHOTO";
    public static final String IS_PROFILE_VIEW_SCREEN = "IS_PROFILE_VIEW_SCREEN";
    private static final String LOG_TAG = "CompletionFragment";
    private static final String CHECKIN_TYPE_KEY = "CHECKIN_TYPE_KEY";

    private static final String CHECKIN_SUBTYPE_KEY = "CHECKIN_SUBTYPE_KEY";
    private ViewGroup rootView;

    private CompletionFragmentResultListener completionFragmentResultListener;

    private SocialCheckinFragment socialFragment;
    private CheckInSocialDataBundle mCheckInSocialDataBundle;
    private String checkInType;
    private String checkInSubType;

    /**
     * Defaults to true; when restoring from saved state this falls back to true, because
     * onSaveInstanceState does not store it.
     */
    private boolean profileViewScreen = true;

    private XMLTypefaceToggleButton privateSettingButton;
    private XMLTypefaceToggleButton publicSettingButton;

    /**
     * Convenience factory with no custom photo and the profile-view flag set to true.
     */
    public static CompletionFragment newInstance(
            CheckInSocialDataBundle data,
            String checkInType,
            String checkInSubType) {
        return newInstance(data, checkInType, checkInSubType, null, true);
    }

    public static CompletionFragment newInstance(
             CheckInSocialDataBundle data,
             String checkInType,
             String checkInSubType,
             String customPhoto,
             boolean isProfileViewScreen
    ) {
        Bundle bundle = new Bundle();
        CompletionFragment fragment = new CompletionFragment();
        bundle.putString(CHECKIN_TYPE_KEY, checkInType);
        bundle.putString(CHECKIN_SUBTYPE_KEY, checkInSubType);
        bundle.putString(CUSTOM_PHOTO, customPhoto);
        bundle.putBoolean(IS_PROFILE_VIEW_SCREEN, isProfileViewScreen);
        // The data key is a literal string here, in onCreate and in onSaveInstanceState, so all
        // three must stay identical.
        bundle.putParcelable("CHECKIN_SOCIAL_DATA_KEY", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Saved state takes precedence over the arguments, so privacy changes made with the
        // toggles survive recreation.
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        }
        mCheckInSocialDataBundle = bundle.getParcelable("CHECKIN_SOCIAL_DATA_KEY");
        checkInSubType = bundle.getString(CHECKIN_SUBTYPE_KEY);
        checkInType = bundle.getString(CHECKIN_TYPE_KEY);
        profileViewScreen = bundle.getBoolean(CompletionFragment.IS_PROFILE_VIEW_SCREEN, true);
        // This empties the saved state once read; the arguments bundle is kept.
        if (savedInstanceState != null) {
            bundle.clear();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Context target = context;
        // The listener is only set when the host implements the interface; otherwise it stays null
        // and the accept button does nothing.
        if (target instanceof CompletionFragmentResultListener) {
            completionFragmentResultListener = (CompletionFragmentResultListener) target;
        }
    }

    @Override
    public void onDetach() {
        // Dropped so the fragment keeps no reference to the activity once detached.
        completionFragmentResultListener = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.completion_activity_layout, container, false);
        privateSettingButton = rootView.findViewById(R.id.completion_fragment_private_settings_private);
        publicSettingButton = rootView.findViewById(R.id.completion_fragment_private_settings_public);
        // The child is declared in the layout, so it can only be found after inflating; the init
        // calls below rely on it being non-null.
        socialFragment = (SocialCheckinFragment) getChildFragmentManager().findFragmentById(R.id.social_fragment);
        initSocialFragmentState();
        initCustomPhotoFromArguments();
        initAcceptButton();
        ActivityDefinition definition = getActivityDefinition();
        int toolbarBackgroundColor = DetailsBackgroundColorResolver.getToolbarColor(definition);
        int statusBarColor = DetailsBackgroundColorResolver.getStatusBarColorForLollipop(definition);
        // For a bright toolbar colour the icon colour is used instead, and the status bar becomes
        // that colour darkened by 0.2, replacing the resolver's status bar value.
        if (ColorUtils.isBrightColor(toolbarBackgroundColor)) {
            toolbarBackgroundColor = definition.getIconColor();
            statusBarColor = ColorUtils.darkerColor(toolbarBackgroundColor, .2f);
        }
        TintDrawableHelper drawableHelper = new TintDrawableHelper(getContext());

        initToolbar(toolbarBackgroundColor);
        initPrivateButtons(drawableHelper, toolbarBackgroundColor);
        ColorUtils.setStatusBarColor(getActivity(), statusBarColor);
        TextView toolbarTextView = rootView.findViewById(R.id.toolbar_textview);
        // append adds the title after any text the layout already gives this view.
        toolbarTextView.append(getTitle());
        return rootView;
    }

    public void initSocialFragmentState() {
        socialFragment.initState(profileViewScreen);
    }

    private void initCustomPhotoFromArguments() {
        Bundle arguments = getArguments();
        // The custom photo is read only from the arguments, never from saved state, and a null
        // value is not passed to the child.
        if (arguments != null && arguments.containsKey(CUSTOM_PHOTO)) {
            String customPhoto = arguments.getString(CUSTOM_PHOTO);
            if (customPhoto != null) {
               socialFragment.setCustomPhoto(customPhoto);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The data is handed over once the view exists; onCreate has already filled these fields.
        socialFragment.setCheckinData(checkInType, checkInSubType, mCheckInSocialDataBundle);
    }

    private void initPrivateButtons(TintDrawableHelper helper, int buttonsBackgroundColor) {
        rootView.findViewById(R.id.completion_fragment_buttons).setBackgroundColor(buttonsBackgroundColor);
        int defaultTextColor = ContextCompat.getColor(getActivity(),
                R.color.default_toolbar_font_color);
        ColorStateList colorStateList = helper
                .getDefaultColorStateList(
                        buttonsBackgroundColor, defaultTextColor, buttonsBackgroundColor);
        // The initial checked states are set before the listeners are attached, so they do not
        // write privacy back.
        final boolean isPrivate =
                mCheckInSocialDataBundle.getPrivacy() == Privacy.PRIVATE.getIntValue();
        privateSettingButton.setChecked(isPrivate);
        publicSettingButton.setChecked(!isPrivate);

        publicSettingButton.setTextColor(colorStateList);
        privateSettingButton.setTextColor(colorStateList);
        // Each listener unchecks its partner, which fires the partner's listener. For any state
        // both compute the same value: public checked or private unchecked both give PUBLIC. The
        // bundle therefore ends up matching the toggles whichever listener writes last.
        publicSettingButton.setOnCheckedChangeListener((checkable, isChecked) -> {
            privateSettingButton.setChecked(!isChecked);
            int newPrivacy = (isChecked) ? Privacy.PUBLIC.getIntValue() : Privacy.PRIVATE.getIntValue();
            mCheckInSocialDataBundle.setPrivacy(newPrivacy);
        });
        privateSettingButton.setOnCheckedChangeListener((checkable, isChecked) -> {
            publicSettingButton.setChecked(!isChecked);
            int newPrivacy = (isChecked) ? Privacy.PRIVATE.getIntValue() : Privacy.PUBLIC.getIntValue();
            mCheckInSocialDataBundle.setPrivacy(newPrivacy);
        });
    }

    private ActivityDefinition getActivityDefinition() {
        return ActivityDefinitionsProvider
                .getInstance()
                .getActivityForType(checkInType, checkInSubType);
    }

    private void initToolbar(int toolbarBackgroundColor) {
        Toolbar toolbar = rootView.findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar);
        toolbar.setBackgroundColor(toolbarBackgroundColor);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(view -> {
            // Skips the back action when the fragment is no longer attached or its activity is
            // finishing.
            if (ContextUtils.isAttachedToNotFinishing(this)) {
                getActivity().onBackPressed();
            }
        });
        int toolbarFontColor = ContextCompat.getColor(getActivity(), R.color.white);
        ColorUtils.setToolbarTextAndIconColors(toolbar, toolbarFontColor);
    }

    private void initAcceptButton() {
        rootView.findViewById(R.id.toolbar_accept_button).setOnClickListener(view -> {
            if (completionFragmentResultListener != null) {
                // The child's data is the base, but privacy is copied from this fragment's bundle,
                // where the toggles write it.
                CheckInSocialDataBundle newBundle = socialFragment.getCheckinData();
                newBundle.setPrivacy(mCheckInSocialDataBundle.getPrivacy());
                completionFragmentResultListener.onCompletionFragmentSuccess(newBundle);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are delivered to this fragment rather than the child, so they are forwarded; the
        // null check covers a result arriving before onCreateView.
        if (socialFragment != null) {
            socialFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRetrieved(UserProfile retrievedProfile) {
        // The profile can arrive after the fragment has left its activity, and then rootView must
        // not be touched.
        if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            return;
        }

        TextView toolbarTextView = rootView.findViewById(R.id.toolbar_textview);
        toolbarTextView.append(getTitle());
    }

    private CharSequence getTitle() {
        CompletionActivity activity = (CompletionActivity) getActivity();
        ActivityDefinition definition = getActivityDefinition();
        // A missing definition gives an empty title; otherwise the title is lowercased and then
        // passed to TextUtils.capitalise.
        String activityTitle = definition != null ? definition.getTitle() : "";
        String formattedTitle = activityTitle.toLowerCase();
        formattedTitle = TextUtils.capitalise(formattedTitle);
        return formattedTitle;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("CHECKIN_SOCIAL_DATA_KEY", mCheckInSocialDataBundle);
        outState.putString(CHECKIN_TYPE_KEY, checkInType);
        outState.putString(CHECKIN_SUBTYPE_KEY, checkInSubType);
    }

    public interface CompletionFragmentResultListener {
        /**
         * No-op listener for callers that need a non-null listener.
         */
        CompletionFragmentResultListener NULL = new CompletionFragmentResultListener() {
            @Override
            public void onCompletionFragmentSuccess(CheckInSocialDataBundle checkInSocialDataBundle) {

            }
        };

        void onCompletionFragmentSuccess(CheckInSocialDataBundle checkInSocialDataBundle);
    }
}
