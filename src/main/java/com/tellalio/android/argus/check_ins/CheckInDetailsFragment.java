/*
 * Shows the details of a group of check-ins. It works out which check-ins to show from the
 * arguments or the saved state, picks a section descriptor by check-in type and subtype, and adds
 * that descriptor's child fragments into a scrollable and a non-scrollable container under a
 * colour-filling toolbar. When only an id is known, the check-in is first fetched from the API. A
 * check-in without an id is pushed through the bound sync service, and its id then enables
 * comments, likes and sharing. Scroll callbacks drive the toolbar colour height, the title and
 * shadow alpha and the share button's scale. The sync service is bound in onAttach and unbound in
 * onDetach, and the child sections call back here to add, update or remove check-ins.
 */
package com.tellalio.android.argus.check_ins;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.addmulticheckin.AddMultiCheckinActivity;
import com.tellalio.android.argus.addmulticheckin.FoodSelectionMode;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.Comment;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Like;
import com.tellalio.android.argus.api.model.MutableCheckIn;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.ShareGetMessageResponse;
import com.tellalio.android.argus.api.model.ShareResponse;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.CheckInRequest;
import com.tellalio.android.argus.api.request.CommentsAndLikesRequest;
import com.tellalio.android.argus.api.request.EndPointType;
import com.tellalio.android.argus.api.request.LikeRequest;
import com.tellalio.android.argus.api.request.ShareGetMessageRequest;
import com.tellalio.android.argus.api.request.ShareRequest;
import com.tellalio.android.argus.api.request.UnlikeRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.calories.activity.GoalWeightSetupActivity;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.CompletionActivity;
import com.tellalio.android.argus.check_ins.details.CompletionBodyWeightActivity;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.DetailDescriptorResolver;
import com.tellalio.android.argus.check_ins.details.sections.fragments.CheckinDetailFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.DevCheckinInfoDialogFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.NoteFragment;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.common.ReportProblemComponent;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.files.FileDirectory;
import com.tellalio.android.argus.files.FileDirectoryImpl;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.Permissions;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.rate.TechnicalSupportPresenter;
import com.tellalio.android.argus.reports.App;
import com.tellalio.android.argus.reports.ReportsActivity;
import com.tellalio.android.argus.settings.SocialSettingsActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ShareIntentBuilder;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;
import com.tellalio.android.argus.utils.framework.DisposableFragment;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText;
import com.tellalio.android.argus.view.CustomScrollView;
import com.tellalio.android.argus.view.FillingView;
import com.tellalio.android.argus.view.FloatingActionButton;
import com.facebook.appevents.AppEventsLogger;
import com.fasterxml.jackson.annotation.JsonIgnore;

import hell.views.ExtendedViewFlipper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

/**
 * The fragment answers four kinds of callback: the single check-in fetch started in onViewCreated,
 * change notifications from the child sections (each section gets attachCallback(this)), technical
 * support screen calls, and profile retrieval, which is what turns on the like button.
 */
public class CheckInDetailsFragment extends DisposableFragment implements API.OnAPIAsyncResponseWeak<CheckIn>, ICheckInChangedListener, TechnicalSupportPresenter.Screen, UserProfileRetriever.UserRetrieveListener {

    /**
     * These keys are shared by the factory methods and onSaveInstanceState, so a restored fragment
     * is parsed by the same analyzeArguments branches as a fresh one.
     */
    public static final String ARGUMENT_CHECK_IN_ID_KEY = "CHECK_IN_ID";
    public static final String ARGUMENT_CHECK_INS_KEY = "CHECK_INS";
    public static final String ARGUMENT_CHECK_IN_TYPE_KEY = "TYPE";
    public static final String ARGUMENT_CHECK_IN_SUBTYPE_KEY = "SUBTYPE";
    public static final String ARGUMENT_CHECK_IN_USER_ID_KEY = "USER_ID";
    public static final String ARGUMENT_IHR_MEASUREMENT_SETUP = "IHR_SETUP";


    /**
     * The same key is reused to pass the photo on to a NoteFragment's arguments in
     * setUpNoteFragment.
     */
    public static final String CUSTOM_PHOTO = "CUSTOM_PHOTO";
    public static final String PREF_ONBOARDING = "mOnBoarding";
    private static final String LOG_TAG = "CheckInDetailsFragment";
    /**
     * setShareButtonEnabled(false) schedules unlockShareButton after this many milliseconds, so a
     * disabled share button comes back by itself even if no chooser result ever arrives.
     */
    private static final int SHARE_BUTTON_AUTO_UNLOCK_DELAY_MILIS = 1000;
    /**
     * This request code is passed to startActivityForResult for the share chooser.
     * onActivityResult matches it to re-enable the share button.
     */
    private static final int SHARE_INTENT_CHOOSER_REQUEST_CODE = 1337;
    /**
     * This pattern is handed to fileDirectory.compressBitmapAndSave together with the screenshot
     * bitmap.
     */
    private static final String DATE_PATTERN = "yyyyMMdd_HHmmss";
    private static final String FROM_FB_KEY = "FROM_FB";
    private static final String TAG_TO_SELECT = "TAG_TO_SELECT";

    /**
     * These page indices are passed to toolbarMenuFlipper.setDisplayedChild, so they must match
     * the order of the flipper's children in the toolbar layout.
     */
    private static final int TOOLBAR_MENU_FLIPPER_PAGE_PROGRESS = 0;
    private static final int TOOLBAR_MENU_FLIPPER_PAGE_SOCIAL = 1;
    private static final int TOOLBAR_MENU_FLIPPER_PAGE_FORCE_SYNC = 2;
    private static final int TOOLBAR_MENU_FLIPPER_PAGE_DOWNLOAD_COMMENTS = 3;


    private final Handler deleteButtonHandler = new Handler();
    private CompositeDisposable disposables;
    private ProgressDialog dialog;
    /**
     * This dialog is shown by syncData for any type other than heartrate, and it is dismissed by
     * the force-sync listener on success or failure.
     */
    private ProgressDialog ringProgressDialog = null;
    private ActivityDefinition activityDefinition = null;
    /**
     * The descriptor is resolved in onCreate from the details layout name. It owns the section
     * fragment list and the layout flags: non-scrollable sections, share button position,
     * scrolling, social and edit availability.
     */
    private CheckInFragmentsDescriptor checkInFragmentsDescriptor;

    private FrameLayout root;
    /**
     * A non-empty value puts the screen into onboarding mode: a back arrow and a next button in
     * the toolbar, no menu, settings or social toolbar items, and a hidden share button.
     */
    private String isIHRMeasurementSetUpCalled;
    private FillingView toolbar;
    private FrameLayout notScrollableContainer;
    private View notScrollableShadowTop;
    private View notScrollableShadowBottom;
    private LinearLayout notScrollableFragmentsContainer;
    private LinearLayout scrollableFragmentsContainer;
    private CustomScrollView scrollView;
    private View toolbarShadow;
    private TextView toolbarTextView;
    private FloatingActionButton shareButton;
    private ArrayList<ICheckIn> checkIns;
    private String customPhoto;
    private String checkInId;
    private String checkInUserId;
    private String checkInType;
    private String checkInSubtype;
    private String tagToSelect;
    /**
     * This connection is set in onAttach and nulled in onDetach. ServiceConnectionImplementation
     * checks it for null so that callbacks arriving after detach neither store a binder nor
     * rebind.
     */
    @Nullable
    private ServiceConnection serviceConnection;
    /**
     * The binder stays null until onServiceConnected and again after a disconnect. While it is
     * null, syncData only records a deferred request.
     */
    @Nullable
    private CheckInsSyncServiceBinder syncServiceBinder;
    /**
     * The handler runs on the main looper. It carries the delayed share-button unlock, and the
     * fetch callbacks clear everything queued on it.
     */
    private Handler handler;
    /**
     * syncData sets this when it is called before the service is bound. onServiceConnected clears
     * it and runs the sync once, provided a session exists.
     */
    private boolean forceSyncWhenConnectedToSyncService;
    private CenteredCustomFontViewWithText comments;
    private CenteredCustomFontViewWithText likes;
    private CenteredCustomFontView forceSyncCheckIn;
    private CenteredCustomFontView retyDownloadComments;
    private ExtendedViewFlipper toolbarMenuFlipper;
    /**
     * The use case receives the whole check-in list and a callback that finishes the activity once
     * deletion is done.
     */
    private DeleteCheckInsUseCase deleteCheckInsUseCase = new DeleteCheckInsUseCase();
    /**
     * This runnable is posted with a delay by setShareButtonEnabled(false). It is removed before
     * each repost, so only one unlock is pending at a time.
     */
    private final Runnable unlockShareButton = () -> setShareButtonEnabled(true);
    /**
     * Built at construction from the application context and its external files directory.
     * Screenshots for sharing are saved through it.
     */
    private FileDirectory fileDirectory = new FileDirectoryImpl(AppContextProvider.getContext(), AppContextProvider.getContext().getExternalFilesDir(null));
    private IHRPreferences prefs;
    private boolean fromFB;
    private CleverTapEventsLogger cleverTapEventsLogger;
    private AppEventsLogger eventsLogger;

    /**
     * The public no-argument constructor lets the framework re-create the fragment. All state
     * comes back through the arguments bundle or the saved state.
     */
    public CheckInDetailsFragment() {
    }

    /**
     * Delegates with a null custom photo. The CUSTOM_PHOTO key is still written with a null value,
     * so analyzeArguments finds the key and sets customPhoto to null.
     */
    public static CheckInDetailsFragment newInstance(
            ArrayList<ICheckIn> checkIns) {
        return newInstance(null, checkIns);
    }

    /**
     * This is the path for freshly completed check-ins. The list is stored under
     * ARGUMENT_CHECK_INS_KEY, so analyzeArguments derives type, subtype, id and user from the list
     * rather than from separate keys.
     */
    public static CheckInDetailsFragment newInstance(String customPhoto, ArrayList<ICheckIn> checkIns) {
        CheckInDetailsFragment checkInDetailsPagerFragment = new CheckInDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(CheckInDetailsFragment.ARGUMENT_CHECK_INS_KEY, checkIns);
        bundle.putString(CUSTOM_PHOTO, customPhoto);
        checkInDetailsPagerFragment.setArguments(bundle);
        return checkInDetailsPagerFragment;
    }

    /**
     * Stores the list together with FROM_FB_KEY. analyzeArguments reads that flag only inside the
     * check-in list branch.
     */
    public static CheckInDetailsFragment newInstance(ArrayList<ICheckIn> checkIns, boolean fromFb) {
        CheckInDetailsFragment checkInDetailsPagerFragment = new CheckInDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(CheckInDetailsFragment.ARGUMENT_CHECK_INS_KEY, checkIns);
        bundle.putBoolean(FROM_FB_KEY, fromFb);
        checkInDetailsPagerFragment.setArguments(bundle);
        return checkInDetailsPagerFragment;
    }

    /**
     * The tag is read back in analyzeArguments and copied into the descriptor's tagToSelect in
     * onCreate, after the descriptor has been resolved.
     */
    public static CheckInDetailsFragment newInstanceWithTag(ArrayList<ICheckIn> checkIns, String tag) {
        CheckInDetailsFragment checkInDetailsPagerFragment = new CheckInDetailsFragment();
        Bundle bundle = createArguments(checkIns);
        bundle.putString(TAG_TO_SELECT, tag);
        checkInDetailsPagerFragment.setArguments(bundle);
        return checkInDetailsPagerFragment;
    }

    /**
     * Builds the base bundle holding only the check-in list. The callers then add their own extra
     * key.
     */
    private static Bundle createArguments(ArrayList<ICheckIn> checkIns) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(CheckInDetailsFragment.ARGUMENT_CHECK_INS_KEY, checkIns);
        return bundle;
    }

    /**
     * Any non-empty ihrSetup string switches the screen into onboarding mode; see
     * setUpGenerateInsightReportButton and initializeViews.
     */
    public static CheckInDetailsFragment newInstance(ArrayList<ICheckIn> checkIns, String ihrSetup) {
        CheckInDetailsFragment checkInDetailsPagerFragment = new CheckInDetailsFragment();
        Bundle bundle = createArguments(checkIns);
        bundle.putString(ARGUMENT_IHR_MEASUREMENT_SETUP, ihrSetup);
        checkInDetailsPagerFragment.setArguments(bundle);
        return checkInDetailsPagerFragment;
    }


    /**
     * This is the id-based path. analyzeArguments takes the id branch, and onViewCreated fetches
     * the check-in with a CheckInRequest because no list is present.
     */
    public static CheckInDetailsFragment newInstanceFrom(String checkInType, String checkInSubtype, String checkInId, String userId, String ihrSetup) {
        CheckInDetailsFragment checkInDetailsPagerFragment = new CheckInDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_CHECK_IN_TYPE_KEY, checkInType);
        bundle.putString(ARGUMENT_CHECK_IN_SUBTYPE_KEY, checkInSubtype);
        bundle.putString(ARGUMENT_CHECK_IN_USER_ID_KEY, userId);
        bundle.putString(ARGUMENT_CHECK_IN_ID_KEY, checkInId);
        bundle.putString(ARGUMENT_IHR_MEASUREMENT_SETUP, ihrSetup);
        checkInDetailsPagerFragment.setArguments(bundle);
        return checkInDetailsPagerFragment;
    }

    /**
     * Without an id or a list, analyzeArguments takes its last branch. No fetch happens, no
     * sections are added, and handleToolbarMenuState hides the toolbar menu flipper.
     */
    public static CheckInDetailsFragment newInstanceFrom(String checkInType, String checkInSubtype, String checkInUserId, String ihrSetup) {
        CheckInDetailsFragment checkInDetailsPagerFragment = new CheckInDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_CHECK_IN_TYPE_KEY, checkInType);
        bundle.putString(ARGUMENT_CHECK_IN_SUBTYPE_KEY, checkInSubtype);
        bundle.putString(ARGUMENT_CHECK_IN_USER_ID_KEY, checkInUserId);
        bundle.putString(ARGUMENT_IHR_MEASUREMENT_SETUP, ihrSetup);
        checkInDetailsPagerFragment.setArguments(bundle);
        return checkInDetailsPagerFragment;
    }

    /**
     * The order matters here: analyzeArguments must fill checkInType and checkInSubtype before the
     * activity definition and the descriptor are looked up from them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new CompositeDisposable();
        setHasOptionsMenu(true);
        this.handler = new Handler(Looper.getMainLooper());

        eventsLogger = AppEventsLogger.newLogger(getActivity());
        cleverTapEventsLogger = new CleverTapEventsLogger();

        // If the arguments carry no type, this call finishes the hosting activity, but onCreate
        // still continues with the lookups below.
        analyzeArguments(savedInstanceState);

        // Created here because requireActivity() is available from onCreate onward.
        // handleReportProblem relies on it.
        reportProblemComponent = new ReportProblemComponent(requireActivity());

        // The definition may be null for an unknown type or subtype. Later steps check for that:
        // addFragmentsIntoContainer adds nothing, and the colour resolvers and initFab take their
        // own null branches.
        activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(checkInType, checkInSubtype);
        // Without a definition, the fixed layout name "AZAggSportCheckIn" is used, so a descriptor
        // is still resolved.
        String detailsLayoutName = activityDefinition == null ? "AZAggSportCheckIn" : activityDefinition.getDetailsLayout();
        DetailDescriptorResolver resolver = new DetailDescriptorResolver();
        this.checkInFragmentsDescriptor = resolver.get(detailsLayoutName);
        // A tag given through newInstanceWithTag overrides whatever tagToSelect the resolved
        // descriptor carried.
        if (tagToSelect != null) {
            checkInFragmentsDescriptor.tagToSelect = tagToSelect;
        }
    }

    /**
     * The saved state takes precedence over the arguments. Because both use the same keys, a
     * restore that saved a list takes the list branch, and one that saved only fields takes the id
     * or the type branch.
     */
    private void analyzeArguments(Bundle savedInstanceState) {
        Bundle arguments = savedInstanceState != null ? savedInstanceState : getArguments();

        // With neither bundle present, checkInType stays null, so wrongDataInitialization logs and
        // finishes the activity.
        if (arguments == null) {
            wrongDataInitialization(null);
            return;
        }

        // The onboarding flag and the tag are read before the branches, so they apply to every
        // start scenario.
        if (arguments.containsKey(ARGUMENT_IHR_MEASUREMENT_SETUP)) {
            isIHRMeasurementSetUpCalled = arguments.getString(ARGUMENT_IHR_MEASUREMENT_SETUP);
        }

        if (arguments.containsKey(TAG_TO_SELECT)) {
            tagToSelect = arguments.getString(TAG_TO_SELECT);
        }

        // The fragment may be started from two different scenarios:
        // - completing new checkins,
        // - or selecting from list of existing checkins.

        // For scenario A, checkins are passed in the arguments,
        // for scenario B checkin id with type, subtype and user id are passed.
        if (arguments.containsKey(CUSTOM_PHOTO)) {
            // customPhoto only reaches the screen through setUpNoteFragment, when a NoteFragment
            // section is added.
            customPhoto = arguments.getString(CUSTOM_PHOTO);
        }

        // List branch. The representative check-in is whatever APIObjectUtils.getOldestCheckIn
        // returns, and it supplies type, subtype, id and user id. Its id may be null for a
        // check-in not yet synced.
        if (arguments.containsKey(ARGUMENT_CHECK_INS_KEY)) {

            checkIns = arguments.getParcelableArrayList(ARGUMENT_CHECK_INS_KEY);

            // The flag is only read when a list is present, so it defaults to false in the
            // id-based branches.
            if (arguments.containsKey(FROM_FB_KEY)) {
                fromFB = arguments.getBoolean(FROM_FB_KEY);
            }

            // An empty or null list leaves checkInType null, which leads to the finish in
            // wrongDataInitialization.
            if (checkIns != null && checkIns.size() > 0) {

                // The variable holds the result of getOldestCheckIn. The assert documents that a
                // non-empty list must yield a check-in.
                ICheckIn youngestCheckin = APIObjectUtils.getOldestCheckIn(checkIns);
                Asserts.assertNotNull(youngestCheckin);

                checkInType = youngestCheckin.getType();
                checkInSubtype = youngestCheckin.getSubtype();
                checkInId = youngestCheckin.getId();
                checkInUserId = youngestCheckin.getUserId();
            }
        } else if ((checkInId = arguments.getString(ARGUMENT_CHECK_IN_ID_KEY)) != null) {

            // Id branch: the id was assigned in the condition above, and the remaining fields come
            // from their own keys, possibly null.
            checkInUserId = arguments.getString(ARGUMENT_CHECK_IN_USER_ID_KEY);
            checkInType = arguments.getString(ARGUMENT_CHECK_IN_TYPE_KEY);
            checkInSubtype = arguments.getString(ARGUMENT_CHECK_IN_SUBTYPE_KEY);

        } else {

            // Branch without an id: the type and user are kept, but onViewCreated neither fetches
            // nor adds any sections.
            checkInUserId = arguments.getString(ARGUMENT_CHECK_IN_USER_ID_KEY);
            checkInType = arguments.getString(ARGUMENT_CHECK_IN_TYPE_KEY);
            checkInSubtype = arguments.getString(ARGUMENT_CHECK_IN_SUBTYPE_KEY);

        }

        // Validation runs after every branch, so any scenario that ends without a type finishes
        // the activity.
        wrongDataInitialization(arguments);
    }

    /**
     * The only required field is checkInType. The id, the user and the list may all be null. The
     * RuntimeException is passed to Log.e only to record a stack trace; it is not thrown.
     */
    private void wrongDataInitialization(@Nullable Bundle arguments) {
        if (checkInType == null) {
            String warningMsg = "NOT NULLS: checkInType: " + checkInType;
            String extendedMsg = "CheckInDetailsFragment has been initialized with invalid data!\n" + arguments + "\n" + warningMsg;
            Log.e(LOG_TAG, extendedMsg, new RuntimeException("CheckInDetailsFragment has been initialized with invalid data!"));
            // Without a check-in type nothing can be shown, so finish the activity
            requireActivity().finish();
        }
    }

    /**
     * The list is saved when present so that unsynced check-ins survive a restore. Otherwise the
     * four identifying fields are saved, which analyzeArguments reads back through its id or type
     * branch.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (checkIns == null || checkIns.isEmpty()) {
            outState.putString(ARGUMENT_CHECK_IN_ID_KEY, checkInId);
            outState.putString(ARGUMENT_CHECK_IN_TYPE_KEY, checkInType);
            outState.putString(ARGUMENT_CHECK_IN_SUBTYPE_KEY, checkInSubtype);
            outState.putString(ARGUMENT_CHECK_IN_USER_ID_KEY, checkInUserId);
        } else {
            outState.putParcelableArrayList(ARGUMENT_CHECK_INS_KEY, checkIns);
        }
    }

    /**
     * All view fields are bound before setUpGenerateInsightReportButton, which uses toolbar, root,
     * shareButton, scrollView and toolbarTextView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (FrameLayout) inflater.inflate(R.layout.fragment_check_in_details, container, false);
        toolbar = root.findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbars);
        toolbarMenuFlipper = toolbar.findViewById(R.id.view_animator_toolbar_buttons);
        comments = toolbar.findViewById(R.id.fragment_check_in_details_comment);
        likes = toolbar.findViewById(R.id.fragment_check_in_details_likes);
        // Comments and likes start hidden. Nothing in this class makes them visible again; the
        // toolbar menu flipper decides which page of controls is shown.
        comments.setVisibility(View.GONE);
        likes.setVisibility(View.GONE);
        forceSyncCheckIn = toolbar.findViewById(R.id.fragment_check_in_details_force_sync);
        retyDownloadComments = toolbar.findViewById(R.id.fragment_check_in_details_retry_download_comments);
        toolbarShadow = root.findViewById(R.id.user_details_toolbar_background);
        toolbarTextView = toolbar.findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        scrollView = root.findViewById(R.id.fragment_check_in_details_scroll_view);
        scrollViewRoot = root.findViewById(R.id.relative_layout_scroll_view_root);
        notScrollableContainer = root.findViewById(R.id.container_check_in_details_not_scrollable);
        notScrollableShadowTop = root.findViewById(R.id.view_check_in_details_not_scrollable_top_shadow);
        notScrollableShadowBottom = root.findViewById(R.id.view_check_in_details_not_scrollable_bottom_shadow);
        scrollableFragmentsContainer = root.findViewById(R.id.linear_layout_check_in_details_scrollable_fragments);
        notScrollableFragmentsContainer = root.findViewById(R.id.linear_layout_check_in_details_not_scrollable_fragments);
        shareButton = root.findViewById(R.id.activity_main_fab_static);
        bottomContainer = root.findViewById(R.id.bottom_container);
        // Runs before onViewCreated, so in onboarding mode the back arrow and the next button are
        // set up here, while initializeViews skips the normal toolbar setup.
        setUpGenerateInsightReportButton();

        return root;
    }

    /**
     * The title and the next button exist in the toolbar layout. Outside onboarding mode they stay
     * hidden.
     */
    private TextView toolbarTextTitle;
    private TextView toolbarNextBtn;

    /**
     * Configures the bottom report button and the onboarding toolbar. With no check-in list (the
     * id-based start), getOldestCheckIn yields null and the method returns before the button is
     * found, leaving its layout default.
     */
    private void setUpGenerateInsightReportButton() {

        ICheckIn checkIn = APIObjectUtils.getOldestCheckIn(checkIns);

        toolbarTextTitle = toolbar.findViewById(R.id.activity_with_fragment_toolbar_texttitle);
        toolbarNextBtn = toolbar.findViewById(R.id.activity_with_fragment_toolbar_nextbtn);
        toolbarTextTitle.setVisibility(View.GONE);

        // Returning here also skips the onboarding toolbar setup, because it needs a check-in to
        // exist.
        if (checkIn == null) {
            return;
        }

        // This local definition shadows the field and is computed from the representative
        // check-in. Its type is what goToInsightReports receives.
        ActivityDefinition activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(checkIn.getType(),checkIn.getSubtype());
        boolean hasInsightsRepoert = activityDefinition != null && providesInsightReports(activityDefinition);
        Button generateInsightReport = root.findViewById(com.cyvoria.glucosebuddyfree.R.id.generate_report);
        // Fills checkInType from the check-in if analyzeArguments left it null.
        if(checkInType == null){ checkInType = checkIn.getType(); }

        // For heartrate the button's label is set from resources, or, for non-premium users, from
        // the "btnMsg" entry of AZB.Get4thTab() when that map is present.
        if(checkInType != null && checkInType.equalsIgnoreCase("heartrate")) {
            boolean isPremium = PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus());

            if (!isPremium) {
                HashMap values = AZB.Get4thTab();
                if (values != null) {
                    if (values.containsKey("btnMsg")) {
                        generateInsightReport.setText(values.get("btnMsg").toString());
                    }
                } else {
                    generateInsightReport.setText(getString(R.string.generate_monthly_report));
                }
            }
            generateInsightReport.setText(getString(R.string.generate_monthly_report));
        }

        // This check covers layouts without the report button: the error is logged and the
        // onboarding setup and the button wiring below are skipped.
        if (generateInsightReport == null) {
            String message = "No \"generate insight report\" button detected in the layout - feature not accessible!";
            Log.e(LOG_TAG, message);
            return;
        }


        // Onboarding mode: the back arrow, the title text and a white next button are set up, and
        // the share button is hidden.
        if (isIHRMeasurementSetUpCalled != null && isIHRMeasurementSetUpCalled.length() > 0) {
            initBackArrow();
            /**
             * we are dealing with Onboarding process and showing that screen
             */
            FragmentActivity context = requireActivity();
            // prefs is created only in onboarding mode and is used only by the next button below.
            prefs = new IHRPreferencesImpl();

            toolbarTextView.setVisibility(View.VISIBLE);
            toolbarTextView.setText(getString(R.string.heart_rate_text));
            toolbarTextView.setTextColor(ContextCompat.getColor(context, R.color.white));

            toolbarNextBtn.setVisibility(View.VISIBLE);
            toolbarNextBtn.setTextColor(ContextCompat.getColor(context, R.color.white));

            shareButton.setVisibility(View.GONE);

            // Next marks onboarding as done, opens MainActivity and finishes the current activity,
            // so back does not return here.
            toolbarNextBtn.setOnClickListener((view) -> {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                prefs.setOnboarding(true);
                startActivity(intent);
                requireActivity().finish();
            });

        } else {
            toolbarTextTitle.setVisibility(View.GONE);
        }

        // The button is shown only for types that App lists as producing insight reports.
        // Otherwise it is hidden and its click listener is cleared.
        generateInsightReport.setVisibility(hasInsightsRepoert ? View.VISIBLE : View.GONE);
        generateInsightReport.setOnClickListener(hasInsightsRepoert
                ? v -> goToInsightReports(activityDefinition.getType(), checkIn.getTimeStamp())
                : null);

        // Posted so the button has been laid out and its height is known. The scroll view's bottom
        // margin is then set to that height, lifting the scrolling area above the button.
        if (hasInsightsRepoert) {
            generateInsightReport.post(() -> {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
                params.bottomMargin = generateInsightReport.getHeight();
                scrollView.setLayoutParams(params);
            });
        }
    }

    /**
     * Premium users go straight to the reports screen for the type and time stamp. Everyone else
     * first has the premium selection logged to both event loggers, then opens the purchase
     * screen.
     */
    private void goToInsightReports(String type, long timeStamp) {
        boolean isPremium = PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus());


        if (isPremium) {
            ReportsActivity.start(requireContext(), type, timeStamp);
        } else {

            Bundle parms = new Bundle();
            parms.putString("screen", "Checkin Details Screen");
            parms.putString("Premium selected", "true");
            String selectionType = "";
            // Any type other than "sleepreport" (compared case-insensitively) is logged as the
            // heart report selection.
            if (type.equalsIgnoreCase("sleepreport")) {
                selectionType = "Sleep Insight Report";
                parms.putString("Selection Screen", "Sleep Insight Report");
            } else {
                selectionType = "Heart Insight Report";
                parms.putString("Selection Screen", "Heart Insight Report");
            }

            // Log the event.
            eventsLogger.logEvent("AA_Application Premium Select", parms);

            // Log the premium page view to CleverTap.
            cleverTapEventsLogger.logPremiumPageEvents("Premium Page Viewed", selectionType);

            PremiumPurchaseActivity.start(requireContext());
        }
    }

    /**
     * Returns true as soon as any App value's expected check-in type equals the definition's type,
     * ignoring case, and false if none does.
     */
    @JsonIgnore
    public boolean providesInsightReports(ActivityDefinition activityDefinition) {

        for (App app : App.values()) {

            if (activityDefinition.getType().equalsIgnoreCase(app.getExpectedCheckinType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The sequence is: wire the views, set the initial flipper page, then either add sections from
     * the list or fetch by id. Colours, title and scroll effects wait for the first global layout,
     * because they need measured heights.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews();
        handleToolbarMenuState(false /* animate */);
        if (checkIns != null && !checkIns.isEmpty()) {
            if (SessionController.getDefaultSession() != null) {
                // A check-in without an id has not been synchronized yet.
                ICheckIn youngestCheckIn = APIObjectUtils.getOldestCheckIn(checkIns);
                // An unsynced check-in with a session triggers a sync. If the service is not bound
                // yet, syncData defers it until onServiceConnected.
                if (youngestCheckIn != null && youngestCheckIn.getId() == null) {
                    syncData(null);
                }
            }

            // Sections are added whether or not the sync succeeds. onCheckInSyncSucceed later
            // swaps in the synced check-in and refreshes them through onInvalidate.
            addFragmentsIntoContainer(checkIns);

        } else if (checkInId != null) {
            // With only an id, the check-in is fetched, and this fragment's onAPIRequestSuccess
            // builds the list and adds the sections.
            CheckInRequest request = new CheckInRequest.Builder(checkInId).build();
            API.getInstance().asyncCallRequest(request, this);
        }
        // Sets the shadows before the first layout; afterLayout sets them again.
        handleNotScrollableShadowsVisibility();
        // The listener removes itself after the first callback, so afterLayout runs once. On
        // platforms below that API level it is never removed and runs on every layout pass.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                afterLayout();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * In onboarding mode the back arrow was already set by setUpGenerateInsightReportButton, and
     * the menu, settings and social controls are left out.
     */
    private void initializeViews() {

        if ( isIHRMeasurementSetUpCalled == null ||  isIHRMeasurementSetUpCalled.length() < 1) {
            initBackArrow();
            initToolbarMenu();
            initSettings();
        }

        initScrollView();
        initToolbarTextView();
        initFab();
    }

    /**
     * With non-scrollable sections, the top empty space equals the non-scrollable container's
     * height. Otherwise it is 0, which gives a fully coloured toolbar and an opaque title.
     */
    private void afterLayout() {
        // Colours are inverted for light backgrounds only when there are no non-scrollable
        // sections; see changeColors(boolean).
        boolean hasNotScrollable = checkInFragmentsDescriptor.hasNonScrollableFragments();
        int notScrollableHeight = notScrollableContainer.getHeight();
        handleNotScrollableShadowsVisibility();
        initColorTheme(activityDefinition);
        changeColors(!hasNotScrollable);
        initActivityName(activityDefinition);
        handleScrollOnFAB(toolbar.getHeight(), notScrollableHeight);
        // These are the same three scroll handlers the scroll listener calls, applied once with
        // the scroll offset at zero.
        handleScrollOnToolbarTextView(toolbar.getHeight(), hasNotScrollable ? notScrollableHeight : 0);
        handleScrollOnShadow(toolbar.getHeight(), hasNotScrollable ? notScrollableHeight : 0);
    }

    private void initBackArrow() {
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // The lifecycle check keeps a late click after detach from reaching requireActivity().
        toolbar.setNavigationOnClickListener(v -> {
            if (ContextUtils.isAttachedToNotFinishing(CheckInDetailsFragment.this)) {
                backPress();
            }
        });
    }

    /**
     * requireActivity() would throw when detached, so the method returns early instead.
     */
    protected void backPress() {
        if (!ContextUtils.isAttachedToNotFinishing(CheckInDetailsFragment.this)) {
            return;
        }
        requireActivity().onBackPressed();
    }

    /**
     * Sets up the social controls. Likes become clickable only in onRetrieved, which is reached
     * through both the one-off profile retrieval and every later profile change.
     */
    private void initToolbarMenu() {

        // Hides comments and likes when the descriptor rules out social features. onCreateView has
        // already hidden them.
        if (checkInFragmentsDescriptor != null) {
            if (!checkInFragmentsDescriptor.isSocialAvailable()) {
                comments.setVisibility(View.GONE);
                likes.setVisibility(View.GONE);
            }
        }

        // The retrieval is disposed on detach, while the profile-changes subscription lives in
        // disposables, which are disposed in onDestroy.
        UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        disposeOnDetach(userProfileRetriever.retrieveCurrentProfile());

        Disposable textFieldSubscription = TestProfileRepositoryImpl.INSTANCE.userProfileChanges().subscribe(user -> onRetrieved(user));
        disposables.add(textFieldSubscription);

        // The counts start at "0". commentsAndLikesResponseCallback replaces them with the
        // server's counts.
        comments.setText("0");
        comments.setIconText(ArgusIconMap.getInstance().get("COMMENTS"));
        comments.setChecked(false);

        likes.setText("0");
        likes.setIconText(ArgusIconMap.getInstance().get("HEART"));

        //this will be set right after load like data from SERVER
        likes.setChecked(false);
        // Checked and unchecked icons are both set so that toggle() can switch between the filled
        // and the outline heart.
        likes.setIconTextChecked(ArgusIconMap.getInstance().get("HEART_FILLED"));
        likes.setIconText(ArgusIconMap.getInstance().get("HEART"));

        // Comments open the likes-and-comments screen, and the flipper's force sync and retry
        // pages each get their action.
        comments.setOnClickListener(openLikesAndComments);
        forceSyncCheckIn.setOnClickListener(onForceSyncActionClickListener);
        retyDownloadComments.setOnClickListener(onRetryDownloadCommentsActionClickListener);
    }

    /**
     * The two flags choose the flipper page. loading and not loaded shows progress; not loaded
     * shows the retry page; loaded shows the social counts.
     */
    private boolean commentsLoaded;
    private boolean commentsLoadingInProgress;

    /**
     * Decides whether the toolbar flipper is shown and which page. With a list: id and session
     * give the social or loading pages, a missing id with a session gives force sync, and anything
     * else hides it. Without a list, an id and a session give the social or loading pages.
     */
    private void handleToolbarMenuState(boolean animate) {
        // Make sure that the user is logged in and an id exists.
        if (checkIns != null && !checkIns.isEmpty()) {
            // The representative check-in is the same one used for sync and sharing.
            ICheckIn checkIn = APIObjectUtils.getOldestCheckIn(checkIns);

            Asserts.assertNotNull("Oldest check-in cannot be null at this point!", checkIn);

            Session session = SessionController.getDefaultSession();

            if (shouldEnableSocialFeatures(checkIn, session)) {
                if (toolbarMenuFlipper.getVisibility() != View.VISIBLE) {
                    toolbarMenuFlipper.setVisibility(View.VISIBLE);
                }
                // Example: on the first onResume, loadCommentsIfPossible sets in-progress, so the
                // progress page shows. On success the social page shows; on failure, in-progress
                // is cleared and the retry page shows.
                if (commentsLoadingInProgress && !commentsLoaded) {
                    toolbarMenuFlipper.setDisplayedChild(TOOLBAR_MENU_FLIPPER_PAGE_PROGRESS, animate);
                } else if (!commentsLoaded) {
                    toolbarMenuFlipper.setDisplayedChild(TOOLBAR_MENU_FLIPPER_PAGE_DOWNLOAD_COMMENTS, animate);
                } else {
                    toolbarMenuFlipper.setDisplayedChild(TOOLBAR_MENU_FLIPPER_PAGE_SOCIAL, animate);
                }
            } else if (checkIn.getId() == null && session != null) {
                if (toolbarMenuFlipper.getVisibility() != View.VISIBLE) {
                    toolbarMenuFlipper.setVisibility(View.VISIBLE);
                }
                toolbarMenuFlipper.setDisplayedChild(TOOLBAR_MENU_FLIPPER_PAGE_FORCE_SYNC, animate);
            } else if (toolbarMenuFlipper.getVisibility() != View.GONE) {
                toolbarMenuFlipper.setVisibility(View.GONE);
            }
        } else if (checkInId != null) {
            // This path is taken when started by id: the fetched list is not there yet, so the
            // session alone decides.
            if (SessionController.getDefaultSession() != null) {
                if (toolbarMenuFlipper.getVisibility() != View.VISIBLE) {
                    toolbarMenuFlipper.setVisibility(View.VISIBLE);
                }
                if (commentsLoadingInProgress && !commentsLoaded) {
                    toolbarMenuFlipper.setDisplayedChild(TOOLBAR_MENU_FLIPPER_PAGE_PROGRESS, animate);
                } else if (!commentsLoaded) {
                    toolbarMenuFlipper.setDisplayedChild(TOOLBAR_MENU_FLIPPER_PAGE_DOWNLOAD_COMMENTS, animate);
                } else {
                    toolbarMenuFlipper.setDisplayedChild(TOOLBAR_MENU_FLIPPER_PAGE_SOCIAL, animate);
                }
            } else if (toolbarMenuFlipper.getVisibility() != View.GONE) {
                toolbarMenuFlipper.setVisibility(View.GONE);
            }
        } else if (toolbarMenuFlipper.getVisibility() != View.GONE) {
            toolbarMenuFlipper.setVisibility(View.GONE);
        }
    }

    /**
     * Reduces to the id-and-session check shared with loadCommentsIfPossible.
     */
    private boolean shouldEnableSocialFeatures(ICheckIn checkIn, Session session) {
        return shouldEnableSocialFeatures(checkIn.getId(), session);
    }

    /**
     * The menu is inflated only when the check-in is anonymous or belongs to the logged-in user,
     * so other users' check-ins get no edit, delete or report actions.
     */
    private void initSettings() {
        Session session = SessionController.getDefaultSession();

        /*
         * the settings menu is available only if:
         * - a) the user is not logged in and the check-in has no user id
         * - b) the user is logged in and it is his own check-in
         */
        boolean anonymousCheckIn = checkInUserId == null && session == null; // a)
        // The user ids are compared case-insensitively.
        boolean ownCheckIn = checkInUserId != null && session != null && checkInUserId.equalsIgnoreCase(session.getUserId()); // b)
        if (!anonymousCheckIn && !ownCheckIn) {
            return;
        }
        // Inflating here is what makes updateEditOptionVisibility find the edit item. When this
        // method returns early, the toolbar menu stays empty.
        toolbar.inflateMenu(R.menu.checkin_details_menu);
        // Without a session the report action is hidden, since reporting needs one.
        @Nullable MenuItem reportAProblem = toolbar.getMenu().findItem(R.id.action_report_a_problem);
        if (reportAProblem != null) {
            /* reporting a problem requires a session */
            reportAProblem.setVisible(session != null);
        }
        // This is called again in addFragmentsIntoContainer, once the descriptor has its data.
        updateEditOptionVisibility();

        // The calories goal action is shown only for consumedcalories check-ins.
        MenuItem editItemCal = toolbar.getMenu().findItem(R.id.action_edit_calories_goal);
        if("consumedcalories".equalsIgnoreCase(checkInType)){
            editItemCal.setVisible(true);
        }

        if("bloodpressure".equalsIgnoreCase(checkInType)){
            reportAProblem.setVisible(false);

        }

        // Menu clicks go to edit, delete, report or the calories goal screen. The listener always
        // returns false.
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    handleEditCheckIn();
                    break;
                case R.id.action_delete:
                    handleDeleteCheckIn();
                    break;
                case R.id.action_report_a_problem:
                    handleReportProblem();
                    break;
                case R.id.action_edit_calories_goal:
                    GoalWeightSetupActivity.start(getActivity(), true,false);
                default:
            }
            return false;
        });
        // -1 is the ARGB int for opaque white, so the newly inflated menu icons start white.
        ColorUtils.setToolbarTextAndIconColors(toolbar, -1);
    }

    /**
     * The edit screen depends on the type. weight uses the body weight screen; bloodpressure
     * reopens the multi check-in screen and finishes this one; any other type opens the completion
     * screen for the representative check-in.
     */
    private void handleEditCheckIn() {
        ICheckIn oldestCheckIn = APIObjectUtils.getOldestCheckIn(checkIns);
        FragmentActivity fragmentActivity = requireActivity();
        // checkInType is compared case-sensitively here, unlike the bloodpressure check below.
        if (checkInType.equals("weight")) {
            CompletionBodyWeightActivity.startActivityForResult(fragmentActivity, oldestCheckIn);
        } else if ("bloodpressure".equalsIgnoreCase(checkInType)) {
            // The first list entry supplies the remote id and time stamp. The activity finishes
            // because editing continues in the new screen.
            AddMultiCheckinActivity.startForEditFood(FoodSelectionMode.byCheckinId(checkIns.get(0).getRemoteId(),checkIns.get(0).getTimeStamp()),fragmentActivity,checkInType);
            fragmentActivity.finish();
        } else {
            CompletionActivity.startActivityForResult(fragmentActivity, oldestCheckIn, false);
        }
    }

    /**
     * Deletion asks for confirmation. On confirm, the use case deletes the whole list and its
     * completion callback finishes the hosting activity if one is still attached.
     */
    private void handleDeleteCheckIn() {
        if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            return;
        }
        if (checkIns != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(toolbar.getContext());
            builder.setMessage(R.string.dialog_delete_check_in_message);
            // The completion callback returns Unit.INSTANCE because it is a Kotlin function type.
            builder.setPositiveButton(R.string.action_delete, (dialog, which) -> deleteCheckInsUseCase.delete(checkIns, () -> {
                FragmentActivity activity = CheckInDetailsFragment.this.getActivity();
                if (activity != null)
                    activity.finish();
                return Unit.INSTANCE;
            }));
            // Cancel only closes the dialog.
            builder.setNegativeButton(R.string.action_cancel, (dialog, which) -> {
            });
            builder.create().show();
        }
    }


    /**
     * Created in onCreate. The report covers the whole check-in list.
     */
    private ReportProblemComponent reportProblemComponent;

    /**
     * Ignored when there is no list, or when the fragment is detached or finishing.
     */
    private void handleReportProblem() {
        if (checkIns != null && !ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            reportProblemComponent.report(checkIns);
        }
    }

    /**
     * The share button is added into this layout when the descriptor gives it a position among the
     * scrollable sections.
     */
    private RelativeLayout scrollViewRoot;

    /**
     * On each scroll the shadows, the parallax offset of the non-scrollable area, the toolbar
     * colour height, the title alpha, the shadow alpha and the share button are all updated. Each
     * view is null-checked because scrolling can arrive during teardown.
     */
    private void initScrollView() {
        scrollView.setOnScrollViewListener((v, x, y, oldX, oldY) -> {

            handleNotScrollableShadowsVisibility();

            boolean hasNotScrollable = checkInFragmentsDescriptor != null ? checkInFragmentsDescriptor.hasNonScrollableFragments() : false;
            int toolbarHeight = toolbar != null ? toolbar.getHeight() : 0;
            int notScrollableHeight = notScrollableContainer != null ? notScrollableContainer.getHeight() : 0;
            // Example: a non-scrollable area 400 px tall scrolled by y = 150 leaves topEmptySpace
            // = 250 px of it still visible below the toolbar.
            int topEmptySpace = notScrollableHeight - y;

            // The top shadow moves with the scroll, while the non-scrollable sections move at half
            // the speed: y = 150 moves them by 75.
            if (hasNotScrollable) {
                if (notScrollableShadowTop != null)
                    notScrollableShadowTop.setY(y);
                if (notScrollableFragmentsContainer != null)
                    notScrollableFragmentsContainer.setY(y / 2);
            }
            // The share button always uses the raw top empty space. The toolbar and shadow use 0
            // when there is no non-scrollable area.
            handleScrollOnFAB(toolbarHeight, topEmptySpace);
            handleScrollOnToolbarTextView(toolbarHeight, hasNotScrollable ? topEmptySpace : 0);
            handleScrollOnShadow(toolbarHeight, hasNotScrollable ? topEmptySpace : 0);
        });
    }

    /**
     * Returns true when the descriptor has no non-scrollable sections, meaning the toolbar colour
     * is not driven by a top area. A null descriptor gives false.
     */
    boolean isToolbarVisible() {
        return checkInFragmentsDescriptor != null && !checkInFragmentsDescriptor.hasNonScrollableFragments();
    }

    /**
     * The shadows around the non-scrollable area are shown only when such an area exists.
     */
    private void handleNotScrollableShadowsVisibility() {
        if (isToolbarVisible()) {
            notScrollableShadowTop.setVisibility(View.GONE);
            notScrollableShadowBottom.setVisibility(View.GONE);
        } else {
            notScrollableShadowTop.setVisibility(View.VISIBLE);
            notScrollableShadowBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Places the share button. It is removed from any parent first, so repeated calls (after
     * layout and after a sync) don't add it twice. It stays detached unless the check-in is the
     * session user's own and synced.
     */
    private void handleFabVisibility() {
        if (shareButton == null) {
            return;
        }
        // Detach the button from any previous parent before adding it again.
        if (shareButton.getParent() != null) {
            ((ViewGroup) shareButton.getParent()).removeView(shareButton);
        }
        Session session = SessionController.getDefaultSession();
        // Any missing id, user, session or list, or a user mismatch, leaves the button detached
        // and so hidden.
        boolean isAnonymous = (checkInId == null || TextUtils.isEmpty(checkInUserId) || session == null || TextUtils.isEmpty(session.getUserId()) || !session.getUserId().equals(checkInUserId) || checkIns == null || checkIns.isEmpty());
        if (isAnonymous) {
            return;
        }
        // A position of -1 means a fixed spot in the bottom container. Any other value is the
        // index of the scrollable section whose top edge the button straddles.
        int shareButtonPosition = checkInFragmentsDescriptor.shareFloatingActionButtonPosition();
        int fabSize = shareButton.getContext().getResources().getDimensionPixelSize(R.dimen.fab_size);
        // The fixed spot is at the bottom right, above the report button.
        if (shareButtonPosition == -1) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(fabSize, fabSize);
            params.bottomMargin = shareButton.getContext().getResources().getDimensionPixelOffset(R.dimen.fab_margin_bottom);
            params.rightMargin = shareButton.getContext().getResources().getDimensionPixelOffset(R.dimen.fab_margin_right);
            params.addRule(RelativeLayout.ABOVE, com.cyvoria.glucosebuddyfree.R.id.generate_report);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            shareButton.setLayoutParams(params);
            bottomContainer.addView(shareButton);
        } else {
            // The button is aligned to the top of the scrollable container and shifted down by the
            // heights of the sections before its position.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(fabSize, fabSize);
            params.rightMargin = shareButton.getContext().getResources().getDimensionPixelOffset(R.dimen.fab_margin_right);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.linear_layout_check_in_details_scrollable_fragments);
            // Example: a position of 5 with 3 sections is clamped to 2, so the button sits over
            // the top edge of the third section.
            int scrollableFragmentsCount = scrollableFragmentsContainer.getChildCount();
            int topMargin = 0;
            // With no sections the clamp gives -1, so the loop adds nothing and the margin is just
            // half the button size, negative.
            shareButtonPosition = shareButtonPosition < scrollableFragmentsCount ? shareButtonPosition : scrollableFragmentsCount - 1;
            for (int i = 0; i < shareButtonPosition; i++) {
                View fragment = scrollableFragmentsContainer.getChildAt(i);
                int fragmentHeight = fragment.getHeight();
                // Falls back to the measured height when the view has not been laid out yet. If
                // that is also 0, it asks for a layout and reads the measured height again.
                fragmentHeight = fragmentHeight != 0 ? fragmentHeight : fragment.getMeasuredHeight();
                if (fragmentHeight == 0) {
                    scrollableFragmentsContainer.forceLayout();
                    fragmentHeight = fragment.getMeasuredHeight();
                }
                topMargin += fragmentHeight;
            }
            // The negative half size centres the button on the boundary. Example: a 56 px button
            // after sections of 300 and 200 px gives topMargin = -28 + 500 = 472.
            params.topMargin = -(fabSize / 2) + topMargin;
            shareButton.setLayoutParams(params);
            // Adding the button into the scroll root makes it follow the content;
            // handleScrollOnFAB only acts in this case.
            scrollViewRoot.addView(shareButton);
        }
    }

    /**
     * Replaces any list with the single fetched check-in, refreshes the identifying fields from it
     * and adds the sections. Errors in this UI work are logged, not rethrown.
     */
    @Override
    public void onAPIRequestSuccess(APIRequest<CheckIn> request, CheckIn response) {
        try {

            // Results that arrive after detach or while finishing are dropped.
            if (!ContextUtils.isAttachedToNotFinishing(this)) {
                return;
            }

            // The fields are overwritten with the server's values, because the arguments may have
            // carried only the id.
            if (response != null) {

                // Create a check-in list and add the check-in retrieved from the API.
                checkIns = new ArrayList<>(1);
                checkIns.add(response);

                // Update instance variables from retrieved check-in.
                checkInId = response.getId();
                checkInUserId = response.getUserId();
                checkInType = response.getType();
                checkInSubtype = response.getSubtype();

                // The sections are added with the fetched data; the social flipper state was
                // already decided in onViewCreated.
                addFragmentsIntoContainer(checkIns);
                // Attached now: the answer can come before the screen's first layout, whose afterLayout asks the sections for colours.
                requireActivity().getSupportFragmentManager().executePendingTransactions();

            } else {
                // Invoke the failure callback if the server returned something weird.
                onAPIRequestFailure(request, new APIException("Empty response"));
                // A null response goes to the failure path, which offers a retry.
                return;
            }

            // Remove callbacks and messages.
            handler.removeCallbacksAndMessages(null);
        } catch (Throwable t) {
            // Throwables are caught so that a callback arriving mid-teardown does not crash the
            // app.
            Log.w(LOG_TAG, "Error occurred while updating the UI with checkins fetched from API", t);
        }
    }

    /**
     * Failures are logged, and the failure handler can retry by sending the same request again
     * with this fragment as the listener.
     */
    @Override
    public void onAPIRequestFailure(final APIRequest<CheckIn> request, APIException e) {
        Log.w(LOG_TAG, "Failed attempt to fetch checkin from the API", e);
        try {
            // A detached or finishing fragment skips the error UI.
            if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
                return;
            }
            // Remove callbacks and messages.
            handler.removeCallbacksAndMessages(null);

            // The retry reuses the original request object.
            Runnable retryCallback = () -> API.getInstance().asyncCallRequest(request, CheckInDetailsFragment.this);

            ExceptionHandlerResolver.resolveApiFailure(getActivity(), request, e, retryCallback);
        } catch (Throwable t) {
            Log.w(LOG_TAG, "Error occurred following a failed attempt to fetch checkin from the API", t);
        }
    }

    /**
     * Sets the root background from the descriptor, a transparent toolbar background with a
     * filling colour from the definition, and the status bar colour. Workout and glucose check-ins
     * then override the fill colour.
     */
    private void initColorTheme(ActivityDefinition activityDefinition) {

        if (checkInFragmentsDescriptor != null) {
            root.setBackgroundColor(checkInFragmentsDescriptor.getRootBackgroundColor());
        }
        // The toolbar's own background is made transparent so that only the filling colour, whose
        // height follows the scroll, shows.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setColor(DetailsBackgroundColorResolver.getToolbarColor(activityDefinition));
        ColorUtils.setStatusBarColor(
                getActivity(),
                DetailsBackgroundColorResolver.getStatusBarColorForLollipop(activityDefinition),
                DetailsBackgroundColorResolver.getToolbarColor(activityDefinition));

        // Both overrides read the "type" primary value of the first list entry.
        if(checkIns != null) {

            if (isWorkoutScreen()) {
                toolbar.setColor(ContextCompat.getColor(this.getActivity(), R.color.workout));
            }

            // glucose is checked after workout, so it wins if both somehow match.
            if (checkIns.get(0).getPrimaryValues().get("type").equals("glucose")) {
                toolbar.setColor(ContextCompat.getColor(this.getActivity(), R.color.gb_bg_navbar_color));

            }
        }

        // The toolbar text and icons are reset to white after the colour changes.
        ColorUtils.setToolbarTextAndIconColors(toolbar, -1);
    }

    /**
     * Applies white first. If the definition asks for inverted colours and there are no
     * non-scrollable sections, it switches to the subtitle colour, except on workout screens,
     * which stay white.
     */
    private void changeColors(boolean invertColorsForLightBackgrounds) {
        try {
            if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
                return;
            }
            changeColors(-1);
            if (DetailsBackgroundColorResolver.shouldColorsBeInverted(activityDefinition) && invertColorsForLightBackgrounds) {
                // With no list the inverted colour is used, because isWorkoutScreen is not called
                // when checkIns is null.
                changeColors(checkIns == null || !isWorkoutScreen() ? ContextCompat.getColor(getActivity(), R.color.options_activity_details_subtitle_text_color) : -1);
            }
        } catch (Throwable t) {
            Log.w(LOG_TAG, "Error occurred while trying to change colors in the UI", t);
        }
    }

    /**
     * Colours the title, both social widgets in both states, and the toolbar icons. Glucose
     * check-ins then have their toolbar icons and text reset to white.
     */
    private void changeColors(int color) {
        try {
            if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
                return;
            }
            // color is an ARGB int; -1 means opaque white.
            toolbarTextView.setTextColor(color);
            likes.setTextColor(color);
            likes.setIconColor(color);
            likes.setIconColorChecked(color);
            likes.setTextColorChecked(color);
            comments.setTextColor(color);
            comments.setIconColor(color);
            comments.setIconColorChecked(color);
            comments.setTextColorChecked(color);
            // Errors, for example from reading the first check-in's type, are caught below and
            // only logged.
            ColorUtils.setToolbarTextAndIconColors(toolbar, color);

            // Glucose check-ins always use white toolbar text and icons
            if (checkIns.get(0).getPrimaryValues().get("type").equals("glucose")) {
                ColorUtils.setToolbarTextAndIconColors(toolbar, -1);

            }
        } catch (Throwable t) {
            Log.w(LOG_TAG, "Error occurred while attempting to update colors in the UI", t);
        }
    }

    /**
     * Force-syncs the representative check-in. If the service is not bound, the request is
     * deferred. On success the list entry and fields are replaced, comments load, and the share
     * button and flipper update. successCallback then runs even if the fragment was detached in
     * the meantime.
     */
    private void syncData(final Runnable successCallback) {

        // The check-in is captured before the callback so that the same object can be removed from
        // the list after the sync.
        final ICheckIn checkIn = APIObjectUtils.getOldestCheckIn(checkIns);
        CheckInsSyncService syncService = syncServiceBinder != null
                ? syncServiceBinder.getService() : null;
        // Without a bound service the sync is only flagged; onServiceConnected runs it later.
        if (syncService != null) {
            if (checkIn != null) {
                try {

                    final Activity activity = getActivity();

                    // No dialog or sync is started when the activity is gone or finishing.
                    if (ContextUtils.isGoneOrFinishing(activity)) {
                        return;
                    }
                    // heartrate check-ins sync without the blocking progress dialog.
                    if (!checkIn.getType().equalsIgnoreCase("heartrate")) {
                        ringProgressDialog = ProgressDialog.show(activity, activity.getString(R.string.dialog_force_sync_check_in_title), activity.getString(R.string.dialog_force_sync_check_in_message), true, false);
                        ringProgressDialog.show();
                    }


                    // The service is given the current check-in first, then asked to force-sync
                    // it.
                    syncService.update(checkIn, false);

                    syncService.forceSyncCheckIn(checkIn, new CheckInsSyncService.OnCheckInForceSyncListener() {

                        @Override
                        public void onCheckInSyncSucceed(ICheckIn syncedCheckIn) {
                            // The dialog is dismissed before any lifecycle check, so it closes
                            // even when the fragment is no longer attached.
                            dismissDialog();
                            try {
                                if (ContextUtils.isAttachedToNotFinishing(CheckInDetailsFragment.this)) {
                                    // This is captured before checkInId is overwritten. Comments
                                    // are loaded only when the id has just gone from null to a
                                    // value.
                                    final boolean shouldLoadComments = checkInId == null;

                                    // The synced check-in replaces the old one at the end of the
                                    // list, not at its old index.
                                    CheckInDetailsFragment.this.checkIns.remove(checkIn);
                                    CheckInDetailsFragment.this.checkIns.add(syncedCheckIn);

                                    checkInId = syncedCheckIn.getId();
                                    checkInType = syncedCheckIn.getType();
                                    checkInSubtype = syncedCheckIn.getSubtype();
                                    checkInUserId = syncedCheckIn.getUserId();
                                    // The visible sections are refreshed with the updated list.
                                    onInvalidate();

                                    if (checkInId != null && shouldLoadComments) {
                                        loadCommentsIfPossible();
                                    }

                                    // The share button appears now, because the check-in has an
                                    // id.
                                    handleFabVisibility();
                                }
                                // Runs even when detached. Errors from that case are caught below.
                                handleToolbarMenuState(true /* animate */);
                            } catch (Throwable t) {
                                Log.w(LOG_TAG, "Error occurred while handling successfully synchronized checkins", t);
                            }

                            // share passes refresh here, so sharing continues once the check-in
                            // has an id.
                            if (successCallback != null) {
                                successCallback.run();
                            }
                        }

                        @Override
                        public void onCheckInSyncFailed(Exception e) {
                            if (e != null) {
                                e.printStackTrace();
                            }
                            // The failure path leaves the list unchanged and updates the flipper,
                            // which still shows the force sync page.
                            Log.w(LOG_TAG, String.format("Synchronizing check-in failed (checkin data: \"%s\")", checkIn), e);
                            dismissDialog();
                            handleToolbarMenuState(true /* animate */);
                        }

                        // Dismissal is wrapped because it can throw when the dialog's window is
                        // already gone. Such errors are swallowed.
                        private void dismissDialog() {
                            if (ringProgressDialog != null && ringProgressDialog.isShowing()) {
                                // dismissing may fail if the dialog's window is already detached
                                try {
                                    ringProgressDialog.dismiss();
                                } catch (Throwable e) {
                                }
                            }
                        }

                    });

                } catch (Throwable t) {
                    Log.w(LOG_TAG, "Could not force sync check-in!", t);
                }
            } else {
                // A null check-in is logged with a stack trace but not thrown.
                Log.e(LOG_TAG, "Could not force sync check-in as its null!", new RuntimeException("Could not force sync check-in as its null!"));
            }
        } else {
            // Example: onViewCreated calls syncData before the binding completes, so this flag is
            // set and onServiceConnected runs the sync.
            forceSyncWhenConnectedToSyncService = true;
        }
    }

    /**
     * Called by a section. The new check-in is queued for insertion through the sync API, appended
     * to the list, and the sections are refreshed.
     */
    @Override
    public void onAddCheckIn(ICheckIn checkIn) {
        CheckinSyncServiceAPI.insertCheckin(getActivity(), checkIn);
        checkIns.add(checkIn);
        onInvalidate();
    }

    @Override //takes the object to update and splices it in place of the old one
    public void onUpdateCheckIn(ICheckIn checkIn) {
        // The sync update is sent even when no list entry matches below.
        CheckinSyncServiceAPI.updateCheckin(getActivity(), checkIn);

        // The iterator is used only after the index search, and only to remove the matched entry.
        Iterator<ICheckIn> iterator = checkIns.iterator();

        // find the position of the check-in being replaced
        int spotInList = -1;
        // Matching is by remote id, ignoring case. Entries that are null or have an empty remote
        // id are skipped.
        for (int i = 0; i < checkIns.size(); i++) {
            ICheckIn checkinToCompareAgainst = checkIns.get(i);
            if (checkinToCompareAgainst != null && !TextUtils.isEmpty(checkinToCompareAgainst.getRemoteId())) {
                if (checkinToCompareAgainst.getRemoteId().equalsIgnoreCase(checkIn.getRemoteId())) {
                    spotInList = i;
                    break;
                }
            }
        }

        // Example: for [A(r1), B(r2), C(r3)] and an update with r2, the index is 1; B is removed
        // and the new object is inserted at 1. With no match the list and the sections stay
        // unchanged.
        if (spotInList != -1) {
            while (iterator.hasNext()) {
                ICheckIn checkin = iterator.next();
                if (checkin != null && !android.text.TextUtils.isEmpty(checkin.getRemoteId())) {
                    if (checkin.getRemoteId().equalsIgnoreCase(checkIn.getRemoteId())) {
                        iterator.remove();
                        break;
                    }
                }
            }
            checkIns.add(spotInList, checkIn);
            onInvalidate();
        }
    }

    /**
     * Called by a section. The deletion is queued through the sync API, matching entries are
     * removed from the list, and the sections are refreshed.
     */
    @Override
    public void onRemoveCheckIn(ICheckIn checkIn) {
        sendRemoveCheckinToServer(checkIn);
        Iterator<ICheckIn> iterator = checkIns.iterator();
        while (iterator.hasNext()) {
            ICheckIn checkin = iterator.next();
            // Matching here is case-sensitive. Entries with an empty remote id are never removed,
            // and neither is anything when the removed check-in has no remote id.
            if (!TextUtils.isEmpty(checkin.getRemoteId())
                    && !TextUtils.isEmpty(checkIn.getRemoteId())
                    && checkin.getRemoteId().equals(checkIn.getRemoteId())) {
                iterator.remove();
            }
        }
        onInvalidate();
    }

    /**
     * This method sets all fragments to display Checkin  details
     */
    @Override
    public void onInvalidate() {
        // Sections whose view does not exist yet are skipped. The others are shown and refreshed
        // with the full list, or hidden, according to shouldShowFragment.
        if (checkInFragmentsDescriptor != null) {
            for (CheckinDetailFragment checkinDetailFragment : checkInFragmentsDescriptor.getFragmentList()) {
                View fragmentView = checkinDetailFragment.getView();

                if (fragmentView == null) {
                    continue;
                }

                if (checkinDetailFragment.shouldShowFragment()) {
                    fragmentView.setVisibility(View.VISIBLE);
                    checkinDetailFragment.refresh(checkIns);
                } else {
                    fragmentView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Removal goes through the sync API as a one-element array.
     */
    private void sendRemoveCheckinToServer(ICheckIn checkIn) {
        CheckinSyncServiceAPI.deleteCheckins(getActivity(), new ICheckIn[]{checkIn});
    }

    /**
     * The toolbar colour fills the toolbar minus the empty space still showing. The title fades in
     * between 20 % and 80 % of the toolbar height. Example: height 100 and empty space 30 give 70,
     * so alpha = (70 - 20) / (80 - 20) ≈ 0.83.
     */
    private void handleScrollOnToolbarTextView(int toolbarHeight, int topEmptySpace) {
        int toolbarRealHeight = toolbarHeight - topEmptySpace;
        toolbar.setColorHeight(toolbarRealHeight);
        float thresholdHeight = (float) (toolbarHeight * 0.8);
        float thresholdAppears = (float) (toolbarHeight * 0.2);
        // At 80 % or more the title is fully opaque; at 20 % or less it is fully transparent.
        if (toolbarRealHeight < thresholdHeight) {
            if (toolbarRealHeight > thresholdAppears) {
                toolbarTextView.setAlpha((int) (toolbarRealHeight - thresholdAppears) / (thresholdHeight - thresholdAppears));
            } else {
                toolbarTextView.setAlpha(0f);
            }
        } else {
            toolbarTextView.setAlpha(1f);
        }
    }

    /**
     * The shadow below the toolbar fades out while the empty space passes through one shadow
     * height below the toolbar. Example: toolbar 100, shadow 10, empty space 105 gives alpha (110
     * - 105) / 10 = 0.5.
     */
    private void handleScrollOnShadow(int toolbarHeight, int topEmptySpace) {
        float shadowHeight = getResources().getDimensionPixelOffset(R.dimen.shadow_height);
        float thresholdHeight = toolbarHeight + shadowHeight;
        float thresholdAppears = toolbarHeight;
        float emptySpaceAlpha = topEmptySpace;
        // An empty space of up to the toolbar height gives a full shadow; one of toolbar plus
        // shadow height or more gives none.
        if (emptySpaceAlpha < thresholdHeight) {
            if (emptySpaceAlpha > thresholdAppears) {
                toolbarShadow.setAlpha((thresholdHeight - emptySpaceAlpha) / shadowHeight);
            } else {
                toolbarShadow.setAlpha(1f);
            }
        } else {
            toolbarShadow.setAlpha(0f);
        }
    }

    /**
     * Shrinks and fades the share button as it reaches the toolbar. It applies only when the
     * button sits in the scroll root; a button in the bottom container is left alone.
     */
    private void handleScrollOnFAB(int toolbarHeight, int topEmptySpace) {
        try {
            // only the button placed inside the scroll view follows the scroll
            if (shareButton.getParent() != scrollViewRoot) {
                // The button is not in the scroll root, so it stays unchanged while scrolling.
                return;
            }

            // The heights of the sections before the button's position give its offset inside the
            // content, the same as in handleFabVisibility.
            int shareButtonPosition = checkInFragmentsDescriptor.shareFloatingActionButtonPosition();
            int fragmentsSize = 0;
            if (shareButtonPosition > -1) {

                int count = scrollableFragmentsContainer.getChildCount();
                for (int i = 0; i < shareButtonPosition && i < count; i++) {
                    View child = scrollableFragmentsContainer.getChildAt(i);
                    int childHeight = child.getHeight();
                    childHeight = childHeight != 0 ? childHeight : child.getMeasuredHeight();
                    if (childHeight == 0) {
                        scrollableFragmentsContainer.forceLayout();
                        childHeight = child.getMeasuredHeight();
                    }
                    fragmentsSize += childHeight;
                }
            }
            float fabHeight = getActivity().getResources().getDimension(R.dimen.fab_size);
            // This is how far the button's centre has passed the toolbar's bottom edge, in pixels;
            // zero or less means it is still below the toolbar.
            int distanceFromThresholdHeight = (int) (toolbarHeight + fabHeight / 2.0f - topEmptySpace - fragmentsSize);
            if (distanceFromThresholdHeight > 0) {
                // Example: toolbar 100, button 56, no sections above it, empty space 121 gives
                // distance 7. Scale is 1 - (7/28)/2 = 0.875 and alpha is 1 - 0.25 × 2 = 0.5.
                if (distanceFromThresholdHeight < fabHeight / 2.0f) {
                    float scale = 1.0f - (distanceFromThresholdHeight / (fabHeight / 2.0f)) / 2.0f;
                    // Scales of 0.7 or less are not applied, so the button keeps its last scale
                    // above that while only its alpha keeps falling.
                    if (scale > 0.7) {
                        shareButton.setScaleX(scale);
                        shareButton.setScaleY(scale);
                    }
                    shareButton.setAlpha(1.0f - ((distanceFromThresholdHeight / (fabHeight / 2.0f)) * 2.0f));

                } else {
                    // Once it has passed by half its size or more, the button is collapsed and
                    // made invisible.
                    shareButton.setScaleX(0f);
                    shareButton.setScaleY(0f);
                    shareButton.setAlpha(0f);
                    shareButton.invalidate();
                }
            } else {
                // Below the toolbar the button is shown at full size and opacity.
                shareButton.setScaleX(1f);
                shareButton.setScaleY(1f);
                shareButton.setAlpha(1f);
                shareButton.invalidate();
            }
        } catch (Throwable t) {
            Log.w(LOG_TAG, "Error occurred while updating the share button", t);
        }

    }

    /**
     * Opens the likes-and-comments screen for the representative check-in. Without a list nothing
     * happens.
     */
    private View.OnClickListener openLikesAndComments = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ICheckIn oldestCheckIn = APIObjectUtils.getOldestCheckIn(checkIns);
            if (oldestCheckIn != null) {
                LikesAndCommentsDetailsActivity.startFromCheckInDetails(oldestCheckIn);
            }
        }
    };

    /**
     * Sets the toolbar title from the definition's title, lowercased then capitalised, with
     * "Details" as the fallback and "Workout" for workout screens. It returns early if the title
     * already matches, ignoring case.
     */
    private void initActivityName(ActivityDefinition activityDefinition) {
        String activityName = "Details";
        if (activityDefinition != null && !TextUtils.isEmpty(activityDefinition.getTitle())) {
            activityName = TextUtils.capitalise(activityDefinition.getTitle().toLowerCase());
        }
        if (toolbarTextView.getText().toString().equalsIgnoreCase(activityName)) {
            return;
        }
        toolbarTextView.setText(activityName);

        // The workout override replaces the text just set.
        if (checkIns != null) {
            if (isWorkoutScreen()) {
                toolbarTextView.setText("Workout");
            }
        }


        // When the descriptor is not aligned to the second line, every section switches to small
        // padding and the title padding is cleared.
        if (!checkInFragmentsDescriptor.isAlignedToSecondLine()) {
            for (CheckinDetailFragment checkinDetailFragment : checkInFragmentsDescriptor.getFragmentList()) {
                checkinDetailFragment.useSmallPadding();
            }
            clearToolbarTextViewPadding();
        }
    }

    private void clearToolbarTextViewPadding() {
        toolbarTextView.setPadding(0, 0, 0, 0);
    }

    /**
     * Reads the "type" primary value of the first check-in, so the list must be non-empty.
     */
    private boolean isWorkoutScreen() {
        ICheckIn checkIn = checkIns.get(0);

        return checkIn.getPrimaryValues().get("type").equals("workout_log");
    }

    private ViewGroup bottomContainer;

    /**
     * Rebuilds the sections. Untagged fragments other than this one are removed, then each
     * descriptor section replaces any fragment already holding its tag and is added to the
     * container matching its scrollability. Scrolling, the share button and the edit action are
     * updated afterward.
     */
    private void addFragmentsIntoContainer(ArrayList<ICheckIn> checkIns) {

        try {
            // Nothing is added once the fragment is detached or finishing.
            if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
                return;
            }

            // Without a definition no sections are added; the same null is what selected the
            // fallback layout in onCreate.
            if (activityDefinition == null) {
                return;
            }

            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();

            // Untagged fragments are treated as leftovers and removed in a separate transaction
            // before the new sections are added.
            List<Fragment> activityFragments = fragmentManager.getFragments();
            if (activityFragments != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                for (Fragment activityFragment : activityFragments) {
                    // This fragment is kept even if it has no tag.
                    if (this != activityFragment && activityFragment.getTag() == null) {
                        fragmentTransaction.remove(activityFragment);
                    }
                }
                fragmentTransaction.commitAllowingStateLoss();
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // The descriptor receives the check-ins before its fragments are added, so each
            // section has its data.
            checkInFragmentsDescriptor.fillData(checkIns);

            for (CheckinDetailFragment checkinDetailFragment : checkInFragmentsDescriptor.getFragmentList()) {
                // A fragment already holding the section's tag is removed first, so re-adding
                // after a fetch or restore does not duplicate it.
                CheckinDetailFragment existingFragmentInstance = (CheckinDetailFragment) fragmentManager.findFragmentByTag(checkinDetailFragment.getDetailFragmentTag());
                if (existingFragmentInstance != null) {
                    fragmentTransaction.remove(existingFragmentInstance);
                }
                int containerId = checkinDetailFragment.isScrollable() ? R.id.linear_layout_check_in_details_scrollable_fragments : R.id.linear_layout_check_in_details_not_scrollable_fragments;
                // The custom photo is passed only to note sections.
                if(checkinDetailFragment instanceof NoteFragment) {
                    setUpNoteFragment(checkinDetailFragment);
                }
                fragmentTransaction.add(containerId, checkinDetailFragment, checkinDetailFragment.getDetailFragmentTag());
                // The callback makes the section's add, update and remove calls land in this
                // fragment. onDetach clears it.
                checkinDetailFragment.attachCallback(this);
            }

            // Committing with state loss allowed lets this run from an API callback after the
            // state is saved, without throwing.
            fragmentTransaction.commitAllowingStateLoss();

            // Enable scrolling after adding contents into the ScrollView.
            if (checkInFragmentsDescriptor != null) {
                // Scrolling is turned on only now that the content exists, and only if the
                // descriptor allows it.
                scrollView.setScrollingEnabled(checkInFragmentsDescriptor.isScrollingEnabled());
            }
            notScrollableFragmentsContainer.requestLayout();
            scrollableFragmentsContainer.requestLayout();

            // Posted so that the section heights exist when the share button's offset is computed.
            // consumedcalories check-ins never place it.
            scrollableFragmentsContainer.post(() -> {
                if (!checkInType.equalsIgnoreCase("consumedcalories")) {
                    handleFabVisibility();
                }
            });
            // Sections are wired together after they are queued for adding.
            if (checkInFragmentsDescriptor != null) {
                checkInFragmentsDescriptor.wireFragments();
            }
            // Called again because the descriptor's editable flag and the list's type are now
            // known.
            updateEditOptionVisibility();

        } catch (Throwable t) {
            Log.w(LOG_TAG, "Error occurred while adding fragments to container and updating the UI", t);
        }
    }

    /**
     * Passes the custom photo by editing the note section's existing arguments, or by giving it a
     * new bundle when it has none. Nothing changes when there is no photo.
     */
    private void setUpNoteFragment(CheckinDetailFragment checkinDetailFragment) {
        if (customPhoto != null) {
            if (checkinDetailFragment.getArguments() != null) {
                checkinDetailFragment.getArguments().putString(CUSTOM_PHOTO, customPhoto);
            } else {
                checkinDetailFragment.setArguments(NoteFragment.createCustomImageBundle(customPhoto));
            }
        }
    }

    // The edit option is shown when the descriptor allows editing from the completion screen, and always for blood pressure.
    private void updateEditOptionVisibility() {
        // The edit item exists only when initSettings inflated the menu; otherwise the method does
        // nothing.
        MenuItem mItem = toolbar.getMenu().findItem(R.id.action_edit);
        if (mItem != null) {

            mItem.setVisible(checkInFragmentsDescriptor != null ? checkInFragmentsDescriptor.isEditableFromCompletionScreen() : false);
            if(checkIns == null) {
                return;
            }
            if(checkIns.isEmpty()) {
                return;
            }
            // The type is read from the first list entry, ignoring case.
            if("bloodpressure".equalsIgnoreCase(checkIns.get(0).getType())) {
                mItem.setVisible(true);
            }

        }
    }

    /**
     * Colours the share button. Food check-ins get a coloured background and a white icon, other
     * types a coloured icon, and an unknown type a white icon. A click asks for storage access
     * before sharing.
     */
    private void initFab() {
        if (activityDefinition != null) {
            if ("food".equals(activityDefinition.getType())) {
                shareButton.setBackgroundColor(DetailsBackgroundColorResolver.getFabIconColor(activityDefinition));
                shareButton.setBackgroundColorPressed(DetailsBackgroundColorResolver.getFabIconColor(activityDefinition));
                shareButton.setIconColor(Color.WHITE);
                shareButton.setIconColorPressed(Color.WHITE);
            } else {
                shareButton.setIconColor(DetailsBackgroundColorResolver.getFabIconColor(activityDefinition));
                shareButton.setIconColorPressed(DetailsBackgroundColorResolver.getFabIconColor(activityDefinition));
            }
        } else {
            shareButton.setIconColor(Color.WHITE);
            shareButton.setIconColorPressed(Color.WHITE);
        }
        shareButton.setOnClickListener(v -> shareWithPermissions());
    }

    private void shareWithPermissions() {
        // Storage access is needed because the shared screenshot is saved to a file. If access is
        // denied, nothing happens.
        PermissionsHandler.withContextOf(this).tryToObtain(Permissions.Preset.EXTERNAL_STORAGE, this::share, IfNotGrantedThen.DO_NOTHING);
    }

    /**
     * Disables the button, which re-enables itself after one second. A synced check-in is shared
     * at once through refresh. An unsynced one with a session is synced first and then shared.
     * Without a session, nothing happens.
     */
    private void share() {
        setShareButtonEnabled(false);
        try {
            // true means the share started, or that the fragment was detached and nothing should
            // happen.
            if (refresh()) {
                return;
            }

            Session session = SessionController.getDefaultSession();
            if (session == null) {
                return;
            }
            // After a successful sync, refresh runs with the new id.
            syncData(this::refresh);
        } catch (Throwable t) {
            Log.w(LOG_TAG, "Error occurred while attempting to forcefully synchronize checkins", t);
            setShareButtonEnabled(true);
        }
    }

    /**
     * Starts the share chain when an id exists: a progress dialog, then ShareRequest, then
     * shareRequestCallback. The return value is true when started or detached, and false when the
     * check-in has no id yet.
     */
    private boolean refresh() {
        if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            return true;
        }
        if (checkInId != null) {
            dialog = ProgressDialog.show(getActivity(), getString(R.string.dialog_share_prepare_title), getString(R.string.dialog_share_prepare_message), true, false);
            API.getInstance().asyncCallRequest(new ShareRequest(checkInId), shareRequestCallback);

            return true;
        }
        return false;
    }

    /**
     * A click on the title goes back, but only while the title is visible enough; an alpha of 0.2
     * or less ignores the click. A long click shows the debug info dialog for the representative
     * check-in.
     */
    private void initToolbarTextView() {
        toolbarTextView.setOnClickListener(view -> {
            if (!(view instanceof TextView)) {
                return;
            }
            if (((TextView) view).getAlpha() <= 0.2) {
                return;
            }
            if (ContextUtils.isAttachedToNotFinishing(this)) {
                getActivity().onBackPressed();
            }
        });
        toolbarTextView.setOnLongClickListener(v -> {
            ICheckIn checkIn = APIObjectUtils.getOldestCheckIn(checkIns);
            if (checkIn != null) {
                // The long-click listener returns false, so the event is not consumed.
                DevCheckinInfoDialogFragment.newInstance(checkIn).show(getFragmentManager(), "DevCheckinInfoDialogFragment");
            }
            return false;
        });
    }

    /**
     * The message and short link become the share text, and a screenshot taken now becomes the
     * image. The image URI is null if no bitmap could be made.
     */
    private Intent buildSharingIntent(String shortLink) {
        String subject = getString(R.string.activity_sharing_subject);
        Uri uri = takeScreenshot();
        return new ShareIntentBuilder()
                .setMessage(shortLink)
                .setImageUri(uri)
                .setSubject(subject)
                .build();
    }

    /**
     * Only the share chooser's return is handled, by unlocking the share button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SHARE_INTENT_CHOOSER_REQUEST_CODE) {
            setShareButtonEnabled(true);
        }
    }

    private void setShareButtonEnabled(boolean enabled) {
        if (shareButton != null) {
            shareButton.setEnabled(enabled);
        }
        // Disabling also reschedules the automatic unlock. Enabling leaves any pending unlock in
        // place, and it simply enables the button again.
        if (!enabled) {
            handler.removeCallbacks(unlockShareButton);
            handler.postDelayed(unlockShareButton, SHARE_BUTTON_AUTO_UNLOCK_DELAY_MILIS);
        }
    }

    /**
     * Returns null when no bitmap was made; otherwise returns the URI of the saved compressed
     * image.
     */
    private Uri takeScreenshot() {
        Bitmap screenBitmap = getCurrentViewAsBitmap();
        if (screenBitmap != null) {
            Uri imageUri = fileDirectory.compressBitmapAndSave(screenBitmap, DATE_PATTERN);
            return imageUri;
        }
        return null;
    }

    /**
     * Captures the activity's decor view through its drawing cache, then cuts off the status bar.
     * The top of the window's visible frame is used as the status bar height.
     */
    private Bitmap getCurrentViewAsBitmap() {
        if (getActivity() == null) {
            return null;
        }
        View view = requireActivity().getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        // The cached bitmap is only valid until destroyDrawingCache, so a copied region is made
        // first.
        Bitmap screenBitmap = view.getDrawingCache();

        // Get status bar height.
        Rect rectangle = new Rect();
        Window window = requireActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // Example: with a 72 px status bar and a 1080×2340 screen, the crop keeps rows 72 to 2340,
        // giving a 1080×2268 bitmap.
        int statusBarHeight = rectangle.top;

        // Get point that represents screen dimensions.
        Point size = new Point();
        requireActivity().getWindowManager().getDefaultDisplay().getSize(size);

        // Resize bitmap.
        Bitmap resizedBitmap = Bitmap.createBitmap(screenBitmap, 0, statusBarHeight, size.x, size.y - statusBarHeight);

        // Clear cache.
        view.destroyDrawingCache();

        // The cropped bitmap is separate from the cache that was just destroyed.
        return resizedBitmap;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A new connection object is made each time the fragment is attached. The flags create the
        // service if needed and raise its priority with this client.
        serviceConnection = new ServiceConnectionImplementation();
        context.bindService(
                new Intent(context, CheckInsSyncService.class), serviceConnection,
                Context.BIND_ABOVE_CLIENT | Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unbinding uses the connection created in onAttach. Nulling it afterward makes late
        // connection callbacks do nothing.
        requireActivity().unbindService(serviceConnection);
        serviceConnection = null;
        // Section callbacks are cleared so that sections no longer call into a detached fragment,
        // and then the descriptor is cleared.
        if (checkInFragmentsDescriptor != null) {
            for (CheckinDetailFragment checkinDetailFragment : checkInFragmentsDescriptor.getFragmentList()) {
                checkinDetailFragment.attachCallback(null);
            }
            checkInFragmentsDescriptor.clear();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the profile-change and like-click subscriptions, and drops anything left on the
        // delete handler.
        disposables.dispose();
        deleteButtonHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Comments and likes are requested again on every resume. The progress page appears only
        // while they have not yet loaded once.
        loadCommentsIfPossible();
        // Enabling here covers a share chain that was interrupted by leaving the screen.
        setShareButtonEnabled(true);
    }

    /**
     * Requests comments and likes when both an id and a session exist, and returns whether it did.
     * The retry button uses the false result to log that it should not have been shown.
     */
    private boolean loadCommentsIfPossible() {
        final Session session = SessionController.getDefaultSession();
        boolean shouldEnableSocialFeatures = shouldEnableSocialFeatures(checkInId, session);
        if (shouldEnableSocialFeatures) {
            // Later reloads keep the social page in place instead of flashing the progress page.
            if (!commentsLoaded) {
                commentsLoadingInProgress = true;
                handleToolbarMenuState(true /* animate */);
            }
            API.getInstance().asyncCallRequest(
                    new CommentsAndLikesRequest(session, EndPointType.CHECK_IN, checkInId),
                    commentsAndLikesResponseCallback);
        }
        return shouldEnableSocialFeatures;
    }

    /**
     * Both the id and the session are needed, because the social requests need a synced check-in
     * and a user.
     */
    private boolean shouldEnableSocialFeatures(String checkInId, Session session) {
        return checkInId != null && session != null;
    }

    /**
     * Stores the binder and runs any deferred sync once connected. On an unexpected disconnect it
     * binds again, if the fragment is still attached.
     */
    private class ServiceConnectionImplementation implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // A null connection means onDetach already ran, so the binder is not kept.
            if (serviceConnection != null) {
                syncServiceBinder = (CheckInsSyncServiceBinder) service;
                // The flag is cleared before the sync, so it runs only once.
                if (forceSyncWhenConnectedToSyncService) {
                    forceSyncWhenConnectedToSyncService = false;
                    if (SessionController.getDefaultSession() != null) {
                        syncData(null);
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The binder is dropped first, so syncData defers again until the new binding
            // connects.
            syncServiceBinder = null;
            if (serviceConnection != null && ContextUtils.isAttachedToNotFinishing(CheckInDetailsFragment.this)) {
                Activity activity = requireActivity();
                activity.bindService(
                        new Intent(activity, CheckInsSyncService.class), serviceConnection,
                        Context.BIND_ABOVE_CLIENT | Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
            }

        }

    }

    /**
     * Second step of sharing: the response's short link and the id are sent in a
     * ShareGetMessageRequest, whose answer goes to shareMessageRequest.
     */
    private API.OnAPIAsyncResponse<ShareResponse> shareRequestCallback = new API.OnAPIAsyncResponse<ShareResponse>() {

        /**
         * Method called upon successful fetching of previously uploaded checkin details from the API.
         * <p/>
         * If successful, we should obtain a link which we can share.
         */
        public void onAPIRequestSuccess(APIRequest<ShareResponse> request, ShareResponse response) {

            try {
                if (ContextUtils.isAttachedToNotFinishing(CheckInDetailsFragment.this)) {
                    // Skipped after detach. The progress dialog then stays until a later dismiss
                    // or teardown.
                    ShareGetMessageRequest messageRequest = new ShareGetMessageRequest(checkInId, response.getShortLink());
                    API.getInstance().asyncCallRequest(messageRequest, CheckInDetailsFragment.this.shareMessageRequest);
                }
            } catch (Throwable t) {
                setShareButtonEnabled(true);
                Log.w(LOG_TAG, "Error occurred while attempting to obtain a share message from the API", t);
            }
        }

        /**
         * Method called if fetching of previously uploaded checkin details from the API fails.
         */
        public void onAPIRequestFailure(APIRequest<ShareResponse> request, com.tellalio.android.argus.api.APIException e) {
            Log.w(LOG_TAG, "API error occurred while attempting to share a checkin", e);
            setShareButtonEnabled(true);

            // No retry is offered; the user can tap share again once the button re-enables.
            ExceptionHandlerResolver.resolveApiFailure(getActivity(), request, e, null);

            // Dismiss the dialog.
            try {
                dismissDialog(false /* clearReference */);
            } catch (Throwable t) {
                Log.w(LOG_TAG, "Error occurred when dismissing the dialog following a failed API call", t);
            }
        }

    };

    /**
     * Last step of sharing: closes the progress dialog, joins the server's message and the short
     * link with a blank line, and opens a chooser whose result re-enables the button.
     */
    private API.OnAPIAsyncResponse<ShareGetMessageResponse> shareMessageRequest = new API.OnAPIAsyncResponse<ShareGetMessageResponse>() {

        @Override
        public void onAPIRequestSuccess(APIRequest<ShareGetMessageResponse> request, ShareGetMessageResponse response) {
            try {
                if (request instanceof ShareGetMessageRequest && ContextUtils.isAttachedToNotFinishing(CheckInDetailsFragment.this)) {
                    // Dismiss the dialog.
                    dismissDialog(false /* clearReference */);

                    ShareGetMessageRequest castedRequest = (ShareGetMessageRequest) request;
                    // Example: the message "My run" and a link L produce "My run", a blank line,
                    // then L.
                    String messageToShare = response.getMessage() + "\n\n" + castedRequest.getShortLink();
                    Intent intent = CheckInDetailsFragment.this.buildSharingIntent(messageToShare);
                    CheckInDetailsFragment.this.startActivityForResult(
                            Intent.createChooser(
                                    intent,
                                    CheckInDetailsFragment.this.getString(R.string.sharing_share_via_caption)),
                            SHARE_INTENT_CHOOSER_REQUEST_CODE
                    );
                }
            } catch (Throwable t) {
                setShareButtonEnabled(true);
                Log.w(LOG_TAG, "Error occurred while handling a successfully retrieved share message", t);
            }
        }

        @Override
        public void onAPIRequestFailure(APIRequest<ShareGetMessageResponse> request, com.tellalio.android.argus.api.APIException e) {
            Log.w(LOG_TAG, "Error occurred while attempting to fetch a share message from the API", e);

            setShareButtonEnabled(true);

            ExceptionHandlerResolver.resolveApiFailure(getActivity(), request, e, null);

            // Dismiss the dialog.
            try {
                dismissDialog(false /* clearReference */);
            } catch (Throwable t) {
                Log.w(LOG_TAG, "Error occurred when attempting to dismiss a dialog after a failed API request for a share message", t);
            }
        }
    };

    /**
     * The pair holds likes first and comments second. On success the counts are shown, the flipper
     * moves to the social page, and the like icon is checked when one of the likes comes from the
     * check-in's user.
     */
    private API.OnAPIAsyncResponse<Pair<List<Like>, List<Comment>>> commentsAndLikesResponseCallback = new API.OnAPIAsyncResponse<Pair<List<Like>, List<Comment>>>() {
        @Override
        public void onAPIRequestSuccess(APIRequest<Pair<List<Like>, List<Comment>>> request, Pair<List<Like>, List<Comment>> response) {
            try {
                // root is null before onCreateView, and the lifecycle check drops late results.
                if (root == null || !ContextUtils.isAttachedToNotFinishing(CheckInDetailsFragment.this)) {
                    return;
                }
                // Both flags are set before the flipper update, so it selects the social page.
                commentsLoaded = true;
                commentsLoadingInProgress = false;
                handleToolbarMenuState(true /* animate */);
                comments.setText(String.valueOf(response.second.size()));
                likes.setTextChecked(String.valueOf(response.first.size()));
                likes.setText(String.valueOf(response.first.size()));
                // Without a check-in user id, likes are hidden instead of checked.
                if (checkInUserId != null) {
                    boolean checked = false;
                    for (Like like : response.first) {
                        if (like.getFrom().getId().equalsIgnoreCase(checkInUserId)) {
                            checked = true;
                            break;
                        }
                    }
                    likes.setChecked(checked);
                } else if (likes.getVisibility() != View.GONE) {
                    likes.setVisibility(View.GONE);
                }
            } catch (Throwable t) {
                Log.w(LOG_TAG, "Error occurred while processing a successfully obtained list of likes and commentsSubject, and/or updating the UI with it", t);
            }
        }

        // On failure the flags fall back so that the retry page shows. An error is reported only
        // before the first successful load, and only when the check-in's user is not the session's
        // user.
        @Override
        public void onAPIRequestFailure(APIRequest<Pair<List<Like>, List<Comment>>> request, APIException e) {
            Log.w(LOG_TAG, "Error occurred while attempting to fetch likes and commentsSubject from the API", e);

            try {
                if (root == null || ContextUtils.isDetachedOrAttachedToFinishing(CheckInDetailsFragment.this)) {
                    return;
                }

                if (!commentsLoaded && !checkInUserId.equals(SessionController.getDefaultSession().getUserId())) {
                    ExceptionHandlerResolver.resolveApiFailure(getActivity(), request, e, null);
                }

                // Clearing in-progress without setting loaded makes handleToolbarMenuState show
                // the retry page.
                commentsLoadingInProgress = false;
                handleToolbarMenuState(true /* animate */);
            } catch (Throwable t) {
                Log.w(LOG_TAG, "Error occurred following a failed attempt to fetch a list of likes and commentsSubject from the API", t);
            }
        }
    };

    /**
     * The force sync page's button syncs with no follow-up callback.
     */
    private View.OnClickListener onForceSyncActionClickListener = v -> syncData(null);

    /**
     * Retries the comments request. It returns false only without an id or a session, which is
     * logged as an inconsistent state.
     */
    private View.OnClickListener onRetryDownloadCommentsActionClickListener = v -> {
        if (!loadCommentsIfPossible()) {
            String errorMessage = "Loading commentsSubject not possible, but load commentsSubject button has been displayed!";
            Log.e(LOG_TAG, errorMessage, new RuntimeException(errorMessage));
        }
    };

    /**
     * Toggles a like optimistically: the count and icon change at once, and a failed request
     * toggles back and restores the count. It also opens social setup when the current profile
     * needs it. It is installed only from onRetrieved.
     */
    private View.OnClickListener likesClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            // Open the social setup if the user profile still needs it
            CenteredCustomFontViewWithText likes = CheckInDetailsFragment.this.likes;

            // The setup check subscribes once per click, and each subscription is kept in
            // disposables until onDestroy.
            Disposable textFieldSubscription = TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(user -> {
                if(SocialSettingsActivity.Companion.shouldShowSocialSetupActivity(user)) {
                    SocialSettingsActivity.Companion.start(v.getContext());
                }
            });
            disposables.add(textFieldSubscription);

            // The old count is read from the view's text before toggling.
            int oldLikesAmount = getLikesAmount(likes);

            likes.toggle();
            if (likes.isChecked()) {
                int incrementedLikesAmount = oldLikesAmount + 1;
                likes.setTextChecked(String.valueOf(incrementedLikesAmount));
                // Example: "12" becomes checked with "13"; if the like request fails, the icon is
                // unchecked again with "12".
                API.getInstance().asyncCallRequest(new LikeRequest(EndPointType.CHECK_IN, checkInId), new API.OnAPIAsyncResponse<Like>() {

                    @Override
                    public void onAPIRequestSuccess(APIRequest<Like> request, Like response) {
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<Like> request, APIException e) {
                        Log.w(LOG_TAG, "Error occurred while attempting to send a like to the API", e);
                        try {
                            if (ContextUtils.isAttachedToNotFinishing(CheckInDetailsFragment.this)) {
                                // The rollback reads the text again and subtracts one before
                                // toggling back.
                                int decrementedLikesAmount = getLikesAmount(likes) - 1;
                                likes.toggle();
                                likes.setText(String.valueOf(decrementedLikesAmount));
                            }
                        } catch (Throwable t) {
                            Log.w(LOG_TAG, "Error following a failed attempt of sending a like to the API", t);
                        }
                    }
                });
            } else {
                // Example: unliking "13" shows "12"; if the unlike fails, the icon is checked
                // again with "13".
                int decrementedLikesAmount = oldLikesAmount - 1;
                likes.setText(String.valueOf(decrementedLikesAmount));
                API.getInstance().asyncCallRequest(new UnlikeRequest(EndPointType.CHECK_IN, checkInId), new API.OnAPIAsyncResponse<Boolean>() {

                    @Override
                    public void onAPIRequestSuccess(APIRequest<Boolean> request, Boolean response) {
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<Boolean> request, APIException e) {
                        Log.w(LOG_TAG, "Error occurred while attempting to post an unlike to the API", e);
                        try {
                            if (ContextUtils.isAttachedToNotFinishing(CheckInDetailsFragment.this)) {
                                int incrementedLikesAmount = getLikesAmount(likes) + 1;
                                likes.toggle();
                                likes.setTextChecked(String.valueOf(incrementedLikesAmount));
                            }
                        } catch (Throwable t) {
                            Log.w(LOG_TAG, "Error occurred following a failed attempt to send an unlike to the API", t);
                        }
                    }
                });
            }
        }
    };

    private int getLikesAmount(CenteredCustomFontViewWithText likesFontView) {
        int likesAmount = 0;
        try {
            // Text that is not a number logs an error and counts as 0, so a like on it shows 1.
            likesAmount = Integer.valueOf(likesFontView.getText().toString());
        } catch (NumberFormatException e) {
            Log.e(LOG_TAG, String.format("Failed to parse a number of likes: \"%s\"", likesFontView.getText().toString()), e);
        }
        return likesAmount;
    }

    /**
     * Updates (any platform) social-related actions like : LIKE/UNLIKE, comments added/deleted
     */
    public void updateCheckIn(CheckInSocialDataBundle data) {

        // A mutable copy of the representative check-in takes the new social data, and
        // onUpdateCheckIn swaps it into the list by remote id.
        MutableCheckIn checkIn = CheckIn.toMutable(APIObjectUtils.getOldestCheckIn(checkIns));
        data.addCheckInSocialData(checkIn);
        onUpdateCheckIn(checkIn);
    }

    /**
     * The check-in comes from the given list, but onUpdateCheckIn replaces it in this fragment's
     * own list, matched by remote id.
     */
    public void updateCheckIn(ArrayList<ICheckIn> checkIns, CheckInSocialDataBundle data) {

        MutableCheckIn checkIn = CheckIn.toMutable(APIObjectUtils.getOldestCheckIn(checkIns));
        data.addCheckInSocialData(checkIn);
        onUpdateCheckIn(checkIn);
    }

    /**
     * Dismisses the share progress dialog. The shown callers pass false, so the reference is kept;
     * refresh overwrites it when the next share starts.
     */
    private void dismissDialog(boolean clearReference) {
        if (dialog != null) {
            dialog.dismiss();
            if (clearReference) {
                dialog = null;
            }
        }
    }

    /**
     * Every retrieved or changed profile installs the same like listener, so likes stay
     * unclickable until a profile has arrived.
     */
    @Override
    public void onRetrieved(UserProfile profile) {
        likes.setOnClickListener(likesClickListener);

    }
}
