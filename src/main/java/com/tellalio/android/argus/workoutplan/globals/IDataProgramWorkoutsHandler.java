package com.tellalio.android.argus.workoutplan.globals;

import android.app.ProgressDialog;
import android.content.Context;

import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;

import java.util.ArrayList;

/**
 * Receives what ProgramEngine fetches for a program: its workouts, or one workout's details, and
 * the loading dialog shown meanwhile.
 */
public interface IDataProgramWorkoutsHandler {
    Context getContext();

    ProgressDialog getDialog();

    void clearDialog();

    void setWorkoutList(ArrayList<DataProgramWorkout> workoutList);

    void onFetchDataProgramWorkoutDetails(DataProgramWorkout dataProgramWorkout);
}
