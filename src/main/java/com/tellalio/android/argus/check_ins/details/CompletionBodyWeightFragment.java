/*
 * Shows the completion screen for a check-in: a toolbar coloured from the activity definition, a
 * one-page pager holding a LogUserActivityFragment, public/private toggles, tags, a note and the
 * user's avatar. Arguments from newInstance (or saved state) are read in onCreate, which also
 * starts the profile lookup and resolves the detail descriptor; onCreateView then builds and
 * colours the views. onRetrieved fills the avatar, title and note once the profile arrives. The
 * privacy buttons, tag dialog and note dialog all edit one shared CheckInSocialDataBundle, which
 * is saved with the instance state and handed with the log fragment to the host activity when
 * accept is pressed.
 */
package com.tellalio.android.argus.check_ins.details;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Privacy;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.model.ValueDefinition;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.details.sections.TagPresenter;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.DetailDescriptorResolver;
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddNoteDialogFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddTagsDialogFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.DynamicDistanceFormatter;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.BasicFragmentsViewPagerAdapter;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.HexImageView;
import com.tellalio.android.argus.view.XMLTypefaceToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Implements the tag-dialog and note callbacks and the profile listener, so edits and the profile
 * arrive back here as method calls.
 */
public class CompletionBodyWeightFragment extends OptionsFragment implements  AddTagsDialogFragment.ReturnValueFromAddTagsDialogFragment,
                                                                              AddNoteDialogFragment.NoteListener,
                                                                              UserProfileRetriever.UserRetrieveListener{

    public static final String TAG = CompletionBodyWeightFragment.class.getSimpleName();
    /**
     * The photo URI under this key is only read in onCreate and written back in
     * onSaveInstanceState; nothing else here uses it.
     */
    private final static String STATE_PARAM_TEMPORARY_IMAGE_URI = "TEMPORARY URI";
    private static final String LOG_TAG = CompletionBodyWeightFragment.class.getSimpleName();
    private static final String CHECKIN_TYPE_KEY = "CHECKIN_TYPE_KEY";
    private static final String CHECKIN_SUBTYPE_KEY = "CHECKIN_SUBTYPE_KEY";
    /**
     * Created in onCreateView; until then it is null, which onAttach checks before touching the
     * pager.
     */
    BasicFragmentsViewPagerAdapter userActivityResolverFragmentPager;
    private ViewPager mViewPager;
    private XMLTypefaceToggleButton privateSettingButton;
    private XMLTypefaceToggleButton publicSettingButton;
    private final DynamicDistanceFormatter dynamicDistanceFormatter = new DynamicDistanceFormatter();
    private final DurationFormatter durationFormatter = new DurationFormatter();
    private UserProfile mUserProfile;
    private Uri photoTakenByUserTemporaryUri;
    private CheckInSocialDataBundle mCheckInSocialDataBundle;
    private CheckInFragmentsDescriptor mDetailDescriptor;
    private FlowLayout mTagFlowLayout;
    private TagPresenter mTagPresenter;
    private ViewSwitcher mTagViewSwitcher;
    /**
     * Child indexes inside mTagViewSwitcher, found in initTagging and used by
     * insertTagViewsIntoLayout to show either the caption or the tag layout.
     */
    private int tagCaptionViewPosition;
    private int tagFlowViewPosition;
    private CompletionFragmentResultListener completionFragmentResultListener;
    private ViewGroup rootView;
    private HexImageView hexImageView;
    private TextView addNoteCaption;
    private TextView note;
    ActivityDefinition activityDefinition;
    float rootViewWidth;
    /**
     * These hold colour resource ids, not colour values; onCreate resolves them through
     * getResources().getColor before passing them to the presenter.
     */
    int tagTextColor = R.color.grey_colortxt;
    int tagOvalAndTagColor = R.color.grey_colortxt;
    private static final String CHECKIN_SOCIAL_DATA_KEY = "CHECKIN_SOCIAL_DATA_KEY";
    private static final String ARGUMENT_USER_PROFILE_KEY = "USER PROFILE";
    private static final String ARGUMENT_ACTIVITY_DEFINITION_KEY = "ACTIVITY DEFINITION";

    /**
     * Type and subtype select the activity definition later, and the social bundle is the data the
     * screen edits; all three go into the arguments that onCreate reads.
     */
    public static CompletionBodyWeightFragment newInstance(CheckInSocialDataBundle checkInSocialDataBundle, String type, String subType) {

        final Bundle args = new Bundle();
        CompletionBodyWeightFragment fragment = new CompletionBodyWeightFragment();
        args.putString(CHECKIN_TYPE_KEY, type);
        args.putString(CHECKIN_SUBTYPE_KEY, subType);
        args.putParcelable(CHECKIN_SOCIAL_DATA_KEY, checkInSocialDataBundle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the note dialog pre-filled with the bundle's current note, with this fragment set as
     * its target; the edited text is stored through setNote.
     */
    private View.OnClickListener openDialog = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AddNoteDialogFragment addNoteDialogFragment = AddNoteDialogFragment.newInstance(mCheckInSocialDataBundle.getNote());
            addNoteDialogFragment.setTargetFragment(CompletionBodyWeightFragment.this, 8343);
            addNoteDialogFragment.show(getFragmentManager(), "AddNoteDialogFragment");
        }
    };

    /**
     * The order here matters: type and subtype must be stored before getDetailDescriptor runs,
     * because that lookup goes through getActivityDefinition, which reads those two fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retrieval result arrives later in onRetrieved; the returned handle is passed to
        // disposeOnDetach, tying it to this fragment's attachment.
        final UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        disposeOnDetach(userProfileRetriever.retrieveCurrentProfile());

        dynamicDistanceFormatter.setIncludeUnits(true);
        dynamicDistanceFormatter.setRelativeUnitsHeight(1f);
        durationFormatter.setAlwaysFull(true);

        Bundle args = getArguments();
        // After a restart the saved state replaces the arguments; onSaveInstanceState writes the
        // same four keys, so either bundle can be read the same way.
        Bundle bundleContainingParameters = savedInstanceState != null? savedInstanceState : args;
        mCheckInSocialDataBundle = bundleContainingParameters.getParcelable(CHECKIN_SOCIAL_DATA_KEY);
        photoTakenByUserTemporaryUri = bundleContainingParameters.getParcelable(STATE_PARAM_TEMPORARY_IMAGE_URI);
        checkInSubType = bundleContainingParameters.getString(CHECKIN_SUBTYPE_KEY);
        checkInType = bundleContainingParameters.getString(CHECKIN_TYPE_KEY);
        // Falls back to the "AZAggSportCheckIn" descriptor when no activity definition matches the
        // type and subtype.
        mDetailDescriptor = getDetailDescriptor();

        mTagPresenter = new TagPresenter(getActivity());
        mTagPresenter.setTagTextColor(getResources().getColor(tagTextColor));
        mTagPresenter.setTagOvalAndIconColor(getResources().getColor(tagOvalAndTagColor));
        // Empties whichever bundle was read once its values sit in fields; later saves rebuild the
        // state from those fields.
        bundleContainingParameters.clear();
    }

    /**
     * The host activity implements this to receive the log fragment and the edited bundle when the
     * user accepts.
     */
    public interface CompletionFragmentResultListener {
        void onCompletionFragmentSuccess(LogUserActivityFragment fragment, CheckInSocialDataBundle checkInSocialDataBundle);
    }

    /**
     * The listener is set only if the activity implements the interface; otherwise the accept
     * button does nothing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof CompletionFragmentResultListener) {
            completionFragmentResultListener = (CompletionFragmentResultListener) activity;
        }
        // On a re-attach, when views were already built, the log page's action view is hidden
        // again.
        if (userActivityResolverFragmentPager != null) {
            final LogUserActivityFragment logUserActivityFragment = (LogUserActivityFragment)
                    userActivityResolverFragmentPager.instantiateItem(mViewPager, 0);
            if (logUserActivityFragment != null && logUserActivityFragment.mActionView != null) {
                logUserActivityFragment.mActionView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clearing the listener here means an accept click arriving after detach is ignored.
     */
    @Override
    public void onDetach() {
        completionFragmentResultListener = null;
        super.onDetach();
    }

    /**
     * Never null once onCreateView has run: an empty array stands in for a missing definition or
     * an empty value list.
     */
    private ValueDefinition[] mValueDefinitions;


    public ValueDefinition[] getValueDefinitions () {
        return mValueDefinitions;
    }

    /**
     * Builds the views, copies the activity definition's value definitions, works out toolbar and
     * status bar colours, and sets up the pager, accept button, toolbar, privacy buttons and tags
     * in that order.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.completion_bodyweight_fragment, container, false);
        privateSettingButton = (XMLTypefaceToggleButton) rootView.findViewById(R.id.completion_fragment_private_settings_private);
        publicSettingButton = (XMLTypefaceToggleButton) rootView.findViewById(R.id.completion_fragment_private_settings_public);
        mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager_motion_processor_launcher);

        hexImageView = (HexImageView)  rootView.findViewById(R.id.fragment_note_with_photo_avatar);
        addNoteCaption = (TextView)  rootView.findViewById(R.id.fragment_note_add_note);
        note = (TextView)  rootView.findViewById(R.id.fragment_note_with_photo_textview);

        // Kept in a field because newLogFragmentDefinition, called below while building the pager,
        // reads it from there.
        ActivityDefinition activityDefinition = getActivityDefinition();
        this.activityDefinition = activityDefinition;
        ValueDefinition[] definitions = null;
        if (activityDefinition != null) {
            List<ValueDefinition> valueDefinitions = activityDefinition.getValueDefinitions();
            if (valueDefinitions != null && !valueDefinitions.isEmpty()) {
                definitions = new ValueDefinition[valueDefinitions.size()];
                valueDefinitions.toArray(definitions);
            }
        }
        mValueDefinitions = definitions == null ? new ValueDefinition[0] : definitions;
        int toolbarColor = DetailsBackgroundColorResolver.getToolbarColor(activityDefinition);
        int statusColor = DetailsBackgroundColorResolver.getStatusBarColorForLollipop(activityDefinition);
        // A bright toolbar colour is swapped for the definition's icon colour, and the status bar
        // colour becomes that colour passed to ColorUtils.darkerColor with 0.2.
        if (ColorUtils.isBrightColor(toolbarColor)) {
            toolbarColor = activityDefinition.getIconColor();
            statusColor = ColorUtils.darkerColor(toolbarColor, 0.2f);
        }

        // The adapter holds exactly one page, the log fragment built by getFragmentsDefinitions.
        userActivityResolverFragmentPager = new BasicFragmentsViewPagerAdapter(LOG_TAG, getActivity().getSupportFragmentManager(), getFragmentsDefinitions());
        mViewPager.setAdapter(userActivityResolverFragmentPager);
        // Hides the log page's own action view, since this screen supplies its own accept button.
        final LogUserActivityFragment logUserActivityFragment =
                (LogUserActivityFragment) userActivityResolverFragmentPager.getItem(0);
        if (logUserActivityFragment != null && logUserActivityFragment.mActionView != null) {
            logUserActivityFragment.mActionView.setVisibility(View.GONE);
        }

        TintDrawableHelper tintDrawableHelper = new TintDrawableHelper(container.getContext());

        initAcceptButton();
        initToolbar(toolbarColor);
        initPrivateButtons(tintDrawableHelper, toolbarColor);
        initTagging();
        ColorUtils.setStatusBarColor(getActivity(), statusColor);

        return rootView;
    }

    /**
     * The user profile is added only when a definition exists and the profile has already been
     * retrieved; otherwise the log fragment gets only the definition, or empty arguments.
     */
    private BasicFragmentsViewPagerAdapter.FragmentDefinition newLogFragmentDefinition() {
        Context context = AppContextProvider.getContext();
        Bundle args = new Bundle();

        if (activityDefinition != null) {
            args.putParcelable(ARGUMENT_ACTIVITY_DEFINITION_KEY, activityDefinition);

            if (mUserProfile != null) {
                args.putParcelable(ARGUMENT_USER_PROFILE_KEY, mUserProfile);
            }
        }
        return new BasicFragmentsViewPagerAdapter.FragmentDefinition(
                context.getText(R.string.activity_launcher_log_title),
                LogUserActivityFragment.class,
                args
        );
    }

    /**
     * A list with a single entry, the log page.
     */
    private ArrayList<BasicFragmentsViewPagerAdapter.FragmentDefinition> getFragmentsDefinitions() {
        ArrayList<BasicFragmentsViewPagerAdapter.FragmentDefinition> fragmentDefinitions = new ArrayList<>();
        fragmentDefinitions.add(newLogFragmentDefinition());
        return fragmentDefinitions;
    }

    /**
     * Starts from the "AZAggSportCheckIn" descriptor and replaces it with the one named by the
     * definition's details layout when a definition is found.
     */
    private CheckInFragmentsDescriptor getDetailDescriptor() {
        ActivityDefinition activityDefinition = getActivityDefinition();
        CheckInFragmentsDescriptor detailDescriptor = DetailDescriptorResolver.getInstance().get("AZAggSportCheckIn");
        if (activityDefinition != null) {
            detailDescriptor = DetailDescriptorResolver.getInstance().get(activityDefinition.getDetailsLayout());
        }

        return detailDescriptor;
    }

    /**
     * Colours the button bar with the toolbar colour, links the two toggles so exactly one is
     * checked, and writes the choice into the social bundle.
     */
    private void initPrivateButtons(TintDrawableHelper tintDrawableHelper, int toolbarColor) {

        final View navigationBar = rootView.findViewById(R.id.completion_fragment_buttons);
        navigationBar.setBackgroundColor(toolbarColor);

        ColorStateList colorStateList = tintDrawableHelper.getDefaultColorStateList(
                toolbarColor,
                ContextCompat.getColor(getActivity(), R.color.default_toolbar_font_color),
                toolbarColor);

        // isArgusFbGbOrFbPlus returns true, so the white text state list always replaces the
        // default font colour one.
        if(isArgusFbGbOrFbPlus()) {
            colorStateList = tintDrawableHelper.getDefaultColorStateList(
                    toolbarColor,
                    ContextCompat.getColor(getActivity(), R.color.white),
                    toolbarColor);
        }

        // Only the PRIVATE int value checks the private button; any other stored value checks the
        // public one.
        boolean privateR = mCheckInSocialDataBundle.getPrivacy() == Privacy.PRIVATE.getIntValue();
        privateSettingButton.setChecked(privateR);
        publicSettingButton.setChecked(!privateR);
        publicSettingButton.setTextColor(colorStateList);
        privateSettingButton.setTextColor(colorStateList);

        // Listeners are attached after the initial setChecked calls, so setting up the buttons
        // does not write privacy back into the bundle.
        publicSettingButton.setOnCheckedChangeListener((checkable, checked) -> {
            privateSettingButton.setChecked(!checked);
            Privacy privacy = checked ? Privacy.PUBLIC : Privacy.PRIVATE;
            mCheckInSocialDataBundle.setPrivacy(privacy.getIntValue());
        });

        privateSettingButton.setOnCheckedChangeListener((checkable, checked) -> {
            publicSettingButton.setChecked(!checked);
            Privacy privacy = checked ? Privacy.PRIVATE : Privacy.PUBLIC;
            mCheckInSocialDataBundle.setPrivacy(privacy.getIntValue());
        });

    }
    /**
     * Looks the definition up again on every call from the current type and subtype; the result
     * may be null.
     */
    private ActivityDefinition getActivityDefinition() {
        return ActivityDefinitionsProvider.getInstance().getActivityForType(checkInType, checkInSubType);
    }

    /**
     * Builds the toolbar title: the capitalised activity title, followed by bold distance and bold
     * active duration joined by the infix string when a check-in exists and both formatters return
     * text. For example, a definition titled "RUNNING" is lower-cased to "running" before
     * TextUtils.capitalise runs.
     */
    private CharSequence getTitle() {
        // Casts the host activity, so this fragment expects to sit in
        // CompletionBodyWeightActivity.
        ICheckIn checkIn = ((CompletionBodyWeightActivity) getActivity()).getCheckIn();
        ActivityDefinition activityDefinition = getActivityDefinition();
        String typeDescription = TextUtils.capitalise((activityDefinition != null ? activityDefinition.getTitle() : "").toLowerCase());
        if (checkIn != null) {
            // Distance uses the profile's units, or UnitsType.DEFAULT when the profile is not yet
            // known.
            UnitsType unitsType = mUserProfile != null ? mUserProfile.getUnitsOrDefault() : UnitsType.DEFAULT;
            dynamicDistanceFormatter.setUnitsType(unitsType);
            CharSequence elapsedTimeText = durationFormatter.format(checkIn.getActiveDuration());
            CharSequence distanceText = dynamicDistanceFormatter.format(checkIn.getDistance());
            // If either part is null, only the type description is returned.
            if (elapsedTimeText != null && distanceText != null) {
                return android.text.TextUtils.concat(
                        typeDescription,
                        " ",
                        TextUtils.bold(distanceText),
                        getString(R.string.completion_activity_title_infix),
                        TextUtils.bold(elapsedTimeText)
                );
            }
        }
        return typeDescription;
    }

    /**
     * Paints the toolbar with the chosen colour, wires the back arrow, and sets text and icon
     * colours.
     */
    private void initToolbar(int toolbarColor) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_main);
        toolbar.setBackgroundColor(toolbarColor);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // Back is handled only while attached to a non-finishing activity; the keyboard is hidden
        // before onBackPressed.
        toolbar.setNavigationOnClickListener(view -> {
            if (ContextUtils.isAttachedToNotFinishing(CompletionBodyWeightFragment.this)) {
                KeyboardUtils.hideKeyboard(getActivity());
                getActivity().onBackPressed();
            }
        });

        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(getActivity(), R.color.default_toolbar_font_color));

        // Applies the default font colour first, then overwrites it with white when the check
        // returns true, which it currently always does.
        if (shouldSetToolbarTextAndIconColors()) {
            ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(getActivity(), R.color.white));
        }
    }

    private boolean shouldSetToolbarTextAndIconColors() {
        return isArgusFbGbOrFbPlus();
    }

    /**
     * Returns the constant true; the two callers use it to choose white text.
     */
    private boolean isArgusFbGbOrFbPlus() {
        return true;
    }

    /**
     * On click, fetches page 0 from the pager and passes it with the social bundle to the
     * listener, if one is attached.
     */
    private void initAcceptButton() {
        rootView.findViewById(R.id.toolbar_accept_button).setOnClickListener(v -> {
            if (completionFragmentResultListener != null) {
                LogUserActivityFragment logUserActivityFragment = (LogUserActivityFragment)
                        userActivityResolverFragmentPager.instantiateItem(mViewPager, 0);
                completionFragmentResultListener.onCompletionFragmentSuccess(logUserActivityFragment, mCheckInSocialDataBundle);
            }
        });
    }

    /**
     * Runs from onRetrieved, so the note text and the add-note click handler appear only after the
     * profile has loaded.
     */
    private void initNoteEditText() {
        note.setVisibility(View.VISIBLE);
        note.setText(mCheckInSocialDataBundle.getNote());

        addNoteCaption.setOnClickListener(openDialog);
    }

    /**
     * Skips all tag setup when there is no type; in that case the switcher and flow layout fields
     * stay unset.
     */
    private void initTagging() {
        if (getType() == null) {
            return;
        }
        TextView tagTextView = (TextView) rootView.findViewById(com.cyvoria.glucosebuddyfree.R.id.completion_activity_tag_textview);
        tagTextView.setText(mDetailDescriptor.getTagTextId());
        mTagFlowLayout = (FlowLayout) rootView.findViewById(R.id.completion_tag_gridview);
        mTagViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.tag_completion_view_switcher);
        // The positions are read from the switcher's own children, so they follow the layout order
        // rather than fixed numbers.
        tagCaptionViewPosition = mTagViewSwitcher.indexOfChild(tagTextView);
        tagFlowViewPosition = mTagViewSwitcher.indexOfChild(mTagFlowLayout);

        View containerView = rootView.findViewById(R.id.completion_activity_tag_container);
        // The whole tag area is hidden when the resolved descriptor has no tag fragment.
        if (!containsFragment(TagFragment.TAG)) {
            containerView.setVisibility(View.GONE);
            return;
        }

        CenteredCustomFontView tagIconFontView = (CenteredCustomFontView) rootView.findViewById(com.cyvoria.glucosebuddyfree.R.id.completion_activity_tag_icon);
        tagIconFontView.setText(ArgusIconMap.getInstance().get("USER_CUSTOM_TAG"));

        // Shows the tags already on the check-in before any editing.
        List<String> serverTags = mCheckInSocialDataBundle.getServerTags();
        insertTagViewsIntoLayout(serverTags);

        // The dialog gets the current tags, the stock tag list for this type and the descriptor's
        // dialog text; it is shown through the child fragment manager, and the chosen tags return
        // through updateSelectedTags.
        containerView.setOnClickListener(view -> {
            ArrayList<TagElement> tags = TagListFactory.getInstance().getTagsByType(getType());
            AddTagsDialogFragment addTagsFragment = AddTagsDialogFragment.newInstance(
                    mCheckInSocialDataBundle.getServerTags(), tags,
                    mDetailDescriptor.getTagDialogTextId());
            addTagsFragment.show(getChildFragmentManager(), "AddTagsDialogFragment");
        });
    }

    private boolean containsFragment(String fragmentKey) {
        return mDetailDescriptor.getFragment(fragmentKey) != null;
    }

    /**
     * Writes the same keys onCreate reads, so edits to privacy, tags and note survive a restart.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(CHECKIN_SOCIAL_DATA_KEY, mCheckInSocialDataBundle);
        outState.putParcelable(STATE_PARAM_TEMPORARY_IMAGE_URI, photoTakenByUserTemporaryUri);
        outState.putString(CHECKIN_SUBTYPE_KEY, checkInSubType);
        outState.putString(CHECKIN_TYPE_KEY, checkInType);
    }

    /**
     * Ignored when detached or when the activity is finishing; otherwise the tags are stored in
     * the bundle and redrawn.
     */
    @Override
    public void updateSelectedTags(List<String> serverTags) {
        if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            return;
        }

        mCheckInSocialDataBundle.setServerTags(serverTags);
        insertTagViewsIntoLayout(serverTags);
    }

    /**
     * An empty list shows the caption; otherwise each server tag becomes a TagElement, reusing a
     * stock element that matches while ignoring case, or creating a selected custom tag. For
     * example, tags ["Morning", "x"] against a stock list with "morning" yield the stock element
     * plus a custom "x".
     */
    private void insertTagViewsIntoLayout(List<String> serverTags) {
        if (serverTags.isEmpty()) {
            mTagViewSwitcher.setDisplayedChild(tagCaptionViewPosition);
        } else {
            mTagViewSwitcher.setDisplayedChild(tagFlowViewPosition);

            ArrayList<TagElement> stockTagList = TagListFactory.getInstance().getTagsByType(getType());

            ArrayList<TagElement> tags = new ArrayList<TagElement>();

            TagElement tagElement;
            // Tags keep the order of the server list; two server tags matching the same stock tag
            // add that element twice.
            for (String serverTag : serverTags) {
                tagElement = findTagElementByServerTag(stockTagList, serverTag);
                if (tagElement == null) {
                    // Custom tags use the server string as both name and server tag, with the
                    // USER_CUSTOM_TAG icon key.
                    tagElement = new TagElement(serverTag, "USER_CUSTOM_TAG", serverTag, true);
                    tagElement.setSelected(true);
                }
                tags.add(tagElement);
            }

            // These replace the grey colours set in onCreate with the food-details tag colour for
            // text, oval, icon and background.
            mTagPresenter.setTagTextColor(getResources().getColor(R.color.food_details_tag_text_color));
            mTagPresenter.setTagOvalAndIconColor(getResources().getColor(R.color.food_details_tag_text_color));
            mTagPresenter.setBackgroundOvalColor(getResources().getColor(R.color.food_details_tag_text_color));
            mTagPresenter.updateTagsInViewGroup(mTagFlowLayout, tags);
        }

    }

    /**
     * Linear scan returning the first case-insensitive match, or null when none matches.
     */
    private TagElement findTagElementByServerTag(List<TagElement> tagElements, String serverTag) {
        for (TagElement element : tagElements) {
            if (serverTag.equalsIgnoreCase(element.getServerTag())) {
                return element;
            }
        }
        return null;
    }

    private String checkInType;
    private String checkInSubType;

    /**
     * Also read by initTagging and the tag lookups; null when neither arguments nor saved state
     * carried a type.
     */
    @Override
    public String getType() {
        return checkInType;
    }

    @Override
    public String getSubtype() {
        return checkInSubType;
    }

    /**
     * Ignored if the fragment is gone or the activity is finishing; otherwise the profile is
     * stored, the avatar is loaded at the avatar_size dimension, and the title and note are filled
     * in.
     */
    @Override
    public void onRetrieved(UserProfile userProfile) {
        if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            return;
        }

        mUserProfile = userProfile;
        PicassoImageLoader.buildAvatarRequest(
                API.getUserProfilePictureUrl(userProfile.getId(),
                        getResources().getDimensionPixelSize(R.dimen.avatar_size)), hexImageView);
        // append adds to whatever text the title view already holds instead of replacing it.
        TextView headerText = (TextView) rootView.findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_text_view_title);
        headerText.append(getTitle());
        // Hides the log page's action view once more, as the page may have been recreated since
        // onCreateView.
        initNoteEditText();
        final LogUserActivityFragment logUserActivityFragment =
                (LogUserActivityFragment) userActivityResolverFragmentPager.instantiateItem(mViewPager, 0);
        if (logUserActivityFragment != null && logUserActivityFragment.mActionView != null) {
            logUserActivityFragment.mActionView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the note in the bundle first, then shows the bundle's value, so the view matches what
     * will be saved.
     */
    @Override
    public void setNote(String note) {
        mCheckInSocialDataBundle.setNote(note);
        this.note.setText(mCheckInSocialDataBundle.getNote());
    }
}
