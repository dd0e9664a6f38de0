/*
 * Full-screen activity that downloads the workout program asset archive unless the files are
 * already present, keeping the screen on while it runs. It passes itself as the IDownloadHandler,
 * so the background task gets the URL together with this activity and reads the progress bar,
 * progress text and host activity through the getters below. Pressing back cancels the download
 * before normal back handling.
 */
package com.tellalio.android.argus.workoutplan;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.workoutplan.common.Utils;
import com.tellalio.android.argus.workoutplan.globals.ProgramEngine;
import com.tellalio.android.argus.workoutplan.utils.DownloadUtils;
import com.tellalio.android.argus.workoutplan.utils.IDownloadHandler;

public class ProgramDownloadActivity extends BaseFragmentActivity implements IDownloadHandler {

    private static String TAG = "ProgramDownloadActivity";

    /**
     * Holds the running download task so onBackPressed can cancel it.
     */
    AsyncTask<Pair<String, IDownloadHandler>, Integer, DownloadUtils.Result> mAsyncTask = null;

    ProgressBar mProgressBar;
    TextView mLblProgressMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_program_download);

        mProgressBar = findViewById(com.tellalio.android.argus.core.R.id.progressBar);
        mLblProgressMessage = findViewById(R.id.txtProgress);

        downloadAssets();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void downloadAssets() {
        // If the program files are already on disk the activity closes at once and no download
        // starts.
        if (Utils.isDirFilesExist()) {
            finish();
            return;
        }
        DownloadImages();
    }

    @Override
    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    @Override
    public TextView getProgressText() {
        return mLblProgressMessage;
    }

    public void DownloadImages() {
        // The archive URL is the engine's download base URL followed by the archive file name.
        getDownloadedProgramAudioFiles(ProgramEngine.PROGRAM_DOWNLOAD_URL + ProgramEngine.assset_zip_name, this);
    }

    private AsyncTask<Pair<String, IDownloadHandler>, Integer, DownloadUtils.Result> getDownloadedProgramAudioFiles(String url, IDownloadHandler downloadActivity) {
        // Runs on the API's shared HTTP executor rather than AsyncTask's default serial executor.
        mAsyncTask = new DownloadUtils.DownloadProgramAudioTask().executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor,
                new Pair<>(url, downloadActivity));
        return mAsyncTask;
    }

    @Override
    public void onBackPressed() {
        if (!mAsyncTask.isCancelled())
            mAsyncTask.cancel(true);

        super.onBackPressed();
    }

    @Override
    public Activity getActivity() {
        return ProgramDownloadActivity.this;
    }
}
