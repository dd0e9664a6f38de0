/*
 * Splits the workout screen into a passive View and a Presenter. The View shows whatever it is
 * handed: exercises, edit mode, break timer state and text, heart rate and photo. The Presenter
 * takes the screen's events, from photo picks and timer taps to heart rate readings and workout
 * completion. View.NULL implements every View method as a no-op, so code holding it can keep
 * calling View methods without null checks.
 */
package com.tellalio.android.argus.check_ins.gps.workout;

import android.net.Uri;
import android.os.RemoteException;

import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess;
import com.tellalio.android.argus.sensor.IMotionMonitorService;

import java.util.ArrayList;
import java.util.List;

/**
 * The workout screen: break timer, heart rate, photo and the logged exercises.
 */
public interface WorkoutContract {

    interface View {

        void setPreloadedExercises(ArrayList<LoggedExerciseAccess> exercises);

        void setTimerActive(boolean active);

        void setTimerText(String text);

        void showTimerDialog();

        void setEditEnabled(boolean editMode);

        void showHeartRate(int heartRate);

        void showImage(Uri uri);

        void clearImage();

        /**
         * Absorbs the calls made after the presenter detached.
         */
        View NULL = new View() {
            @Override public void setPreloadedExercises(ArrayList<LoggedExerciseAccess> exercises) { }
            @Override public void setTimerActive(boolean active) { }
            @Override public void setTimerText(String text) { }
            @Override public void showTimerDialog() { }
            @Override public void setEditEnabled(boolean editMode) { }
            @Override public void showHeartRate(int heartRate) { }
            @Override public void showImage(Uri uri) { }
            @Override public void clearImage() { }
        };
    }

    interface Presenter {

        void toggleEdit();

        void onPhotoAdded(Uri uri);

        Uri getPhoto();

        void clearPhoto();

        void onBreakTimerToggled();

        void onBreakTimerStopped();

        /**
         * @param duration the break in seconds
         */
        void onTimerBreakSelected(long duration);

        /**
         * Declares RemoteException, so a caller must handle the failure of a call on the motion
         * monitor service's interface.
         */
        void updateHeartRateData(IMotionMonitorService motionMonitorService) throws RemoteException;

        void setupSocialData(CheckInSocialDataBundle checkInSocialDataBundle);

        void onHeartRateMeassured(int hr);

        /**
         * duration is a boxed Double, so it can arrive as null.
         */
        void onWorkoutCompleted(Double duration, List<LoggedExerciseAccess> exercises);

        void logExerciseUsages(List<LoggedExerciseAccess> exercises);

        void onViewReady();

        void detachView();

        List<LoggedExerciseAccess> onWeightUpdateRequested(List<LoggedExerciseAccess> exercises, UnitsType unitType);
    }
}
