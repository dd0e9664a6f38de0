/*
 * Shows and edits the social part of a check-in (photo, note, tagged friends and tags) and keeps
 * one CheckInSocialDataBundle current, handing it to the listener after each change. A
 * SocialCheckinFragmentState picked from the IS_PROFILE_VIEW_SCREEN flag supplies the photo view,
 * the note hint and the photo placeholder. Calls must come in order: onCreate reads the bundle
 * from saved state or arguments, onViewCreated keeps the root view, builds the state and requests
 * the user profile, and only then may setCheckinData wire tagging, friend tagging and the note
 * field. Picked photos and friend lists come back through onActivityResult, which stores them in
 * the bundle; photos are then scaled to the root view width.
 */
package com.tellalio.android.argus.check_ins.details;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.TagsFragment;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.DetailDescriptorResolver;
import com.tellalio.android.argus.check_ins.details.sections.fragments.PhotosFragment;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.DynamicDistanceFormatter;
import com.tellalio.android.argus.community.FriendsActivity;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.Permissions;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.settings.PictureProvider;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.utils.framework.DisposableFragment;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.ImageViewTarget;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Receives the current user's profile in onRetrieved, after the request started in onViewCreated.
 */
public class SocialCheckinFragment extends DisposableFragment implements UserProfileRetriever.UserRetrieveListener {

    private static final String LOG_TAG = "SocialCheckinFragment";

    private static final String IS_PROFILE_VIEW_SCREEN = "IS_PROFILE_VIEW_SCREEN";

    /**
     * rootView, noteEditText and photoViewTarget are package-private because the state classes
     * read or assign them; rootView is set in onViewCreated and must exist before any state is
     * built.
     */
    ViewGroup rootView;
    EditText noteEditText;
    /**
     * The single data object edited by every input here; the same instance goes to the listener
     * after each change and is saved under CHECKIN_SOCIAL_DATA_KEY.
     */
    private CheckInSocialDataBundle checkInSocialDataBundle;
    UserProfile userProfile;
    private TextView tagFriendsTextView;

    private String checkInType;
    private String checkInSubType;
    /**
     * Last non-zero root width seen by setupImageViewUsingGallery; it keeps its earlier value when
     * the view reports no width.
     */
    private float rootViewWidth;
    /**
     * Once set by setCustomPhoto, onRetrieved stops asking the state to load the profile photo.
     */
    private String customPhoto;

    private final DynamicDistanceFormatter dynamicDistanceFormatter = new DynamicDistanceFormatter();
    private final DurationFormatter durationFormatter = new DurationFormatter();

    private TagsFragment tagsFragment;
    private PhotosFragment photosFragment;
    private CheckInFragmentsDescriptor detailDescriptor;
    private PictureProvider pictureProvider = new PictureProvider();

    /**
     * Store current state of checkin fragment, e.g. what/if to show.
     * Default show post workout/profile note editor state
     */
    private SocialCheckinFragmentState state;

    /**
     * Asks for picture permissions and shows the take photo dialog once granted.
     */
    final View.OnClickListener startTakingPhoto = v -> PermissionsHandler.withContextOf(this)
            .tryToObtain(Permissions.Preset.SETTING_PICTURES, () -> {
                // The check is repeated inside the grant callback, so the dialog opens only while
                // the fragment is still attached to a non-finishing activity; requireActivity in
                // showTakePhotoDialog would throw otherwise.
                if (ContextUtils.isAttachedToNotFinishing(this)) {
                    showTakePhotoDialog("Add picture", null);
                }
            }, IfNotGrantedThen.DO_NOTHING);

    public static SocialCheckinFragment create() {
        // Defaults to the post workout/profile view mode.
        return create(true);
    }

    /**
     * Used to separate checkin fragment into two modes - for best picture selection
     * and for post workout/profile view display.
     */
    public static SocialCheckinFragment create(Boolean displayProfileViewInfo) {
        final SocialCheckinFragment fragment = new SocialCheckinFragment();
        final Bundle bundle = new Bundle();
        // The Boolean is unboxed here, so callers must pass a non-null value.
        bundle.putBoolean(IS_PROFILE_VIEW_SCREEN, displayProfileViewInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_checkin, container, false);
        // Looked up by id in the child fragment manager right after inflation; initTagging and
        // updateSelectedTags rely on it.
        tagsFragment = (TagsFragment) getChildFragmentManager().findFragmentById(R.id.tagsFragment);
        return view;
    }
    /**
     * Assigned by the state's init; every Picasso load of the check-in photo targets it, and the
     * pending load on it is cancelled before a new one starts.
     */
    ImageViewTarget photoViewTarget;

    /**
     * Starts as the NULL listener and setListener never stores null, so notifications need no null
     * checks.
     */
    private CompletionFragment.CompletionFragmentResultListener listener = CompletionFragment.CompletionFragmentResultListener.NULL;

    public void setListener(CompletionFragment.CompletionFragmentResultListener listener) {
        this.listener = listener == null ? CompletionFragment.CompletionFragmentResultListener.NULL : listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before initStateFromArguments, because the state's init finds its views
        // through rootView.
        rootView = ((ViewGroup) view);

        dynamicDistanceFormatter.setIncludeUnits(true);
        dynamicDistanceFormatter.setRelativeUnitsHeight(1.0F);

        durationFormatter.setAlwaysFull(true);

        // The mode comes from saved state if present, else from the arguments.
        initStateFromArguments(savedInstanceState);

        UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        // The profile request is disposed on detach, so onRetrieved is not called for a fragment
        // that has gone away. It comes after the state, which onRetrieved uses.
        disposeOnDetach(userProfileRetriever.retrieveCurrentProfile());
    }

    public void initStateFromArguments(Bundle savedInstanceState) {
        final Bundle arguments = getArguments(savedInstanceState);
        initState(arguments);
    }

    public Bundle getArguments(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        // Saved state wins because onSaveInstanceState writes both the data bundle and the current
        // mode into it; for example, after a restart in photo mode the saved false is used even if
        // the arguments held true.
        return savedInstanceState == null ? arguments : savedInstanceState;
    }

    private boolean containsFragment(String name) {
        // Needs detailDescriptor, which onCreate and setCheckinData assign.
        return detailDescriptor.getFragment(name) != null;
    }

    public void initUserProfilePhoto() {
    }

    public void showTakePhotoDialog(CharSequence caption, Runnable dismissListener) {
        // requireActivity throws when the fragment is not attached.
        pictureProvider.showTakePhotoDialog(
                requireActivity(),
                caption,
                4,
                dismissListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view exists, so only the data bundle is read here; the mode is applied
        // later in onViewCreated.
        initializeFieldsFromArguments(savedInstanceState);
        detailDescriptor = getDetailDescriptor();
    }

    public void initializeFieldsFromArguments(Bundle savedInstanceState) {
        final Bundle arguments = getArguments(savedInstanceState);
        if (arguments != null) {
            checkInSocialDataBundle = arguments.getParcelable("CHECKIN_SOCIAL_DATA_KEY");
        }
    }

    /**
     * Init post workout/profile view mode of fragment if {@param bundle}
     * have IS_PROFILE_VIEW_SCREEN true.
     */
    private void initState(Bundle bundle) {
        if (bundle != null) {
            // A non-null bundle without the key yields false, i.e. photo mode; only a missing
            // bundle falls back to the profile view.
            initState(bundle.getBoolean(IS_PROFILE_VIEW_SCREEN));

        } else {
            initDefaultState();
        }
    }

    /**
     * Init post workout/profile view mode or best picture selection mode depending on
     * boolean param.
     */
    public void initState(boolean isProfileViewScreen) {
        if (this.state != null) {
            // The old state clears its views before the new state's init replaces photoViewTarget
            // and noteEditText.
            this.state.clear();
        }

        if (isProfileViewScreen) {
            this.state = new ProfileViewScreenState(this);

        } else {
            this.state = new PhotoViewScreenState(this);
        }

        this.state.init();
    }

    /**
     * Init post workout/profile view mode as default state.
     */
    private void initDefaultState() {
        initState(true);
    }

    public void setCustomPhoto(final String customPhotoURL){
        this.customPhoto = customPhotoURL;

        Picasso instance = PicassoImageLoader.getInstance();
        // The pending load on the same target is cancelled first so an older request cannot finish
        // later and overwrite the custom photo; a failed load shows the state's placeholder.
        instance.cancelRequest(photoViewTarget);
        instance.load(customPhotoURL)
                .error(state.getPhotoPlaceholder())
                .into(photoViewTarget);
    }

    private ActivityDefinition getActivityDefinition() {
        return ActivityDefinitionsProvider.getInstance().getActivityForType(checkInType, checkInSubType);
    }

    private CheckInFragmentsDescriptor getDetailDescriptor() {
        ActivityDefinition activityDefinition = getActivityDefinition();

        // Used whenever no activity definition matches the current type and subtype.
        CheckInFragmentsDescriptor fallback = DetailDescriptorResolver.getInstance().get("AZAggSportCheckIn");

        CheckInFragmentsDescriptor detailDescriptor = activityDefinition != null
                ? DetailDescriptorResolver.getInstance().get(activityDefinition.getDetailsLayout())
                : fallback;
        return detailDescriptor;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Only the low 16 bits are compared, so bits set above them do not stop the 1234 match.
        if ((requestCode & 0xFFFF) == 1234) {
            handleActivityResultFriendFinder(data);
        }

        // Every OK result is also handed to the picture provider, including friend-finder results.
        handleTakenPhono(requestCode, resultCode, data);
    }

    private void handleTakenPhono(int requestCode, int resultCode, Intent data) {
        pictureProvider.onActivityResult(getActivity(), requestCode, resultCode, data, new DefaultCallback() {
            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                // A null file leaves the bundle and the listener untouched.
                if (imageFile==null){
                    return;
                }
                Uri imageUri = Uri.fromFile(imageFile);
                // Stored before choosing a display path because setupImageViewFromImageUri reads
                // the URI from the bundle.
                checkInSocialDataBundle.setImageUri(imageUri);
                // 7458 renders the given URI through the gallery path, 7459 re-reads the bundle
                // URI; any other code only stores the URI.
                switch (requestCode) {
                    case 7458: {
                        setupImageViewUsingGallery(imageUri);
                        break;
                    }
                    case 7459:
                        setupImageViewFromImageUri();
                        break;
                }
                listener.onCompletionFragmentSuccess(checkInSocialDataBundle);
            }
        });
    }

    private void handleActivityResultFriendFinder(Intent data) {
        ArrayList<UserPointer> taggedUsers = data.getExtras().getParcelableArrayList("TAGGED_USERS_KEY");
        // A missing list leaves tagged users and label unchanged; an empty list replaces them and
        // the label falls back to the tag-friends caption.
        if (taggedUsers == null) {
            return;
        }

        checkInSocialDataBundle.setTaggedUsers(taggedUsers);
        listener.onCompletionFragmentSuccess(checkInSocialDataBundle);
        tagFriendsTextView.setText(getFriendsTagText(taggedUsers));
    }

    private CharSequence getFriendsTagText(ArrayList<UserPointer> taggedUsers) {
        // Null or empty gives the plain caption; one friend gives the with-prefix followed by that
        // friend's name in bold.
        if (taggedUsers == null || taggedUsers.isEmpty()) {
            return getString(R.string.tag_friends_caption);
        } else if (taggedUsers.size() == 1) {
            String friendName = taggedUsers.get(0).getPointerName();
            CharSequence s = TextUtils.bold(friendName);
            return android.text.TextUtils.concat(getString(R.string.completion_fragment_with), s);
        } else {
            String formatText = getString(R.string.completion_fragment_multiple_friends_format);
            // For example, three friends fill the multiple-friends format with 3, shown in bold
            // after the with-prefix.
            CharSequence s = TextUtils.bold(String.format(formatText, taggedUsers.size()));
            return android.text.TextUtils.concat(getString(R.string.completion_fragment_with), s);
        }
    }


    private void initNoteEditText() {
        // Set the note text to display saved note
        noteEditText.setText(checkInSocialDataBundle.getNote());
        // Places the cursor after the restored text.
        noteEditText.setSelection(noteEditText.getText().length());
        // The watcher is added after setText, so loading the saved note does not notify the
        // listener.
        noteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit stores the full current text and notifies the listener.
                checkInSocialDataBundle.setNote(s.toString());
                listener.onCompletionFragmentSuccess(checkInSocialDataBundle);
            }
        });
    }

    private Drawable arrowToRight(Context context) {
        TintDrawableHelper tintDrawableHelper = new TintDrawableHelper(context);
        return tintDrawableHelper.getControlDrawable(null, null, null,
                R.drawable.button_go_to_mtrl_am_alpha);
    }

    private void initTagFriends() {
        View container = rootView.findViewById(R.id.tag_friends_container);

        // Blood pressure check-ins never show friend tagging; the type match ignores case.
        if ("bloodpressure".equalsIgnoreCase(checkInType)) {
            container.setVisibility(View.GONE);
            return;
        }

        // Shown only when the detail descriptor includes a CommunityFragment.
        if (containsFragment("CommunityFragment")) {
            container.setVisibility(View.VISIBLE);

            ImageButton arrow = rootView.findViewById(R.id.tag_friends_arrow);
            Drawable dr = arrowToRight(rootView.getContext());
            arrow.setImageDrawable(dr);
            tagFriendsTextView = rootView.findViewById(R.id.tag_friends);
            tagFriendsTextView.setText(getFriendsTagText(checkInSocialDataBundle.getTaggedUsers()));
            // Opens FriendsActivity with the current tags; the chosen list returns through
            // onActivityResult to handleActivityResultFriendFinder.
            container.setOnClickListener(v -> FriendsActivity.start(this, checkInSocialDataBundle.getTaggedUsers()));
        } else {
            container.setVisibility(View.GONE);
        }
    }

    private void initTagging() {
        // The same listener is passed on, so tag changes notify it just like note and photo
        // changes.
        tagsFragment.initTagging(checkInType, checkInSubType, checkInSocialDataBundle,
                listener, detailDescriptor.getTagDialogTextId());
    }

    public void initDisplayPhoto(ICheckIn iCheckIn) {
        // The single check-in is wrapped in a list for PhotosFragment.refresh; the child fragment
        // is looked up again on each call.
        ArrayList<ICheckIn> checkIns = new ArrayList<>(Collections.singletonList(iCheckIn));
        photosFragment = (PhotosFragment) getChildFragmentManager().findFragmentById(R.id.photosFragment);
        photosFragment.refresh(checkIns);
    }

    public Dialog createDiscardPhotoDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(rootView.getContext());
        // Not cancelable, so the user must answer; Yes runs clearPhoto and No does nothing.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(getString(R.string.completion_activity_dialog_title));
        alertDialogBuilder.setMessage(getString(R.string.completion_activity_dialog_message));
        alertDialogBuilder.setNegativeButton(getString(R.string.global_no), null);
        alertDialogBuilder.setPositiveButton(getString(R.string.global_yes), (dialog, which) -> clearPhoto());

        return alertDialogBuilder.create();
    }

    private void clearPhoto() {
        // Only the URI in the data bundle is cleared.
        checkInSocialDataBundle.setImageUri(null);
    }

    private void setupImageViewFromImageUri() {
        // Each guard returns quietly: finishing activity, no image URI, or no view yet.
        if (ContextUtils.isGoneOrFinishing(getActivity())) {
            return;
        }

        if (checkInSocialDataBundle.getImageUri() == null) {
            return;
        }

        if (rootView == null) {
            return;
        }

        float rootViewWidth1;
        if (rootView.getWidth() != 0) {
            rootViewWidth1 = rootView.getWidth();
        } else if (rootView.getMeasuredWidth() != 0) {
            rootViewWidth1 = rootView.getMeasuredWidth();
        } else {
            // Before the first layout both widths are 0, so a one-shot listener removes itself
            // after layout and reruns the whole method, guards included.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewUtils.removeOnGlobalLayoutListener(rootView.getViewTreeObserver(), this);
                    setupImageViewFromImageUri();
                }
            });
            return;
        }

        if (photoViewTarget == null) {
            return;
        }

        int newWidth = (int) rootViewWidth1;
        // Starts square; file URIs get their real aspect ratio below.
        int newHeight = newWidth; // Will set to actual value in the code below

        if ("file".equals(checkInSocialDataBundle.getImageUri().getScheme())) {
            try {
                java.net.URI imageURI = new URI(checkInSocialDataBundle.getImageUri().toString());
                File file = new File(imageURI);
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                // Decodes only the image bounds, so outWidth and outHeight are filled without
                // loading pixels.
                bitmapOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapOptions);

                // For example, a root width of 1080 and a 4000x3000 image give ratio 0.75 and a
                // height of 810.
                float imageRatio = bitmapOptions.outHeight / (float) bitmapOptions.outWidth;
                newHeight = (int) ((float) newWidth * imageRatio);
            } catch (Throwable t) {
                // On any failure the height stays equal to the width.
                Log.e(LOG_TAG, "Could not decode bitmap size!", t);
            }
        }

        Picasso instance = PicassoImageLoader.getInstance();
        // Cancels the pending load so an older image cannot land after this one.
        cancelCurrentPhotoLoading();
        instance.load(checkInSocialDataBundle.getImageUri())
                .resize(newWidth, newHeight)
                .placeholder(state.getPhotoPlaceholder())
                .into(photoViewTarget);
    }

    private void setupImageViewUsingGallery(Uri imageUri) {
        try {
            // Unlike setupImageViewFromImageUri, this path does not wait for layout; it keeps the
            // last stored width.
            if (rootView.getWidth() != 0) {
                rootViewWidth = rootView.getWidth();
            } else if (rootView.getMeasuredWidth() != 0) {
                rootViewWidth = rootView.getMeasuredWidth();
            }

            if (checkInSocialDataBundle.getImageUri() == null) {
                return;
            }

            int newWidth = (int) rootViewWidth;
            int newHeight = (int) rootViewWidth; // Will set to actual value in the code below

            if ("file".equals(checkInSocialDataBundle.getImageUri().getScheme())) {
                try {
                    java.net.URI imageURI = new URI(checkInSocialDataBundle.getImageUri().toString());
                    File file = new File(imageURI);
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    bitmapOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapOptions);

                    float imageRatio = bitmapOptions.outHeight / (float) bitmapOptions.outWidth;
                    newHeight = (int) ((float) newWidth * imageRatio);
                } catch (Throwable t) {
                    Log.e(LOG_TAG, "Could not decode bitmap size!", t);
                }
            }

            Picasso instance = PicassoImageLoader.getInstance();
            // The given URI is preferred; the bundle URI is used only when none is passed.
            if (imageUri != null) {
                cancelCurrentPhotoLoading();
                instance.load(imageUri)
                        .resize(newWidth, newHeight)
                        .placeholder(state.getPhotoPlaceholder())
                        .into(photoViewTarget);

            } else if (checkInSocialDataBundle.getImageUri() != null) {
                cancelCurrentPhotoLoading();
                instance.load(checkInSocialDataBundle.getImageUri())
                        .placeholder(state.getPhotoPlaceholder())
                        .resize(newWidth, newHeight)
                        .into(photoViewTarget);
            }
        } catch (Exception e) {
            // Any exception ends the method after being printed.
            e.printStackTrace();
        }
    }

    void cancelCurrentPhotoLoading() {
        // getContext must be non-null, so the fragment must be attached.
        PicassoImageLoader.cancelCurrent(getContext().getApplicationContext(), photoViewTarget);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The data bundle and the mode are saved. When restoring, initializeFieldsFromArguments
        // reads the data back from the same key.
        outState.putParcelable("CHECKIN_SOCIAL_DATA_KEY", checkInSocialDataBundle);
        final Bundle arguments = getArguments();
        // The live state decides the mode; without one, the argument flag is used, and missing
        // arguments count as profile view to match initDefaultState.
        outState.putBoolean(IS_PROFILE_VIEW_SCREEN, state != null
                ? state instanceof ProfileViewScreenState
                : arguments == null || arguments.getBoolean(IS_PROFILE_VIEW_SCREEN));
    }


    @Override
    public void onRetrieved(UserProfile userProfile) {
        // The profile may arrive after the fragment has detached or its activity started
        // finishing.
        if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            return;
        }

        this.userProfile = userProfile;

        // The profile is still stored, but a custom photo is not replaced by the profile photo.
        if (customPhoto != null) {
            return;
        }

        state.initUserProfilePhoto();
    }

    public void setCheckinData(String checkInType, CheckInSocialDataBundle checkInSocialDataBundle) {
        setCheckinData(checkInType, null, checkInSocialDataBundle);
    }

    /**
     * The bundle must be non-null and onViewCreated must have run, since tagging, friend tagging
     * and the note field use views found there.
     */
    public void setCheckinData(String checkInType, String checkInSubType, CheckInSocialDataBundle checkInSocialDataBundle) {
        this.checkInType = checkInType;
        this.checkInSubType = checkInSubType;
        this.checkInSocialDataBundle = checkInSocialDataBundle;
        this.checkInSocialDataBundle.setImageUri(checkInSocialDataBundle.getImageUri());
        // Recomputed now that type and subtype are known.
        detailDescriptor = getDetailDescriptor();

        // Each init reads detailDescriptor or the bundle set just above.
        initTagging();
        initTagFriends();
        initNoteEditText();

    }

    public CheckInSocialDataBundle getCheckinData() {
        return checkInSocialDataBundle;
    }

    public void setCheckinData(CheckInSocialDataBundle checkInSocialDataBundle) {
        setCheckinData(null, null, checkInSocialDataBundle);
    }

    public void updateSelectedTags(List<String> selectedTagsKeys) {
        // Delegates to the tags fragment found in onCreateView.
        tagsFragment.updateSelectedTags(selectedTagsKeys);
    }

    public void updateNote(String note) {
        // setText fires the note watcher once setCheckinData has added it, so the bundle is
        // updated and the listener notified.
        noteEditText.setText(note);
    }
}
