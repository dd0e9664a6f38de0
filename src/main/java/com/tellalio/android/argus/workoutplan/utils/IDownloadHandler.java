package com.tellalio.android.argus.workoutplan.utils;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The screen a program download reports its progress to, and finishes when done.
 */
public interface IDownloadHandler {
    ProgressBar getProgressBar();

    TextView getProgressText();

    Activity getActivity();
}
