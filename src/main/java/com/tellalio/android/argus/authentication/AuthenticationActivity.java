/*
 * Drives the sign-in and sign-up screen. The static start and createStartingIntent helpers turn
 * Params flags into intent extras and intent flags, and readIntentParams and onCreate read them
 * back. onCreate binds the views, binds the check-in sync service and builds the Google client. It
 * also wires email, Facebook, Google and token-code sign-in, each feeding into
 * SignInHandler.finishSignIn. The callbacks share mSignInHandler, ringProgressDialog,
 * mSignInProgress and the sign-up switcher index, and the waiting flag, switcher index, Google
 * progress and skip flag survive recreation through saved state. readIntentParams and
 * registerFacebookCallbackManager run before super.onCreate, and every use of a bound view comes
 * after ButterKnife.bind.
 */
package com.tellalio.android.argus.authentication;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.BaseApplication;
import com.tellalio.android.argus.FirstTimeLaunchController;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.TellalioSignRequest;
import com.tellalio.android.argus.api.request.FacebookSignRequest;
import com.tellalio.android.argus.api.request.GooglePlusSignRequest;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.preferences.ProjectPreferences;
import com.tellalio.android.argus.preferences.ProjectPreferencesImpl;
import com.tellalio.android.argus.preferences.secret_settings.SecretSettingsActivity;
import com.tellalio.android.argus.profile.LegacyUserAndCreatedAnAccountUseCaseImpl;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.KeyboardWatcher;
import com.tellalio.android.argus.utils.KeyguardUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.utils.WindowUtils;
import com.tellalio.android.argus.utils.azb_models.ProviderCodeData;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

import hell.layouts.CheckablesGroup;
import hell.views.Checkable;

import java.util.Arrays;
import java.util.HashMap;

/**
 * AuthenticationActivity is an activity that contains sign in or sign up fragments and also Facebook signin button and welcome.
 *
 * @see com.tellalio.android.argus.api.model.UserProfile
 * @see SignUpFragment
 * @see SignInFragment
 */
public class AuthenticationActivity extends DisposableActivity implements SignInFragment.Listener, SignUpFragment.Listener, CheckablesGroup.OnItemCheckedChangeListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        UserProfileRetriever.UserRetrieveListener {

    /**
     * Launch options taken by the start and createStartingIntent helpers.
     * createStartingIntent(Context, Bundle, Params[]) turns most of them into an extra or an
     * intent flag, while APP_COMPAT instead makes start(Context, Bundle, Params...) launch through
     * ActivityCompat when the context is an Activity.
     */
    public enum Params {
        ALLOW_SKIP,
        NEW_TASK,
        APP_COMPAT,
        NO_ANIMATION,
        ON_BOARDING,
        /**
         * Needs a caller Bundle holding a "code" string; createStartingIntent copies that value
         * into the TOKEN_CODE extra, and onCreate then signs in with it at once.
         */
        TOKEN_CODE,
        SHOW_OVERLAY,
        SELECT_LOGIN_FORM,
        SELECT_REGISTER_FORM,
        CLEAR_TASK,
        CLEAR_TOP,
        SHOW_CALORIES_SETUP
    }

    /**
     * Show skip button on AuthenticationActivity
     */
    public static final String INTENT_EXTRA_ALLOW_SKIP = "AuthenticationActivity:AllowSkip";
    /**
     * Set by Params.ON_BOARDING. Together with the allow-skip extra it makes the skip button open
     * the program dialog, and it switches the description text to the program message.
     */
    public static final String INTENT_EXTRA_ON_BOARDING = "AuthenticationActivity:OnBoarding";

    static final String LOG_TAG = "AuthenticationActivity";
    /**
     * Milliseconds between onCreate and the start of the enter animation on a fresh launch.
     */
    private static final long SPLASH_SCREEN_DELAY = 500L;
    /**
     * Duration of the slide-in and toolbar animations. It is also the delay before the toolbar is
     * revealed once its animation starts, and before the toolbar fade in
     * refreshFacebookContainerVisibility.
     */
    private static final long POST_SPLASH_SCREEN_ANIMATION_DURATION = 500L;

    /**
     * Request code shared by the Google sign-in intent, resolution intents sent by
     * resolveSignInError and the Play services error dialog, so onActivityResult handles all three
     * under one case.
     */
    private static final int RC_SIGN_IN = 0;
    private static final String SAVED_INSTANCE_GOOGLE_PROGRESS = "sign_in_progress";
    /**
     * Google sign-in progress: STATE_DEFAULT when idle, STATE_SIGN_IN once a sign-in was asked
     * for, and STATE_IN_PROGRESS while a resolution intent is out. onConnectionFailed stores a new
     * resolution only when the state is not STATE_IN_PROGRESS.
     */
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_SIGN_IN = 1;
    /**
     * Request code for the bridge activity; on RESULT_OK its result extras carry a "code" string
     * used for token sign-in.
     */
    private static final int RC_SIGN_IN_TOKEN = 1002;
    private static final String MESSAGE_KEY = "message";
    /**
     * Action of an external activity started for a token result; onCreate starts it only if some
     * installed activity resolves the action.
     */
    private static final String BRIDGE_ACTIVITY_INTENT = "com.tellalio.android.instantheartrate.full.BRIDGE_ACTIVITY";
    private static final int STATE_IN_PROGRESS = 2;
    /**
     * Boolean extra; when true, onCreate starts the bridge activity.
     */
    protected static final String SHOW_DIALOG = "ShowDialog";
    protected static final boolean SHOW_DIALOG_DEFAULT_VALUE = false;
    /**
     * String extra naming the caller; onCreate compares it case-insensitively with two values to
     * decide whether to start the bridge activity.
     */
    protected static final String LAUNCHED_FROM = "LaunchedFrom";
    protected static final String LAUNCHED_FROM_DEFAULT_VALUE = "";
    /**
     * Extra keys written by Params.SELECT_LOGIN_FORM and Params.SELECT_REGISTER_FORM;
     * readIntentParams and setupForm test only whether the key is present, not its value.
     */
    protected static final String SELECT_LOGIN_FORM = "selectLoginForm";
    protected static final String SELECT_REGISTER_FORM = "selectRegisterForm";
    /**
     * Milliseconds onResume waits before applying the remote promo-code and newsletter settings.
     */
    private static final int DELAY = 1500;

    /**
     * Taken from the GoogleSignInUtils singleton after it is built with this activity as both the
     * connection and the failure listener.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Saved-state keys; each one pairs with a field written in onSaveInstanceState and read back
     * in onCreate.
     */
    private static final String SAVED_INSTANCE_INCLUDE_FACEBOOK_LOGIN_STATUS_CALLBACK =
            "INCLUDE LOGIN STATUS CALLBACK";
    private static final String SAVED_INSTANCE_WAITS_FOR_RESPONSE = "WAITS FOR RESPONSE";
    private static final String SAVED_INSTANCE_SIGN_UP_DUMMY_VIEW_SWITCHER_INDEX =
            "SIGN UP DUMMY VIEW SWITCHER INDEX";

    /**
     * Tab strip whose checkables map one to one, by position, to the animator's children. onCreate
     * asserts that the counts are equal, and both setupCheckableTabs and onCheckedChanged rely on
     * that position mapping.
     */
    @BindView(R.id.checkables_group_authentication_tabs) protected CheckablesGroup mAuthenticationTabsController;
    @BindView(R.id.view_animator_authentication_tabs)
    protected ViewAnimator mAuthenticationTabsViewAnimator;
    @BindView(R.id.container_sign_in_with_facebook)
    protected ViewGroup mContainerSignInWithFacebook;
    @BindView(R.id.root_view_authentication)
    protected ViewGroup mRootView;
    /**
     * Child 1 holds the sign-up form with the email field, and child 0 is the starting child. The
     * displayed index is mirrored in mSignUpDummyViewSwitcherIndex so it survives recreation.
     */
    @BindView(R.id.view_switcher_sign_up)
    protected ViewSwitcher mSignUpDummyViewSwitcher;
    /**
     * Container slid in after the splash delay. It stays GONE on a fresh launch until
     * showEnterAnimation runs, and is VISIBLE at once after recreation.
     */
    @BindView(R.id.container_authentication) protected ViewGroup mSlideInContainer;
    /**
     * Tapped seven times in quick succession, it opens the hidden settings screen (see
     * setupDeveloperExtras).
     */
    @BindView(R.id.activity_authentication_app_textview) protected View mArgusTextview;
    @BindView(R.id.container_welcome) protected ViewGroup containerWelcome;
    //ADD PROMO CODE
    @BindView(R.id.providerCheckBox)
    protected CheckBox providerCheckBox;
    @BindView(R.id.action_show_provider_code_text)
    protected TextView providerCodeText;
    /**
     * Shown or hidden by setPromoCodeVisibility from remote configuration.
     */
    @BindView(R.id.provideCodeView) protected ViewGroup provideCodeView;

    /**
     * Newsletter opt-in. On sign-up its state is written into the profile and logged together with
     * its default.
     */
    @BindView(R.id.checkbox)
    protected CheckBox checkbox;
    @BindView(R.id.healthlineView) protected ViewGroup healthLineView;
    @BindView(R.id.action_show_healthline_newsletter) protected TextView healthlineText;
    /**
     * Filled from the remote article settings. A missing key keeps the previous value, so before
     * any data arrives they are false, false and null.
     */
    private boolean defaultCheckBox;
    private boolean showEnrollmentToggle;
    private String healthLineTextFromAZB;

    private ServiceConnection mServiceConnection;
    /**
     * Holds one of the STATE_ constants.
     */
    private int mSignInProgress;
    /**
     * Latest resolution intent and error code from onConnectionFailed; resolveSignInError and
     * createErrorDialog consume them.
     */
    private PendingIntent mSignInIntent;
    private int mSignInError;
    /**
     * Facebook token kept by the callback registered in onCreate. onSignInWithFacebook uses it to
     * choose a login flow, and onActivityResult uses it to decide whether the Facebook button is
     * enabled.
     */
    private AccessToken accessToken;
    /**
     * Updated by the keyboard listener. While the keyboard is up,
     * refreshFacebookContainerVisibility holds the toolbar back.
     */
    private boolean isKeyboardVisible;

    //KeyBoardWatcher variables
    private KeyboardWatcher.SoftKeyboardToggleListener keyboardListener;

    /**
     * Taps counted toward the hidden settings; reset to zero two seconds after the last tap, or
     * right after the screen opens.
     */
    private int mHiddenSettingsClickCounter;
    private ProjectPreferences prefs;
    /**
     * From the SHOW_OVERLAY extra; forwarded to finishSignIn on the Google and sign-up paths.
     */
    private boolean showOverlay;
    protected
    @BindView(com.cyvoria.glucosebuddyfree.R.id.toolbar_main)
    Toolbar toolbar;
    /**
     * Hides the toolbar when the soft keyboard appears and shows it again when the keyboard goes.
     */
    private ToolbarAnimator toolbarAnimator;
    Button skipButton;
    /**
     * Re-entry guard. onCheckedChanged sets it while it updates the tabs and clears it afterwards.
     */
    private boolean mIgnorePageChange;
    /**
     * Progress dialog shared by the Google and token sign-in paths. Each new dialog dismisses the
     * previous one before replacing it.
     */
    private ProgressDialog ringProgressDialog;
    /**
     * Set from the select-form extras. setupForm acts on them each time the stored profile
     * arrives, and showSignInViewForUserThatHasAccount also sets the login flag.
     */
    private boolean selectLoginOnStart;
    private boolean selectRegisterOnStart;

    /**
     * Posted by the hidden-settings tap handler to reset the counter, either after a pause or
     * right after the screen opens.
     */
    private final Runnable mHiddenSettingsResetClickCounterRunnable = new Runnable() {
        @Override
        public void run() {
            mHiddenSettingsClickCounter = 0;
        }
    };

    /**
     * Read from the intent before super.onCreate and refreshed by onNewIntent; onCreate is the
     * only place that acts on it.
     */
    boolean showDialog = SHOW_DIALOG_DEFAULT_VALUE;
    private String launchedFrom = LAUNCHED_FROM_DEFAULT_VALUE;
    /**
     * Created before super.onCreate so that Facebook login results can be routed from
     * onActivityResult.
     */
    private CallbackManager callbackManager;
    /**
     * Read permissions requested on each Facebook login.
     */
    private static final String[] FACEBOOK_PERMISSIONS = {"email", "public_profile"};
    /**
     * Set when a Facebook login starts while a token is already held; kept across recreation.
     */
    private boolean mIncludeLoginStatusCallback;

    /**
     * Locally stored profile. Its non-null fields overwrite the server profile on sign-up, and the
     * sign-up path finishes only once this is set.
     */
    private UserProfile mUserProfile;
    private Intent intent;
    /**
     * Taken from saved state after recreation, otherwise from the allow-skip extra. It gates the
     * toolbar reveals and the toolbar animator.
     */
    boolean mAllowSkip;
    /**
     * Created on demand; each sign-in path recreates it when it is null, because onDestroy clears
     * its callback and drops the reference.
     */
    private SignInHandler mSignInHandler;
    /**
     * Either 0 or 1, mirroring the displayed child of mSignUpDummyViewSwitcher.
     */
    private int mSignUpDummyViewSwitcherIndex;
    /**
     * True while an email sign-in or sign-up request is pending; the root view is disabled for
     * that time.
     */
    private boolean mWaitsForResponse;

    /**
     * Main-looper handler used only for the hidden-settings timer, so
     * removeCallbacksAndMessages(null) cancels nothing else.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts AuthenticationActivity with optional params
     *
     * @param context The active context to use; for example, the container activity
     * @param params  allow skip, new task, app compat, no animation params.
     */
    public static void start(Context context, Params... params) {
        // Delegates with a null bundle, so ActivityCompat gets no options bundle.
        start(context, (Bundle) null, params);
    }

    /**
     * Starts AuthenticationActivity in a new, cleared task
     *
     * @param context The active context to use; for example, the container activity
     */
    public static void start(Context context) {
        // Unlike the Params overloads, this always starts a new, cleared task without animation
        // and adds no extras.
        Intent intent = AuthenticationActivity.createStartingIntent(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Builds the intent from params like the other overloads but always launches with the
     * context's plain startActivity, even when APP_COMPAT is given.
     */
    public static void startNoClear(final Context context, final Params... params) {
        final Intent intent = createStartingIntent(context, params);
        start(context, intent);
    }

    public static void start(Context context, Bundle bundle, Params... params) {
        final Intent intent = createStartingIntent(context, bundle, params);
        // ActivityCompat is used only when APP_COMPAT is requested and the context is an Activity.
        // Otherwise the intent is started plainly, with a debug log when APP_COMPAT could not be
        // honoured.
        if (contains(params, Params.APP_COMPAT) && context instanceof Activity) {
            ActivityCompat.startActivity((Activity) context, intent, bundle);
        } else {
            if (contains(params, Params.APP_COMPAT)) {
                Log.d("Context is not an Activity!");
            }
            start(context, intent);
        }
    }

    public static void start(Context context, Boolean showDialog, Params... params) {
        final Intent intent = createStartingIntent(context, params);
        // The Boolean is stored as given; readIntentParams later reads it back with getBoolean.
        intent.putExtra(SHOW_DIALOG, showDialog);
        start(context, intent);
    }

    public static void start(Context context, Boolean showDialog, String launchedFrom, Params... params) {
        final Intent intent = createStartingIntent(context, showDialog, launchedFrom, params);
        start(context, intent);
    }


    /**
     * Null showDialog and launchedFrom fall back to false and the empty string, so both extras are
     * always written.
     */
    public static Intent createStartingIntent(Context context, Boolean showDialog, String launchedFrom, Params... params) {
        final Intent intent = createStartingIntent(context, params);
        if (showDialog == null) {
            showDialog = SHOW_DIALOG_DEFAULT_VALUE;
        }
        if (launchedFrom == null) {
            launchedFrom = LAUNCHED_FROM_DEFAULT_VALUE;
        }
        intent.putExtra(SHOW_DIALOG, showDialog);
        intent.putExtra(LAUNCHED_FROM, launchedFrom);
        return intent;
    }

    /**
     * Turns each Params flag into an extra or an intent flag on a fresh explicit intent; flags are
     * added, never replaced. For example, ALLOW_SKIP plus CLEAR_TOP yields the allow-skip extra
     * set to true and FLAG_ACTIVITY_CLEAR_TOP.
     */
    public static Intent createStartingIntent(Context context, Bundle bundle, Params[] params) {
        final Intent intent = createStartingIntent(context);
        if (contains(params, Params.ALLOW_SKIP)) {
            intent.putExtra(INTENT_EXTRA_ALLOW_SKIP, true);
        }
        if (contains(params, Params.NEW_TASK)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (contains(params, Params.CLEAR_TASK)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (contains(params, Params.CLEAR_TOP)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        if (contains(params, Params.NO_ANIMATION)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        if (contains(params, Params.ON_BOARDING)) {
            intent.putExtra(INTENT_EXTRA_ON_BOARDING, true);
        }
        if (contains(params, Params.TOKEN_CODE)) {
            // Copies the caller's "code" entry under the key that onCreate checks for immediate
            // token sign-in.
            intent.putExtra("TOKEN_CODE", bundle.getString("code"));
        }

        if (contains(params, Params.SHOW_OVERLAY)) {
            intent.putExtra("SHOW_OVERLAY", true);
        }

        // Values are written as true, but readIntentParams and setupForm use containsKey, so only
        // the key's presence counts.
        if (contains(params, Params.SELECT_LOGIN_FORM)) {
            intent.putExtra("selectLoginForm", true);
        }
        if (contains(params, Params.SELECT_REGISTER_FORM)) {
            intent.putExtra("selectRegisterForm", true);
        }

        return intent;
    }

    public static Intent createStartingIntent(Context context, Params... params) {
        return createStartingIntent(context, null, params);
    }

    public static Intent createStartingIntent(Context context) {
        return new Intent(context, AuthenticationActivity.class);
    }

    private static void start(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * Linear search using equals on each element; an empty array returns false.
     */
    protected static <T> boolean contains(T[] array, T item) {
        for (T a : array) {
            if (a.equals(item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adds keyguard-related window flags while attached; onDetachedFromWindow removes them
        // before the window detaches.
        WindowUtils.addKeyguardFlags(getWindow());
    }

    @Override
    public void onDetachedFromWindow() {
        WindowUtils.clearKeyguardFlags(getWindow());
        super.onDetachedFromWindow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the show-dialog extra is refreshed here; the bridge activity check in onCreate does
        // not run again for a new intent.
        handleIntent(intent);
    }

    private void handleIntent(Intent newIntent) {
        if (newIntent != null) {
            if (newIntent.hasExtra(SHOW_DIALOG)) {
                showDialog = newIntent.getBooleanExtra(SHOW_DIALOG, SHOW_DIALOG_DEFAULT_VALUE);
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Launch options and the Facebook callback manager are set up before super.onCreate and
        // before any view work.
        readIntentParams();
        registerFacebookCallbackManager();
        super.onCreate(savedInstanceState);
        mSignInHandler = createSignInHandler();

        // Restored state wins over the intent for the skip flag, so a recreated activity keeps the
        // value it had.
        mIncludeLoginStatusCallback = savedInstanceState != null && savedInstanceState
                .getBoolean(SAVED_INSTANCE_INCLUDE_FACEBOOK_LOGIN_STATUS_CALLBACK, false);

        intent = getIntent();
        mAllowSkip = savedInstanceState != null ? savedInstanceState.getBoolean(INTENT_EXTRA_ALLOW_SKIP, false) :
                intent != null && intent.hasExtra(INTENT_EXTRA_ALLOW_SKIP) && intent.getBooleanExtra(INTENT_EXTRA_ALLOW_SKIP, false);

        // Binding leads to the check-in query in ServiceConnectionImplementation, which sets the
        // description text once the service connects.
        setupServiceConnection();
        if (savedInstanceState != null) {
            // If the initial resolution error is currently being resolved.
            mSignInProgress = savedInstanceState.getInt(SAVED_INSTANCE_GOOGLE_PROGRESS, STATE_DEFAULT);
        }

        setContentView(R.layout.activity_authentication);
        ButterKnife.setDebug(true);
        // Binds the annotated views; everything below uses them.
        ButterKnife.bind(this);
        final TintDrawableHelper tintDrawableHelper = new TintDrawableHelper(this);
        // The toolbar animator, skip button and theme tinting all need the bound toolbar, so they
        // come after bind.
        toolbarAnimator = new ToolbarAnimator(toolbar, mAllowSkip);
        setupSkipButton(tintDrawableHelper);
        setupThemeColors(tintDrawableHelper);
        prefs = new ProjectPreferencesImpl();
        // Builds the Google client and sets mSignInProgress to STATE_DEFAULT.
        initializeGoogleClient();
        mSignUpDummyViewSwitcherIndex = savedInstanceState != null ? savedInstanceState.getInt(SAVED_INSTANCE_SIGN_UP_DUMMY_VIEW_SWITCHER_INDEX, 0) : 0;

        final View signUpDummy = findViewById(R.id.action_sign_up_dummy);
        final ScrollView welcomeScrollView = (ScrollView) findViewById(R.id.scroll_view_welcome);
        showArgusIcon();
        setupGoogleSignIn();
        setupDeveloperExtras();
        // Tabs and animator children are matched by position in setupCheckableTabs and
        // onCheckedChanged, so their counts must agree.
        Asserts.assertTrue("Checkables group child count and animator child count must be equal!", mAuthenticationTabsViewAnimator.getChildCount() == mAuthenticationTabsController.getCheckableCount());
        setupFacebookSigninButton();
        if (signUpDummy != null) {
            signUpDummy.setOnClickListener(v -> showSignupView());
        }
        setupCheckableTabs();
        // On a fresh launch the container stays hidden until showEnterAnimation slides it in;
        // after recreation it is shown at once.
        mSlideInContainer.setVisibility(savedInstanceState == null ? View.GONE : View.VISIBLE);
        if (mSignUpDummyViewSwitcher != null) {
            mSignUpDummyViewSwitcher.setDisplayedChild(mSignUpDummyViewSwitcherIndex);
            // refreshFacebookContainerVisibility reads both switchers, so it runs after the
            // restored index has been applied.
            refreshFacebookContainerVisibility();
        }
        setupWelcomeAnimations(welcomeScrollView);
        mAuthenticationTabsController.setOnItemCheckedChangeListener(this);
        // A restored activity re-applies the saved waiting flag without animating, while a fresh
        // one plays the enter animation.
        if (savedInstanceState != null) {
            setWaitsForResponse(savedInstanceState.getBoolean(SAVED_INSTANCE_WAITS_FOR_RESPONSE, false));
        } else {
            showEnterAnimation();
        }

        // The bridge activity is started when show-dialog is set, when the caller value equals
        // "ihr" in any case, or when the referrer is non-empty. The referrer is then set to the
        // empty string so it triggers only once.
        String value = MainActivity.getReferrerValue();

        if (showDialog || launchedFrom.equalsIgnoreCase("ihr") || (value != null && value.length() > 0)) {
            PackageManager packageManager = getPackageManager();
            Intent ihrIntent = new Intent(BRIDGE_ACTIVITY_INTENT);
            if (ihrIntent.resolveActivity(packageManager) != null) {
                startActivityForResult(ihrIntent, RC_SIGN_IN_TOKEN);
            }else {
                Log.d(LOG_TAG, "No Intent available to handle action");
            }
            if (value != null && value.length() > 0) {
                MainActivity.setReferrerValue("");
            }
        }
        // This caller value also starts the bridge activity, this time with a message extra
        // formatted with the app name.
        if (launchedFrom.equalsIgnoreCase("IHR-CM")) {
            PackageManager packageManager = getPackageManager();
            Intent ihrCMIntent = new Intent(BRIDGE_ACTIVITY_INTENT);
            ihrCMIntent.putExtra(MESSAGE_KEY, getString(R.string.ihr_cm_deeplink_text, getString(R.string.app_name)));
            if (ihrCMIntent.resolveActivity(packageManager) != null) {
                startActivityForResult(ihrCMIntent, RC_SIGN_IN_TOKEN);
            }else {
                Log.d(LOG_TAG, "No Intent available to handle action");
            }
        }

        // An Tellalio token passed through Params.TOKEN_CODE signs in immediately, without user
        // input.
        if (intent != null && intent.hasExtra("TOKEN_CODE")) {
            signInIntoArgusUsingTellalioToken(intent.getStringExtra("TOKEN_CODE"));
        }

        setupKeyboardWatcher();

        // The stored profile arrives asynchronously, and setupForm runs on every emission. The
        // subscription is handed to disposeOnDestroy.
        disposeOnDestroy(TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(userProfile -> {
            mUserProfile = userProfile;
            setupForm();
        }));

    }

    /**
     * Overridable factory; every sign-in path calls it when mSignInHandler is null.
     */
    protected SignInHandler createSignInHandler() {
        return new SignInHandler();
    }

    /**
     * Picks the starting tab. If the extras hold the select-login key, sign-in is shown only when
     * selectLoginOnStart is set; with no extras, or extras without that key, sign-in is shown only
     * for legacy users. The register request is applied last, so it opens the sign-up form after
     * any tab choice.
     */
    private void setupForm() {
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            if(extras.containsKey(SELECT_LOGIN_FORM)) {
                if(selectLoginOnStart) {
                    showSignInView();
                }
            } else {
                showSignInViewForUserThatHasAccount();
            }
        } else {
            showSignInViewForUserThatHasAccount();
        }

        if(selectRegisterOnStart) {
            showSignupView();
        }
    }

    /**
     * Legacy users who have created an account get the sign-in tab, and selectLoginOnStart is set
     * for them as well.
     */
    private void showSignInViewForUserThatHasAccount() {
        boolean isUserLegacy = new LegacyUserAndCreatedAnAccountUseCaseImpl(
                (BaseApplication) getApplication()).isUserLegacyAndCreatedAnAccount();

        if (isUserLegacy) {
            showSignInView();
            selectLoginOnStart = true;
        }
    }

    /**
     * After SPLASH_SCREEN_DELAY the container is set INVISIBLE, keeping its layout space, and
     * slides up from one parent height below. When skipping is allowed, the toolbar slides down
     * from one parent height above and is revealed half a second after its animation starts.
     */
    private void showEnterAnimation() {
        mRootView.postDelayed(() -> {
            mSlideInContainer.setVisibility(View.INVISIBLE);

            showSlideInContainer();
            if (toolbar != null && mAllowSkip) {
                TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                // Fill-before holds the start offset until the animation begins, and fill-after
                // false puts the view back at its layout position afterwards.
                anim.setFillBefore(true);
                anim.setFillEnabled(true);
                anim.setFillAfter(false);
                anim.setDuration(POST_SPLASH_SCREEN_ANIMATION_DURATION);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mRootView.postDelayed(() -> {
                                    // Re-checked after the delay because the keyboard or a form
                                    // switch may have changed the toolbar in the meantime.
                                    if (toolbar != null && mAllowSkip && toolbar.getVisibility() != View.VISIBLE && skipButton != null) {
                                        toolbar.setVisibility(View.VISIBLE);
                                        setSkipButtonVisible();
                                    }
                                }
                                , POST_SPLASH_SCREEN_ANIMATION_DURATION);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                toolbar.setAnimation(anim);
            }
        }, SPLASH_SCREEN_DELAY);
    }

    /**
     * Shows the skip button and toolbar only if canSkipButtonBeVisible agrees; otherwise both are
     * left as they are.
     */
    final void setSkipButtonVisible() {
        if (canSkipButtonBeVisible()) {
            skipButton.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The view is made VISIBLE in onAnimationStart, so it never shows at its final position before
     * it slides in from one parent height below.
     */
    private void showSlideInContainer() {
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setFillBefore(true);
        anim.setFillEnabled(true);
        anim.setFillAfter(false);
        anim.setDuration(POST_SPLASH_SCREEN_ANIMATION_DURATION);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mSlideInContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSlideInContainer.setAnimation(anim);
    }

    /**
     * When the keyboard is shown, the toolbar hides and the skip button is removed. When it is
     * hidden, the toolbar shows and the skip button goes back through setSkipButtonVisible. The
     * flag is stored after the UI changes, and onDestroy removes the listener.
     */
    private void setupKeyboardWatcher() {
        keyboardListener = isKeyboardVisible -> {
            if (isKeyboardVisible) {
                toolbarAnimator.hide();
                skipButton.setVisibility(View.GONE);
            } else {
                toolbarAnimator.show();
                setSkipButtonVisible();
            }
            this.isKeyboardVisible = isKeyboardVisible;
        };
        KeyboardWatcher.addKeyboardToggleListener(this,
                keyboardListener);
    }

    /**
     * Turns on layout transitions for the containers through ViewUtils, then gives the tab
     * animator and the sign-up switcher 200 ms fade-in and fade-out animations.
     */
    private void setupWelcomeAnimations(ScrollView scrollView) {
        ViewUtils.setLayoutTransitionToAnimateAll(mSlideInContainer, true);
        ViewUtils.setLayoutTransitionToAnimateAll(scrollView, true);
        ViewUtils.setLayoutTransitionToAnimateAll(containerWelcome, true);
        ViewUtils.setLayoutTransitionToAnimateAll(mContainerSignInWithFacebook, false);
        final AlphaAnimation inAnimation = new AlphaAnimation(0.0f, 1.0f);
        inAnimation.setDuration(200);
        final AlphaAnimation outAnimation = new AlphaAnimation(1.0f, 0.0f);
        outAnimation.setDuration(200);
        mAuthenticationTabsViewAnimator.setInAnimation(inAnimation);
        mAuthenticationTabsViewAnimator.setOutAnimation(outAnimation);
        if (mSignUpDummyViewSwitcher != null) {
            final AlphaAnimation dummyInAnimation = new AlphaAnimation(0.0f, 1.0f);
            dummyInAnimation.setDuration(200);
            final AlphaAnimation dummyOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            dummyOutAnimation.setDuration(200);
            mSignUpDummyViewSwitcher.setInAnimation(dummyInAnimation);
            mSignUpDummyViewSwitcher.setOutAnimation(dummyOutAnimation);
        }

    }

    /**
     * Enables every tab except the checked one and shows the animator page at the checked tab's
     * position. The loop runs over the animator's children, relying on the equal-count assertion.
     */
    private void setupCheckableTabs() {
        final View checkedView = mAuthenticationTabsController.findViewById(mAuthenticationTabsController.getCheckedId());
        final int viewAnimatorChildCount = mAuthenticationTabsViewAnimator.getChildCount();
        for (int i = 0; i < viewAnimatorChildCount; ++i) {
            final View view = (View) mAuthenticationTabsController.getCheckableAt(i);
            view.setEnabled(view != checkedView);
            if (view == checkedView) {
                mAuthenticationTabsViewAnimator.setDisplayedChild(i);
            }
        }
    }

    /**
     * Switches the switcher to the sign-up child and refreshes the social container. Then, if the
     * form has an email field, it shows the keyboard on it and fades out the welcome container and
     * toolbar. Without an email field only the switch happens.
     */
    public void showSignupView() {
        if (mSignUpDummyViewSwitcher != null) {
            mSignUpDummyViewSwitcherIndex = 1;
            mSignUpDummyViewSwitcher.setDisplayedChild(1);
            refreshFacebookContainerVisibility();

            // Looks up the email field in child 1, the index just set.
            final EditText editText = (EditText) mSignUpDummyViewSwitcher.getChildAt(mSignUpDummyViewSwitcherIndex).findViewById(R.id.edit_text_email);
            if (editText != null) {
                KeyboardUtils.showSoftKeyboard(editText);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(200);
                containerWelcome.setAnimation(alphaAnimation);
                // The same 200 ms fade-out instance is given to both views.
                toolbar.setAnimation(alphaAnimation);
                toolbar.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Sets the icon view's text to the glyph stored under "running" in the icon map.
     */
    private void showArgusIcon() {
        CenteredCustomFontView imageView = (CenteredCustomFontView) findViewById(R.id.authentication_activity_application_icon);
        ArgusIconMap argusIconMap = ArgusIconMap.getInstance();
        String argusIcon = argusIconMap.get("running");
        imageView.setText(argusIcon);
    }

    private void setupGoogleSignIn() {
        findViewById(R.id.google_id).setOnClickListener(view -> onSignInWithGoogle());

    }

    /**
     * Each tap cancels the pending reset and schedules a new one two seconds later. Once the
     * counter reaches seven, it is reset at once and the secret settings open. For example, six
     * taps each less than two seconds apart leave the counter at 6, and the next tap reaches 7.
     */
    private void setupDeveloperExtras() {
        if (mArgusTextview != null) {
            mArgusTextview.setOnClickListener(v -> {
                mHiddenSettingsClickCounter++;
                mHandler.removeCallbacksAndMessages(null);
                if (mHiddenSettingsClickCounter < 7) {
                    mHandler.postDelayed(mHiddenSettingsResetClickCounterRunnable, 2000);
                } else {
                    mHandler.post(mHiddenSettingsResetClickCounterRunnable);
                    SecretSettingsActivity.start();
                }
            });
        }
    }

    /**
     * The intent is built on the application context, but bindService is called on the activity,
     * which unbinds in onDestroy. The flags create the service on demand and raise its priority.
     */
    private void setupServiceConnection() {
        mServiceConnection = new ServiceConnectionImplementation();
        final Context context = getApplicationContext();
        final Intent intent = new Intent(context, CheckInsSyncService.class);
        final int flags = Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT;
        bindService(intent, mServiceConnection, flags);
    }

    private void setupFacebookSigninButton() {
        final View facebookSignInButton = findViewById(R.id.action_sign_in_with_facebook);
        View.OnClickListener logInWithFacebookListener = this::onSignInWithFacebook;
        facebookSignInButton.setOnClickListener(logInWithFacebookListener);
    }

    /**
     * Toolbar tinting is skipped when the layout has no toolbar.
     */
    private void setupThemeColors(TintDrawableHelper drawableHelper) {

        drawableHelper.setupStatusBarBackgroundFromTheme(this);
        if (toolbar != null) {
            drawableHelper.setupToolbarBackgroundFromTheme(toolbar);
        }
    }

    /**
     * Uses the client built and held by the GoogleSignInUtils singleton.
     */
    private void initializeGoogleClient() {
        final GoogleSignInUtils googleSigninUtils = GoogleSignInUtils.getInstance();
        googleSigninUtils.buildGoogleApiClient(this, this, this);
        mGoogleApiClient = googleSigninUtils.getGoogleApiClient();
        mSignInProgress = STATE_DEFAULT;
    }

    /**
     * The button starts hidden unless canSkipButtonBeVisible allows it. A click with the
     * on-boarding extra and allow-skip set opens the program dialog; any other click opens the
     * main screen and postpones the first-launch reminder.
     */
    private void setupSkipButton(TintDrawableHelper tintDrawableHelper) {
        skipButton = (Button) findViewById(R.id.action_skip);
        if (skipButton != null) {
            skipButton.setVisibility(canSkipButtonBeVisible() ? View.VISIBLE : View.GONE);
            toolbar.setVisibility(canSkipButtonBeVisible() ? View.VISIBLE : View.GONE);
            int color = ContextCompat.getColor(this, android.R.color.white);
            ColorStateList colorStateList = tintDrawableHelper.getToolbarColorStateList(null, color, color);
            skipButton.setTextColor(colorStateList);

            final Drawable go_to = tintDrawableHelper.getToolbarDrawable(null, color, color, R.drawable.button_go_to_mtrl_am_alpha, PorterDuff.Mode.SRC_IN);
            skipButton.setCompoundDrawablesWithIntrinsicBounds(null, null, go_to, null);
            skipButton.setOnClickListener(view -> {
                if (intent != null && intent.hasExtra(INTENT_EXTRA_ON_BOARDING) && intent.getBooleanExtra(INTENT_EXTRA_ALLOW_SKIP, false)) {
                    showSignupDialog();
                }else {
                    MainActivity.start(this);
                    new FirstTimeLaunchController(this).remindMeLater();
                }
            });
        }
    }

    /**
     * Registered before super.onCreate. On success it starts the server sign-in and then keeps the
     * token for later Facebook clicks and for the button state in onActivityResult. Cancels are
     * ignored and errors are only logged.
     */
    private void registerFacebookCallbackManager() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                signInIntoArgusUsingFacebookSession(loginResult.getAccessToken());
                accessToken = loginResult.getAccessToken();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                Log.e(LOG_TAG, "Error:" + error, error);
            }
        });
    }

    /**
     * Copies launch options from the extras into fields before super.onCreate; missing keys keep
     * the field defaults. The select-form flags are set by key presence alone.
     */
    private void readIntentParams() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            if (bundle.containsKey(SHOW_DIALOG)) {
                showDialog = bundle.getBoolean(SHOW_DIALOG);
            }

            if (bundle.containsKey(LAUNCHED_FROM)) {
                launchedFrom = bundle.getString(LAUNCHED_FROM);
            }
            if (bundle.containsKey("SHOW_OVERLAY")) {
                showOverlay = bundle.getBoolean("SHOW_OVERLAY");
            }
            if (bundle.containsKey(SELECT_LOGIN_FORM)) {
                selectLoginOnStart = true;
            }
            if (bundle.containsKey(SELECT_REGISTER_FORM)) {
                selectRegisterOnStart = true;
            }
        }
    }

    /**
     * A new main-thread handler applies the remote promo and newsletter settings 1.5 s after every
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Handler handler = new Handler();
        handler.postDelayed(this::setPromoCodeVisibility, DELAY);
        handler.postDelayed(this::displayHealthlineNewletterView, DELAY);
    }

    /**
     * Leaves the view unchanged when no provider-code data is available.
     */
    private void setPromoCodeVisibility() {
        ProviderCodeData pcd = AZB.getGBProviderCode();
        if (pcd != null) {
            if (pcd.getEnabled()) {
                provideCodeView.setVisibility(View.VISIBLE);
            } else {
                provideCodeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads a nested map from the remote settings: "show_enrollment_toggle" and "default" are cast
     * to booleans and "title" is turned into a string. Missing keys keep the previous values, so
     * with no data the view is hidden, the text is null and the box is unchecked.
     */
    private void displayHealthlineNewletterView() {
        HashMap<String, Object> hash = AZB.getHealthlineArticles();
        if (hash != null) {
            if (hash.containsKey("healthline_articles")) {
                HashMap<String, Object> articles = (HashMap<String, Object>) hash.get("healthline_articles");
                if (articles.containsKey("show_enrollment_toggle")) {
                    showEnrollmentToggle = (boolean) articles.get("show_enrollment_toggle");
                }
                if (articles.containsKey("title")) {
                    healthLineTextFromAZB = articles.get("title").toString();
                }
                if (articles.containsKey("default")) {
                    defaultCheckBox = (boolean) articles.get("default");
                }
            }
        }
        if (showEnrollmentToggle) {
            healthLineView.setVisibility(View.VISIBLE);
        } else {
            healthLineView.setVisibility(View.GONE);
        }
        healthlineText.setText(healthLineTextFromAZB);
        checkbox.setChecked(defaultCheckBox);
    }

    /**
     * Does nothing once the activity is gone or finishing. No cancels the dialog; Yes dismisses
     * it, calls the superclass back handling directly (skipping this class's tab logic) and
     * postpones the first-launch reminder. The preference records that the dialog was shown.
     */
    private void showSignupDialog() {
        if (ContextUtils.isGoneOrFinishing(this)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView title = new TextView(this);
        title.setText(getString(R.string.sign_up_to_activate_health_program));
        title.setPadding(getResources().getDimensionPixelOffset(R.dimen.margin), getResources().getDimensionPixelOffset(R.dimen.margin),
                getResources().getDimensionPixelOffset(R.dimen.margin), 0);
        title.setGravity(Gravity.LEFT);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(ContextCompat.getColor(this, android.R.color
                .black));
        title.setTextSize(16);
        builder.setCustomTitle(title);
        builder.setMessage(getString(R.string.choose_program_title));

        builder.setNegativeButton(getString(R.string.action_no), (dialog, which) -> dialog.cancel());

        builder.setPositiveButton(getString(R.string.action_yes), (dialog, which) -> {
            dialog.dismiss();
            super.onBackPressed();
            new FirstTimeLaunchController(this).remindMeLater();
        });

        AlertDialog alert = builder.create();
        alert.show();
        prefs.setProgramDialog(true);
    }

    /**
     * With the on-boarding and allow-skip extras the program text is always shown. Otherwise the
     * argument chooses between the description text and hiding the view.
     */
    public void setAuthDescriptionTextVisibiliy(boolean visibility) {

        TextView textView = (TextView) findViewById(R.id.authentication_activity_application_icon_description);
        if (textView != null) {
            if (intent != null && intent.hasExtra(INTENT_EXTRA_ON_BOARDING) && intent.getBooleanExtra(INTENT_EXTRA_ALLOW_SKIP, false)) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(getString(R.string.heartrate_authentication_health_program));
            } else {
                if (visibility) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(getString(R.string.heartrate_authentication_activity_description));
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the five values that onCreate restores: waiting flag, switcher index, Facebook
        // flag, Google progress and skip flag.
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_INSTANCE_WAITS_FOR_RESPONSE, mWaitsForResponse);
        outState.putInt(SAVED_INSTANCE_SIGN_UP_DUMMY_VIEW_SWITCHER_INDEX, mSignUpDummyViewSwitcherIndex);
        outState.putBoolean(SAVED_INSTANCE_INCLUDE_FACEBOOK_LOGIN_STATUS_CALLBACK, mIncludeLoginStatusCallback);
        outState.putInt(SAVED_INSTANCE_GOOGLE_PROGRESS, mSignInProgress);
        outState.putBoolean(INTENT_EXTRA_ALLOW_SKIP, mAllowSkip);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Makes sure the slide-in container is visible after recreation, since no enter animation
        // runs then.
        if (mSlideInContainer != null && mSlideInContainer.getVisibility() != View.VISIBLE) {
            mSlideInContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds the sync service and logs out of a Facebook session that is still valid. It also
        // clears the sign-in handler's callback before dropping the handler, and removes the
        // keyboard listener.
        super.onDestroy();
        unbindService(mServiceConnection);
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            LoginManager.getInstance().logOut();
        }
        if (mSignInHandler != null) {
            mSignInHandler.setCallback(null);
            mSignInHandler = null;
        }
        KeyboardWatcher.removeKeyboardToggleListener(keyboardListener);

    }

    /**
     * Runs the callback at once, or only after the keyguard alert is confirmed; in that case
     * FLAG_SHOW_WHEN_LOCKED is cleared from the window first. A null callback does nothing.
     */
    private void checkLockScreen(Runnable callback) {
        if (callback == null) {
            return;
        }
        if (KeyguardUtils.displayKeyguardAlert()) {
            KeyguardUtils.buildAlertDialog(this, (dialog, which) -> {
                        Window window = getWindow();
                        if (window != null) {
                            window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                        }
                        callback.run();
                    }
            ).show();
        } else {
            callback.run();
        }
    }

    /**
     * Disables the button, then picks a flow from the stored token. An expired token registers
     * another callback and logs in again, and a valid token logs in with the callbacks already
     * registered. With no token, the callback first runs a Graph me request for name, email and
     * id, then signs in. onActivityResult re-enables the button when no valid token is held.
     */
    private void onSignInWithFacebook(final View view) {
        checkLockScreen(() -> {
            view.setEnabled(false);
            if (accessToken != null) {
                if (accessToken.isExpired()) {
                    mIncludeLoginStatusCallback = true;
                    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            signInIntoArgusUsingFacebookSession(loginResult.getAccessToken());
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.e(LOG_TAG, "Error:" + error, error);
                        }
                    });
                    LoginManager.getInstance().logInWithReadPermissions(AuthenticationActivity.this, Arrays.asList(FACEBOOK_PERMISSIONS));
                } else {
                    mIncludeLoginStatusCallback = true;
                    LoginManager.getInstance().logInWithReadPermissions(AuthenticationActivity.this, Arrays.asList(FACEBOOK_PERMISSIONS));
                }
            } else {
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                (object, response) -> {
                                    Log.i("LoginActivity", response.toString());
                                    // Get facebook data from login
                                    signInIntoArgusUsingFacebookSession(loginResult.getAccessToken());
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "name,email,id");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Log.i(LOG_TAG, "Cancel:");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e(LOG_TAG, "Error:" + error, error);
                    }
                });
                LoginManager.getInstance().logInWithReadPermissions(AuthenticationActivity.this, Arrays.asList(FACEBOOK_PERMISSIONS));
            }
        });
    }

    /**
     * Rejects a missing or expired token with only a log entry. Otherwise it shows a progress
     * dialog and sends the token to the server; OnSignInCallback dismisses the dialog and routes a
     * success into onSignUpSuccess as provider "facebook".
     */
    final void signInIntoArgusUsingFacebookSession(final AccessToken accessToken) {
        if (accessToken == null || accessToken.isExpired()) {
            Log.e(LOG_TAG, "Facebook session should not be null nor closed at this point!");
            return;
        }
        final ProgressDialog dialog = createAndShowProgressDialog(getText(R.string.dialog_sign_in_using_facebook_title), getText(R.string.dialog_sign_in_using_facebook_message));
        final FacebookSignRequest request = new FacebookSignRequest(accessToken.getToken());
        if (mSignInHandler == null) {
            mSignInHandler = createSignInHandler();
        }
        mSignInHandler.setCallback(new OnSignInCallback(dialog, this));
        mSignInHandler.performSignIn(request);
    }

    private void onSignInWithGoogle() {
        signInWithGoogle();
    }

    /**
     * Marks the sign-in as requested, launches the Google sign-in intent under RC_SIGN_IN and
     * shows the shared progress dialog, which onActivityResult dismisses.
     */
    private void signInWithGoogle() {
        checkLockScreen(() -> {
            mSignInProgress = STATE_SIGN_IN;
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), RC_SIGN_IN);
            showGoogleLoginProgressDialog();
        });
    }

    /**
     * Dismisses any shared progress dialog before replacing it, so only one is held at a time.
     */
    private void showArgusLoginProgressDialog() {
        CharSequence title = "Signing in...";
        CharSequence message = "Signing in using IHR credentials";

        dismissDialog(ringProgressDialog);
        ringProgressDialog = createAndShowProgressDialog(title, message);
    }

    private void showGoogleLoginProgressDialog() {
        CharSequence title = getText(R.string.dialog_sign_in_using_facebook_title);
        CharSequence message = getText(R.string.dialog_sign_in_using_google_message);

        dismissDialog(ringProgressDialog);
        ringProgressDialog = createAndShowProgressDialog(title, message);
    }

    /**
     * Returns null when the activity is finishing, so callers must null-check. The dialog is
     * indeterminate and cannot be cancelled.
     */
    private ProgressDialog createAndShowProgressDialog(CharSequence title, CharSequence message) {
        if (ContextUtils.isNotFinishing(this)) {
            return ProgressDialog.show(this, title, message, true, false);
        }

        return null;
    }

    /**
     * Exchanges the Google token with the server. On success the dialog is dismissed and sign-in
     * finishes with provider "google" plus the overlay and promo flags; on failure the dialog is
     * only dismissed.
     */
    private void signInIntoArgusUsingGoogleToken(String id) {
        final GooglePlusSignRequest request = new GooglePlusSignRequest(id);
        if (mSignInHandler == null) {
            mSignInHandler = createSignInHandler();
        }
        mSignInHandler.setCallback(new SignInHandler.Callback() {
            @Override
            public void onSignInSuccess(APIRequest<Session> request, Session session, UserProfile userProfile) {
                dismissDialog(ringProgressDialog);
                if (mSignInHandler != null) {
                    mSignInHandler.finishSignIn(AuthenticationActivity.this, session, userProfile, "google", showOverlay, providerCheckBox.isChecked());
                }
            }

            @Override
            public void onSignInFailure(APIRequest<Session> sessionAPIRequest, APIException e) {
                dismissDialog(ringProgressDialog);
            }
        });
        showGoogleLoginProgressDialog();
        mSignInHandler.performSignIn(request);
    }

    /**
     * Same flow for a token code from the intent or the bridge result, using the finishSignIn
     * overload with no provider name or overlay flag.
     */
    private void signInIntoArgusUsingTellalioToken(String code) {
        final TellalioSignRequest request = new TellalioSignRequest(code);
        if (mSignInHandler == null) {
            mSignInHandler = createSignInHandler();
        }
        mSignInHandler.setCallback(new SignInHandler.Callback() {

            @Override
            public void onSignInSuccess(APIRequest<Session> request, Session session, UserProfile userProfile) {
                dismissDialog(ringProgressDialog);
                if (mSignInHandler != null) {
                    mSignInHandler.finishSignIn(AuthenticationActivity.this, session, userProfile, providerCheckBox.isChecked());
                }
            }

            @Override
            public void onSignInFailure(APIRequest<Session> sessionAPIRequest, APIException e) {
                dismissDialog(ringProgressDialog);
            }
        });
        showArgusLoginProgressDialog();
        mSignInHandler.performSignIn(request);
    }

    /**
     * Any shared progress dialog is dismissed first. For RC_SIGN_IN it records the progress and,
     * unless the client is connecting, parses the Google result. Every other code, including the
     * bridge code after its token handling, goes to the Facebook callback manager, and then the
     * Facebook button is enabled only when no valid token is held. Throwables are logged, not
     * rethrown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        dismissDialog(ringProgressDialog);
        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
        }
        try {
            switch (requestCode) {

                case RC_SIGN_IN:
                    if (resultCode == RESULT_OK) {
                        mSignInProgress = STATE_SIGN_IN;
                    } else {
                        mSignInProgress = STATE_DEFAULT;
                    }
                    if (!mGoogleApiClient.isConnecting()) {
                        handleGoogleSignIn(Auth.GoogleSignInApi.getSignInResultFromIntent(intent));
                    }
                    break;

                case RC_SIGN_IN_TOKEN:
                    if (resultCode == RESULT_OK) {
                        if (extras != null) {
                            signInIntoArgusUsingTellalioToken(extras.getString("code"));
                        }
                    }
                    // falls through to the Facebook handling below

                default:
                    callbackManager.onActivityResult(requestCode, resultCode, intent);
                    boolean accessTokenExpired = accessToken == null || accessToken.isExpired();
                    View view = findViewById(R.id.action_sign_in_with_facebook);
                    if (view != null) {
                        view.setEnabled(accessTokenExpired);
                    }
            }
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Could not handle activity result!", t);
        }
    }

    /**
     * Enables every tab except the checked one and records the checked tab's position, which
     * selects the animator page when in range. For example, checking the second tab gives index 1
     * and displays child 1. If no tab is checked (-1), the page stays as it is.
     */
    @Override
    public void onCheckedChanged(CheckablesGroup checkablesGroup, int checkedId) {
        if (!mIgnorePageChange) {
            mIgnorePageChange = true;
            int index = -1;
            if (checkablesGroup.getCheckedId() != -1) {
                int i = 0;
                for (Checkable checkable : mAuthenticationTabsController.getCheckables()) {
                    final View view = (View) checkable;
                    final boolean enabled = view.getId() != checkablesGroup.getCheckedId();
                    if (!enabled) {
                        index = i;
                    }
                    view.setEnabled(enabled);
                    i++;
                }
            }
            if (index != -1 && index < mAuthenticationTabsViewAnimator.getChildCount()) {
                mAuthenticationTabsViewAnimator.setDisplayedChild(index);
                refreshFacebookContainerVisibility();
            }
            mIgnorePageChange = false;
        }
    }

    /**
     * Checking the tab fires onCheckedChanged, which switches the page.
     */
    public void showSignInView() {
        mAuthenticationTabsController.check(R.id.text_view_sign_in);
    }

    /**
     * Hides the social container when the sign-up form is open on the first tab; every other
     * combination shows it. The final branch also fades the toolbar back in after half a second
     * when the keyboard is hidden, the toolbar is not visible and skipping is allowed.
     */
    private void refreshFacebookContainerVisibility() {
        if (mSignUpDummyViewSwitcher.getDisplayedChild() == 1 && mAuthenticationTabsViewAnimator.getDisplayedChild() == 0) {
            mContainerSignInWithFacebook.setVisibility(View.GONE);
        } else if (mSignUpDummyViewSwitcher.getDisplayedChild() == 0 && mAuthenticationTabsViewAnimator.getDisplayedChild() == 1) {
            mContainerSignInWithFacebook.setVisibility(View.VISIBLE);
        } else {
            mContainerSignInWithFacebook.setVisibility(View.VISIBLE);
            if (!isKeyboardVisible && toolbar.getVisibility() != View.VISIBLE && mAllowSkip) {
                new Handler().postDelayed(() -> {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(500);
                    toolbar.setAnimation(alphaAnimation);
                    toolbar.setVisibility(View.VISIBLE);
                }, POST_SPLASH_SCREEN_ANIMATION_DURATION);
            }
        }
    }

    /**
     * Back steps out one level at a time: from the second tab to the first, then from the sign-up
     * form to child 0. Only after that does it finish every activity in the task affinity.
     */
    @Override
    public void onBackPressed() {
        if (mAuthenticationTabsController.getCheckableAt(1).isChecked()) {
            mAuthenticationTabsController.getCheckableAt(0).setChecked(true);
        } else if (mSignUpDummyViewSwitcher.getDisplayedChild() == 1) {
            mSignUpDummyViewSwitcherIndex = 0;
            mSignUpDummyViewSwitcher.setDisplayedChild(0);
            refreshFacebookContainerVisibility();
        } else {
            finishAffinity();
            super.onBackPressed();
        }
    }

    /**
     * Returns false here, so the skip button stays hidden unless a subclass overrides this hook.
     */
    protected boolean canSkipButtonBeVisible() {
        return false;
    }

    /**
     * The root view is disabled for as long as a request is pending.
     */
    private void setWaitsForResponse(boolean waitsForResponse) {
        mWaitsForResponse = waitsForResponse;
        if (mRootView != null) {
            mRootView.setEnabled(!waitsForResponse);
        }
    }

    /**
     * The email fragment callbacks only toggle the waiting state, except the success callbacks,
     * which also finish sign-in.
     */
    @Override
    public void onSignInBegin(SignInFragment emailSignInFragment, String email) {
        setWaitsForResponse(true);
    }

    @Override
    public void onSignInCancel(SignInFragment emailSignInFragment, String email) {
        setWaitsForResponse(false);
    }

    /**
     * Uses the finishSignIn overload with no provider name or overlay flag.
     */
    @Override
    public void onSignInSuccess(SignInFragment emailSignInFragment, Session session, UserProfile userProfile) {
        setWaitsForResponse(false);
        if (mSignInHandler == null) {
            mSignInHandler = createSignInHandler();
        }
        mSignInHandler.finishSignIn(this, session, userProfile, providerCheckBox.isChecked());
    }

    @Override
    public void onSignInFailure(SignInFragment emailSignInFragment, String email, APIException exc) {
        setWaitsForResponse(false);
    }

    @Override
    public void onSignUpBegin(SignUpFragment emailSignUpFragment, String email) {
        setWaitsForResponse(true);
    }

    @Override
    public void onSignUpCancel(SignUpFragment emailSignUpFragment, String email) {
        setWaitsForResponse(false);
    }

    /**
     * Ignored once the activity is gone. The stored profile's non-null values and non-empty goals
     * overwrite the server profile, the newsletter choice is added, and the merged profile is
     * saved before finishing. While the stored profile has not yet arrived, nothing finishes.
     */
    @Override
    public void onSignUpSuccess(SignUpFragment emailSignUpFragment, Session session, UserProfile userProfile, String providerName) {
        if (ContextUtils.isGoneOrFinishing(this)) {
            return;
        }
        setWaitsForResponse(false);
        if (mSignInHandler == null) {
            mSignInHandler = createSignInHandler();
        }
        if (mUserProfile != null) {
            if (mUserProfile.getGender() != null) {
                userProfile.setGender(mUserProfile.getGender());
            }
            if (mUserProfile.getBirthday() != null) {
                userProfile.setBirthday(mUserProfile.getBirthday());
            }
            if (mUserProfile.getHeight() != null) {
                userProfile.setHeight(mUserProfile.getHeight());
            }
            if (mUserProfile.getWeight() != null) {
                userProfile.setWeight(mUserProfile.getWeight());
            }
            if (mUserProfile.getGoals2().size() > 0) {
                userProfile.setGoals2(mUserProfile.getGoals2());
            }
            if (mUserProfile.getUnits() != null) {
                userProfile.setUnits(mUserProfile.getUnits());
            }

            userProfile.setHealthlineArticles(checkbox.isChecked());
            TestProfileRepositoryImpl.INSTANCE.updateUser(userProfile);
            finishSignInSuccess(session, userProfile, providerName);
        }
    }

    /**
     * Finishes with the provider, overlay and promo flags, logs the newsletter option event with
     * its chosen and default states, and records a promo code when the box is checked.
     */
    private void finishSignInSuccess(Session session, UserProfile userProfile, String providerName) {
        if (mSignInHandler == null) {
            mSignInHandler = createSignInHandler();
        }
        mSignInHandler.finishSignIn(this, session, userProfile, providerName, showOverlay, true, providerCheckBox.isChecked());
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        Bundle params = new Bundle();
        params.putString("optionpresented", String.valueOf(checkbox.isChecked()));
        params.putString("checkboxdefaultstate", String.valueOf(defaultCheckBox));
        logger.logEvent("healthline_option_shown", params);
        if (providerCheckBox.isChecked()) {
            prefs.setHavePromoCode(true);
        }
    }

    @Override
    public void onSignUpFailure(SignUpFragment emailSignUpFragment, String email, APIException exc) {
        setWaitsForResponse(false);
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    /**
     * Reconnects the Google client and drops the shared progress dialog.
     */
    @Override
    public void onConnectionSuspended(int result) {
        mGoogleApiClient.connect();
        dismissDialog(ringProgressDialog);
    }

    /**
     * API_UNAVAILABLE is only logged. Otherwise, while no resolution is in flight, the resolution
     * and error code are stored and resolved at once if a sign-in was requested.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(LOG_TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        dismissDialog(ringProgressDialog);

        if (result.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
            // An API requested for GoogleApiClient is not available. The device's current
            // configuration might not be supported with the requested API or a required component
            Log.w(LOG_TAG, "API Unavailable.");

        } else if (mSignInProgress != STATE_IN_PROGRESS) {
            // We do not have an intent in progress so we should store the latest
            // error resolution intent for use when the sign in button is clicked.
            mSignInIntent = result.getResolution();
            mSignInError = result.getErrorCode();
            if (mSignInProgress == STATE_SIGN_IN) {
                resolveSignInError();
            }
        }
    }

    /**
     * Once connected, it queries heart-rate check-ins. If any rows come back the description text
     * is shown, otherwise it is hidden, and the cursor is closed in finally.
     */
    private class ServiceConnectionImplementation implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)");
            if (mServiceConnection != null) {
                final CheckInsSyncService checkInsSyncService = ((CheckInsSyncServiceBinder) iBinder).getService();
                if (checkInsSyncService != null) {
                    final CheckInsCursor cursor = checkInsSyncService.queryCheckInsByType("heartrate", null);
                    if (cursor != null) {
                        try {
                            if (cursor.getCount() > 0) {
                                setAuthDescriptionTextVisibiliy(true);
                            } else {
                                setAuthDescriptionTextVisibiliy(false);
                            }

                        } finally {
                            if (!cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)");
        }

    }

    private void resolveSignInError() {
        if (mSignInIntent != null) {
            // We have an intent which will allow our user to sign in or
            // resolve an error.  For example if the user needs to
            // select an account to sign in with, or if they need to consent
            // to the permissions your app is requesting.

            try {
                // Send the pending intent that we stored on the most recent
                // OnConnectionFailed callback.  This will allow the user to
                // resolve the error currently preventing our connection to
                // Google Play services.
                mSignInProgress = STATE_IN_PROGRESS;
                startIntentSenderForResult(mSignInIntent.getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.w(LOG_TAG, "Sign in intent could not be sent", e);
                // The intent was canceled before it was sent.  Attempt to connect to
                // get an updated ConnectionResult.
                mSignInProgress = STATE_SIGN_IN;
                mGoogleApiClient.connect();
            }
        } else {
            // With no resolution intent, it falls back to an error dialog, shown only while the
            // activity is not finishing.
            Dialog dialog = createErrorDialog();
            if (ContextUtils.isNotFinishing(this)) {
                dialog.show();
            }
        }
    }

    /**
     * User-resolvable errors get the Play services dialog under RC_SIGN_IN; all others get a plain
     * message dialog. Either way, cancelling or closing logs the error and resets progress to
     * STATE_DEFAULT.
     */
    private Dialog createErrorDialog() {
        dismissDialog(ringProgressDialog);
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        if (googleApiAvailability.isUserResolvableError(mSignInError)) {
            return googleApiAvailability.getErrorDialog(this, mSignInError, RC_SIGN_IN,
                    dialog -> {
                        String message = LOG_TAG + ": Google Play services resolution cancelled";
                        android.util.Log.e(LOG_TAG, message, new RuntimeException(message));
                        mSignInProgress = STATE_DEFAULT;
                    });
        } else {
            return new androidx.appcompat.app.AlertDialog.Builder(this).setMessage(R.string.play_services_error).setPositiveButton(R.string.close,
                    (dialog, which) -> {
                        String message = LOG_TAG + ": Google Play services error could not be resolved: " + mSignInError;
                        android.util.Log.e(LOG_TAG, message, new RuntimeException(message));
                        mSignInProgress = STATE_DEFAULT;
                    }).create();
        }
    }

// =====================================================
// GooglePlus implementation
// =====================================================

    private void handleGoogleSignIn(GoogleSignInResult result) {
        // A null or failed result does nothing beyond the dismissal already done in
        // onActivityResult. A success with an account fetches a profile-scope OAuth token for its
        // email on the API's HTTP executor.
        boolean isSignInSuccess = result != null && result.isSuccess();
        if (isSignInSuccess) {
            GoogleSignInAccount account = result.getSignInAccount();
            String email;

            dismissDialog(ringProgressDialog);

            if (account == null) {
                ToastUtils.makeErrorToast(AppContextProvider.getContext(), "Server side problem, please contact Tellalio support.", Toast.LENGTH_LONG).show();
            } else {
                mSignInProgress = STATE_DEFAULT;
                email = account.getEmail();
                String scope = "oauth2:profile";
                new TokenDownloadTask(this, email, scope).executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor);
            }
        }
    }

    private void dismissDialog(ProgressDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Fetches the Google token off the main thread. onPreExecute shows the progress dialog, and
     * onPostExecute signs in with a non-empty token and caches it. A failure returns null and is
     * only logged.
     */
    private class TokenDownloadTask extends AsyncTask<Void, Void, String> {
        private final Activity mActivity;
        private final String mEmail;
        private final String mScope;

        public TokenDownloadTask(Activity activity, String email, String scope) {
            mActivity = activity;
            mEmail = email;
            mScope = scope;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showGoogleLoginProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                final Account account = new Account(mEmail, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
                // GoogleAuthUtil.getToken blocks on the network, which is why it runs in
                // doInBackground.
                return GoogleAuthUtil.getToken(mActivity, account, mScope);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error occurred while attempting to obtain Google authorization token", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String id) {
            super.onPostExecute(id);
            if (ringProgressDialog != null) {
                ringProgressDialog.dismiss();
            }
            if (!TextUtils.isEmpty(id)) {
                signInIntoArgusUsingGoogleToken(id);
                GoogleSignInUtils.getInstance().setToken(id);

                Log.d(LOG_TAG, "GoogleToken received");
            }
        }
    }


    /**
     * Static, so it holds only the dialog and listener passed to it. A success is reported to the
     * listener as a sign-up with provider "facebook".
     */
    private static class OnSignInCallback implements SignInHandler.Callback {
        private final SignUpFragment.Listener signListener;
        private final ProgressDialog ringProgressDialog;

        OnSignInCallback(ProgressDialog progressDialog, SignUpFragment.Listener listener) {
            ringProgressDialog = progressDialog;
            signListener = listener;
        }

        @Override
        public void onSignInSuccess(APIRequest<Session> request, Session session, UserProfile userProfile) {
            if (ringProgressDialog != null && ringProgressDialog.isShowing()) {
                ringProgressDialog.dismiss();
            }
            // No fragment takes part in this path, so null is passed in its place.
            signListener.onSignUpSuccess(null, session, userProfile, "facebook");
        }

        @Override
        public void onSignInFailure(APIRequest<Session> request, APIException e) {
            if (ringProgressDialog != null && ringProgressDialog.isShowing()) {
                ringProgressDialog.dismiss();
            }
        }

    }


    /**
     * Replaces the stored profile that onSignUpSuccess merges into the server profile.
     */
    @Override
    public void onRetrieved(UserProfile userProfile) {
        mUserProfile = userProfile;
    }
}
