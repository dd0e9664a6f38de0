/*
 * Shows one fitness exercise as a vertical stack of pages built in code inside mScrollView, and
 * cycles the first page through the exercise's steps. setExercise must be called before the
 * fragment resumes, because onResume calls refreshData, which reads mExercise to rebuild every
 * page. For exercises with a category, refreshData adds one page per step, plus an extra leading
 * page when there is more than one step; the leading page's image, step label and description
 * views are kept in the mLastStep fields. lastPage then starts updateCountdown on mHandler, which
 * rewrites those kept views about once a second. onStop removes the callback, and the next
 * onResume rebuilds the pages and restarts the cycle.
 */
package com.tellalio.android.argus.workoutplan;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.workoutplan.data.programs.DataExerciseStep;
import com.tellalio.android.argus.workoutplan.data.programs.DataFitnessExercise;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;
import com.tellalio.android.instantheartrate.utils.Utils;

public class FitnessExerciseViewFragment extends BaseFragment {
    /**
     * Each step's imageName is appended to this base path to form the URL that Picasso loads.
     */
    private static final String FILEPATH = "https://cdn.example/fb_app_images/fitness_img_v5.0/";

    private DataFitnessExercise mExercise;
    private LinearLayout mScrollView;
    private TextView mLblMessage;
    private View mMainView;
    private boolean mValue = false;
    /**
     * Made with the no-argument constructor, so its callbacks run on the looper of the thread that
     * constructed the fragment.
     */
    private Handler mHandler = new Handler();

    /**
     * These are the leading page's views, set by refreshData and rewritten on each updateCountdown
     * tick.
     */
    private ImageView mLastStepImage;
    private TextView mLastStepLabel;
    private TextView mLastStepView;
    /**
     * Index into mExercise.steps of the step the next tick shows; it wraps to 0 after the last
     * step.
     */
    private int mStepCount = 0;

    private final FitnessExercisesStorageService fitnessExercisesStorage = new FitnessExercisesStorageServiceImpl();

    public DataFitnessExercise getExercise() {
        return mExercise;
    }

    public void setExercise(DataFitnessExercise exercise) {
        this.mExercise = exercise;
    }

    // Cycles the first page through the exercise steps once per second
    private Runnable updateCountdown = new Runnable() {
        // The runnable reposts itself only inside this check, so the cycle ends once steps is null
        // or has one entry or fewer.
        public void run() {
            if (mExercise.steps != null
                    && mExercise.steps.size() > 1) {
                DataExerciseStep ex = mExercise.steps
                        .get(mStepCount);
                PicassoImageLoader.getInstance().load(FILEPATH + ex.imageName).into(mLastStepImage);

                mLastStepLabel.setText(String.format("ANIMATE: %d of %d", ex.step,
                        mExercise.steps.size()));
                mLastStepView.setText(ex.description);
                // With 3 steps the index runs 1, 2, 0, 1 and so on, because lastPage starts it at
                // 1.
                mStepCount++;
                if (mStepCount >= mExercise.steps.size()) {
                    mStepCount = 0;
                }

                // Rounds down to whole seconds of uptime: min * 60 + sec equals diff, so at
                // 125,400 ms diff is 125 and the next run is at (120 + 5 + 1) * 1000 = 126,000 ms.
                long start = SystemClock.uptimeMillis();
                long diff = start / 1000;
                int sec = (int) (diff % 60);
                int min = (int) (diff / 60);
                // postAtTime takes a SystemClock.uptimeMillis time, the same clock as start, so
                // the target is the next whole second.
                mHandler.postAtTime(this, ((min * 60L) + sec + 1) * 1000);

            }
        }
    };

    public FitnessExerciseViewFragment() {
        setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so layout_ attributes on the layout's root element are not
        // applied.
        mMainView = inflater.inflate(R.layout.activity_fitnessexerciseview,
                null);
        initBackArrow();

        mScrollView = mMainView.findViewById(R.id.scrollview_exercise);
        mLblMessage = mMainView.findViewById(R.id.label_message);

        // Only the message depends on this check; createDirectories below runs on both branches.
        if (!fitnessExercisesStorage.isAvailable()) {
            mLblMessage.setText(getString(R.string.sd_card_required));
            mLblMessage.setVisibility(View.VISIBLE);

        } else {
            mLblMessage.setVisibility(View.GONE);
        }

        fitnessExercisesStorage.createDirectories();

        return mMainView;
    }

    /**
     * Initialize back arrow
     */
    private void initBackArrow() {
        CenteredCustomFontView backArrowButton = mMainView.findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow);
        backArrowButton.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        // A click calls pop on the parent returned by getParent().
        backArrowButton.setOnClickListener((View.OnClickListener) v -> {
            getParent().pop();
        });
    }

    /**
     * Rebuilds every page from mExercise on each call, and clearing mScrollView first keeps
     * repeated resumes from stacking duplicate pages. It needs a non-null mExercise and steps
     * list, and an attached activity for the display metrics.
     */
    void refreshData() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        int frameWidth = displaymetrics.widthPixels;
        int frameHeight = displaymetrics.heightPixels;
        mScrollView.removeAllViews();
        if (mExercise.categoryId != -1) {

            // With 3 steps len becomes 4: page 0 is a copy of steps[0] and pages 1 to 3 show
            // steps[0] to steps[2]. With 1 step there is a single page, and an empty list adds
            // none.
            int len = mExercise.steps.size();
            if (len > 1) {
                len++;
            }
            for (int k = 0; k < len; k++) {
                boolean firststep = false;
                DataExerciseStep ex;
                // Page 0 gets a new step object carrying only step, description and imageName from
                // the first step.
                if (k == 0) {
                    firststep = true;
                    ex = new DataExerciseStep();
                    DataExerciseStep ex1 = mExercise.steps.get(0);
                    ex.step = ex1.step;
                    ex.description = ex1.description;
                    ex.imageName = ex1.imageName;
                } else {
                    ex = mExercise.steps.get(k - 1);
                }
                RelativeLayout rlayoutinfo = new RelativeLayout(getActivity());
                // Each page spans the full screen width and 80% of its height; on a 1920 px tall
                // display that is 1920 * 80 / 100 = 1536 px.
                int camerastartpos = (frameHeight * 80) / 100;
                RelativeLayout.LayoutParams layoutparamscamera = new RelativeLayout.LayoutParams(
                        frameWidth,
                        camerastartpos);
                layoutparamscamera.setMargins(0, 0, 0, 0);
                mScrollView.addView(rlayoutinfo, layoutparamscamera);


                ImageView imgFullScreen = new ImageView(getActivity());
                imgFullScreen.setImageResource(R.drawable.exercise_view_bg);
                imgFullScreen.setScaleType(ScaleType.FIT_XY);

                RelativeLayout.LayoutParams welcomeparams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                welcomeparams.setMargins(WorkoutPlansManager.getInstance().convertToPixels(5), 0, WorkoutPlansManager.getInstance().convertToPixels(5), 0);
                rlayoutinfo.addView(imgFullScreen, welcomeparams);

                ImageView imageOverlay = new ImageView(getActivity());
                imageOverlay.setScaleType(ScaleType.FIT_XY);

                RelativeLayout.LayoutParams overlayparams = new RelativeLayout.LayoutParams(
                        WorkoutPlansManager.getInstance().convertToPixels(280),
                        WorkoutPlansManager.getInstance().convertToPixels(312));
                overlayparams.setMargins(0, WorkoutPlansManager.getInstance().convertToPixels(40), 0, 0);

                overlayparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rlayoutinfo.addView(imageOverlay, overlayparams);

                PicassoImageLoader.getInstance().load(FILEPATH + ex.imageName).into(imageOverlay);


                TextView lblStepNumber = new TextView(getActivity());
                // Id 606 anchors the name label's LEFT_OF rule below. Each page has its own
                // RelativeLayout, so reusing the id on every page resolves within that page.
                lblStepNumber.setId(606);
                lblStepNumber.setTypeface(null, Typeface.NORMAL);
                // setTextSize with one argument reads its value as sp, so the dp2px result is used
                // as an sp count.
                lblStepNumber.setTextSize(Utils.getInstance(this.getParent()).dp2px(5));
                lblStepNumber.setTextColor(Color.argb(255, 78, 87, 96));

                // A step of 0 or less leaves the label empty, but it is still added, so the
                // LEFT_OF anchor exists.
                if (ex.step > 0) {
                    lblStepNumber.setText(String.format("Step: %d of %d", ex.step,
                            mExercise.steps.size()));
                }
                RelativeLayout.LayoutParams stepparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                stepparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // The top margin is converted from dp, but the right margin of 40 is raw pixels.
                stepparams.setMargins(convertToPixels(0), convertToPixels(10), 40, 0);
                rlayoutinfo.addView(lblStepNumber, stepparams);

                TextView lblExerciseName = new TextView(getActivity());
                lblExerciseName.setMaxLines(2);
                lblExerciseName.setTypeface(null, Typeface.BOLD);
                lblExerciseName.setTextSize(Utils.getInstance(this.getParent()).dp2px(5));
                lblExerciseName.setTextColor(Color.argb(255, 78, 87, 96));
                // Uppercases the name and breaks the line before each opening parenthesis, so with
                // at most two lines "Squat (Wide)" shows as "SQUAT" over "(WIDE)".
                lblExerciseName.setText(getExercise().exerciseName.toUpperCase().replace("(", "\n("));

                RelativeLayout.LayoutParams exerciseNameparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                exerciseNameparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                exerciseNameparams.addRule(RelativeLayout.LEFT_OF, 606);
                exerciseNameparams.setMargins(convertToPixels(20), convertToPixels(10), 20, 0);
                rlayoutinfo.addView(lblExerciseName, exerciseNameparams);

                TextView lblExerciseDesc = new TextView(getActivity());
                lblExerciseDesc.setBackgroundColor(Color.WHITE);
                lblExerciseDesc.setTypeface(null, Typeface.NORMAL);
                lblExerciseDesc.setTextSize(Utils.getInstance(this.getParent()).dp2px(5));
                lblExerciseDesc.setTextColor(Color.argb(255, 78, 87, 96));
                lblExerciseDesc.setSingleLine(false);

                lblExerciseDesc.setText(ex.description);

                RelativeLayout.LayoutParams descrparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        convertToPixels(90));
                descrparams.setMargins(convertToPixels(22), convertToPixels(2), (convertToPixels(20)), (convertToPixels(25)));
                descrparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ScrollView sc = new ScrollView(getActivity());
                sc.setPadding(0, 0, 20, 0);
                sc.setBackgroundColor(Color.TRANSPARENT);
                sc.addView(lblExerciseDesc, layoutparams);
                rlayoutinfo.addView(sc, descrparams);


                // Keeps the leading page's views for updateCountdown; with one step these fields
                // are set but the cycle never starts.
                if (firststep) {
                    mLastStepImage = imageOverlay;
                    mLastStepLabel = lblStepNumber;
                    mLastStepView = lblExerciseDesc;
                }
            }
        } else {
            // Category -1 gets a single page with the placeholder image, the exercise's own
            // exerciseDesc and no step label.
            RelativeLayout rlayoutinfo = new RelativeLayout(getActivity());
            {
                int camerastartpos = (frameHeight * 80) / 100;

                RelativeLayout.LayoutParams layoutparamscamera = new RelativeLayout.LayoutParams(
                        frameWidth,
                        camerastartpos);
                layoutparamscamera.setMargins(0, 0, 0, 0);
                mScrollView.addView(rlayoutinfo, layoutparamscamera);


                ImageView imgFullScreen = new ImageView(getActivity());
                imgFullScreen.setImageResource(R.drawable.exercise_view_bg);
                imgFullScreen.setScaleType(ScaleType.FIT_XY);

                RelativeLayout.LayoutParams welcomeparams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                welcomeparams.setMargins(WorkoutPlansManager.getInstance().convertToPixels(10),
                        WorkoutPlansManager.getInstance().convertToPixels(8),
                        WorkoutPlansManager.getInstance().convertToPixels(10),
                        0);
                rlayoutinfo.addView(imgFullScreen, welcomeparams);

                ImageView imageOverlay = new ImageView(getActivity());
                imageOverlay.setScaleType(ScaleType.FIT_XY);

                RelativeLayout.LayoutParams overlayparams = new RelativeLayout.LayoutParams(
                        WorkoutPlansManager.getInstance().convertToPixels(280),
                        WorkoutPlansManager.getInstance().convertToPixels(312));
                overlayparams.setMargins(WorkoutPlansManager.getInstance().convertToPixels(37),
                        WorkoutPlansManager.getInstance().convertToPixels(35),
                        0, 0);
                rlayoutinfo.addView(imageOverlay, overlayparams);
                imageOverlay.setImageResource(R.drawable.custom_exercise_holder);

                TextView lblExerciseName = new TextView(getActivity());
                lblExerciseName.setMaxLines(2);
                lblExerciseName.setTypeface(null, Typeface.BOLD);
                lblExerciseName.setTextSize(Utils.getInstance(this.getParent()).dp2px(5));
                lblExerciseName.setTextColor(Color.argb(255, 78, 87, 96));
                lblExerciseName.setText(getExercise().exerciseName.toUpperCase().replace("(", "\n("));

                RelativeLayout.LayoutParams exerciseNameparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                exerciseNameparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // There is no step label on this page, so the name needs no LEFT_OF rule.
                exerciseNameparams.setMargins(convertToPixels(20), convertToPixels(10), 20, 0);
                rlayoutinfo.addView(lblExerciseName, exerciseNameparams);

                TextView lblExerciseDesc = new TextView(getActivity());
                lblExerciseDesc.setBackgroundColor(Color.WHITE);
                lblExerciseDesc.setTypeface(null, Typeface.NORMAL);
                lblExerciseDesc.setTextSize(Utils.getInstance(this.getParent()).dp2px(5));
                lblExerciseDesc.setTextColor(Color.argb(255, 78, 87, 96));
                lblExerciseDesc.setSingleLine(false);

                lblExerciseDesc.setText(getExercise().exerciseDesc);

                // A fixed 275 by 70 dp box, unlike the full-width 90 dp box on step pages.
                RelativeLayout.LayoutParams descrparams = new RelativeLayout.LayoutParams(convertToPixels(275), convertToPixels(70));
                descrparams.setMargins(convertToPixels(22), 0, 15, 15);
                descrparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ScrollView sc = new ScrollView(getActivity());
                sc.setBackgroundColor(Color.TRANSPARENT);
                sc.addView(lblExerciseDesc, layoutparams);
                rlayoutinfo.addView(sc, descrparams);
            }
        }
        // Runs after both branches, so steps must be non-null even when categoryId is -1.
        if (getExercise().steps.size() > 1) {
            lastPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume also restarts the step cycle that onStop halted.
        refreshData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Without this the runnable would keep reposting itself while the fragment is stopped.
        mHandler.removeCallbacks(updateCountdown);
    }

    int convertToPixels(int nDP) {
        return WorkoutPlansManager.getInstance().convertToPixels(nDP);
    }

    public void setValue(boolean value) {
        this.mValue = value;
    }

    public boolean getValue() {
        return mValue;
    }

    /**
     * Removing any pending callback first keeps a repeated refresh from running two cycles at
     * once.
     */
    void lastPage() {
        mHandler.removeCallbacks(updateCountdown);
        mHandler.postDelayed(updateCountdown, 1000);
        // Page 0 already shows the step at index 0, so the first tick shows index 1. The value is
        // set right after posting, and the callback fires no sooner than one second later.
        mStepCount = 1;
    }

    public void setHideControls(boolean b) {
    }
}
