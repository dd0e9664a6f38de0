/*
 * Downloads the program saved in the user's settings in three steps: the program's workout list,
 * then each workout's exercise list, then an asset archive, showing progress on two bars. onCreate
 * reads the program and calls downloadProgramDetails. On success it copies the workouts into
 * mDicData and sends one request per workout. Each reply stores the exercises on its workout and
 * raises mDoneCnt; when the count equals the list size, downloadAssets either closes the screen or
 * starts a DownloadUtils task. That task gets this activity as its IDownloadHandler and reaches
 * the total bar and message label through the getters at the end.
 */
package com.tellalio.android.argus.workoutplan;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.WorkoutPlanProgramDetailsModel;
import com.tellalio.android.argus.api.model.WorkoutPlanProgramWorkoutDetailsModel;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanDownloadProgramDetailsRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanDownloadProgramWorkoutDetailsRequest;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.workoutplan.common.Utils;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;
import com.tellalio.android.argus.workoutplan.globals.ProgramEngine;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences;
import com.tellalio.android.argus.workoutplan.utils.DownloadUtils;
import com.tellalio.android.argus.workoutplan.utils.IDownloadHandler;

import java.util.ArrayList;

public class SettingsProgamsDownloadActivity extends BaseFragmentActivity implements IDownloadHandler{

    private static String TAG = SettingsProgamsDownloadActivity.class.getSimpleName();
    private DataProgram mDataProgram;
    /**
     * Workouts from the program details reply; each one's exerciseList is filled in by its own
     * later request.
     */
    private ArrayList<DataProgramWorkout> mDicData;
    private ProgressBar mProgressBar,mProgressBar1;
    private TextView mLblProgressMessage, mErrorLable;
    /**
     * Counts the workout-detail requests that succeeded; it is reset before each batch and drives
     * the move to the asset step.
     */
    private int mDoneCnt = 0;

    /**
     * The running asset download; it is kept so the task outlives the method that started it.
     */
    private AsyncTask<Pair<String, IDownloadHandler>, Integer, DownloadUtils.Result> mAsyncTask = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingsprogram_download);

        ImageView closebtn = findViewById(R.id.closebtn);
        closebtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                            // Sets the flag that tells the plan screen to reload,
                                            // even when the user closes before downloads end.
                                            WorkoutPlansManager.reloadPlan = true;
                                        }
                                    }
        );

        mProgressBar = (ProgressBar) findViewById(R.id.progSubTotal);

        mProgressBar1 = (ProgressBar) findViewById(R.id.progTotal);

        mErrorLable = (TextView) findViewById(R.id.txtError);

        mLblProgressMessage = (TextView) findViewById(R.id.txtProgress);

        // Any exception here, such as a null program from the settings, is only logged, and the
        // screen stays without a download.
        try {
            TPUserSettings userSettings = WorkoutPlansPreferences.getInstance().getTPUserSettings();

            mDataProgram = userSettings.getProg();

            // The request is sent before the name label is set; its reply arrives later through
            // the callback, so the order does not matter to the label.
            downloadProgramDetails();

            // Label for program
            ((TextView) findViewById(R.id.lblProgramName)).setText(mDataProgram.programName);

        }
        catch (Exception e) {
            Log.e(TAG, "JSONException: ", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void downloadProgramDetails() {

        try {
            ((TextView) findViewById(R.id.lblSubTotal)).setText(getString(R.string.downloadDetail));

            API.getInstance().asyncCallRequest(new WorkoutPlanDownloadProgramDetailsRequest(mDataProgram.getProgramId()), new API.OnAPIAsyncResponse<WorkoutPlanProgramDetailsModel>() {
                @Override
                public void onAPIRequestSuccess(APIRequest<WorkoutPlanProgramDetailsModel> request, WorkoutPlanProgramDetailsModel model) {
                    try {
                        // Replies can arrive after the user has closed the screen; returning early
                        // avoids touching views of a finishing activity.
                        if (!ContextUtils.isNotFinishing(SettingsProgamsDownloadActivity.this.getActivity())) {
                            return;
                        }
                        // mDicData is only replaced when the reply has at least one workout; an
                        // empty or null list leaves it as it was.
                        if (model.getData() != null && model.getData().size() > 0) {
                            mDicData = new ArrayList<>();
                            mDicData.addAll(model.getData());
                        }
                        // On a first load with no workouts, the error is shown and no workout
                        // requests are sent.
                        if (mDicData == null) {
                            mErrorLable.setVisibility(View.VISIBLE);
                            return;
                        }
                        int rowCnt = 0;
                        mDoneCnt = 0;
                        for (DataProgramWorkout dic : mDicData) {
                            ++rowCnt;

                            final DataProgramWorkout dic1 = dic;
                            // The 1-based position is copied into a final local so the anonymous
                            // callback can read it.
                            final int rowCnt1 = rowCnt;

                            // Call api for get reps data (Exercise data)
                            API.getInstance().asyncCallRequest(new WorkoutPlanDownloadProgramWorkoutDetailsRequest(mDataProgram.getProgramId(), dic1.getId()), new API.OnAPIAsyncResponse<WorkoutPlanProgramWorkoutDetailsModel>() {

                                @Override
                                public void onAPIRequestSuccess(APIRequest<WorkoutPlanProgramWorkoutDetailsModel> request, WorkoutPlanProgramWorkoutDetailsModel model) {
                                    try {
                                        dic1.exerciseList = model.getExercises();
                                        // The sub-total bar shows the position of the workout
                                        // whose reply came in, not the count done so far. With 4
                                        // workouts, the third workout's reply gives 3/4 = 0.75,
                                        // which sets 75, whatever order the replies arrive in.
                                        float progress = (rowCnt1+0.0f)/(mDicData.size()+ 0.0f);
                                        mProgressBar.setProgress(Math.round(progress * 100));

                                        // The asset step starts once every workout's details
                                        // have arrived.
                                        if (++mDoneCnt == mDicData.size()) {
                                            downloadAssets();
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "Exception - downloadProgramDetails", e);
                                    }
                                }

                                @Override
                                public void onAPIRequestFailure(APIRequest<WorkoutPlanProgramWorkoutDetailsModel> request, APIException e) {
                                    // A failed workout request is logged and the error label is
                                    // shown.
                                    Log.w(TAG, "request exception - downloadProgramDetails ", e);
                                    if (ContextUtils.isNotFinishing(SettingsProgamsDownloadActivity.this.getActivity())) {
                                        mErrorLable.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }

                    } catch (Exception e) {
                        Log.w(TAG, "Exception while processing success response of WorkoutPlanDownloadProgramDetailsRequest: ", e);
                    }
                }

                @Override
                public void onAPIRequestFailure(APIRequest<WorkoutPlanProgramDetailsModel> request, APIException e) {
                    Log.w(TAG, "onAPIRequestFailure - WorkoutPlanDownloadProgramDetailsRequest ", e);

                    if (ContextUtils.isNotFinishing(SettingsProgamsDownloadActivity.this.getActivity())) {
                        mErrorLable.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception - downloadProgramDetails", e);
        }
    }

    private void downloadAssets() {
        // If asset files are already on disk, no download is needed, and the plan is marked for
        // reload before returning.
        if (Utils.isDirFilesExist()){
            //   Downloaded files available, so close and reload the plan
            finish();
            WorkoutPlansManager.reloadPlan = true;
        } else {
            downloadImages();
        }
    }

    private void downloadImages(){
        // The archive URL is the program download base joined directly to the asset archive name.
        String filePath = ProgramEngine.PROGRAM_DOWNLOAD_URL + ProgramEngine.assset_zip_name;

        try
        {
            getDownloadedProgramAudioFiles(filePath,this);
        } catch (Exception e)
        {
            Log.e(TAG, "Exception", e );
        }
    }

    private AsyncTask<Pair<String, IDownloadHandler>, Integer, DownloadUtils.Result> getDownloadedProgramAudioFiles(String urlPath, IDownloadHandler handler)
    {
        // The task runs on the API's shared HTTP executor rather than AsyncTask's default serial
        // one. It receives the URL and this handler as a single Pair.
        mAsyncTask = new DownloadUtils.DownloadProgramAudioTask().executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor, new Pair(urlPath, handler));
        return mAsyncTask;
    }

    @Override
    public ProgressBar getProgressBar() {
        // Returns the total bar (progTotal), while workout-detail progress goes to the sub-total
        // bar (progSubTotal).
        return mProgressBar1;
    }

    @Override
    public TextView getProgressText() {
        return mLblProgressMessage;
    }

    @Override
    public Activity getActivity() {
        // Gives the download task and the isNotFinishing checks this activity as their context.
        return this;
    }
}
