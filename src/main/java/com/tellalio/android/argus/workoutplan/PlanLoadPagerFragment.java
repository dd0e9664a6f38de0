/*
 * Shows one page of the program pager: three fixed exercise pictures from the app's assets, each
 * drawn with a border, and the program's cover image read from the local cache. newInstance puts
 * the position into the arguments under NUM and passes the program through setValue. Tapping the
 * cover opens PlanRecommendationActivity and writes two log entries, one of them naming the
 * program.
 */
package com.tellalio.android.argus.workoutplan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.utils.picasso.BitmapBorderTransformation;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.ImageViewTarget;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlanCache;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;
import com.tellalio.android.argus.workoutplan.utils.ProgramImageHandler;

public class PlanLoadPagerFragment extends BaseFragment {
    private static final String TAG = PlanLoadPagerFragment.class.getSimpleName();
    /**
     * Key under which newInstance stores the page position in the arguments.
     */
    private static final String NUM = "num";
    private static final String ASSETS_FILEPATH_HIGHT_KNEE = "file:///android_asset/video_frames/girl-Bodyweight High Knees - Loop_0.jpg";
    private static final String ASSETS_FILEPATH_BODYWEIGHT_PUSHUPS = "file:///android_asset/video_frames/boy-Bodyweight Pushup (Floor_Regular Grip_Crossed Leg_Left) - Loop_0.jpg";
    private static final String ASSETS_FILEPATH_BODYWEIGHT_SQUAT = "file:///android_asset/video_frames/girl-Bodyweight Squat (Cossack_Left) - Loop_0.jpg";
    /**
     * Set only through setValue, so it is held in a field and not in the arguments bundle.
     */
    private DataProgram mDataProgram;
    private ImageViewTarget mImageViewTarget;

    public PlanLoadPagerFragment() {  }

    public void setValue(DataProgram dataProgram) {
        mDataProgram = dataProgram;
    }

    public DataProgram getValue() {
        return mDataProgram;
    }

    public static PlanLoadPagerFragment newInstance(int panelNamber, DataProgram dataProgram) {
        PlanLoadPagerFragment fragment = new PlanLoadPagerFragment();
        Bundle args = new Bundle();
        args.putInt(NUM, panelNamber);
        fragment.setArguments(args);
        fragment.setValue(dataProgram);

        return fragment;
    }

    private ImageViewTarget mImageViewTarget1;
    private ImageViewTarget mImageViewTarget2;
    private ImageViewTarget mImageViewTarget3;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cell_plan_overview, container, false);
        ImageView imgGirl1 = (ImageView)v.findViewById(R.id.imgGirl1);
        mImageViewTarget = new ImageViewTarget(imgGirl1);
        // Each of the three asset pictures is transformed with BitmapBorderTransformation(15, 0);
        // the cover image gets no transformation.
        PicassoImageLoader.getInstance()
                .load(ASSETS_FILEPATH_HIGHT_KNEE)
                .transform(new BitmapBorderTransformation(15, 0))
                .into(mImageViewTarget);

        ImageView imgBoy = (ImageView)v.findViewById(R.id.imgBoy);
        mImageViewTarget1 = new ImageViewTarget(imgBoy);
        PicassoImageLoader.getInstance()
                .load(ASSETS_FILEPATH_BODYWEIGHT_PUSHUPS)
                .transform(new BitmapBorderTransformation(15, 0))
                .into(mImageViewTarget1);

        ImageView imgGirl2 = (ImageView)v.findViewById(R.id.imgGirl2);
        mImageViewTarget2 = new ImageViewTarget(imgGirl2);
        PicassoImageLoader.getInstance()
                .load(ASSETS_FILEPATH_BODYWEIGHT_SQUAT)
                .transform(new BitmapBorderTransformation(15, 0))
                .into(mImageViewTarget2);

        final DataProgram dataProgram = getValue();
        ImageView mainImg = (ImageView)v.findViewById(R.id.mainImg);
        // Without a program the cover stays empty and has no click handler.
        if (dataProgram != null) {
            mImageViewTarget3 = new ImageViewTarget(mainImg);
            // Reads the cover from the cache file, under the same file name that
            // PlanFreePlanFragment checks and downloads into before it builds the pager.
            PicassoImageLoader.getInstance()
                    .load(WorkoutPlanCache.loadFromCache(ProgramImageHandler.getProgramFileName(dataProgram)))
                    .into(mImageViewTarget3);

            mainImg.setOnClickListener(new View.OnClickListener() {
                private static final String TAB_PRESSED = "Plan Tab Program Pressed";

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), PlanRecommendationActivity.class);
                    startActivity(i);

                    // Each tap writes two entries: first the fixed tab event, then the program
                    // name in the form Program:(name).
                    WorkoutPlansManager.getInstance().addToLog(TAB_PRESSED, true);
                    WorkoutPlansManager.getInstance().addToLog(String.format("Program:(%s)",dataProgram.programName), false);
                }
            });
        }

        return v;
    }
}
