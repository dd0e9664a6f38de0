/*
 * Shows a subscribed workout plan: a header for today's workout (or a rest-day or make-up
 * message), a sortable list of the program's workouts, and, when no active schedule can be shown,
 * a self-advancing pager of program cards. onCreateView inflates the list and a separate header
 * view, wires listeners and asks ProgramEngine for the workouts. Each onResume first puts the
 * header in its hidden rest state, then calls checkState; ActiveScheduleListener reveals the
 * workout header and starts the image and detail requests, and on failure falls back to the
 * program-card chain fillNoActiveSchedule → downloadCardImages → requestWorkoutPlanPrograms. The
 * play path chains a state check, a next-workout download and a push of WorkoutDetailFragment.
 * Shared state includes the loading flag set by the header download, a single progress dialog, and
 * two CompositeDisposables that onDestroy disposes.
 */
package com.tellalio.android.argus.workoutplan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.TellalioEventBus;
import com.tellalio.android.argus.BaseSchedulers;
import com.tellalio.android.argus.BaseSchedulersImpl;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.ActiveScheduleData;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.model.WorkoutExercises;
import com.tellalio.android.argus.api.model.WorkoutPlanCheckStateModel;
import com.tellalio.android.argus.api.model.WorkoutPlanDownloadNextWorkoutDetailModel;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanProgramWorkoutRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanProgramsRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanWorkoutDetailRequest;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.picasso.TellalioDownloader;
import com.tellalio.android.argus.utils.picasso.BitmapBorderTransformation;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.ImageViewTarget;
import com.tellalio.android.argus.workoutplan.common.LazyImageLoadAdapter;
import com.tellalio.android.argus.workoutplan.data.Database;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessWorkoutLog;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;
import com.tellalio.android.argus.workoutplan.globals.IDataProgramWorkoutsHandler;
import com.tellalio.android.argus.workoutplan.globals.ProgramEngine;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlanCache;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansUIManager;
import com.tellalio.android.argus.workoutplan.utils.ProgramImageHandler;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * It passes itself to ProgramEngine as the IDataProgramWorkoutsHandler, both when fetching the
 * workout list and when an item's detail is requested.
 */
public class PlanSubscriptionFragment extends BaseFragment implements IDataProgramWorkoutsHandler {

    /**
     * TAG is the fully qualified class name; logging here uses LOG_TAG, the simple name.
     */
    public static final String TAG = PlanSubscriptionFragment.class.getName();
    private LazyImageLoadAdapter imageAdapter;
    /**
     * True while DownloadHeaderImages runs, from onPreExecute to onPostExecute; playPressed
     * returns early while it is set, so a workout cannot be started during the header download.
     */
    private boolean loading;
    /**
     * False from onCreateView and onResume until onPause; it is read only once, when passed to
     * fetchDataProgramWorkouts in onCreateView.
     */
    private boolean isPaused;
    private DialogUtils dialogUtils;
    /**
     * At most one dialog exists: showDialog creates and shows it only when null, clearDialog
     * dismisses and nulls it, and getDialog creates it lazily without showing it.
     */
    private ProgressDialog progressDialog;
    /**
     * view is the root inflated from fragment_free_plan_overview; header is a separate inflation
     * added as the list's header, so the today's-workout widgets scroll with the list.
     */
    private View view, header;
    private ListView subscribedlist;
    private Button btnPlay;
    private RelativeLayout headerLayout, settingsFragment, relaxLayout;
    private TextView lblTodayWorkout, lblTodayWorkouttext, lblTodayWorkoutName, lblTodayWorkoutCalorie;
    private ImageView todaysCheckImageView;
    private ProgressBar progressBar;
    private static final String LOG_TAG = PlanSubscriptionFragment.class.getSimpleName();
    private ImageViewTarget workoutImageViewTarget;
    private ImageViewTarget videoView1Target;
    private ImageViewTarget videoView2Target;
    private ImageViewTarget videoView3Target;
    private CenteredCustomFontView toolbarBackArrow;
    /**
     * Cache file name, relative to WorkoutPlanCache.getProgramPath(), that DownloadHeaderImages
     * writes and that updateWorkoutImage shows on the next visit.
     */
    private final static String WORKOUT_BACKGROUND = "workout_background.jpg";
    private ImageView workoutImageView, videoView1, videoView2, videoView3;
    private TintDrawableHelper tintDrawableHelper;
    private RadioGroup radioGroup;
    private RadioButton durationRB, caloriesRB, nameRB;
    /**
     * Set by setWorkoutList and stored by reference, so the radio-group sorts reorder that same
     * list in place; it stays null until the first setWorkoutList, and the radio listener does
     * nothing until then.
     */
    private ArrayList<DataProgramWorkout> dataProgramWorkouts;
    /**
     * Read and written only through getValue and setValue.
     */
    private String title;
    private ViewPager noActiveScheduleViewPager;
    /**
     * io() runs the Rx program and card-image work; main() receives its results and drives the
     * pager timer.
     */
    private BaseSchedulers schedulers = new BaseSchedulersImpl();
    /**
     * Holds the banner's profile subscription and the program and card-image subscriptions;
     * onDestroy disposes it, after which RxJava disposes anything added to it at once.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private View newPlanBanner;
    private View closeIconView;

    public PlanSubscriptionFragment() {
        // Options-menu participation is switched on at construction, before the fragment is
        // attached.
        setHasOptionsMenu(true);
    }

    public String getValue() {
        return this.title;
    }

    public void setValue(String title) {
        this.title = title;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is hidden first and only revealed once ActiveScheduleListener finds a workout
        // state, so each return to the screen shows the refreshed schedule rather than stale
        // header content.
        isPaused = false;
        updateUI(false);
        checkState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arguments) {
        // All views must be looked up before any listener, drawable or adapter setup below touches
        // them.
        initViewFields(inflater);
        // A settings tap pushes a new ProgramSettingsFragment through the shared UI manager, with
        // the activity as host.
        settingsFragment.setOnClickListener(view -> {
            ProgramSettingsFragment fragment = new ProgramSettingsFragment();
            WorkoutPlansUIManager.getInstance().presentOrPushFragment(fragment, true, getActivity());
        });
        isPaused = false;
        // DialogUtils needs the activity and must exist before any callback that shows an alert,
        // including the offline check in playPressed.
        dialogUtils = new DialogUtils(getActivity());
        initBackArrow();
        initPlayListeners();
        initRBImages();
        initRadioGroup();
        // The header is added here, before fetchDataProgramWorkouts can lead to refreshAdapter
        // setting an adapter on the list.
        addSubscribedListHeaderView();
        // The isPaused value passed here is always false, since it was set just above.
        ProgramEngine.getInstance().fetchDataProgramWorkouts(this, getActivity(), isPaused);
        initNewPlanBanner();
        // The close icon hides the banner only for this view; initNewPlanBanner decides its
        // visibility again whenever the view is recreated.
        closeIconView.setOnClickListener(view -> newPlanBanner.setVisibility(View.GONE));
        return view;
    }

    private void addSubscribedListHeaderView() {
        // With null data and isSelectable false the header is not a selectable row; it takes list
        // position 0 ahead of the adapter's items, and taps on it go to the header's own click
        // listener from initPlayListeners.
        subscribedlist.addHeaderView(header, null, false);
    }

    private void initViewFields(LayoutInflater inflater) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container; this view itself is what onCreateView returns.
        view = inflater.inflate(R.layout.fragment_free_plan_overview, null);
        subscribedlist = (ListView) view.findViewById(R.id.list);

        // The header is inflated on its own, and every today's-workout widget below is looked up
        // inside it, not in the root view.
        header = inflater.inflate(R.layout.header_subsplan_overview, null);
        lblTodayWorkout = (TextView) header.findViewById(R.id.lblTodayWorkout);
        lblTodayWorkouttext = (TextView) header.findViewById(R.id.lblTodayWorkouttext);
        todaysCheckImageView = (ImageView) header.findViewById(R.id.imgTodayCheck);
        btnPlay = (Button) header.findViewById(R.id.btnPlay);
        headerLayout = (RelativeLayout) header.findViewById(R.id.headerLayout);
        relaxLayout = (RelativeLayout) header.findViewById(R.id.relaxLayout);
        lblTodayWorkoutName = (TextView) header.findViewById(R.id.lblTodayWorkoutName);
        lblTodayWorkoutCalorie = (TextView) header.findViewById(R.id.lblTodayWorkoutCalorie);
        workoutImageView = (ImageView) header.findViewById(R.id.ivWorkout);
        noActiveScheduleViewPager = header.findViewById(R.id.noWorkoutViewPager);
        videoView1 = (ImageView) header.findViewById(R.id.viewVideo1);
        videoView2 = (ImageView) header.findViewById(R.id.viewVideo2);
        videoView3 = (ImageView) header.findViewById(R.id.viewVideo3);
        progressBar = (ProgressBar) header.findViewById(R.id.pb);
        radioGroup = (RadioGroup) header.findViewById(R.id.radioGroup1);
        durationRB = (RadioButton) header.findViewById(R.id.radioGroupButton0);
        caloriesRB = (RadioButton) header.findViewById(R.id.radioGroupButton1);
        nameRB = (RadioButton) header.findViewById(R.id.radioGroupButton3);
        // The banner, close icon, settings entry and back arrow belong to the root view, outside
        // the list.
        newPlanBanner = view.findViewById(R.id.newPlanBanner);
        closeIconView = view.findViewById(com.cyvoria.glucosebuddyfree.R.id.closeIcon);
        settingsFragment = view.findViewById(R.id.fragment_wp_settings);
        toolbarBackArrow = (CenteredCustomFontView) view.findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow);
    }

    private void initNewPlanBanner() {
        // Banner visibility comes from the UI manager's change listener; without a listener the
        // layout's own visibility is kept.
        WorkoutPlansUIManager.FragmentContainer changeListener = WorkoutPlansUIManager.getInstance().getChangeListener();
        if (changeListener != null) {
            newPlanBanner.setVisibility(changeListener.shouldShowNewPlanBanner() ? View.VISIBLE : View.GONE);
        }
        newPlanBanner.setOnClickListener(v -> {
            // On tap the stored user profile is loaded, its workout plan type set to "video",
            // saved, and the UI manager switched to the workout plans; the subscription is kept in
            // disposables so it is dropped if the fragment is destroyed first.
            Single<UserProfile> user = TestProfileRepositoryImpl.INSTANCE.getUser();
            disposables.add(user.subscribe((profile) -> {
                profile.setWorkoutPlanType("video");
                TestProfileRepositoryImpl.INSTANCE.updateUser(profile);
                WorkoutPlansUIManager.getInstance().showWorkoutPlans();

                // The event-bus call needs a context, so it runs only while attached and the
                // activity is not finishing; the profile update and screen switch above run
                // regardless.
                if (ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
                    TellalioEventBus.videoWorkoutPlansChoosen(requireContext());
                }
            }));
        });
    }

    private void initPlayListeners() {
        // Header and play button start the same flow; because a disabled view does not deliver
        // clicks, the header's enabled state (set in updateUI, updateWorkoutSettings and
        // playPressed) decides whether header taps count.
        header.setOnClickListener(view -> playPressed());
        btnPlay.setOnClickListener(view -> playPressed());
    }

    private void initRBImages() {

        // Three separate tinted drawables are built, one per radio button, because a single
        // Drawable instance shares its state and bounds with every view it is attached to.
        tintDrawableHelper = new TintDrawableHelper(requireActivity());
        Drawable leftDrawable = tintDrawableHelper.getControlDrawable(null, null,
                ContextCompat.getColor(getActivity(), R.color.radio_color), R.drawable.abc_btn_radio_material);

        Drawable centerDrawable = tintDrawableHelper.getControlDrawable(null, null, ContextCompat.getColor(getActivity(), R.color.radio_color), R.drawable.abc_btn_radio_material);

        Drawable rightDrawable = tintDrawableHelper.getControlDrawable(null, null, ContextCompat.getColor(getActivity(), R.color.radio_color), R.drawable.abc_btn_radio_material);

        // The default radio button image is removed and the tinted drawable placed as the left
        // compound drawable, so each button shows exactly one radio circle beside its text.
        durationRB.setButtonDrawable(null);
        caloriesRB.setButtonDrawable(null);
        nameRB.setButtonDrawable(null);

        durationRB.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        caloriesRB.setCompoundDrawablesWithIntrinsicBounds(centerDrawable, null, null, null);
        nameRB.setCompoundDrawablesWithIntrinsicBounds(rightDrawable, null, null, null);
    }

    private void initRadioGroup() {

        radioGroup.setOnCheckedChangeListener((group, checkedId) ->  {
                // Selections made before the first setWorkoutList are ignored; the choice is only
                // applied on the next change after the list exists.
                if (dataProgramWorkouts == null)
                    return;
                // Uses isChecked rather than checkedId; at most one branch runs, and when the
                // group is cleared none does.
                if (durationRB.isChecked())
                    PlanSubscriptionFragment.this.onDurationRBChecked();
                else if (caloriesRB.isChecked())
                    PlanSubscriptionFragment.this.onCaloriesRBChecked();
                else if (nameRB.isChecked())
                    PlanSubscriptionFragment.this.onNameRBChecked();
        });

    }

    private void onNameRBChecked() {
        // Case-sensitive String ordering, ascending: for example "Zumba" sorts before "abs"
        // because uppercase letters come before lowercase ones.
        Collections.sort(dataProgramWorkouts, (event1, event2) -> {

            return event1.workoutName.compareTo(event2.workoutName);
        });
        // Logs the new order, one line per workout, before the list is shown again.
        for (DataProgramWorkout dataProgramWorkout : dataProgramWorkouts) {
            Log.i(LOG_TAG, "" + dataProgramWorkout.workoutName);
        }
        // Sorting changes the list in place; refreshAdapter then builds a new adapter over it so
        // the ListView shows the new order.
        refreshAdapter();
    }

    private void onCaloriesRBChecked() {
        Collections.sort(dataProgramWorkouts, (event1, event2) -> {
            // Both values are turned into Integers before comparing, so workouts are ordered by
            // calorie value ascending, with 90 before 120.
            Integer value1 = Integer.valueOf(event1.calories);
            Integer value2 = Integer.valueOf(event2.calories);
            return value1.compareTo(value2);
        });
        for (DataProgramWorkout dataProgramWorkout : dataProgramWorkouts) {
            Log.i(LOG_TAG, "" + dataProgramWorkout.calories);
        }
        refreshAdapter();
    }

    private void onDurationRBChecked() {
        Collections.sort(dataProgramWorkouts, (event1, event2) -> {
            // Ascending by workoutDuration's own natural ordering.
            return event1.workoutDuration.compareTo(event2.workoutDuration);
        });
        for (DataProgramWorkout dataProgramWorkout : dataProgramWorkouts) {
            Log.i(LOG_TAG, "" + dataProgramWorkout.workoutDuration);
        }
        refreshAdapter();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing only sets the flag; no request, timer or subscription is cancelled here.
        isPaused = true;
    }

    private void initBackArrow() {
        // The arrow is hidden when the base fragment asks for it, but its icon text and click
        // listener are still set below.
        if (getHideBackButton()) {
            toolbarBackArrow.setVisibility(View.GONE);
        }
        // The arrow glyph is looked up by name in the icon font map and shown as text in the
        // custom-font view.
        toolbarBackArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));

        // The back arrow finishes the whole hosting activity rather than popping this fragment.
        toolbarBackArrow.setOnClickListener(view -> requireActivity().finish());
    }

    @Override
    public void onDestroy() {
        // Both composites are disposed so pending profile, program and card-image callbacks and
        // the pager timer stop; API callbacks outside them instead check isAttachedToNotFinishing
        // before touching views.
        disposables.dispose();
        timerDisposable.dispose();
        if (subscribedlist != null) {
            // Removing the adapter also drops its item listener, which refers back to this
            // fragment.
            subscribedlist.setAdapter(null);
        }
        super.onDestroy();
    }

    private void showDialog() {
        // The null check keeps repeated calls from stacking dialogs; only clearDialog resets it,
        // and setCancelable(false) means the back key cannot dismiss it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
            progressDialog.setCancelable(false);
        }
    }

    void playPressed() {
        // Taps are ignored while the header image download is running.
        if (loading) {
            return;
        }
        // When offline only an alert is shown, and the controls stay enabled.
        if (!InternetReachabilityManager.isOnline()) {
            dialogUtils.showAlertDialog(getString(R.string.connection_required), getString(R.string.internet_connection), getActivity());
        } else {
            // Both entry points are disabled and a blocking dialog shown before the async chain,
            // so a second tap cannot start a second chain; each outcome below re-enables them when
            // the fragment is still attached.
            header.setEnabled(false);
            btnPlay.setEnabled(false);
            showDialog();
            // Two steps: refresh the subscription state, then download the next workout; only when
            // both succeed is the current workout read and opened.
            ProgramEngine.getInstance().checkState(new ProgramEngine.SubscriptionListener() {
                @Override
                public void success(boolean isSubscribed) {
                    ProgramEngine.getInstance().downloadNextWorkout(new ProgramEngine.SubscriptionListener() {

                        @Override
                        public void success(boolean isSubscribed) {
                            if (ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
                                PlanSubscriptionFragment.this.clearDialog();
                                // Connectivity is checked again after the download; if it dropped,
                                // the manager's connection-failure handling runs instead of
                                // opening the detail screen.
                                if (InternetReachabilityManager.isOnline()) {
                                    WorkoutDetailFragment fragment = new WorkoutDetailFragment();
                                    // The same workout object goes to the new fragment and to the
                                    // UI manager's current workout before the push.
                                    DataProgramWorkout dataProgramWorkout = WorkoutPlansManager.getInstance().getCurrentWorkout();
                                    fragment.setWorkoutJsonObject(dataProgramWorkout);
                                    WorkoutPlansUIManager.getInstance().setCurrentWorkout(dataProgramWorkout);
                                    WorkoutPlansUIManager.getInstance().presentOrPushFragment(fragment, true, getActivity());
                                    header.setEnabled(true);
                                    btnPlay.setEnabled(true);
                                } else {
                                    WorkoutPlansManager.getInstance().failedConnection(getActivity());
                                    header.setEnabled(true);
                                    btnPlay.setEnabled(true);
                                }
                            }
                        }

                        @Override
                        public void failure(Exception exception) {
                            // The handler is wrapped so that an exception while dismissing the
                            // dialog or updating views is only logged.
                            try {
                                if (ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
                                    Log.w(LOG_TAG, "Exception while checkState: ", exception);
                                    PlanSubscriptionFragment.this.clearDialog();
                                    header.setEnabled(true);
                                    btnPlay.setEnabled(true);
                                }
                            } catch (Exception e) {
                                Log.w(LOG_TAG, "Exception inside failure: " + e);
                            }
                        }
                    }, getActivity());
                }

                @Override
                public void failure(Exception exception) {
                    // The error is logged even when detached; dialog and controls are restored
                    // only while attached.
                    Log.e(LOG_TAG, "Exception while checkState: ", exception);
                    if (ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
                        PlanSubscriptionFragment.this.clearDialog();
                        header.setEnabled(true);
                        btnPlay.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Returns the hosting activity, null when not attached, which getDialog and refreshAdapter
     * guard against through getActivity().
     */
    public Context getContext() {
        return getActivity();
    }

    public ProgressDialog getDialog() {
        // Created lazily without being shown; when no activity is available it stays null and null
        // is returned.
        if (progressDialog == null) {
            if (getActivity() != null) {
                progressDialog = new ProgressDialog(getActivity());
            }
        }
        return progressDialog;
    }

    public void setWorkoutList(ArrayList<DataProgramWorkout> dataProgramWorkouts) {
        // A non-null list replaces the reference without copying; a null list empties the existing
        // one in place or creates an empty one, so after any call the field is non-null and the
        // sort buttons work.
        if (dataProgramWorkouts != null)
            this.dataProgramWorkouts = dataProgramWorkouts;
        else if (this.dataProgramWorkouts != null)
            this.dataProgramWorkouts.clear();
        else
            this.dataProgramWorkouts = new ArrayList<>();
        // The adapter is rebuilt in every case, so a null input shows an empty list.
        refreshAdapter();
    }

    public void clearDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    void refreshAdapter() {
        // While detached nothing happens and the list keeps its previous adapter.
        if (getActivity() != null) {
            // Each call builds a new adapter over the current list; an item tap asks ProgramEngine
            // for that workout's detail with this fragment as handler.
            imageAdapter = new LazyImageLoadAdapter(getActivity(), dataProgramWorkouts, "sub");
            imageAdapter.setAdpaterListerner((int position, DataProgramWorkout dataProgramWorkout) -> {
                ProgramEngine.getInstance().fetchDataProgramWorkoutDetail(this, dataProgramWorkout);
            });
            if (subscribedlist != null)
                subscribedlist.setAdapter(imageAdapter);
        }
    }

    public void onFetchDataProgramWorkoutDetails(DataProgramWorkout data) {
        // While offline the detail result is dropped without any feedback.
        if (InternetReachabilityManager.isOnline()) {
            WorkoutDetailFragment fragment = new WorkoutDetailFragment();
            fragment.setWorkoutJsonObject(data);
            WorkoutPlansUIManager.getInstance().setCurrentWorkout(data);
            WorkoutPlansUIManager.getInstance().presentOrPushFragment(fragment, true, getActivity());
        }

    }

    void updateWorkoutImage() {
        // The program-card pager belongs to the no-schedule case, so it is hidden, emptied and its
        // timer stopped once a workout is shown.
        emptyNoWorkoutViewPager();
        // A background cached by an earlier DownloadHeaderImages run is shown right away, before
        // the fresh download started further down.
        String assetsSourcePath = WorkoutPlanCache.getProgramPath() + WORKOUT_BACKGROUND;
        File bitmapImgFile = new File(assetsSourcePath);
        if (bitmapImgFile.exists())
        {
            workoutImageViewTarget = new ImageViewTarget(workoutImageView);

            PicassoImageLoader.getInstance()
                    .load(bitmapImgFile)
                    .into(workoutImageViewTarget);


        }

        // The progress bar is hidden again by the success path when attached, by the failure path,
        // or by the catch below.
        showProgress();
        try {
            final TPUserSettings settings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
            Log.v(LOG_TAG, "setting data : " + settings.toString());
            // Requires a state whose text form is non-empty and a non-empty workout id; otherwise
            // no request is made.
            if (settings.getState() != null && settings.getState().toString().length() > 0) {
                final WorkoutPlanCheckStateModel dic = settings.getState();
                if (dic.getWorkout() != null && dic.getWorkout().length() > 0) {

                    // Fetches the program workout whose id is stored in the state.
                    API.getInstance().asyncCallRequest(new WorkoutPlanProgramWorkoutRequest(dic.getWorkout()), new API.OnAPIAsyncResponse<DataProgramWorkout>() {
                        @Override
                        public void onAPIRequestSuccess(APIRequest<DataProgramWorkout> request, final DataProgramWorkout result) {
                            Log.v(LOG_TAG, "onAPIRequestSuccess - WorkoutPlanProgramWorkoutRequest " + result.toString());

                            try {
                                if (ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
                                    PlanSubscriptionFragment.this.hideProgress();
                                    // The fetched workout is written into the settings object,
                                    // which is persisted only while an activity is available.
                                    settings.setCurrentWorkout(result);
                                    WorkoutPlansPreferences preferences = WorkoutPlansPreferences.getInstance();
                                    if (PlanSubscriptionFragment.this.getActivity() != null)
                                        preferences.setTPUserSettings(settings);

                                    // updateWorkoutSettings uses the state's timing fields and
                                    // this workout's uuid to pick the header text and the
                                    // completion mark.
                                    updateWorkoutSettings(dic, result.uuid);
                                    // A line break goes after every hyphen: "Core-Strength" shows
                                    // as "Core-" above "Strength".
                                    lblTodayWorkoutName.setText(result.workoutName.replace("-", "-\n"));

                                    final String PROGRAM_BACKGROUNDS = "program-backgrounds";
                                    // Builds WORKOUT_PROGRAMS_URL + "program-backgrounds" +
                                    // separator + workout + ".jpg"; the second task argument names
                                    // the cache file to write.
                                    String imagePath = BuildConfig.WORKOUT_PROGRAMS_URL + PROGRAM_BACKGROUNDS + File.separator + result.workout + ".jpg";
                                    // Runs on the API's HTTP executor instead of AsyncTask's
                                    // default serial executor.
                                    new PlanSubscriptionFragment.DownloadHeaderImages().executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor, new String[]{imagePath, WORKOUT_BACKGROUND});

                                }
                            } catch (Exception e) {
                                // Any exception in the success path, including view updates, is
                                // only logged.
                                Log.w(LOG_TAG, "JSONException while WorkoutPlanProgramWorkoutRequest ", e);
                            }
                        }

                        @Override
                        public void onAPIRequestFailure(APIRequest<DataProgramWorkout> request, APIException e) {
                            Log.w(LOG_TAG, "onAPIRequestFailure - WorkoutPlanProgramWorkoutRequest ", e);
                            if (ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
                                PlanSubscriptionFragment.this.hideProgress();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Covers synchronous failures while reading settings or starting the request, and
            // hides the progress bar if still attached.
            Log.w(LOG_TAG, "JSONException while updateWorkoutImage ", e);
            if (ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
                PlanSubscriptionFragment.this.hideProgress();
            }
        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Runs alongside updateWorkoutImage with the same state check, but issues its own detail
     * request and shows no progress bar.
     */
    void getWorkoutDetail() {
        try {
            TPUserSettings settings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
            if (settings.getState() != null && settings.getState().toString().length() > 0) {
                WorkoutPlanCheckStateModel dic = settings.getState();
                if (dic.getWorkout() != null && dic.getWorkout().length() > 0) {

                    // The request path is the workout id followed by "/details"; workout "abc"
                    // asks for "abc/details".
                    API.getInstance().asyncCallRequest(new WorkoutPlanWorkoutDetailRequest(String.format("%s/details", dic.getWorkout())), new API.OnAPIAsyncResponse<WorkoutPlanDownloadNextWorkoutDetailModel>() {
                        public void onAPIRequestSuccess(APIRequest<WorkoutPlanDownloadNextWorkoutDetailModel> request, final WorkoutPlanDownloadNextWorkoutDetailModel result) {
                            try {
                                if (ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
                                    if (result.getWorkoutExercises() != null) {
                                        // Three fixed bundled image frames fill the thumbnails,
                                        // whichever exercises the workout contains.
                                        final String ASSEST_FILE_PATH_HIGH_KNEE = "file:///android_asset/video_frames/girl-Bodyweight High Knees - Loop_0.jpg";
                                        final String ASSEST_FILE_PATH_PUSHUPS = "file:///android_asset/video_frames/boy-Bodyweight Pushup (Floor_Regular Grip_Crossed Leg_Left) - Loop_0.jpg";
                                        final String ASSEST_FILE_PATH_SQUAT = "file:///android_asset/video_frames/girl-Bodyweight Squat (Cossack_Left) - Loop_0.jpg";
                                        List<WorkoutExercises> workoutExerciseList = result.getWorkoutExercises();
                                        int index = 0;
                                        // index counts only exercises that have video JSON: with
                                        // exercises [video, none, video, video, video], thumbnails
                                        // come from items 0, 2 and 3 and the last is ignored; with
                                        // fewer than three, the remaining thumbnails keep their
                                        // earlier image.
                                        for (int counter = 0; counter < workoutExerciseList.size(); counter++) {

                                            if (workoutExerciseList.get(counter).getExerciseVideoJson() != null) {
                                                if (index == 0) {
                                                    videoView1Target = new ImageViewTarget(videoView1);

                                                    PicassoImageLoader.getInstance()
                                                            .load(ASSEST_FILE_PATH_HIGH_KNEE)
                                                            .transform(new BitmapBorderTransformation(15, 0))
                                                            .into(videoView1Target);
                                                } else if (index == 1) {
                                                    videoView2Target = new ImageViewTarget(videoView2);
                                                    PicassoImageLoader.getInstance()
                                                            .load(ASSEST_FILE_PATH_PUSHUPS)
                                                            .transform(new BitmapBorderTransformation(15, 0))
                                                            .into(videoView2Target);
                                                } else if (index == 2) {
                                                    videoView3Target = new ImageViewTarget(videoView3);
                                                    PicassoImageLoader.getInstance()
                                                            .load(ASSEST_FILE_PATH_SQUAT)
                                                            .transform(new BitmapBorderTransformation(15, 0))
                                                            .into(videoView3Target);
                                                }
                                                index++;
                                            }
                                        }
                                    }

                                    // The duration text is built only when a MET value is present,
                                    // though the MET value itself is not used.
                                    if (result.getWorkoutMet() != null) {
                                        double workoutDuration = result.getWorkoutDuration();
                                        double workoutCal = result.getWorkoutCalDefault();
                                        // Splits minutes into whole hours and leftover minutes: 90
                                        // gives floorHour 1 and floorMin 30.
                                        double dHours = workoutDuration / 60;
                                        int floorHour = (int) Math.floor(dHours);
                                        double dMin = workoutDuration - floorHour * 60;
                                        dMin = dMin / 1;
                                        int floorMin = (int) dMin;

                                        String workoutDurationString = "";
                                        // The hour format needs both parts non-zero: 90 minutes
                                        // gives "1 hour 30 mins, 300 cal", 60 gives floorMin 0 and
                                        // so "60 mins, 300 cal", 45 gives "45 mins, 300 cal"; %.0f
                                        // rounds calories to a whole number.
                                        if ((floorHour > 0) && (floorMin > 0))
                                            workoutDurationString = String.format("%d hour %d mins, %.0f cal", floorHour, floorMin, workoutCal);
                                        else
                                            workoutDurationString = String.format("%.0f mins, %.0f cal", workoutDuration, workoutCal);
                                        lblTodayWorkoutCalorie.setText(workoutDurationString);
                                    }
                                }
                            } catch (Exception e) {
                                Log.w(LOG_TAG, "Exception while getWorkoutDetail ", e);
                            }
                        }

                        public void onAPIRequestFailure(APIRequest<WorkoutPlanDownloadNextWorkoutDetailModel> request, APIException e) {
                            Log.w(LOG_TAG, "onAPIRequestFailure - WorkoutPlanWorkoutDetailRequest ", e);
                            if (ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
                                // On failure the calorie line is cleared so no stale duration
                                // remains.
                                lblTodayWorkoutCalorie.setText("");
                            }

                        }
                    });
                }
            }
        } catch (Exception ex) {
            // Synchronous failures are only logged; there is no progress indicator to reset here.
            Log.w(LOG_TAG, "Exception while getWorkoutDetail", ex);
        }

    }

    /**
     * Downloads the workout header background image and stores it in the program cache.
     */
    private class DownloadHeaderImages extends AsyncTask<String, Void, Bitmap> {

        /**
         * Runs on the main thread before the download: shows progress and sets loading so
         * playPressed is blocked.
         */
        protected void onPreExecute() {
            Log.i(LOG_TAG, "onPreExecute Called");
            PlanSubscriptionFragment.this.showProgress();
            PlanSubscriptionFragment.this.loading = true;
        }

        /**
         * Runs on the main thread and clears loading even when the download failed; the image is
         * set only when the play button is shown, which also needs its ancestors visible, and a
         * null bitmap then clears the view.
         */
        protected void onPostExecute(Bitmap bitmap) {
            Log.i(LOG_TAG, "onPostExecute Called");
            PlanSubscriptionFragment.this.hideProgress();
            PlanSubscriptionFragment.this.loading = false;
            if (btnPlay.isShown() == true) {
                workoutImageView.setImageBitmap(bitmap);
            }
        }

        /**
         * params[0] is the remote image URL and params[1] the cache file name under the program
         * path.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            Picasso.Builder builder;
            try {

                // A separate Picasso instance with the custom downloader is built per task; its
                // get() blocks, which is allowed because doInBackground runs off the main thread.
                builder = new Picasso.Builder(PlanSubscriptionFragment.this.getActivity());
                builder.downloader(new TellalioDownloader(PlanSubscriptionFragment.this.getActivity())); //custom downloader
                Picasso picasso = builder.build();
                try {
                    bitmap = picasso.load(params[0]).get();
                    if (bitmap != null) {
                        // Only a non-null result is written, replacing the cached background so
                        // the next updateWorkoutImage shows it.
                        WorkoutPlanCache.saveToCache(bitmap, WorkoutPlanCache.getProgramPath() + params[1]);
                    }
                } finally {
                    // shutdown in finally releases this per-task Picasso instance whether the load
                    // succeeded or threw.
                    picasso.shutdown();
                }
            } catch (IOException e) {
                // An IOException from the load is logged and null returned, which onPostExecute
                // still handles.
                Log.w(LOG_TAG, "Exception while load image: ", e);
            }
            return bitmap;
        }
    }

    void checkState() {
        // getActivity() must be non-null here, which holds when called from onResume; the
        // application context is what the listener uses for its alert.
        Context appContext = getActivity().getApplicationContext();
        ProgramEngine.getInstance().getSchedule(new ActiveScheduleListener(appContext));
        // Workout-queue processing starts right after the schedule request is issued, not after it
        // completes.
        ProgramEngine.getInstance().processWorkoutQueue(getActivity());
    }

    /**
     * When user has not subscribed to any of the plans set the mode to FreePlayMode
     */
    void showFreePlayMode() {
        // Only while attached: the free-play flag is stored, then the UI manager is told to switch
        // mode.
        if (ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
            WorkoutPlansPreferences.getInstance().setFreePlayMode(true);
            WorkoutPlansUIManager.getInstance().updateProgramMode();
        }
    }

    /**
     * Chooses one of three header states (rest day, today, make-up) by comparing the next workout
     * time with today's midnight.
     */
    void updateWorkoutSettings(WorkoutPlanCheckStateModel dic, String id) {
        try {
            if (ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
                Resources.Theme theme = view.getContext().getTheme();

                // Without a next timestamp the header is left as it is.
                if (dic.getNextWorkoutTimestamp() == null)
                    return;
                // The state holds seconds; multiplying by 1000 gives milliseconds comparable with
                // Date values.
                long nextWorkoutTimePeriod = dic.getNextWorkoutTimestamp() * 1000L;
                long todayTimePeriod = DateUtils.resetTimeInDate(new Date()).getTime();
                int workoutNumber = dic.getWorkoutNumber();
                int workoutCounts = dic.getWorkoutCounts();
                // "First" for workout 1, "last" when the number equals the count, otherwise
                // "Next"; a one-workout plan gets "First" because that test comes first. The word
                // fills the %s of the messages below.
                String workoutDue = "Next";
                if (workoutNumber == 1) {
                    workoutDue = "First";
                } else if (workoutNumber == workoutCounts) {
                    workoutDue = "last";
                }
                // Any time after today's midnight takes this rest-day branch.
                if (nextWorkoutTimePeriod > todayTimePeriod) {
                    long milliesOneDay = 1000L * 60 * 60 * 24;
                    // Whole days, truncated: exactly 2 days after midnight gives 2 and the
                    // day-after-tomorrow text, 36 hours gives 1 and the tomorrow text; the value
                    // is already whole, so rounding leaves it unchanged.
                    long numberOfDays = (nextWorkoutTimePeriod - todayTimePeriod) / milliesOneDay;
                    int intNumberOfDays = Math.round((float) numberOfDays);
                    // Rest layout shown; play controls, name, check mark, calorie line and
                    // thumbnails hidden, and header taps disabled.
                    btnPlay.setVisibility(View.GONE);
                    headerLayout.setVisibility(View.GONE);
                    relaxLayout.setVisibility(View.VISIBLE);
                    header.setEnabled(false);

                    lblTodayWorkoutName.setVisibility(View.GONE);
                    todaysCheckImageView.setVisibility(View.GONE);
                    lblTodayWorkoutCalorie.setVisibility(View.GONE);

                    videoView1.setVisibility(View.GONE);
                    videoView2.setVisibility(View.GONE);
                    videoView3.setVisibility(View.GONE);
                    if (intNumberOfDays <= 1) {
                        // relaxLayout was just made visible, so isShown picks the relax label
                        // whenever its ancestors are visible too; otherwise the header label gets
                        // the text.
                        if (relaxLayout.isShown()) {
                            lblTodayWorkouttext.setText(String.format(getString(R.string.workout_tomorrow), workoutDue));
                        } else {
                            lblTodayWorkout.setText(String.format(getString(R.string.workout_tomorrow), workoutDue));
                        }

                    } else if (intNumberOfDays > 1 && intNumberOfDays <= 2) {
                        if (relaxLayout.isShown()) {
                            lblTodayWorkouttext.setText(String.format("%s Workout Day After Tomorrow (%s)", workoutDue, DateUtils.getFormattedDateString(new Date(nextWorkoutTimePeriod), "EEE")));
                        } else {
                            lblTodayWorkout.setText(String.format("%s Workout Day After Tomorrow (%s)", workoutDue, DateUtils.getFormattedDateString(new Date(nextWorkoutTimePeriod), "EEE")));
                        }

                    } else {
                        if (relaxLayout.isShown()) {
                            lblTodayWorkouttext.setText(String.format("%s Workout in %d days (%s)", workoutDue, intNumberOfDays, DateUtils.getFormattedDateString(new Date(nextWorkoutTimePeriod), "EEE")));
                        } else {
                            lblTodayWorkout.setText(String.format("%s Workout in %d days (%s)", workoutDue, intNumberOfDays, DateUtils.getFormattedDateString(new Date(nextWorkoutTimePeriod), "EEE")));
                        }

                    }
                    // nextInt(3) yields 0 to 2, so valueRange is 1 to 3 and one of the rest
                    // backgrounds is picked at random on each call.
                    Random random = new Random();
                    int valueRange = random.nextInt(3) + 1;

                    switch (valueRange) {
                        case 1:
                            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.program_rest_bg_1, theme);
                            workoutImageView.setImageDrawable(drawable);
                            break;
                        case 2:
                            Drawable drawable_1 = ResourcesCompat.getDrawable(getResources(), R.drawable.program_rest_bg_2, theme);
                            workoutImageView.setImageDrawable(drawable_1);
                            break;
                        case 3:
                            Drawable drawable_2 = ResourcesCompat.getDrawable(getResources(), R.drawable.program_rest_bg_3, theme);
                            workoutImageView.setImageDrawable(drawable_2);
                            break;
                        case 4:
                            Drawable drawable_3 = ResourcesCompat.getDrawable(getResources(), R.drawable.program_rest_bg_4, theme);
                            workoutImageView.setImageDrawable(drawable_3);
                            break;
                    }
                } else if (nextWorkoutTimePeriod == todayTimePeriod) {
                    if (relaxLayout.isShown()) {
                        lblTodayWorkouttext.setText(String.format(getString(R.string.scheduled_workout), workoutDue));
                    } else {
                        lblTodayWorkout.setText(String.format(getString(R.string.scheduled_workout), workoutDue));
                    }

                    // The log key is the workout uuid, an underscore, and the manager's schedule
                    // id; an existing log with exercises shows the completed check and gives the
                    // play button its do-again background.
                    String scheduleId = String.format("%s_%s", id, WorkoutPlansManager.getInstance().getScheduleId());
                    Database db = new Database();
                    DataFitnessWorkoutLog workoutLogService = new DataFitnessWorkoutLog();
                    if (workoutLogService.logExistsWithExercises(scheduleId, db)) {
                        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.workout_complete, theme);
                        todaysCheckImageView.setImageDrawable(drawable);
                        btnPlay.setBackgroundResource(R.drawable.workout_do_again);
                    }
                    // Header taps stay enabled so a completed workout can be played again.
                    header.setEnabled(true);
                } else {

                    // A time before today's midnight means a missed workout: make-up text, with
                    // the same completion check as today's case.
                    if (relaxLayout.isShown()) {
                        lblTodayWorkouttext.setText(String.format(getString(R.string.make_up_your_workout), workoutDue));
                    } else {
                        lblTodayWorkout.setText(String.format(getString(R.string.make_up_your_workout), workoutDue));
                    }

                    String scheduleId = String.format("%s_%s", id, WorkoutPlansManager.getInstance().getScheduleId());
                    Database db = new Database();
                    DataFitnessWorkoutLog workoutLogService = new DataFitnessWorkoutLog();
                    if (workoutLogService.logExistsWithExercises(scheduleId, db)) {
                        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.workout_complete, theme);
                        todaysCheckImageView.setImageDrawable(drawable);
                        btnPlay.setBackgroundResource(R.drawable.workout_do_again);
                    }
                    header.setEnabled(true);
                }


            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "JSONException while updateWorkoutSettings: ", e);
        }
    }


    /**
     * Called from onResume with false before the schedule check runs; ActiveScheduleListener later
     * makes the workout header visible again.
     */
    void updateUI(boolean todaysWorkOutDay) {

        // Both branches hide the play header and show the rest layout; false also hides the
        // workout name.
        if (todaysWorkOutDay == true) {
            btnPlay.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            relaxLayout.setVisibility(View.VISIBLE);
            header.setEnabled(false);
            lblTodayWorkout.setVisibility(View.GONE);
            todaysCheckImageView.setVisibility(View.GONE);

        } else {
            btnPlay.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            relaxLayout.setVisibility(View.VISIBLE);
            header.setEnabled(false);
            lblTodayWorkout.setVisibility(View.GONE);
            todaysCheckImageView.setVisibility(View.GONE);
            lblTodayWorkoutName.setVisibility(View.GONE);
        }
    }

    private void fillNoActiveSchedule() {

        // First step of the no-schedule chain: load programs on io, then download their card
        // images, then build the pager; an error here hides progress and shows a generic alert.
        Disposable disposable = ProgramEngine.getInstance().getPrograms()
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.main())
                .subscribe(this::downloadCardImages, dataProgramAPIException -> {
                    hideProgress();
                    Log.e(LOG_TAG, dataProgramAPIException);
                    dialogUtils.showAlertDialog(getString(R.string.errorTitle), getString(R.string.errorMsg), requireContext());
                });
        disposables.add(disposable);
    }

    private void downloadCardImages(List<DataProgram> dataPrograms) {
        // Downloads the card images for these programs on io; success requests the program list
        // from the API for the pager, while failure only logs and hides progress.
        Disposable disposable = ProgramEngine.getInstance().downloadCardImages(requireContext(), dataPrograms)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.main())
                .subscribe(downloaded -> requestWorkoutPlanPrograms(), throwable -> {
                    hideProgress();
                    Log.e(LOG_TAG, throwable);
                });
        disposables.add(disposable);
    }

    private void requestWorkoutPlanPrograms() {
        API.getInstance().asyncCallRequest(
                new WorkoutPlanProgramsRequest(),
                new API.OnAPIAsyncResponse<List<DataProgram>>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<List<DataProgram>> request, List<DataProgram> dataPrograms) {
                        // Results arriving after detachment are ignored and the pager is left
                        // untouched.
                        if (!ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
                            return;
                        }
                        List<String> paths = new ArrayList<>();
                        // One cached card-image path per program, in the order the API returned
                        // them.
                        for (DataProgram program : dataPrograms) {
                            File cacheFile = WorkoutPlanCache.loadFromCache(ProgramImageHandler.getProgramFileName(program));
                            paths.add(cacheFile.getAbsolutePath());
                        }
                        noActiveScheduleViewPager.setVisibility(View.VISIBLE);
                        NoWorkoutFragmentAdapter adapter = new NoWorkoutFragmentAdapter(paths, getChildFragmentManager());
                        noActiveScheduleViewPager.setAdapter(adapter);
                        // The timer starts only after the adapter is set, because it reads the
                        // adapter's count.
                        startNoActiveScheduleSlidingTimer();
                        hideProgress();
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<List<DataProgram>> request, APIException exception) {
                        Log.e(LOG_TAG, "onAPIRequestFailure - WorkoutPlanProgramsRequest : Exception in requestWorkoutPlanPrograms: ", exception);
                        hideProgress();
                    }
                });
    }

    /**
     * Kept apart from disposables so the pager timer can be cleared and restarted without
     * cancelling other subscriptions.
     */
    CompositeDisposable timerDisposable = new CompositeDisposable();
    /**
     * Milliseconds both before the first slide and between slides.
     */
    private int NO_ACTIVE_SCHEDULE_SLIDING_TIMER_DELAY = 5000;

    private void startNoActiveScheduleSlidingTimer() {
        // clear, unlike dispose, stops the previous timer but leaves the composite usable for the
        // new one.
        timerDisposable.clear();

        // The page count is captured once; requireNonNull throws if no adapter is set.
        int indexCount = Objects.requireNonNull(noActiveScheduleViewPager.getAdapter()).getCount();
        AtomicReference<Integer> autoScroll = new AtomicReference<>(0);

        // Ticks on the main scheduler, first after 5000 ms and then every 5000 ms.
        Disposable disposable = Observable.interval(NO_ACTIVE_SCHEDULE_SLIDING_TIMER_DELAY,
                NO_ACTIVE_SCHEDULE_SLIDING_TIMER_DELAY,
                TimeUnit.MILLISECONDS, schedulers.main())
                .subscribe(cycle -> {
                    // Starts from the current page so manual swipes are respected: with 3 pages,
                    // page 1 moves to 2 and page 2 wraps to 0, animated.
                    autoScroll.set(noActiveScheduleViewPager.getCurrentItem());
                    if(autoScroll.get() >= indexCount -1){
                        autoScroll.set(0);
                    }
                    else{
                        autoScroll.set(autoScroll.get()+1);
                    }
                    noActiveScheduleViewPager.setCurrentItem(autoScroll.get(), true);
                });
        timerDisposable.add(disposable);
    }

    private void emptyNoWorkoutViewPager() {
        noActiveScheduleViewPager.setVisibility(View.GONE);
        // Removing the adapter and clearing the timer keeps the hidden pager from advancing.
        noActiveScheduleViewPager.setAdapter(null);
        timerDisposable.clear();
    }

    /**
     * Receives the result of getSchedule and then checks the workout state to decide between the
     * workout header and the program pager.
     */
    private class ActiveScheduleListener implements ProgramEngine.ScheduleListener {

        /**
         * Application context passed in by checkState, used for the no-schedule alert.
         */
        private final Context appContext;

        public ActiveScheduleListener(Context applicationContext) {
            appContext = applicationContext;
        }

        @Override
        public void success(ActiveScheduleData scheduleData) {
            try {
                // A null schedule only shows an alert; the state check below still runs.
                if (ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this) && scheduleData == null) {
                    dialogUtils.showAlertDialog(getString(R.string.no_schedule), getString(R.string.no_subscribed_schedule), appContext);
                }
                // Free-play is switched off before the state check; the failure path may switch it
                // back on.
                WorkoutPlansPreferences.getInstance().setFreePlayMode(false);
                ProgramEngine.getInstance().checkState(new ProgramEngine.SubscriptionListener() {
                    @Override
                    public void success(boolean isSubscribed) {
                        try {
                            if (ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
                                final TPUserSettings settings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
                                // Same non-empty state check as updateWorkoutImage; when it fails
                                // the header stays hidden as updateUI left it.
                                if (settings.getState() != null && settings.getState().toString().length() > 0) {
                                    // Shows the workout-day header; updateWorkoutSettings may hide
                                    // parts again for a rest day.
                                    lblTodayWorkout.setVisibility(View.VISIBLE);
                                    lblTodayWorkoutName.setVisibility(View.VISIBLE);
                                    lblTodayWorkoutCalorie.setVisibility(View.GONE);
                                    videoView1.setVisibility(View.VISIBLE);
                                    videoView2.setVisibility(View.VISIBLE);
                                    videoView3.setVisibility(View.VISIBLE);
                                    btnPlay.setVisibility(View.VISIBLE);
                                    headerLayout.setVisibility(View.VISIBLE);
                                    relaxLayout.setVisibility(View.GONE);
                                    todaysCheckImageView.setVisibility(View.VISIBLE);
                                    header.setEnabled(true);

                                    // The header image and the workout detail are loaded as two
                                    // independent requests.
                                    updateWorkoutImage();
                                    getWorkoutDetail();
                                }
                            }
                        } catch (Exception e) {
                            // Any exception here falls back to the program pager.
                            Log.w(LOG_TAG, "Exception while checkState: ", e);
                            fillNoActiveSchedule();
                        }

                    }

                    @Override
                    public void failure(Exception exception) {
                        // Only the engine's no-active-schedule message, compared ignoring case,
                        // enters free-play mode; every failure then fills the pager.
                        if (exception != null && ProgramEngine.EXCEPTION_NO_ACTIVE_SCHEDULE.equalsIgnoreCase(exception.getMessage())) {
                            showFreePlayMode();
                        }
                        fillNoActiveSchedule();
                    }
                });
            } catch (Exception e) {
                Log.w(LOG_TAG, "Exception while checkState: ", e);
                fillNoActiveSchedule();
            }
        }

        @Override
        public void failure(Exception exception) {
            // A failed schedule fetch is logged and falls back to the program pager.
            Log.e(LOG_TAG, "Error in checkState method while fetching active schedule " + exception);
            fillNoActiveSchedule();
        }
    }
}
