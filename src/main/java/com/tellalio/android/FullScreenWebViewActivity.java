/*
 * Shows one web page full screen inside a fragment. The static starters pack the address and
 * display flags into intent extras, and onCreate reads them back, creates or restores the
 * fragment, puts it in the layout container and hides the main toolbar. Ten seconds after
 * creation, a one-time promotional dialog may appear, driven by a stored preference flag and a map
 * passed in the intent. Back presses first step back through the web history. Activity results are
 * forwarded to the fragment, and the pending prompt is removed when the activity is destroyed.
 */
package com.tellalio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment;
import com.tellalio.android.argus.preferences.ProjectPreferences;
import com.tellalio.android.argus.preferences.ProjectPreferencesImpl;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Activity for displaying a webview full screen.
 *
 */
public class FullScreenWebViewActivity extends DisposableActivity {
    /**
     * Keys that the starters use to store extras and onCreate uses to read them back; both sides
     * must use the same constant, or the value silently falls back to its default.
     */
    protected static final String ARGUMENT_URI_KEY = "ADDRESS_KEY";
    protected static final String ARGUMENT_SHARABLE_KEY = "ARGUMENT_SHARABLE_KEY";
    protected static final String ARGUMENT_ALLOW_PULL_TO_REFRESH = "ARGUMENT_ALLOW_PULL_TO_REFRESH";
    protected static final String ARGUMENT_FINISH_ON_JSON_KEY = "FINISH_ON_JSON_KEY";
    private static final String KEY_FIRST_FREE_PROMPT = "firstFreePrompt";

    /**
     * Created or restored in onCreate, saved in onSaveInstanceState, and used for back navigation
     * and forwarded results.
     */
    private FullScreenWebViewFragment mFullScreenWebViewFragment;
    private static final String ARGUMENT_JUST_X_CLOSE_BUTTON = "ARGUMENT_JUST_X_CLOSE_BUTTON";
    public boolean showInsightPrompt=false;
    private static final String KEY_SELECTION_SCREEN = "Selection Screen";
    private static final String REPORT_TAB = "Reports Tab";
    private static final String AA_APPLICATION_PREMIUM_SELECT = "AA_Application Premium Select";

    private AppEventsLogger mEventsLogger;
    private ProjectPreferences prefs;
    /**
     * Title and message start as the default strings in showFreeInsightReportDialog and are then
     * overwritten by any fields found in the prompt map.
     */
    private String title;
    private String message;
    private CleverTapEventsLogger cleverTapEventsHelper;
    /**
     * Created with the looper of the thread that constructs the activity, so the delayed prompt
     * runs on that thread; onDestroy clears it.
     */
    private final Handler mPromptHandler = new Handler();

    /**
     * Only the address is stored here, so onCreate sees every boolean flag as false and the header
     * background as -1.
     */
    public static void start(Context context, Uri uri, Bundle options) {
        Intent intent = new Intent(context, FullScreenWebViewActivity.class);
        intent.putExtra(ARGUMENT_URI_KEY, uri);

        ContextUtils.startActivity(context, intent, options);
    }

    /**
     * Same as the four-flag start, with pull-to-refresh and the X-only close button both switched
     * on.
     */
    public static void startWithXCloseButton(final Uri address, final boolean isSharable) {
        start(address, isSharable, true,true);
    }

    public static void start(final Uri address, final boolean isSharable) {
        start(address, isSharable, true);
    }

    @SuppressWarnings("WeakerAccess")
    public static void start(final Uri address, final boolean isSharable, final boolean allowPullToRefresh) {
        Objects.requireNonNull(address, "Address cannot be null!");
        final Context context = AppContextProvider.getContext();
        final Intent intent = createStartingIntent(address, isSharable, allowPullToRefresh,false, context);
        context.startActivity(intent);

    }

    public static void start(final Uri address, final boolean isSharable, final boolean allowPullToRefresh,final boolean justXCloseButton) {
        Objects.requireNonNull(address, "Address cannot be null!");
        final Context context = AppContextProvider.getContext();
        final Intent intent = createStartingIntent(address, isSharable, allowPullToRefresh, justXCloseButton, context);
        context.startActivity(intent);
    }

    /**
     * The finish-on-JSON extra is never set here, so onCreate reads it as false.
     */
    private static Intent createStartingIntent(Uri address, boolean isSharable, boolean allowPullToRefresh,boolean justXCloseButton, Context context) {
        final Intent intent = new Intent(context, FullScreenWebViewActivity.class);
        intent.putExtra(ARGUMENT_URI_KEY, address);
        intent.putExtra(ARGUMENT_SHARABLE_KEY, isSharable);
        intent.putExtra(ARGUMENT_ALLOW_PULL_TO_REFRESH, allowPullToRefresh);
        intent.putExtra(ARGUMENT_JUST_X_CLOSE_BUTTON,justXCloseButton);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Adds the prompt switch and the serialized prompt map; onCreate reads both and hands them to
     * the delayed dialog check.
     */
    public static void start(final Uri address, final boolean isSharable, final boolean allowPullToRefresh,final boolean showInsightPrompt ,final HashMap<String, Object> freeInsightFireBase) {
        Objects.requireNonNull(address, "Address cannot be null!");
        final Context context = AppContextProvider.getContext();
        final Intent intent = createStartingIntent(address, isSharable, allowPullToRefresh, false, context);
        intent.putExtra("ShowPrompt",showInsightPrompt);
        intent.putExtra("FreeInsightReport" , freeInsightFireBase);
        context.startActivity(intent);
    }

    /**
     * Reports a result to the calling activity under requestCode, with finish-on-JSON forced on.
     * No NEW_TASK flag is set because an activity context is used.
     */
    public static void startForJsonResult(final Activity activity, final int requestCode, final Uri address,
                                          final boolean isSharable) {
        Objects.requireNonNull(address, "Address cannot be null!");
        Objects.requireNonNull(activity, "Activity cannot be null!");


        Intent intent = new Intent(activity, FullScreenWebViewActivity.class);
        intent.putExtra(ARGUMENT_URI_KEY, address);
        intent.putExtra(ARGUMENT_FINISH_ON_JSON_KEY, true);
        intent.putExtra(ARGUMENT_SHARABLE_KEY, isSharable);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Also passes a header background resource id, which onCreate reads with -1 as the fallback.
     */
    public static void start(Activity activity, int requestCode, Uri uri, boolean isSharable,
                             boolean isJsonRequired, int headerBackgroundId, HashMap<String, Object> intentRequiredMap) {
        Objects.requireNonNull(uri, "Address cannot be null!");
        Objects.requireNonNull(activity, "Activity cannot be null!");

        Intent intent = new Intent(activity, FullScreenWebViewActivity.class);
        intent.putExtra(ARGUMENT_URI_KEY, uri);
        intent.putExtra(ARGUMENT_FINISH_ON_JSON_KEY, isJsonRequired);
        intent.putExtra(ARGUMENT_SHARABLE_KEY, isSharable);
        intent.putExtra("HEADER_BACKGROUND_ID", headerBackgroundId);
        intent.putExtra("LESSON_DETAILS",intentRequiredMap);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the status bar colour before the intent check, so it runs even when the activity
        // finishes at once.
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.default_status_bar_color));
        prefs = new ProjectPreferencesImpl();
        cleverTapEventsHelper = new CleverTapEventsLogger();

        final Intent intent = getIntent();
        if (intent == null) {
            // Callers waiting in onActivityResult get RESULT_CANCELED when there is no intent to
            // read.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The layout must contain both the fragment container and the toolbar view that are looked
        // up below.
        setContentView(getContentView());

        final Uri address = intent.getParcelableExtra(ARGUMENT_URI_KEY);
        final boolean canFinishOnJson = intent.getBooleanExtra(ARGUMENT_FINISH_ON_JSON_KEY, false);
        final boolean isSharable = intent.getBooleanExtra(ARGUMENT_SHARABLE_KEY, false);
        final boolean justXCloseButton = intent.getBooleanExtra(ARGUMENT_JUST_X_CLOSE_BUTTON,false);
        final boolean showPrompt = intent.getBooleanExtra("ShowPrompt",false);
        final int headerBackgroundResource = intent.getIntExtra("HEADER_BACKGROUND_ID", -1);
        final HashMap<String, Object> freeInsightFireBase = (HashMap<String, Object>) intent.getSerializableExtra("FreeInsightReport");
        // Reuses the fragment saved under "mContent" after recreation, so its web state survives
        // instead of being rebuilt from the extras.
        if (savedInstanceState != null) {
            //Restore the fragment's instance
            mFullScreenWebViewFragment = (FullScreenWebViewFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        } else {
            mFullScreenWebViewFragment = createContentFragment(address, canFinishOnJson, isSharable, headerBackgroundResource,justXCloseButton);
        }

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_with_fragment_container, mFullScreenWebViewFragment);
        // Allowing state loss means the commit does not throw if the activity state has already
        // been saved.
        transaction.commitAllowingStateLoss();

        // If the layout lacks this view, findViewById returns null and the next line throws.
        View mainTabToolbar = findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbar);
        mainTabToolbar.setVisibility(View.GONE);

        // Posted on every creation after 10000 ms, that is ten seconds; whether a dialog actually
        // appears is decided inside showFreeInsightReportDialog.
        mPromptHandler.postDelayed( () -> {
            showFreeInsightReportDialog(showPrompt,freeInsightFireBase);
        },10000);
    }

    private void showFreeInsightReportDialog(boolean showPrompt, HashMap<String, Object> freeInsightsFromFireBase) {
        //This is for only free report insights.
        if(!prefs.isSetFreeInsightReport()) {
            if (showPrompt) {
                if(freeInsightsFromFireBase !=null) {
                    if(freeInsightsFromFireBase.containsKey(KEY_FIRST_FREE_PROMPT)) {
                        // The value under the key must be a list of maps; any other type throws
                        // ClassCastException on the main thread.
                        ArrayList<Map<String, Object>> firebaseFreePrompt = (ArrayList<Map<String, Object>>)
                                freeInsightsFromFireBase.get(KEY_FIRST_FREE_PROMPT);
                        title = getString(R.string.free_report_title);
                        message = getString(R.string.free_report_message);
                        fetchTitleBodyFromAZB(firebaseFreePrompt);
                        if (!isFinishing()) prefs.setSetFreeInsightReport(true);
                    }
                }
            }
        }
    }

    private void fetchTitleBodyFromAZB(ArrayList<Map<String, Object>> firebaseFreePrompt) {
        // Only the first list entry is read, and an empty list throws. For example, [{"title":
        // "A"}] sets the title to "A" and keeps the default message.
        HashMap<String, Object> firebaseFreePromptFields = (HashMap<String, Object>) firebaseFreePrompt.get(0);
        if (firebaseFreePromptFields.containsKey("title"))
            title = firebaseFreePromptFields.get("title").toString();
        if (firebaseFreePromptFields.containsKey("body"))
            message = firebaseFreePromptFields.get("body").toString();
        showInsightsPrompt(title, message);
    }


    private void showInsightsPrompt(String title, String message) {
        if(!this.isFinishing()) {
            // Not cancelable, so only the two buttons close the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message);
            builder.setCancelable(false);
            builder.setNegativeButton(getString(R.string.action_cancel), (dialog, id) -> dialog.cancel());
            builder.setPositiveButton("Learn More", (dialog, id) -> {
                // Logs both analytics events before opening the premium screen, then dismisses the
                // dialog.
                logFacebookEvent();
                cleverTapEventsHelper.logPremiumPageEvents("Premium Page Viewed", REPORT_TAB);
                PremiumPurchaseActivity.start(this);
                dialog.dismiss();
            }).show();
        }
    }

    private void logFacebookEvent() {
        // The logger is created lazily on the first positive tap and reused after that.
        if (mEventsLogger == null) {
            mEventsLogger = AppEventsLogger.newLogger(this);
        }
        Bundle params2 = new Bundle();
        params2.putString(KEY_SELECTION_SCREEN, REPORT_TAB);

        mEventsLogger.logEvent(
                AA_APPLICATION_PREMIUM_SELECT,
                params2);
    }

    protected FullScreenWebViewFragment createContentFragment(Uri address, boolean canFinishOnJson,
                                                              boolean isSharable, int headerBackgroundRes,boolean justXCloseButton) {
        // Passes isSharable before canFinishOnJson, with a fixed false in the fourth position, so
        // the order differs from this method's parameters. Subclasses can override this to supply
        // another fragment.
        return FullScreenWebViewFragment.newInstance(address, isSharable, canFinishOnJson, false, headerBackgroundRes,justXCloseButton);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Applies to API levels 21 through 24 only. Clearing the night bits leaves the night field
        // of uiMode undefined before the configuration is passed on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    protected int getContentView() {
        return R.layout.activity_with_fragment;
    }

    @Override
    public void onBackPressed() {
        // Falls back to the default behaviour while the fragment or its web view is not available.
        if (mFullScreenWebViewFragment == null || mFullScreenWebViewFragment.getWebView() == null) {
            super.onBackPressed();
            return;
        }

        if (mFullScreenWebViewFragment.getWebView().canGoBack()) {
            mFullScreenWebViewFragment.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Keeps only the low 16 bits, so a request code of 0x10005 reaches the fragment as 5; the
        // fragment manager puts a fragment index in the upper bits of codes that fragments start.
        mFullScreenWebViewFragment.onActivityResult(requestCode & 0xFFFF, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the fragment's instance
        getSupportFragmentManager().putFragment(outState, "mContent", mFullScreenWebViewFragment);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback, so the delayed prompt never runs after
        // destruction.
        mPromptHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
