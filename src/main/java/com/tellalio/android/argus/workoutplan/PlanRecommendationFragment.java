/*
 * Shows the workout programs as a horizontally paged set of cards, loaded from ProgramEngine when
 * the device is online and redrawn once each card's image has been downloaded. Tapping a card
 * behaves in one of two ways. For a subscriber it assigns the program, asking first if a program
 * is already active. Otherwise it remembers the card in mSelectedProgram and opens the premium
 * purchase screen, as the discount banner and "get all" buttons also do. When the purchase comes
 * back with RESULT_CODE, purchaseComplete either assigns the remembered program or switches to
 * free-play mode. A single progress dialog covers the load, and both Rx subscriptions are held in
 * disposables until onDestroy.
 */
package com.tellalio.android.argus.workoutplan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.BaseSchedulers;
import com.tellalio.android.argus.BaseSchedulersImpl;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;
import com.tellalio.android.argus.workoutplan.globals.ProgramEngine;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlanCache;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences;
import com.tellalio.android.argus.workoutplan.picasso.CacheTransformation;
import com.tellalio.android.argus.workoutplan.utils.ProgramImageHandler;
import com.facebook.appevents.AppEventsLogger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlanRecommendationFragment extends BaseFragment {

    private static String LOG_TAG = "PlanRecommendationFragment";

    private ViewPager mViewPager;
    /**
     * Index of the last page the user selected. Written by onPageSelected and pushed back into the
     * pager whenever the scroll state changes.
     */
    private int mFocusedPage = 0;
    /**
     * Used both as the request code when the purchase screen is launched and as the result code
     * that onActivityResult treats as a successful purchase.
     */
    private static final int RESULT_CODE = 1002;
    /**
     * Set only when a non-subscriber taps a locked card. purchaseComplete branches on it: non-null
     * assigns this program, null falls back to free-play mode.
     */
    private DataProgram mSelectedProgram;

    private ProgressDialog mProgressDialog;
    private ProgramImageAdapter mProgramImageAdapter;
    private ImageView mDiscountImg;

    AppEventsLogger mEventsLogger;
    /**
     * Overwritten with "Select Plan" by logFBEvent just before it is logged and passed to
     * selectSubscription.
     */
    private String selectionScreen = "";

    private View view;
    private BaseSchedulers schedulers = new BaseSchedulersImpl();
    /**
     * Starts empty, so the adapter reports zero pages until getPrograms replaces the whole list.
     */
    private List<DataProgram> dataPrograms = new ArrayList<>();
    private DialogUtils dialogUtils;
    /**
     * Collects the program and image subscriptions so onDestroy can dispose them before their
     * callbacks touch a destroyed view.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private CleverTapEventsLogger cleverTapEventsHelper;

    private static final String SUBSCRIBED = "subscribed";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's own layout params are not resolved
        // against any container.
        view = inflater.inflate(R.layout.fragment_recommendation_pager_layout, null);

        mEventsLogger = AppEventsLogger.newLogger(getActivity());
        cleverTapEventsHelper = new CleverTapEventsLogger();

        initBackArrow();

        dialogUtils = new DialogUtils(getActivity());
        final TextView getAllView = view.findViewById(R.id.getAllImg);
        mDiscountImg = view.findViewById(R.id.discountImg);

        // The banner is requested before the online check because it may already be in the local
        // cache and need no network.
        getDiscountImages();

        // When offline no fetch starts, the pager gets no adapter and no error dialog is shown.
        if (InternetReachabilityManager.isOnline()) {
            getPrograms();
        }

        mViewPager = view.findViewById(com.cyvoria.glucosebuddyfree.R.id.viewpager);

        // Any value below 1 maps to page 0; otherwise the remembered page is reapplied.
        if (mFocusedPage < 1) {
            mViewPager.setCurrentItem(0);
        } else {
            mViewPager.setCurrentItem(mFocusedPage);
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mFocusedPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // On each state change (drag start, settling, idle) the pager is set back to the
                // last selected page. A drag that does not cause a new onPageSelected therefore
                // returns to where it began.
                mViewPager.setCurrentItem(mFocusedPage);
            }
        });

        // Both purchase buttons only log their own label and then share logFBEvent; neither
        // touches mSelectedProgram.
        mDiscountImg.setOnClickListener(new View.OnClickListener() {
            private static final String DISCOUNT_BUTTON = "Discount Button";

            @Override
            public void onClick(View view) {
                WorkoutPlansManager.getInstance().addToLog(DISCOUNT_BUTTON, false);
                logFBEvent();
            }
        });

        getAllView.setOnClickListener(new View.OnClickListener() {
            private static final String GET_ALL_BUTTON = "Get All Button";

            @Override
            public void onClick(View view) {
                WorkoutPlansManager.getInstance().addToLog(GET_ALL_BUTTON, false);
                logFBEvent();
            }
        });

        // Subscribers get no purchase entry points; both buttons are removed from layout, not just
        // hidden.
        if (WorkoutPlansPreferences.getInstance().isSubscribed()) {
            mDiscountImg.setVisibility(View.GONE);
            getAllView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Logs the premium-select app event with fixed screen labels, then opens the purchase screen.
     * Shared by both buttons and by locked card taps.
     */
    private void logFBEvent() {
        selectionScreen = "Select Plan";
        Bundle bundle = new Bundle();
        bundle.putString("screen", "Pick Your Program Screen");
        bundle.putString("Premium selected", "true");
        bundle.putString("Selection Screen", selectionScreen);
        mEventsLogger.logEvent("AA_Application Premium Select", bundle);

        selectSubscription(selectionScreen);
    }

    private void initBackArrow() {
        final CenteredCustomFontView backArrow = view.findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        // The back arrow finishes the host activity rather than popping this fragment.
        backArrow.setOnClickListener(view -> getActivity().finish());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_CODE counts as a completed purchase; any other result leaves preferences
        // unchanged. The pending receipt flag is cleared before the follow-up work runs.
        if (resultCode == RESULT_CODE) {
            WorkoutPlansPreferences.getInstance().setPendingReceipt(false);
            purchaseComplete();
        }
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        clearDialog();
        super.onDestroy();
    }

    /**
     * Opens the premium purchase screen.
     */
    void selectSubscription(String location) {

        cleverTapEventsHelper.logPremiumPageEvents("Premium Page Viewed", location);
        PremiumPurchaseActivity.startActivityForResult(this, true, RESULT_CODE);
    }

    /**
     * Both branches store SUBSCRIBED as true in the app's shared preferences. Any exception is
     * logged and swallowed, so a failure partway through can leave earlier writes in place without
     * any navigation.
     */
    void purchaseComplete() {
        try {
            WorkoutPlansManager.getInstance().addToLog(getString(R.string.purchaseLogMsg), false);
            WorkoutPlansManager.getInstance().LogEvent();

            // A card tap led to the purchase, so that program is saved as the planned program and
            // its settings screen is pushed; free play is switched off.
            if (mSelectedProgram != null) {
                final SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.PREFS_NAME), 0);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(SUBSCRIBED, true);
                editor.apply();
                WorkoutPlansPreferences.getInstance().setFreePlayMode(false);

                TPUserSettings tpUserSettings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
                tpUserSettings.setProg(mSelectedProgram);
                WorkoutPlansPreferences.getInstance().setTPUserSettings(tpUserSettings);

                ProgramSettingsFragment fragment = new ProgramSettingsFragment();
                fragment.setPlannedProgram(true);
                getParent().push(fragment, true);
            } else {
                final SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.PREFS_NAME), 0);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(SUBSCRIBED, true);
                editor.apply();
                // The purchase came from a banner or button, so no program is stored and the user
                // is put in free-play mode.
                WorkoutPlansPreferences.getInstance().setFreePlayMode(true);

                TPUserSettings tpUserSettings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
                tpUserSettings.setProg(null);
                WorkoutPlansPreferences.getInstance().setTPUserSettings(tpUserSettings);
                // finish() only schedules the activity's teardown, so the reloadPlan flag below is
                // still set.
                getActivity().finish();
                WorkoutPlansManager.reloadPlan = true;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "JSONException on purchaseComplete: ", e);
        }
    }


    /**
     * Does nothing if the fragment is detached or its activity is finishing. A non-null
     * mProgressDialog doubles as the "already showing" flag, so repeated calls create one dialog.
     */
    private void showDialog() {
        if (!ContextUtils.isAttachedToNotFinishing(this)) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.show();
            // Applied after show() but still takes effect, so the user cannot dismiss the loading
            // dialog.
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Drops the reference only when the dialog is visible, which lets showDialog create a new one
     * next time.
     */
    private void clearDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Fetches programs on the io scheduler and delivers them on the main thread. On success the
     * list is replaced and the pager is built at once, possibly before images exist. The image
     * download then starts, and that step closes the dialog. On error the dialog is closed and an
     * error alert is shown.
     */
    void getPrograms() {
        showDialog();

        final Disposable d = ProgramEngine.getInstance().getPrograms()
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.main())
                .subscribe(programs -> {
                    this.dataPrograms = programs;
                    refreshPager();
                    downloadCardImages();
                }, e -> {
                    com.tellalio.android.argus.utils.Log.e(LOG_TAG, e);
                    clearDialog();
                    dialogUtils.showAlertDialog(getString(R.string.errorTitle), getString(R.string.errorMsg), requireContext());
                });

        disposables.add(d);
    }

    /**
     * The emitted value is ignored. Rebuilding the pager afterwards makes each page reload its
     * card image from the cache, and the dialog is closed on either outcome.
     */
    private void downloadCardImages() {
        final Disposable d = ProgramEngine.getInstance().downloadCardImages(requireContext(), dataPrograms)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.main())
                .subscribe(programs -> {
                    refreshPager();
                    clearDialog();
                }, e -> {
                    com.tellalio.android.argus.utils.Log.e(LOG_TAG, e);
                    clearDialog();
                });

        disposables.add(d);
    }

    /**
     * A new adapter is created on each call, so every page is rebuilt from the current
     * dataPrograms.
     */
    void refreshPager() {
        Log.i(LOG_TAG, "Inside refreshPager ");
        mProgramImageAdapter = new ProgramImageAdapter();
        mViewPager.setAdapter(mProgramImageAdapter);
        // The offscreen limit equals the page count, so all cards stay instantiated; with 5
        // programs, up to 5 pages on each side are kept. ViewPager raises values below 1, such as
        // 0 for an empty list, to its default.
        mViewPager.setOffscreenPageLimit(mProgramImageAdapter.getCount());
        // Side padding with clipToPadding off lets the edges of neighbouring cards show beside the
        // focused one.
        mViewPager.setClipToPadding(false);
        mViewPager.setPadding(getResources().getDimensionPixelOffset(R.dimen.workoutprograms_padding),
                0,
                getResources().getDimensionPixelOffset(R.dimen.workoutprograms_padding),
                0);
    }

    @Override
    public boolean onBackPressed() {
        getActivity().finish();
        return super.onBackPressed();
    }

    /**
     * Needs mSelectedProgram to be non-null; its only caller sets it first.
     */
    void selectPlan() {
        WorkoutPlansManager.getInstance().addToLog(String.format("Program:%s", mSelectedProgram.programName), false);
    }

    /**
     * Stores the program in the user settings, leaves free-play mode and pushes the settings
     * screen as a planned program. Exceptions are logged and the screen stays as it is.
     */
    void setProgram(DataProgram program) {
        try {
            final TPUserSettings tpUserSettings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
            tpUserSettings.setProg(program);
            WorkoutPlansPreferences.getInstance().setTPUserSettings(tpUserSettings);
            WorkoutPlansPreferences.getInstance().setFreePlayMode(false);
            ProgramSettingsFragment fragment = new ProgramSettingsFragment();
            fragment.setPlannedProgram(true);
            getParent().push(fragment, true);
        } catch (Exception e) {
            Log.e(LOG_TAG, "JSONException while setProgram", e);
        }
    }

    /**
     * The cached banner file is used first. Otherwise, when online, the banner is downloaded and
     * passed through CacheTransformation under the same file name that the cache lookup uses. With
     * neither available, an info toast is shown.
     */
    void getDiscountImages() {
        File cacheFile = WorkoutPlanCache.loadFromCache("discount_banner.png");
        if (cacheFile.exists()) {
            PicassoImageLoader.getInstance().load(cacheFile).into(mDiscountImg);
        } else if (InternetReachabilityManager.isOnline()) {
            PicassoImageLoader.getInstance().load("http://cdn.example/workout_programs/program-purchase-instantfitness/discount_banner.png").transform(new CacheTransformation("discount_banner.png")).into(mDiscountImg);
        } else {
            ToastUtils.makeInfoToast(getParent(), getString(R.string.internet_required), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One page per entry in dataPrograms; the list is read directly at each call.
     */
    class ProgramImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return dataPrograms.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.cell_tp_recommendation_program, container, false);

            final DataProgram program = dataPrograms.get(position);
            ImageView mainImageView = itemView.findViewById(R.id.mainImg);
            // The card image comes from the cache file named by ProgramImageHandler. Before
            // downloadCardImages finishes that file may be absent, which is why the pager is
            // refreshed again afterwards.
            PicassoImageLoader.getInstance().load(WorkoutPlanCache.loadFromCache(ProgramImageHandler.getProgramFileNameCard(program))).into(mainImageView);
            ImageView lockImageView = itemView.findViewById(R.id.lockImg);

            if (WorkoutPlansPreferences.getInstance().isSubscribed()) {
                lockImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.card_unlock, container.getContext().getTheme()));
            } else {
                lockImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.card_lock, container.getContext().getTheme()));
            }
            mainImageView.setOnClickListener(new View.OnClickListener() {
                private static final String PROGRAM_CARD = "Program Card";

                @Override
                public void onClick(View view) {
                    WorkoutPlansManager.getInstance().addToLog(PROGRAM_CARD, false);
                    // The program is looked up again by position when the card is tapped.
                    final DataProgram clickedProgram = dataPrograms.get(position);

                    if (WorkoutPlansPreferences.getInstance().isSubscribed()) {
                        if (WorkoutPlansManager.getInstance().getProgram() != null) {
                            // The serverId comparison ignores case. Re-selecting the active
                            // program shows the plain alert, while a different one shows the
                            // change-program confirmation.
                            if (WorkoutPlansManager.getInstance().getProgram().serverId.equalsIgnoreCase(clickedProgram.serverId)) {
                                showAlertDialog(getString(R.string.alertTitle), getString(R.string.alertMsg), clickedProgram);
                            } else {
                                showAlertDialog(getString(R.string.changeProgramTitle), getString(R.string.changeProgramMsg), clickedProgram);
                            }
                        } else {
                            // A subscriber with no active program is assigned the tapped one
                            // without confirmation.
                            setProgram(clickedProgram);
                        }
                    } else {
                        //Navigate to the purchase flow
                        mSelectedProgram = clickedProgram;
                        selectPlan();
                        logFBEvent();
                    }
                }
            });

            container.addView(itemView);
            if (itemView == null) {
                com.tellalio.android.argus.utils.Log.e(LOG_TAG, "item returned is null!");
            }
            return itemView;
        }

        /**
         * Does nothing if the activity is gone or finishing. "Yes" cancels the active program and
         * then assigns the new one; "No" only dismisses the dialog.
         */
        private void showAlertDialog(String title, String msg, DataProgram program) {
            if (ContextUtils.isGoneOrFinishing(getActivity())) {
                return;
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(title)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.action_yes, (dialog, id) -> {
                        //Kill program entry

                        ProgramEngine.getInstance().cancelProgram(new ProgramEngine.SubscriptionListener() {
                            @Override
                            public void success(boolean active) {
                                setProgram(program);
                            }

                            @Override
                            public void failure(Exception e) {
                                // A failed cancellation is not reported to the user; the new
                                // program is assigned anyway.
                                setProgram(program);
                            }
                        });
                    })
                    .setNegativeButton(R.string.action_no, (dialog, id) -> dialog.cancel());

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view added in instantiateItem. This works because isViewFromObject
            // expects the returned key to be that same view.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
