/*
 * Shows the workout plan tab: a web page in a WebView above a ViewPager that slides through the
 * workout programs fetched from the API. When the device is online at view creation, the program
 * list is requested, and program images missing from the cache are queued and fetched by an
 * AsyncTask. The pager is built after that task finishes, or at once when nothing needed fetching.
 * A Timer then moves the pager every five seconds, while user swipes reset the page counter it
 * reads. One progress dialog is shared by the request and the download, and the timer and the
 * download are stopped in onPause and onStop.
 */
package com.tellalio.android.argus.workoutplan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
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
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlanCache;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;
import com.tellalio.android.argus.workoutplan.utils.ProgramImageHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlanOverviewFragment extends BaseFragment {
    /**
     * Tag for every log line written by this fragment and its inner classes.
     */
    private static String TAG = "PlanOverviewFragment";

    /**
     * Path appended to the image host for the web page; the query value is filled with the current
     * date text on each load.
     */
    private static final String PROGRAM_PURCHASE_PATH = "program-purchase/purchase-large.html?date=";
    /**
     * Argument key read in onCreateView to decide whether the toolbar back arrow is shown.
     */
    private static final String SHOW_BACK = "show_back";
    /**
     * Photo slider view pager.
     */
    private ViewPager mVPager;
    /**
     * Drives the automatic sliding; a new one is created in refreshPager and cancelled in onPause.
     */
    private Timer mTimer;
    /**
     * Interval between sliding.
     */
    private static final long DELAY = 5000;
    /**
     * Current page.
     */
    private int mFocusedPage = 0;
    /**
     * Temp counter.
     */
    private int mPageCount = 0;
    /**
     * Slide direction.
     */
    private boolean mForward = true;
    /**
     * Programs shown in the pager.
     */
    private ArrayList<DataProgram> mArrProg;
    /**
     * Images that are not yet in the cache, rebuilt on each successful program response and handed
     * to the download task.
     */
    private ArrayList<ExercisePackage> mQueue;
    /**
     * The one loading dialog; showDialog reuses it while it is non-null, and clearDialog nulls it
     * so the next call makes a fresh one.
     */
    private ProgressDialog mProgressDialog;
    /**
     * View for inflating by Layout Inflater
     */
    private View view;

    /**
     * Creates the fragment with no arguments, which makes onCreateView show the back arrow.
     */
    public static PlanOverviewFragment newInstance() {
        return new PlanOverviewFragment();
    }

    /**
     * With false the back arrow stays hidden; with true it is shown, the same as the no-argument
     * factory.
     */
    public static PlanOverviewFragment newInstance(boolean showBack) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(SHOW_BACK, showBack);

        PlanOverviewFragment plan = new PlanOverviewFragment();
        plan.setArguments(bundle);

        return plan;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root is kept in a field because initBackArrow looks up the toolbar arrow through it.
        view = inflater.inflate(R.layout.fragment_pager_layout, null);

        RelativeLayout btnSettings = (RelativeLayout) view.findViewById(R.id.fragment_wp_settings);

        // Settings opens on top of this fragment through the parent's push.
        btnSettings.setOnClickListener(view -> {
            ProgramSettingsFragment fragment = new ProgramSettingsFragment();
            getParent().push(fragment, true);
        });

        // The program request runs only when online here; offline, the pager stays without an
        // adapter and no timer starts.
        if (InternetReachabilityManager.isOnline()) {
            getPrograms();
        }

        final WebView webView = (WebView) view.findViewById(R.id.webView);
        // The current date text goes into the query, so each load of the page asks for a different
        // address.
        webView.loadUrl("https://images.example/workout_programs/" + PROGRAM_PURCHASE_PATH + new Date().toString());

        mVPager = (ViewPager) view.findViewById(R.id.viewpager);
        mVPager.setCurrentItem(0);

        mVPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Records the page the user or the timer landed on so the scroll-state callback
                // can restore it.
                mFocusedPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Each scroll state change snaps to the selected page and moves the timer counter
                // there, so auto-sliding carries on from the page the user chose.
                mVPager.setCurrentItem(mFocusedPage);
                mPageCount = mFocusedPage;
            }
        });

        // JavaScript must be on both for the page itself and for the script injected after a
        // "#start" load.
        webView.getSettings().setJavaScriptEnabled(true);
        // Makes someCallback reachable from page scripts as window.HTMLOUT.
        webView.addJavascriptInterface(new JavaScriptInterface(), "HTMLOUT");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // A finished load whose address contains "#start" opens the recommendation screen,
                // then reads the page's version field and sends it to someCallback for logging.
                if (url.contains("#start")) {
                    Intent myIntent = new Intent(getActivity(), PlanRecommendationActivity.class);
                    startActivity(myIntent);

                    webView.loadUrl("javascript:(" +
                                        " function () { " +
                                            "var version = document.getElementById('version').value; " +
                                            "window.HTMLOUT.someCallback(version); " +
                                        "} " +
                                    ") ()");
                }
            }
        });


        CenteredCustomFontView toolbarBackArrow = (CenteredCustomFontView) view.findViewById(R.id.toolbar_back_arrow);
        // Hidden first; the checks below decide whether initBackArrow shows it again.
        toolbarBackArrow.setVisibility(View.GONE);

        Bundle bundle = getArguments();
        // No arguments, or no SHOW_BACK key, means the arrow is shown; only an explicit false
        // keeps it hidden.
        if (bundle != null && bundle.containsKey(SHOW_BACK)) {
            boolean isShowBack = bundle.getBoolean(SHOW_BACK);

            if (isShowBack) {
                initBackArrow();
            }
        } else {
            initBackArrow();
        }

        return view;
    }

    /**
     * Shows the toolbar arrow with the arrow_left icon glyph and makes a tap finish the hosting
     * activity.
     */
    private void initBackArrow() {
        CenteredCustomFontView toolbarBackArrow = (CenteredCustomFontView) view.findViewById(R.id.toolbar_back_arrow);
        toolbarBackArrow.setVisibility(View.VISIBLE);
        toolbarBackArrow.setText(
                MaterialDesignIconMap.getInstance().get("arrow_left")
        );
        toolbarBackArrow.setOnClickListener(view -> {
            getActivity().finish();
        });
    }

    private void showDialog() {
        // A dialog already held is not replaced, so getPrograms and the download's onPreExecute
        // share one.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.show();
            mProgressDialog.setCancelable(false);
        }
    }

    private void clearDialog() {
        // Nothing is dismissed when ContextUtils reports the activity gone or finishing, and the
        // field keeps its dialog.
        if (ContextUtils.isGoneOrFinishing(getActivity())) {
            return;
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Held so onStop can cancel an image download that is still running.
     */
    private DownloadExerciseImages downloadTask;

    @Override
    public void onStop() {
        // Cancelling with true interrupts the worker; AsyncTask then calls onCancelled instead of
        // onPostExecute, which dismisses the dialog.
        if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            downloadTask.cancel(true);
        }
        super.onStop();
    }

    /**
     * Object exposed to the web page; only methods marked with JavascriptInterface can be called
     * from script.
     */
    class JavaScriptInterface {
        @JavascriptInterface
        public void someCallback(String version) {
            // Logs the page version sent by the injected script, for example "Plan Tab html(3)
            // Pressed" for version "3".
            WorkoutPlansManager.getInstance().addToLog(String.format("Plan Tab html(%s) Pressed", version), true);
        }
    }

    /**
     * Load all programs from API
     */
    void getPrograms() {
        // The dialog stays up until the request succeeds or fails; success may leave it for the
        // download task to reuse.
        showDialog();
        API.getInstance().asyncCallRequest(new WorkoutPlanProgramsRequest(),
                                         new API.OnAPIAsyncResponse<List<DataProgram>>() {
                                             @Override
                                             public void onAPIRequestSuccess(APIRequest<List<DataProgram>> request, List<DataProgram> result) {
                                                 Log.v(TAG, "Response of WorkoutPlanProgramsRequest: " + result);
                                                 try {
                                                     clearDialog();
                                                     // A response that arrives after the fragment has
                                                     // left a live activity is dropped without touching
                                                     // the lists or views.
                                                     if(ContextUtils.isAttachedToNotFinishing(PlanOverviewFragment.this)){
                                                         mArrProg = new ArrayList<DataProgram>();
                                                         mQueue = new ArrayList<ExercisePackage>();

                                                         for (int i = 0; i < result.size(); i++) {
                                                             DataProgram program = result.get(i);

                                                             //Add program to the list
                                                             mArrProg.add(program);

                                                             //Download/update picture
                                                             if (program.programImage != null && getParent() != null) {
                                                                 String programFileName = ProgramImageHandler.getProgramFileName(program);
                                                                 File cacheFile = WorkoutPlanCache.loadFromCache(programFileName);
                                                                 if (!cacheFile.exists()) {
                                                                     String programUrl = ProgramImageHandler.createProgramPhotoUrl(program);
                                                                     addToDownloadQueue(programFileName, programUrl);
                                                                 }
                                                             }
                                                         }

                                                         // With missing images the pager waits for the
                                                         // download to finish; with none it is built right
                                                         // away.
                                                         if(mQueue.size() > 0){
                                                             if (InternetReachabilityManager.isOnline()) {
                                                                 if (ContextUtils.isAttachedToNotFinishing(PlanOverviewFragment.this)) {
                                                                     downloadTask = new DownloadExerciseImages();
                                                                     // Runs on the API's shared HTTP executor rather than
                                                                     // AsyncTask's default serial one.
                                                                     downloadTask.executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor, mQueue);
                                                                 }
                                                             } else {
                                                                 // Offline with images missing, only a toast is shown
                                                                 // and the pager is not built.
                                                                 ToastUtils.makeInfoToast(getActivity(), getString(R.string.message), Toast.LENGTH_LONG).show();
                                                             }
                                                         } else {
                                                             refreshPager();
                                                         }


                                                     }


                                                 } catch (Exception e) {
                                                     // Any exception in handling the response is logged
                                                     // and not passed on.
                                                     Log.e(TAG, "Exception while getPrograms ", e);
                                                 }

                                             }


                                             @Override
                                             public void onAPIRequestFailure(APIRequest<List<DataProgram>> request,
                                                                             APIException exc) {
                                                 clearDialog();
                                                 Log.w(TAG, "onAPIRequestFailure - WorkoutPlanProgramsRequest: ", exc);
                                             }
                                         });
    }

    /**
     * Pairs the cache file name of a program image with the address it is downloaded from.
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
     * Downloads queued images in the background, writes each one to storage, and builds the pager
     * once it is done.
     */
    private class DownloadExerciseImages extends AsyncTask<ArrayList<ExercisePackage>, Integer, ArrayList<PlanOverviewFragment.ExercisePackage>> {

        int total = 0;

        @Override
        protected ArrayList<ExercisePackage> doInBackground(ArrayList<ExercisePackage>... exercises) {
            // Only the first list passed to execute is used.
            ArrayList<ExercisePackage> exs = exercises[0];
            total = exs.size();
            int i = 0;
            // One Picasso instance serves the whole queue and is shut down after it. Once the
            // fragment has lost its activity nothing is loaded.
            Context context = getActivity();
            if (context == null)
                return exs;
            Picasso.Builder builder = new Picasso.Builder(context);
            builder.downloader(new TellalioDownloader(context));
            Picasso picasso = builder.build();
            for (ExercisePackage ep : exs) {
                i++;
                try {
            // get() blocks until the bitmap loads, which is allowed here because doInBackground
            // runs off the main thread.
            Bitmap photo = picasso.load(ep.url).get();

                if(photo != null){
                    // Writes the bitmap under the storage path for the package's file name.
                    WorkoutPlanCache.saveToCache(photo, TPprogramsExercisesImagesStorage.getStoragePath(ep.fileName));
                }
            } catch (IOException e) {
                    // A failed image is logged and the loop moves on to the next one.
                    Log.w(TAG, "Exception while load image: ", e);
                }
                // Percentage done so far: after the second of three images, 2 / 3 * 100 = 66.67,
                // cast to 66.
                publishProgress((int) (((float)i / exs.size()) * 100));
            }
            picasso.shutdown();
            return exs;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the dialog from getPrograms while it still exists, or opens a new one.
            showDialog();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            clearDialog();
        }

        @Override
        protected void onPostExecute(ArrayList<ExercisePackage> o) {
            // Results that arrive after the fragment has left a live activity do not touch the
            // dialog or the pager.
            if (!ContextUtils.isAttachedToNotFinishing(PlanOverviewFragment.this)) {
                return;
            }
            try {
                if (isAdded()){
                    clearDialog();
                    refreshPager();
                }

            } catch (IllegalStateException e) {
                // An IllegalStateException from dismissing the dialog or rebuilding the pager is
                // logged instead of thrown.
                Log.e(TAG, "IllegalStateException while onPostExecute: ", e);
            }
        }

    }

    /**
     * On finish loading data refreshes Viewpager
     */
    void refreshPager() {
        // A fresh adapter is made from the current mArrProg on each refresh.
        ProgramImageAdapter fragmentSlider = new ProgramImageAdapter(getChildFragmentManager());
        mVPager.setAdapter(fragmentSlider);

        //Set timer
        mTimer = new Timer();
        // Ticks start at once and repeat every DELAY ms on the Timer's own thread.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // The direction flips to forward once the counter drops below zero and to backward
                // once it passes the program count; with three programs the counter runs 0, 1, 2,
                // 3, 4 and then turns back.
                if (mPageCount < 0) {
                    mForward = true;
                }
                if (mPageCount > mArrProg.size()) {
                    mForward = false;
                }
                if (getActivity() != null) {
                    // The ViewPager is changed on the main thread; the post-increment shows the
                    // current counter and then moves it one step.
                    getActivity().runOnUiThread(() -> mVPager.setCurrentItem(mForward ? mPageCount++ : mPageCount--, true));
                }
            }
        }, 0, DELAY);
    }

    /**
     * Add new item to queue
     *
     * @param fileName name of the cached image file
     * @param url      address to download the image from
     */
    void addToDownloadQueue(String fileName, String url) {
        // Called from getPrograms after mQueue has been recreated for the current response.
        mQueue.add(new PlanOverviewFragment.ExercisePackage(fileName, url));
    }

    @Override
    public void onPause() {
        // The timer is cancelled only here; refreshPager makes a new one.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onPause();
    }

    /**
     * Sets Pager adapter
     */
    private class ProgramImageAdapter extends FragmentPagerAdapter {

        public ProgramImageAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a PlanLoadPagerFragment built from its position and the matching
            // program.
            return PlanLoadPagerFragment.newInstance(position, mArrProg.get(position));
        }

        @Override
        public int getCount() {
            // The page count follows mArrProg, so it has one page per program from the last
            // response.
            return mArrProg.size();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back handling is left to BaseFragment.
        return super.onBackPressed();
    }
}
