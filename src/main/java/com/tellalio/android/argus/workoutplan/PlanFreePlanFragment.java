/*
 * Shows the free-plan overview: a list of program workouts that can be sorted by duration,
 * calories or name, shown under a pager of program images that moves on its own every five
 * seconds. onCreateView wires the views and asks ProgramEngine for the workouts, which come back
 * through setWorkoutList and refreshAdapter. onResume fetches the program list from the API when
 * free play mode is on and the device is online; otherwise it switches to the subscription screen
 * after half a second. Program images missing from the cache are downloaded by
 * DownloadExerciseImages before refreshPager builds the pager, so each page finds its image on
 * disk. If nothing is missing, the pager is built at once.
 */
package com.tellalio.android.argus.workoutplan;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanProgramsRequest;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.picasso.TellalioDownloader;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.workoutplan.common.LazyImageLoadAdapter;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;
import com.tellalio.android.argus.workoutplan.globals.IDataProgramWorkoutsHandler;
import com.tellalio.android.argus.workoutplan.globals.ProgramEngine;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlanCache;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansUIManager;
import com.tellalio.android.argus.workoutplan.utils.ProgramImageHandler;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements IDataProgramWorkoutsHandler so ProgramEngine can hand back the workout list and a
 * chosen workout's details, and reach the progress dialog through getDialog and clearDialog.
 */
public class PlanFreePlanFragment extends BaseFragment implements IDataProgramWorkoutsHandler {

    public static final String TAG = PlanFreePlanFragment.class.getSimpleName();
    private static final String LOG_TAG = PlanFreePlanFragment.class.getSimpleName();
    /**
     * Passed to every LazyImageLoadAdapter that refreshAdapter builds.
     */
    private static final String SUB ="sub" ;
    /**
     * Period in milliseconds between automatic pager moves; the first move runs with no delay.
     */
    private static final long TIMER_DELAY = 5000;
    /**
     * False after onCreateView and onResume, true after onPause; handed to ProgramEngine with the
     * workout fetch.
     */
    private boolean isPaused;
    private ProgressDialog progressDialog;
    private String mTitle;
    /**
     * Replaced on each successful programs response; it sets the pager's page count and the bounce
     * limit, so it must be filled before refreshPager runs.
     */
    private ArrayList<DataProgram> dataProgramList;
    /**
     * Holds the cover images missing from the cache for the latest response; a new list is made
     * per response.
     */
    private ArrayList<ExercisePackage> exercisePackagesQueue;
    private View view;
    /**
     * Last selected page; copied into pageCount on scroll-state changes so the automatic cycle
     * continues from there.
     */
    private int focusedPage;
    /**
     * Next page index the timer requests; it may run one step past either end, as the bounce logic
     * in refreshPager describes.
     */
    private int pageCount;
    private Timer timer;
    /**
     * Direction of automatic paging; true makes pageCount climb.
     */
    private boolean mForward = true;
    private ViewPager viewPager;
    /**
     * Sorted in place by the radio buttons, so the chosen order holds until setWorkoutList
     * supplies another list.
     */
    private ArrayList<DataProgramWorkout> workoutList;
    private ListView subscribedListView;
    private LazyImageLoadAdapter adapter;
    private RadioGroup selectionLayout;
    private RadioButton durationRB;
    private RadioButton caloriesRB;
    private RadioButton nameRB;

    public PlanFreePlanFragment() {
        setHasOptionsMenu(true);
    }

    public static PlanFreePlanFragment newInstance(String title) {
        PlanFreePlanFragment fragment = new PlanFreePlanFragment();
        fragment.setValue(title);
        return fragment;
    }

    public String getValue() {
        return mTitle;
    }

    public void setValue(String title) {
        this.mTitle = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_subs_plan_overview, null);

        RelativeLayout fragment_wp_settings = (RelativeLayout) view.findViewById(R.id.fragment_wp_settings);
        // Opens the program settings screen through the shared UI manager.
        fragment_wp_settings.setOnClickListener(v -> {
            ProgramSettingsFragment nextFrag = new ProgramSettingsFragment();
            WorkoutPlansUIManager.getInstance().presentOrPushFragment(nextFrag, true, getActivity());
        });

        isPaused = false;
        initBackArrow();
        subscribedListView = (ListView) view.findViewById(R.id.list);
        TextView textView = (TextView) view.findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_text_view_title);

        selectionLayout = view.findViewById(R.id.selectionLayout);
        durationRB = view.findViewById(R.id.radioGroupButton0);
        caloriesRB = view.findViewById(R.id.radioGroupButton1);
        nameRB = view.findViewById(R.id.radioGroupButton3);


        // Each choice sorts workoutList in place and rebuilds the adapter, and does nothing until
        // a list has arrived; Collections.sort is stable, so equal values keep their previous
        // relative order.
        selectionLayout.setOnCheckedChangeListener((group, checkedId) -> {

            if (durationRB.isChecked()) {
                if (workoutList != null) {
                    Collections.sort(workoutList, (obj1, obj2) -> obj1.workoutDuration.compareTo(obj2.workoutDuration));

                    for (DataProgramWorkout object : workoutList) {
                        Log.v("" + object.workoutDuration);
                    }

                    refreshAdapter();
                }
            } else if (caloriesRB.isChecked()) {
                if (workoutList != null) {
                    // Calories are compared as Integer values, so the order is numeric: 90 sorts
                    // before 100.
                    Collections.sort(workoutList, (obj1, obj2) -> Integer.valueOf(obj1.calories).compareTo(Integer.valueOf(obj2.calories)));

                    for (DataProgramWorkout object : workoutList) {
                        Log.v("" + object.calories);
                    }

                    refreshAdapter();
                }
            } else if (nameRB.isChecked()) {
                if (workoutList != null) {
                    Collections.sort(workoutList, (obj1, obj2) -> obj1.workoutName.compareTo(obj2.workoutName));

                    for (DataProgramWorkout object : workoutList) {
                        Log.v("" + object.workoutName);
                    }

                    refreshAdapter();
                }
            }
        });
        viewPager = (ViewPager) view.findViewById(com.cyvoria.glucosebuddyfree.R.id.viewpager);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Remembered so later scroll-state changes can return to it.
                focusedPage = position;
            }

            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Runs on every scroll-state change: it reasserts the last selected page and moves
                // the timer's next index to it, so automatic paging resumes from the page the user
                // or the timer last reached.
                viewPager.setCurrentItem(focusedPage);
                pageCount = focusedPage;
            }
        });

        // The workout list arrives later through setWorkoutList; until then the list is empty and
        // the sort buttons stay in their layout state.
        ProgramEngine.getInstance().fetchDataProgramWorkouts(this, getActivity(), isPaused);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Returns the host activity, which is null once the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Builds the dialog lazily and reuses it until clearDialog; returns null when none exists yet
     * and there is no activity.
     */
    @Override
    public ProgressDialog getDialog() {
        if (progressDialog == null && getActivity() != null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        return progressDialog;
    }

    /**
     * Dismisses the dialog only if it is showing, but always drops the reference, so the next
     * getDialog builds a new one.
     */
    @Override
    public void clearDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * A null argument empties the current list, or creates an empty one if there is none, so
     * refreshAdapter always gets a non-null list; a non-null argument is kept by reference, so
     * later sorts reorder the caller's list too.
     */
    @Override
    public void setWorkoutList(ArrayList<DataProgramWorkout> workoutList) {
        if (workoutList != null) {
            this.workoutList = workoutList;
        } else if (this.workoutList != null) {
            this.workoutList.clear();
        } else {
            this.workoutList = new ArrayList<>();
        }

        refreshAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;

        if (getActivity() == null)
            return;

        // In free play mode the programs are fetched again on every resume, but only while online;
        // offline, the pager keeps what it already shows.
        if (WorkoutPlansPreferences.getInstance().isFreePlayMode()) {
            if (InternetReachabilityManager.isOnline()) {
                getPrograms();
            }
        } else {
            // Outside free play mode the subscription screen is shown after 500 ms; the attachment
            // check is made before posting, when the runnable is scheduled.
            if(ContextUtils.isAttachedToNotFinishing(this) && getActivity() != null)
                new Handler().postDelayed(() -> {
                    PlanSubscriptionFragment nextFrag = new PlanSubscriptionFragment();
                    WorkoutPlansUIManager.getInstance().presentOrPushFragment(nextFrag, false, getActivity());
                }, 500);

        }
    }

    /**
     * The back glyph comes from the Material icon map; tapping it finishes the whole activity
     * rather than popping this fragment.
     */
    private void initBackArrow() {
        CenteredCustomFontView backCustomFontView = (CenteredCustomFontView) view.findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow);
        backCustomFontView.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        backCustomFontView.setOnClickListener(view -> {
            getActivity().finish();
        });
    }


    /**
     * Fetches the programs asynchronously; on success it rebuilds dataProgramList, queues missing
     * cover images, and then either downloads them or builds the pager at once.
     */
    private void getPrograms() {
        API.getInstance().asyncCallRequest(new WorkoutPlanProgramsRequest(), new API.OnAPIAsyncResponse<List<DataProgram>>() {

            @Override
            public void onAPIRequestSuccess(APIRequest<List<DataProgram>> request, List<DataProgram> responseObject) {
                Log.v(LOG_TAG, "onAPIRequestSuccess - WorkoutPlanProgramsRequest: " + responseObject.toString());

                // Both lists are replaced rather than cleared for each response, so a download
                // task that is already running keeps its own queue.
                dataProgramList = new ArrayList<>();
                exercisePackagesQueue = new ArrayList<>();

                try {

                    // The response can arrive after the fragment has left its activity; in that
                    // case nothing is built.
                    if(ContextUtils.isAttachedToNotFinishing(PlanFreePlanFragment.this) && getActivity() != null) {
                        for (int i = 0; i < responseObject.size(); i++) {
                            DataProgram dataProgram = responseObject.get(i);
                            dataProgramList.add(dataProgram);


                            //cache image for program
                            if (dataProgram.programImage != null && getActivity() != null) {
                                //load image
                                String fileName = ProgramImageHandler.getProgramFileName(dataProgram);
                                // Only images absent from the cache are queued: with 3 programs
                                // that have images and 1 already cached, 2 downloads are queued.
                                if (!WorkoutPlanCache.loadFromCache(fileName).exists()) {
                                    String photoUrl = ProgramImageHandler.createProgramPhotoUrl(dataProgram);

                                    addToDownloadQueue(fileName, photoUrl);
                                }


                            }

                        }

                        // When there is anything to download, the pager is built only after
                        // DownloadExerciseImages finishes; if the device is offline, a toast is
                        // shown and this call builds no pager.
                        if (exercisePackagesQueue.size() > 0) {
                            if (!InternetReachabilityManager.isOnline() || !ContextUtils.isAttachedToNotFinishing(PlanFreePlanFragment.this)) {
                                ToastUtils.makeInfoToast(PlanFreePlanFragment.this.getActivity(), getString(R.string.internet_required), Toast.LENGTH_LONG).show();
                            } else {
                                // Runs on the API's HTTP executor instead of the default serial
                                // AsyncTask executor.
                                new DownloadExerciseImages().executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor, exercisePackagesQueue);
                            }
                        } else {
                            refreshPager();
                        }
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception in downloading FreePlan programs", e);
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<DataProgram>> request, APIException exception) {
                Log.e(LOG_TAG, "onAPIRequestFailure - WorkoutPlanProgramsRequest : Exception in getPrograms: ", exception);
            }
        });
    }


    /**
     * Builds a new adapter over dataProgramList and restarts the auto-advance timer; the old timer
     * is cancelled first, so only one timer drives the pager.
     */
    private void refreshPager() {
        if(ContextUtils.isAttachedToNotFinishing(this)) {
            ProgramImageAdapter programImageAdapter = new ProgramImageAdapter(getChildFragmentManager());
            viewPager.setAdapter(programImageAdapter);

            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Stops this timer once the fragment has no activity.
                    if (getActivity() == null) {
                        cancel();
                        return;
                    }

                    // Bounces between the ends. With 3 programs the direction turns backward only
                    // once pageCount reaches 4, and forward only at -1. Requests outside 0..2 are
                    // clamped by ViewPager to the first or last page. The checks and the increment
                    // run on the main thread inside the posted runnable.
                    // A null window token means the pager is not attached to a window, so no page
                    // change is posted.
                    if (viewPager != null && viewPager.getWindowToken() != null) {
                        viewPager.post(() -> {
                            if (pageCount < 0)
                                mForward = true;

                            if (pageCount > dataProgramList.size())
                                mForward = false;
                            // Post-increment shows the current value and then moves it: going
                            // forward with pageCount 2, page 2 is shown and pageCount becomes 3.
                            viewPager.setCurrentItem(mForward ? pageCount++ : pageCount--, true);
                        });
                    }
                }
            }, 0, TIMER_DELAY);
        }
    }

    /**
     * Supplies one page per entry of dataProgramList, each built by
     * PlanLoadPagerFragment.newInstance with its position and program.
     */
    private class ProgramImageAdapter extends FragmentPagerAdapter {
        public ProgramImageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PlanLoadPagerFragment.newInstance(position, dataProgramList.get(position));
        }

        @Override
        public int getCount() {
            return dataProgramList.size();
        }
    }

    private void addToDownloadQueue(String fileName, String photoUrl) {
        exercisePackagesQueue.add(new ExercisePackage(fileName, photoUrl));
    }

    /**
     * Besides the getActivity check inside the task, cancelling here is what stops the timer
     * thread.
     */
    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        if (subscribedListView != null) {
            subscribedListView.setAdapter(null);
        }
        super.onDestroy();
    }

    /**
     * Builds a new adapter on each call instead of notifying the old one; tapping an item asks
     * ProgramEngine for the details, which return through onFetchDataProgramWorkoutDetails, and
     * the sort buttons become visible once any list has been set.
     */
    private void refreshAdapter() {
        adapter = new LazyImageLoadAdapter(getActivity(), workoutList, SUB);
        adapter.setAdpaterListerner((position, workout) -> ProgramEngine.getInstance().fetchDataProgramWorkoutDetail(PlanFreePlanFragment.this, workout));

        if (subscribedListView != null) {
            subscribedListView.setAdapter(adapter);
        }
        selectionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * One pending download: the cache file name and the URL to fetch it from.
     */
    private class ExercisePackage {
        public String fileName;
        public String url;

        public ExercisePackage(String fileName, String url) {
            this.fileName = fileName;
            this.url = url;
        }
    }

    /**
     * Records the chosen workout as current in the UI manager and opens its detail screen.
     */
    @Override
    public void onFetchDataProgramWorkoutDetails(DataProgramWorkout dataProgramWorkout) {
        WorkoutDetailFragment nextFrag = new WorkoutDetailFragment();
        nextFrag.setWorkoutJsonObject(dataProgramWorkout);
        WorkoutPlansUIManager.getInstance().setCurrentWorkout(dataProgramWorkout);

        WorkoutPlansUIManager.getInstance().presentOrPushFragment(nextFrag, true, getActivity());
    }

    /**
     * Downloads the queued images one by one on a worker thread with its own Picasso instance,
     * which it shuts down at the end, then rebuilds the pager on the main thread.
     */
    private class DownloadExerciseImages extends AsyncTask<ArrayList<ExercisePackage>, Integer, ArrayList<ExercisePackage>> {
        int total = 0;

        @Override
        protected ArrayList<ExercisePackage> doInBackground(ArrayList<ExercisePackage>... params) {
            final float[] imagesCount = {0};
            ArrayList<ExercisePackage> packages = params[0];
            total = packages.size();

            Context context = getActivity();
            // Without an activity nothing is downloaded and the queue is returned as it came.
            if (context == null)
                return packages;
            Picasso.Builder builder = new Picasso.Builder(context);
            builder.downloader(new TellalioDownloader(context));

            Picasso picasso = builder.build();

            for (ExercisePackage pkg : packages) {
                imagesCount[0]++;

                try {
                    android.util.Log.e(LOG_TAG, "Loading item!" + pkg.url);
                    // Picasso's get() blocks until the bitmap is loaded, which is allowed here
                    // because doInBackground runs off the main thread.
                    Bitmap bitmap = picasso.load(pkg.url).get();

                    if (bitmap != null) {
                        WorkoutPlanCache.saveToCache(bitmap, TPprogramsExercisesImagesStorage.getStoragePath(pkg.fileName));
                    }
                } catch (IOException e) {
                    // A failed image is only logged; the loop continues with the next package.
                    Log.w(LOG_TAG, "Exception while load image: ", e);
                }

                // Progress as a percentage: the 2nd of 4 images gives 2 / 4 = 0.5, published as
                // 50.
                float progress = imagesCount[0] / packages.size();
                publishProgress((int) (progress * 100));
            }
            picasso.shutdown();

            return packages;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a non-cancelable loading dialog only while attached and only if no dialog
            // exists yet.
            if (!ContextUtils.isAttachedToNotFinishing(PlanFreePlanFragment.this))
                return;

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());

                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.show();
                progressDialog.setCancelable(false);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            clearDialog();
        }

        @Override
        protected void onPostExecute(ArrayList<ExercisePackage> result) {
            // If the fragment has left its activity, only the dialog is removed; dismissing a
            // dialog whose window is gone can throw IllegalArgumentException, and then the
            // reference is simply dropped.
            if (!ContextUtils.isAttachedToNotFinishing(PlanFreePlanFragment.this)) {
                try {
                    clearDialog();
                } catch (IllegalArgumentException exception) {
                    progressDialog = null;
                    Log.w(LOG_TAG, "Dialog window already gone: ", exception);
                }
                return;
            }
            try {
                clearDialog();
                // The pager is built after the downloads whether or not each image loaded.
                refreshPager();
            } catch (IllegalStateException exception) {
                // An IllegalStateException here is logged instead of crashing the app.
                Log.e(LOG_TAG, "IllegalStateException inside onPostExecute:  ", exception);
            }
        }
    }
}
