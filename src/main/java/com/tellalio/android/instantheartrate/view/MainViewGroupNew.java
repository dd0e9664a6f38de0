/*
 * Builds the heart-rate measurement screen. It holds a view flipper whose transparent page carries
 * the circular monitor, a top overlay with info, settings and premium controls, a
 * learn-measurement button, and a centred loader. init creates these children in a fixed order and
 * fills the product list. onLayout places the overlay and centres the monitor on an anchor point
 * that depends on the host activity type. The host must forward onResume and onPause: these reload
 * preference flags, may show the insight dialog and fetch the user profile, then call
 * resetPositioning and requestLayout. The context must be an AppCompatActivity.
 */
package com.tellalio.android.instantheartrate.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.tellalio.android.argus.GoPremiumPresenter;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.ads.PaymentViewModel;
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.details.HeartRateResolverActivity;
import com.tellalio.android.argus.common.Loadable;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.heartrateinfo.InstantHeartRateInfoActivity;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.settings.InstantHeartRateSettingsActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.instantheartrate.utils.Utils;
import com.facebook.appevents.AppEventsLogger;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;

public class MainViewGroupNew extends RelativeLayout implements UserProfileRetriever.UserRetrieveListener, Loadable {

    /**
     * Assigned once in the static block from the class's canonical name and used as the tag for
     * every log call here.
     */
    private static final String LOG_TAG;
    /**
     * Same text as the bundle key and event name written as literals in showAZBAlterMsg.
     */
    public static final String SELECTION_SCREEN = "Selection Screen";
    public static final String APPLICATION_PREMIUM_SELECT_EVENT = "AA_Application Premium Select";

    static {
        LOG_TAG = MainViewGroupNew.class.getCanonicalName();
    }

    public View overlay;
    private View loader;
    private LayoutInflater inflater;
    private IHRPreferences prefs;

    /**
     * Params
     */
    private int h, w;
    /**
     * Set from onRetrieved or the profile repository subscriptions in onResume. Each assignment is
     * followed by repositioning.
     */
    private UserProfile mUserProfile;
    /**
     * Set by onPause and never cleared, so every later onResume fetches the profile again.
     */
    private boolean onPausedCalled;

    /**
     * Params coming from Server - AZB
     */
    ArrayList<String> mProducts = new ArrayList<>();

    AppEventsLogger mEventsLogger;

    private CleverTapEventsLogger cleverTapEventsHelper;

    private boolean chooseProgram;

    private boolean showDialogFromBoarding;
    private boolean selectedPrograms;

    boolean openDialogView;
    Session session;
    private Point anchorPoint;
    /**
     * -1 marks the radius as not yet computed; onLayout fills it in once.
     */
    private int monitorR = -1;

    boolean appInstalled;

    private GoPremiumPresenter mGoPremiumPresenter;

    public View learnMeasure;
    public MonitorViewNew monitor;
    public ViewAnimator viewAnimator;

    private ViewGroup tabTransparent;
    View goPremiumView;
    ImageView info, settings;
    int circularViewVisibility;

    /**
     * When true, the overlay controls and the premium presenter are left untouched by onLayout,
     * onResume, onPause and part of resetPositioning.
     */
    private boolean fromOnBoarding;

    /**
     * Created lazily by paymentViewModelInit; null until showAZBAlterMsg first runs.
     */
    private PaymentViewModel paymentViewModel;

    public MainViewGroupNew(Context context) {
        super(context);
        init();
    }

    public MainViewGroupNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainViewGroupNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MainViewGroupNew(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setFromOnBoarding(boolean fromOnBoarding) {
        this.fromOnBoarding = fromOnBoarding;
    }


    private void init() {
        // getActivity casts the context, so this fails with ClassCastException for any context
        // that is not an AppCompatActivity.
        inflater = getActivity().getLayoutInflater();
        // Inflated without attaching so that it can be added last, at the end of init. That puts
        // it above the other children in drawing order.
        loader = inflater.inflate(R.layout.view_centered_loader, this, false);

        viewAnimator = new ViewFlipper(getContext());
        viewAnimator.setId(R.id.mainViewGroupNewViewAnimator);
        // getLayoutParams returns the params that addView assigned, so this call must come before
        // the height is changed.
        addView(viewAnimator);
        ViewGroup.LayoutParams lp = viewAnimator.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewAnimator.setLayoutParams(lp);

        prefs = new IHRPreferencesImpl();
        session = SessionController.getDefaultSession();
        circularViewVisibility = GONE;
        // init runs inside the constructor, so fromOnBoarding still holds its default false here
        // and the overlay is added. setFromOnBoarding only affects later calls.
        if (!fromOnBoarding) {
            addOverlay(inflater);
        }

        // circularViewVisibility was just set to GONE, so the learn-measurement button is added on
        // this path.
        if (circularViewVisibility == GONE) {
            learnMeasure = inflater.inflate(R.layout.ihr_learn_measure, null);
            Button btnLearnMeasureInfo = (Button) learnMeasure.findViewById(R.id.learnMeasurement);
            btnLearnMeasureInfo.setVisibility(VISIBLE);
            learnMeasure.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            btnLearnMeasureInfo.setOnClickListener(launchActivity(InstantHeartRateInfoActivity.class));
            addView(learnMeasure);
        }

        // Creates tabTransparent, which the monitor is added to below, so it must run first.
        loadViews();

        monitor = new MonitorViewNew(getContext());
        monitor.setId(R.id.mainViewGroupMonitorViewNew);
        tabTransparent.addView(monitor);
        mProducts = new ArrayList<>();
        HashMap<String, String> productId = AZB.GetProductIds();
        if (productId != null) {
            // The server value is a comma-separated list and at most its first two entries are
            // kept. For example, "a,b,c" gives [a, b].
            String[] productIds = productId.get("productIds").split(",");
            if (productIds.length > 1) {
                mProducts.add(productIds[0]);
                mProducts.add(productIds[1]);
            } else {
                mProducts.add(productIds[0]);
            }
        } else {
            // Built-in product identifiers used when no server map is available.
            mProducts.add("com.fitnessbuddy.premium.glucosebuddy.1m.10usd.int");
            mProducts.add("com.fitnessbuddy.premium.glucosebuddy.1y.40usd.int");
        }
        mEventsLogger = AppEventsLogger.newLogger(getContext());
        cleverTapEventsHelper = new CleverTapEventsLogger();

        addView(loader);
    }

    /**
     * Runs only once per view. The model comes from the activity-scoped ViewModelProvider, so it
     * is shared with anything else that uses the same activity scope.
     */
    private void paymentViewModelInit(){
        AppCompatActivity activity = getActivity();
        if(paymentViewModel == null) {
            paymentViewModel = new ViewModelProvider(activity).get(PaymentViewModel.class);
            new PaymentViewModelUiSetup(paymentViewModel, activity, activity, MainViewGroupNew.this).setup();
        }
    }



    /**
     * Builds a listener that starts the given activity from this view's context each time it is
     * clicked.
     */
    private <T extends Activity> View.OnClickListener launchActivity (final Class<T> activityClass){
        return new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getContext(), activityClass);
                getContext().startActivity(intent);
            }
        };
    }

    private void addOverlay(LayoutInflater inflater) {
        // Inflated with no parent, so its layout params exist only after the addView further down.
        // The height change is made after that call for this reason.
        overlay = inflater.inflate(R.layout.ihr_overlay, null);
        goPremiumView = overlay.findViewById(com.cyvoria.glucosebuddyfree.R.id.image_go_premium);
        info = (ImageView) overlay.findViewById(R.id.img_info);
        settings = (ImageView) overlay.findViewById(R.id.img_settings);
        mGoPremiumPresenter = new GoPremiumPresenter(getContext(), goPremiumView);

        overlay.findViewById(R.id.img_info).setOnClickListener(launchActivity(InstantHeartRateInfoActivity.class));

        View temporaryLockedSettingsView = overlay.findViewById(R.id.img_settings);

        // The disposable from UiUtils.temporaryLockView is passed on for disposal only when the
        // host is a DisposableActivity; otherwise nothing keeps it.
        temporaryLockedSettingsView.setOnClickListener((View v) -> {
            AppCompatActivity activity = getActivity();

            Disposable disposable = UiUtils.temporaryLockView(temporaryLockedSettingsView);

            if(activity instanceof DisposableActivity) {
                ((DisposableActivity)activity).disposeOnDestroy(disposable);
            }

            // Reuses the launcher listener directly to start settings with the same view.
            launchActivity(InstantHeartRateSettingsActivity.class).onClick(v);
        });
        chooseProgram = prefs.isSelectedProgram();
        addView(overlay);
        ViewGroup.LayoutParams lp = overlay.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        overlay.setLayoutParams(lp);
        appInstalled = appInstalledOrNot("com.tellalio.android.argus");
    }

    private AppCompatActivity getActivity() {
        return (AppCompatActivity) getContext();
    }

    /**
     * The view model is set up first because both Yes buttons use it. If the map exists but has no
     * "alertMsg" key, no dialog appears. The analytics events below are logged on every call,
     * whatever the user chooses.
     */
    public void showAZBAlterMsg() {
        paymentViewModelInit();
        HashMap dataMap = AZB.Get4thTab();
        Activity activity = getActivity();
        if (dataMap != null) {
            if (dataMap.containsKey("alertMsg")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(dataMap.get("alertMsg").toString());
                builder.setNegativeButton(activity.getString(R.string.action_no), (dialog, which) -> dialog.dismiss());
                builder.setPositiveButton(activity.getString(R.string.action_yes), (dialog, which) -> {
                    dialog.dismiss();
                    // A null product id from AZB is passed to the purchase as an empty string.
                    final String productId = AZB.getProductId() == null ? "" : AZB.getProductId();
                    paymentViewModel.purchaseProduct(productId, null, getActivity());
                });
                AlertDialog ad = builder.create();
                ad.show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.premium_feature_text));
            builder.setNegativeButton(activity.getString(R.string.action_no), (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton(activity.getString(R.string.action_yes), (dialog, which) -> {
                dialog.dismiss();
                final String productId = AZB.getProductId() == null ? "" : AZB.getProductId();
                paymentViewModel.purchaseProduct(productId, null, getActivity());
            });
            AlertDialog ad = builder.create();
            ad.show();
        }

        //Facebook Events Log
        Bundle params = new Bundle();
        params.putString("screen", "AZB4thTabUnlock");
        params.putString("Premium selected", "true");
        params.putString("Selection Screen", "GoalsPremiumFunnel");
        // Unlike the purchase path, this passes AZB.getProductId() as is, even when it is null.
        params.putString("ProductID", AZB.getProductId());
        mEventsLogger.logEvent("AA_Application Premium Select", params);

        //Clevertap Events Log
        cleverTapEventsHelper.logPremiumPageEvents("Premium Page Viewed", "GoalsPremiumFunnel");
    }

    /**
     * The index of the transparent page inside the flipper; onLayout compares the displayed child
     * with it.
     */
    public static class TabViews {
        public static final int VIEW_TRANSPARENT = 0;
    }

    private void loadViews() {
        tabTransparent = new RelativeLayout(getContext());
        tabTransparent.setId(R.id.mainViewGroupTabTransparent);

        tabTransparent.setBackgroundColor(Color.TRANSPARENT);

        viewAnimator.addView(tabTransparent, TabViews.VIEW_TRANSPARENT);
        ViewGroup.LayoutParams lp = tabTransparent.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tabTransparent.setLayoutParams(lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.v(LOG_TAG, String.format("w: %s | h: %s", MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)));

        int msm_h = MeasureSpec.getMode(heightMeasureSpec);
        int msm_w = MeasureSpec.getMode(widthMeasureSpec);

        // Maps the MeasureSpec mode constants to readable names for the two log lines. Measurement
        // itself is left entirely to RelativeLayout.
        HashMap<Integer, String> modes = new HashMap<>();
        modes.put(MeasureSpec.AT_MOST, "AT_MOST");
        modes.put(MeasureSpec.EXACTLY, "EXACTLY");
        modes.put(MeasureSpec.UNSPECIFIED, "UNDEFINED");

        Log.v(LOG_TAG, "msm_h: " + modes.get(msm_h));
        Log.v(LOG_TAG, "msm_w: " + modes.get(msm_w));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Dimensions are captured only on the first layout pass
        if (w == 0 || h == 0) {
            w = r - l;
            h = b - t;
        }

        // Scope out positioning for the circularSegmentMonitorView
        // control buttons
        int monBaseLine = h;

        anchorPoint = new Point();
        // The monitor is centred horizontally.
        anchorPoint.x = w / 2;


        AppCompatActivity activity = getActivity();
        Utils utils = Utils.getInstance(getContext());

        // The vertical anchor depends on the host type. With h = 1000 and dp2px(30) returning 60,
        // a HeartRateResolverActivity gives y = 440 and a MainActivity gives y = 560. Any other
        // host gets 500 minus dp2px(20).
        if (activity instanceof HeartRateResolverActivity) {
            anchorPoint.y = h / 2 - utils.dp2px(30);
        } else if (activity instanceof MainActivity) {
            anchorPoint.y = (h / 2) + utils.dp2px(30);
        } else {
            anchorPoint.y = (h / 2) - utils.dp2px(20);
        }

        /**
         * Scope out monitorR
         */
        if (monitorR == -1) {
            // Computed on the first layout pass only; later passes reuse the cached radius.
            monitorR = utils.dp2px(180);
        }

        int offsetTab = 0;

        int monitor_offset = utils.dp2px(-12);
        // Setup child views
        if (viewAnimator.getDisplayedChild() == TabViews.VIEW_TRANSPARENT) {
            offsetTab = utils.dp2px(20);
            if (!fromOnBoarding) {
                overlay.layout(0, offsetTab, r - l, offsetTab + overlay.getMeasuredHeight());
            }

        }

        // The flipper and its page start 12 dp above the top edge and span the full width.
        layoutViews(0, monitor_offset, r - l, monBaseLine);

        // The monitor is a square of side 2 × monitorR centred on the anchor, so it can extend
        // past this view's bounds.
        monitor.layout(anchorPoint.x - monitorR,
                anchorPoint.y - monitorR,
                anchorPoint.x + monitorR,
                anchorPoint.y + monitorR);

        // Checked on every layout pass, so the premium button is hidden again even if something
        // else made it visible.
        if (Utils.isSmallSizedScreen(getContext())) {
            if (goPremiumView != null)
                goPremiumView.setVisibility(GONE);
        }
    }

    /**
     * Chooses the layout adjustment by a case-insensitive match on the application package name.
     * An unknown package changes nothing.
     */
    public void resetPositioning() {
        Activity activity = getActivity();

        String packageName = activity.getApplicationContext().getPackageName();

        if (packageName.equalsIgnoreCase("com.tellalio.instantheartrate.full")) {
            // positioning for full app
            if (!fromOnBoarding)
                adjustAtNormalPosition();
        } else if (packageName.equalsIgnoreCase("com.tellalio.android.argus")) {
            adjustAtNormalPosition();
        } else if (packageName.equalsIgnoreCase("si.modula.android.instantheartrate")) {
            // positioning for modula
            positioningForIHR(activity);
        }
    }

    /**
     * Adjusts only when hosted by MainActivity and not in the onboarding flow.
     */
    private void positioningForIHR(Activity activity) {
        if (activity instanceof MainActivity) {
            if (!fromOnBoarding)
                adjustAtNormalPosition();
        }
    }

    /**
     * Reloads the flags from preferences on each resume. The insight dialog opens only when
     * onboarding is set, a program is selected and a session exists. Clearing the onboarding flag
     * afterwards keeps it from showing again.
     */
    public void onResume() {
        if (!fromOnBoarding)
            mGoPremiumPresenter.onResume();

        appInstalled = appInstalledOrNot("com.tellalio.android.argus");
        chooseProgram = prefs.isSelectedProgram();
        showDialogFromBoarding = prefs.isOnboarding();
        selectedPrograms = prefs.isSelectedLocalProgram();
        if (showDialogFromBoarding && (chooseProgram || selectedPrograms)) {
            if (session != null) {
                openDialogView();
                prefs.setOnboarding(false);
                prefs.setInsightView(true);
            }
        }
        if (mUserProfile == null) {
            // The null check inside the callback keeps this first load from overwriting a profile
            // already set by onRetrieved.
            TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(user -> {
                if (mUserProfile == null) {
                    mUserProfile = user;
                    resetPositioning();
                    requestLayout();
                }
            });
        } else {
            resetPositioning();
            requestLayout();
        }

        if (onPausedCalled) {
            // After any earlier pause, the profile is replaced with whatever the repository
            // returns, with no null check.
            TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(user -> {
                mUserProfile = user;
                resetPositioning();
                requestLayout();
            });
        }
    }

    /**
     * Also pauses the premium presenter, which exists only when the overlay was built.
     */
    public void onPause() {
        onPausedCalled = true;
        if (!fromOnBoarding)
            mGoPremiumPresenter.onPause();
    }


    /**
     * Helper method to scope out layout dimensions/sizes
     * and deploy to child views
     */
    private void layoutViews(int l, int t, int r, int b) {
        viewAnimator.layout(l, t, r, b);
        tabTransparent.layout(l, t, r, b);
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        mUserProfile = userProfile;
        resetPositioning();
        requestLayout();
    }

    /**
     * Pushes the premium button 46 dp down and 22 dp in from the right. It gives info and settings
     * fresh 50×50 dp params, which replaces any rules they had from the inflated layout. It needs
     * the overlay views, so it must not run when addOverlay was skipped.
     */
    private void adjustAtNormalPosition() {
        RelativeLayout.LayoutParams overlayLayoutParams = (LayoutParams) goPremiumView.getLayoutParams();
        Utils utils = Utils.getInstance(getActivity());
        Log.d(LOG_TAG, "adjustAtNormalPosition setMargins");
        overlayLayoutParams.setMargins(0, utils.dp2px(46), utils.dp2px(22), 0);
        goPremiumView.setLayoutParams(overlayLayoutParams);
        LayoutParams lp1 = new LayoutParams(utils.dp2px(50), utils.dp2px(50));
        info.setLayoutParams(lp1);
        LayoutParams lp2 = new LayoutParams(utils.dp2px(50), utils.dp2px(50));
        settings.setLayoutParams(lp2);
    }


    /**
     * getPackageInfo throws NameNotFoundException when the package is not found. That exception is
     * the only thing that yields false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private void openDialogView() {
        // Stays true while the dialog is up; only the OK button sets it back to false.
        openDialogView = true;
        AlertDialog.Builder alert_box = new AlertDialog.Builder(getActivity());
        alert_box.setTitle(R.string.better_insight_title);
        alert_box.setMessage(R.string.better_insight_message);
        alert_box.setPositiveButton(getActivity().getString(R.string.action_ok), (dialog, which) -> {
            dialog.dismiss();
            openDialogView = false;
        });
        alert_box.create().show();
    }

    @Override
    public void showLoading() {
        setLoadingVisible(true);
    }

    @Override
    public void hideLoading() {
        setLoadingVisible(false);
    }

    @Override
    public void setLoadingVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so the hidden loader takes no layout space.
        int visibility = isVisible ? VISIBLE : GONE;
        loader.setVisibility(visibility);
    }
}
