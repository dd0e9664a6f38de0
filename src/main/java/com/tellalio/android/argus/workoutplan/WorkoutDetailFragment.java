/*
 * Shows one program workout, with a header holding its name, description and exercise count and a
 * list of its exercises with thumbnails, and starts that workout. A tap on the start button first
 * checks the network and the program files. If the files are absent it opens
 * ProgramDownloadActivity and sets the check flag so onResume can continue. Otherwise
 * downloadVideos collects every exercise video name and runs the DownloadVideo task, whose
 * onPostExecute either stops, reports a failure or calls downloadVideos again. Once the count of
 * downloaded videos reaches the list size, end() stores the workout and a new workout log in the
 * Database, opens WorkoutPlayerActivity and pops this screen.
 */
package com.tellalio.android.argus.workoutplan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.WorkoutExercises;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.picasso.BitmapBorderTransformation;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.workoutplan.common.Utils;
import com.tellalio.android.argus.workoutplan.data.Database;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessWorkout;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessWorkoutExercise;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessWorkoutLog;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;
import com.tellalio.android.argus.workoutplan.globals.ProgramEngine;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlanCache;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;
import com.cyvoria.glucosebuddyfree.R;
import com.squareup.picasso.Downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The workout must be supplied through newInstance or setWorkoutJsonObject before onCreateView
 * runs, because the title, header, exercise list and end() all read it.
 */
public class WorkoutDetailFragment extends BaseFragment {

    /**
     * Intent extra key under which end() passes the workout object to the player; the object is
     * cast to Parcelable there.
     */
    private final static String WORKOUT_JSONOBJECT = "workout_jsonobject";
    private final static String PROGRAM = "Program";
    private final static String FREEPLAY = "Freeplay";
    private final static String PROPERTY_REPS = "reps";
    private final static String PROPERTY_SETS = "sets";
    private final static String PROPERTY_REST = "rest";
    /**
     * Key whose value records the order of the stored exercise parameters as a comma-joined
     * string, here always "sets,reps,rest".
     */
    private final static String PROPTERT_PARAMS = "param_order";
    private static final String TAG = "WorkoutDetailFragment";

    
    /**
     * Thumbnail URLs are this base plus THUMB_PREFIX, the exercise name and IMAGE_FORMAT, so an
     * exercise named "Squat" loads the base followed by "thumb-Squat-a.jpg".
     */
    private final static String THUMBNAIL_PATH = "https://static.media-host.example/fb_app_images/fitness_img_v5.0/thumbs/";
    private final static String THUMB_PREFIX = "thumb-";
    private final static String IMAGE_FORMAT = "-a.jpg";
    /**
     * Exercises whose type equals this value, ignoring case, are left out of the list gathered in
     * end().
     */
    private final static String HEADER = "header";
    
    private ListView mDetailList;
    /**
     * The workout's exercises, read in onCreateView and shared by the adapter, the video name list
     * and the item click handler; it may be null, and the adapter then shows an empty list.
     */
    private List<WorkoutExercises> mJSONArray;
    private WorkoutAdapter mWorkoutAdapter;
    /**
     * mWorkoutObject holds the workout given by the factory; mDataProgramWorkout is set to the
     * same object in onCreateView, and end() reads its uuid and name.
     */
    private DataProgramWorkout mWorkoutObject;
    private DataProgramWorkout mDataProgramWorkout;
    private View mHeader;
    /**
     * Set to true when the user is sent to ProgramDownloadActivity or a download stops while the
     * screen is gone; onResume reads it to start the video download again.
     */
    private Boolean mIsCheck = false;
    /**
     * Decides the type end() gives a newly created workout record: FREEPLAY when true, PROGRAM
     * otherwise.
     */
    private Boolean mIsTry = false;

    public static WorkoutDetailFragment newInstance(DataProgramWorkout workoutObj) {
        WorkoutDetailFragment fragment = new WorkoutDetailFragment();
        fragment.setWorkoutJsonObject(workoutObj);
        return fragment;
    }

    public void setWorkoutJsonObject(DataProgramWorkout pData){
        this.mWorkoutObject = pData;
    }

    public DataProgramWorkout getWorkoutObject(){
        return this.mWorkoutObject;
    }

    public Boolean getCheck(){
        return mIsCheck;
    }

    public void setCheck(Boolean isCheck){
        this.mIsCheck = isCheck;
    }

    public Boolean getTry(){
        return mIsTry;
    }

    public void setTry(Boolean isTry){
        this.mIsTry = isTry;
    }

    /**
     * Intent extra key for the uuid of the log created in end(), read by the player.
     */
    private final static String WORKOUT_LOG_UUID = "workout_log_uuid";
    private View view;
    private int index = 0; // saves the top most item index
    private int mTopOffset = 0; // saves the top offset of that item
    /**
     * Video file names rebuilt by downloadProgramVideos on each downloadVideos call; the task uses
     * its size as the total for progress and for the completion check.
     */
    private ArrayList<String> mArrayVideos;
    private static final String MP4_FORMAT = ".mp4";
    /**
     * Number of videos the previous pass confirmed; downloadVideos compares it with the list size
     * to choose between another pass and end().
     */
    private Integer mDownloadedVideos = 0;
    /**
     * True from the moment downloadVideos starts, so button taps don't launch a second task; the
     * stop paths in onPostExecute set it back to false.
     */
    private boolean startVideoDownloading = false;
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // When offline nothing is inflated or bound and the view field is returned as it is, which
        // is null on first creation; mDetailList then stays null, so onResume and onPause return
        // early.
        if(InternetReachabilityManager.isOnline()) {
            mDataProgramWorkout = new DataProgramWorkout();

            try {
                mDataProgramWorkout = getWorkoutObject();
            } catch (Exception unused) {
                Log.e(TAG, "JSONException: ", unused);
            }

            view = layoutInflater.inflate(com.tellalio.android.argus.R.layout.fragment_subs_workoutdetail, null);
            TextView textViewTitle = view.findViewById(R.id.toolbar_text_view_title);
            try {
                textViewTitle.setText(getWorkoutObject().workoutName);
            } catch (Exception e) {
                Log.e(TAG, "JSONException", e);
            }
            initBackArrow();

            mDetailList = view.findViewById(com.tellalio.android.argus.R.id.listview_workout_fitnessworkout);
            mHeader = getActivity().getLayoutInflater().inflate(com.tellalio.android.argus.R.layout.header_program_workout_detail, null);
            // The header is added as non-selectable, so every list position is shifted by one:
            // position 1 is exercise 0.
            mDetailList.addHeaderView(mHeader, null, false);
            mHeader.setClickable(false);

            Button mDoWorkout = view.findViewById(com.tellalio.android.argus.R.id.btnDoWorkout);

            mDoWorkout.setOnClickListener(v -> {
                if(InternetReachabilityManager.isOnline()) {
                    // Before leaving for the program download screen the check flag is set, so the
                    // onResume that follows the return continues with the videos.
                    if (!Utils.isDirFilesExist()) {
                        setCheck(true);
                        Intent intent = new Intent(getActivity(), ProgramDownloadActivity.class);
                        startActivity(intent);
                    } else {
                        // Ignored while a download pass is running; the pass count saved in
                        // mDownloadedVideos is passed in.
                        if (!startVideoDownloading)
                            downloadVideos(mDownloadedVideos);
                    }
                }else{
                    WorkoutPlansManager.getInstance().failedConnection(getActivity());
                }
            });



            TextView textViewDescription = mHeader.findViewById(com.tellalio.android.argus.R.id.cell_workout_description);
            TextView textViewWorkoutTitle = mHeader.findViewById(com.tellalio.android.argus.R.id.cell_workout_title);
            TextView textViewNumberOfExericses = mHeader.findViewById(com.tellalio.android.argus.R.id.cell_exercise_count);


            try {
                textViewDescription.setText(getWorkoutObject().workoutDescription);
                textViewWorkoutTitle.setText(getWorkoutObject().workoutName);

                mJSONArray = getWorkoutObject().getWorkoutExercises();
                if (mJSONArray != null && mJSONArray.size() > 0) {
                    // For 8 exercises the label reads "8 Ex."; with a null or empty list the
                    // layout's own text is left in place.
                    textViewNumberOfExericses.setText(mJSONArray.size() + " Ex.");
                }
            } catch (Exception e) {
                Log.e(TAG, "JSONException: ", e);
            }
        }

        return view;
    }

    /**
     * The arrow is hidden when getHideBackButton() is true, but it still receives its icon and a
     * click handler that pops the parent's stack.
     */
    private void initBackArrow() {
        CenteredCustomFontView arrow = view.findViewById(R.id.toolbar_back_arrow);
        if(getHideBackButton()) {
            arrow.setVisibility(View.GONE);
        }
        arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        arrow.setOnClickListener( v -> {
            getParent().pop();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getParent().getActiveFragment();

        if(mDetailList == null)
            return;

        // The adapter is rebuilt on every resume, which also restores the scroll position that
        // onPause saved.
        refreshData();

        // Continues a download requested before leaving for ProgramDownloadActivity or stopped
        // while the screen was gone; the flag is cleared only when online, so an offline resume
        // keeps it for the next one.
        if(getCheck() && Utils.isDirFilesExist()) {
            if(InternetReachabilityManager.isOnline()) {
                setCheck(false);
                downloadVideos(mDownloadedVideos);
            }else{
                WorkoutPlansManager.getInstance().failedConnection(getActivity());
            }
        }

        mDetailList.setOnItemClickListener((parent, view, position, id) -> {

            // position - 1 makes up for the header view at position 0.
            WorkoutExercises workoutItem = mJSONArray.get(position - 1);
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mDetailList == null)
            return;

        // The first visible row and the offset of its top edge are kept so refreshData can scroll
        // back to the same place.
        index = mDetailList.getFirstVisiblePosition();

        View v = mDetailList.getChildAt(0);

        // A partly scrolled first row has a negative top, so -40 restores the row with 40 pixels
        // hidden; an empty list gives 0.
        mTopOffset = (v == null) ? 0 : v.getTop();
    }

    /**
     * Uses index and mTopOffset, which are 0 and 0 until the first onPause.
     */
    private void refreshData() {
        mWorkoutAdapter = new WorkoutAdapter(getActivity(), mJSONArray);
        mDetailList.setAdapter(mWorkoutAdapter);
        mDetailList.setSelectionFromTop(index, mTopOffset);
    }


    /**
     * Each value in each exercise's video map that is longer than one character gets ".mp4"
     * appended, so a value "squat_01" becomes "squat_01.mp4". Duplicates are kept. An exception in
     * one exercise is logged, and the rest of that exercise's values are skipped.
     */
    private void downloadProgramVideos() {
        mArrayVideos = new ArrayList<>();
        for(int i = 0; mJSONArray != null && i < mJSONArray.size(); i++) {
            try {
                Map<String,String> exerciseVideoJson = mJSONArray.get(i).getExerciseVideoJson();
                if(exerciseVideoJson != null) {
                    for (String str : exerciseVideoJson.values()) {
                        if (str.length() > 1)
                            mArrayVideos.add(str + MP4_FORMAT);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "JSONException", e);
            }
        }
    }


    /**
     * Does nothing unless the fragment is attached and its activity isn't finishing. It stores the
     * workout, creating the record if it doesn't exist, and then writes a new log before starting
     * the player.
     */
    private void end() {
        DataFitnessWorkoutLog workoutLog = new DataFitnessWorkoutLog();
        if (ContextUtils.isAttachedToNotFinishing(this)) {
            // The current time is saved in preferences as the log date; it is read back further
            // down for readingOn.
            DateUtils.setNELogDate(new Date(),getActivity(),getString(com.tellalio.android.argus.R.string.PREFS_NAME));
            ArrayList<DataFitnessWorkoutExercise> workoutList = new ArrayList<>();
            Database database = new Database(true);
            String logUuid = mDataProgramWorkout.uuid;
            String scheduleId = WorkoutPlansManager.getInstance().getScheduleId();
            if(scheduleId != null){
                // With a schedule id the key combines both, so workout "w1" under schedule "s9"
                // becomes "w1_s9" and each schedule gets its own stored workout.
                logUuid =  String.format("%s_%s", mDataProgramWorkout.uuid, scheduleId);
            }
            DataFitnessWorkout fitnessWorkout = new DataFitnessWorkout(logUuid,database);
            // An id below 1 means no workout with this uuid was loaded, so a new record and its
            // exercises are built.
            if(fitnessWorkout.fitnessWorkoutId < 1) {
                DataFitnessWorkout newWorkout = new DataFitnessWorkout();

                newWorkout.userId = Long.parseLong("1");
                newWorkout.createdOn = DateUtils.convertToUTC(new Date(),getActivity());
                newWorkout.uuid = logUuid;
                newWorkout.workoutName = mDataProgramWorkout.workoutName;
                if(mIsTry)
                    newWorkout.workoutType = FREEPLAY;
                else
                    newWorkout.workoutType = PROGRAM;
                newWorkout.originatorUuid = "";
                // Placed one past the largest existing sort order, so it sorts after every stored
                // workout.
                newWorkout.sortOrder = newWorkout.getMaxSortOrder(database) + 1;
                newWorkout.isCircuit = true;
                newWorkout.updatedOn = DateUtils.convertToUTC(new Date(),getActivity());
                newWorkout.deletedOn = null;
                database.mDataFitnessWorkouts.add(newWorkout);

                List<WorkoutExercises> mWorkoutJSONArray = getWorkoutObject().getWorkoutExercises();
                for (int i = 0; mWorkoutJSONArray != null && i < mWorkoutJSONArray.size(); i++) {
                    DataFitnessWorkoutExercise exercise;
                    WorkoutExercises exercises = mWorkoutJSONArray.get(i);
                    exercise = new DataFitnessWorkoutExercise();

                    exercise.createdOn = DateUtils.convertToUTC(new Date(), getActivity());
                    exercise.uuid = WorkoutPlansManager.getInstance().getUUID();

                    // The sets, reps and rest values go into a HashMap, which keeps no order, so
                    // the order is stored separately under PROPTERT_PARAMS as "sets,reps,rest".
                    HashMap<String, Object> params = new HashMap<>();
                    ArrayList<String> paramsList = new ArrayList<>();
                    params.put(PROPERTY_SETS, exercises.getExerciseSets());
                    paramsList.add(PROPERTY_SETS);
                    params.put(PROPERTY_REPS, exercises.getExerciseReps());
                    paramsList.add(PROPERTY_REPS);
                    params.put(PROPERTY_REST, exercises.getExerciseRests());
                    paramsList.add(PROPERTY_REST);

                    params.put(PROPTERT_PARAMS, TextUtils.join(",", paramsList));
                    paramsList.clear();

                    exercise.workoutExercise = params;

                    exercise.exerciseType = "";
                    exercise.hname = "";
                    exercise.exerciseId = String.valueOf(exercises.getExerciseUuid());
                    exercise.type = "";
                    exercise.workoutUuid = logUuid;
                    // The loop index keeps the exercises in the workout's own order.
                    exercise.sortOrder = i;
                    exercise.updatedOn = DateUtils.convertToUTC(new Date(),getActivity());
                    exercise.deletedOn = null;
                    exercise.dirty = true;

                    database.mDataFitnessWorkoutExercises.add(exercise);
                }
            }
            // Commits the new workout and exercises, when any were added, before the exercises are
            // read back for the log.
            database.submitChanges();

            DataFitnessWorkoutExercise fitnessWorkoutExercise = new DataFitnessWorkoutExercise();

            // Each start gets a fresh log uuid, so starting the same workout again adds another
            // log rather than reusing one.
            workoutLog.uuid = WorkoutPlansManager.getInstance().getUUID();
            workoutLog.userId = Long.valueOf("1");
            workoutLog.workoutName = mDataProgramWorkout.workoutName;
            workoutLog.workout = fitnessWorkout;
            workoutLog.setTimeZone(DateUtils.getLocalTimeZoneName());
            workoutLog.setTimeZoneMap(DateUtils.getTimeZoneValue(workoutLog.getTimeZone()));
            workoutLog.workoutUuid = logUuid;

            // readingOn comes from the date saved at the top of end(), and its UTC form is derived
            // from it.
            workoutLog.readingOn = DateUtils.getNELogDate(getActivity(),getString(com.tellalio.android.argus.R.string.PREFS_NAME));
            workoutLog.readingOnUtc = DateUtils.convertToUTC(workoutLog.readingOn,getActivity());

            workoutLog.createdOn = DateUtils.convertToUTC(new Date(), getActivity());
            workoutLog.updatedOn = DateUtils.convertToUTC(new Date(),getActivity());
            workoutLog.deletedOn = null;
            // The stored exercises of fitnessWorkout become the log's exercise list.
            ArrayList<DataFitnessWorkoutExercise> workoutExercises = fitnessWorkoutExercise.getWorkoutExercisesOnWorkout(fitnessWorkout, database);
            workoutLog.setFitnessWorkout(workoutExercises);

            for (DataFitnessWorkoutExercise workoutExercise : workoutExercises) {
                if (!workoutExercise.type.equalsIgnoreCase(HEADER))
                    workoutList.add(workoutExercise);
            }
            // The second commit writes the log, so its uuid exists in the database before the
            // player receives it.
            database.mDataFitnessWorkoutLogs.add(workoutLog);
            database.submitChanges();

            // The player receives the log uuid and the workout object; the object must implement
            // Parcelable or the cast throws.
            Intent intent = new Intent(getActivity(), WorkoutPlayerActivity.class);
            intent.putExtra(WORKOUT_LOG_UUID, workoutLog.uuid);
            intent.putExtra(WORKOUT_JSONOBJECT, (Parcelable) getWorkoutObject());
            startActivity(intent);

            String label="Workout - Start";
            CleverTapEventsLogger logger = new CleverTapEventsLogger();
            logger.logWorkoutStartEvent(label, "Premium", workoutLog.workoutName, "","");

            // After the player is launched this detail screen is popped off the parent's stack;
            // this is skipped when there is no parent.
            if(getParent() != null)
                getParent().pop();
        }
    }

    /**
     * A null count starts at 0. The name list is rebuilt first. If it holds more names than the
     * count, one task receives all names and re-checks each of them; otherwise end() runs. With 5
     * videos and a pass that returns 5, the next call finds 5 > 5 false and calls end(); with no
     * videos, end() runs immediately.
     */
    private void downloadVideos(Integer  pDownloadedVideos) {
        mDownloadedVideos = pDownloadedVideos == null ? 0 : pDownloadedVideos;
        startVideoDownloading = true;
        downloadProgramVideos();
        if(mArrayVideos.size()> mDownloadedVideos) {
            String[] vids = mArrayVideos.toArray(new String[mArrayVideos.size()]);
            DownloadVideo downloadVideo = new DownloadVideo(view);
            // The task runs on the API's shared HTTP executor, not on the default AsyncTask
            // executor.
            downloadVideo.executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor, vids);
        }else{
            end();
        }
    }

    /**
     * Adapter showing the exercises of the workout
     */

    static class WorkoutAdapter extends BaseAdapter {

        /**
         * A null list passed to the constructor is replaced by an empty one, so getCount returns 0
         * rather than throwing.
         */
        private final List<WorkoutExercises> mExercisesList;
        private final Context mContext;
        private final LayoutInflater inflater;

        WorkoutAdapter(Context context, List<WorkoutExercises> exercisesList) {
            this.mContext = context;
            if (exercisesList != null)
                this.mExercisesList = exercisesList;
            else
                this.mExercisesList = new ArrayList<>();

            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mExercisesList.size();
        }

        @Override
        public Object getItem(int i) {
            return mExercisesList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // New rows inflate the cell and keep their views in a ViewHolder tag; recycled rows
            // reuse the holder instead of looking the views up again.
            if (view == null) {
                view = inflater.inflate(com.tellalio.android.argus.R.layout.cell_program_workout_detail, null);
                holder = new ViewHolder();
                holder.workoutName = view.findViewById(com.tellalio.android.argus.R.id.cell_gradient_exercise_title);
                holder.image = view.findViewById(com.tellalio.android.argus.R.id.cell_gradient_exercise_icon_image);
                holder.workoutSets = view.findViewById(com.tellalio.android.argus.R.id.cell_gradient_exercise_sets);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            try {
                WorkoutExercises jsonObject = mExercisesList.get(pos);
                // A line break goes before each "(", so "Push Up (Wide)" shows as "Push Up" above
                // "(Wide)".
                holder.workoutName.setText(jsonObject.getExerciseName().replace("(", "\n("));
                holder.workoutName.setTypeface(Typeface.DEFAULT);

                // Reads, for example, "sets:3, reps:12, rest:30".
                final String str = String.format("sets:%s, reps:%s, rest:%s", jsonObject.getExerciseSets(), jsonObject.getExerciseReps(), jsonObject.getExerciseRests());
                holder.workoutSets.setText(str);
                holder.workoutSets.setTypeface(Typeface.DEFAULT);

                String thumb = THUMB_PREFIX + jsonObject.getExerciseName() + IMAGE_FORMAT;
                Log.e(TAG, THUMBNAIL_PATH + thumb);
                // Picasso loads the thumbnail asynchronously into the row's image with a border
                // transformation; an exception anywhere in binding is logged and the row is
                // returned as bound so far.
                PicassoImageLoader.getInstance()
                        .load(THUMBNAIL_PATH + thumb)
                        .transform(new BitmapBorderTransformation(15,0))
                        .into(holder.image);

            } catch (Exception e) {
                Log.e(TAG, "JSONException", e);
            }

            return view;
        }

        class ViewHolder {
            TextView workoutName;
            ImageView image;
            TextView workoutSets;
        }
    }

    /**
     * An inner task that reads the fragment's mArrayVideos, view and activity, so its callbacks
     * act on the fragment's current state.
     */
    class DownloadVideo extends AsyncTask<String, Integer, Integer> {
        /**
         * pb and progressBar are two bars found through different R classes; both show the same
         * percentage.
         */
        private ProgressBar pb, progressBar;
        private TextView txtValue;
        /**
         * Becomes true only when a file actually has to be downloaded, so a pass that only
         * confirms existing files shows no progress.
         */
        private boolean updateUI = false;

        protected DownloadVideo(View rootView) {
            pb = rootView.findViewById(com.tellalio.android.argus.core.R.id.progressBar);
            progressBar = rootView.findViewById(com.tellalio.android.argus.R.id.pb);
            txtValue = rootView.findViewById(com.tellalio.android.argus.R.id.txtProgress);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }


        @Override
        protected void onPostExecute(Integer result) {
            Log.i(TAG, "Video download onPostExecute Called ");
            pb.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            txtValue.setVisibility(View.GONE);
            // Checked in order: screen gone, program files present but the pass stopped early,
            // program files present and all videos done, program files missing. With 6 videos and
            // a failure on the fourth, result is 3 and 3 < 6 takes the second branch.
            if(ContextUtils.isGoneOrFinishing(getActivity()))
            {
                // Stopped while the screen is gone; onResume starts the download again.
                startVideoDownloading = false;
                setCheck(true);
            }else if(Utils.isDirFilesExist() && result < mArrayVideos.size())
            {
                // The pass stopped at a failed download: the download ends here, and the button
                // starts it again.
                startVideoDownloading = false;
                WorkoutPlansManager.getInstance().failedConnection(getActivity());
            }else if(Utils.isDirFilesExist())
            {
                // result is the count from this pass, which reached the list size, so
                // downloadVideos finishes with end().
                downloadVideos(result);
            }else{
                // The program files are gone, so the user is sent to download them, with the check
                // flag set so the next onResume continues the videos.
                startVideoDownloading = false;
                setCheck(true);
                Intent intent = new Intent(getActivity(), ProgramDownloadActivity.class);
                startActivity(intent);
            }
        }


        @Override
        protected Integer doInBackground(String... params) {
            int videosDownloaded = 0;
            // Every video is saved in the same program video directory under its own file name.
            String videoPath = WorkoutPlanCache.getProgramVideoPath();
            File videoDir = new File(videoPath);

            for(String fileName : params) {
                File videoFile = new File(videoDir, fileName);
                InputStream remoteStream = null;
                FileOutputStream fs = null;
                Downloader.Response response = null;
                try {
                    // The file name is URL-encoded as UTF-8 before being appended, so "a b.mp4"
                    // becomes "a+b.mp4".
                    String videoUrl = ProgramEngine.PROGRAM_DOWNLOAD_URL + URLEncoder.encode(fileName, "UTF-8");
                    response = Utils.getResponse(videoUrl);
                    // The remote content length is the only check that a local file is complete.
                    long size = response.getContentLength();
                    if ((videoFile.exists())) {

                        Log.d(TAG, "got data size a: " + size + " for file " + fileName + " with size: " + videoFile.length());
                        // With equal sizes, for example 1048576 on both sides, the file counts as
                        // done without a download. Any other size, including an unknown length of
                        // -1, deletes the file and downloads it again.
                        if (size == videoFile.length()) {
                            // The unread response body is closed before skipping to the next file.
                            FileUtils.quietCloseStream(response.getInputStream());
                            ++videosDownloaded;
                            publishProgress(videosDownloaded);
                            continue;//file is fine, download is complete
                        }
                        videoFile.delete();
                        Log.d(TAG, "file is corrupted.. re downloading: " + fileName);
                    }

                    updateUI = true;
                    // false opens the file for overwriting rather than appending.
                    fs = new FileOutputStream(videoFile, false);

                    remoteStream = response.getInputStream();
                    int fileSize = Utils.copyStream(remoteStream, fs);
                    Log.d(TAG, "downloaded: " + fileSize + " fileSize: " + videoFile.length());
                    ++videosDownloaded;
                    publishProgress(videosDownloaded);

                } catch (Exception e) {
                    // drop the incomplete file and stop; the returned count is used to resume
                    if (videoFile.exists()) {
                        videoFile.delete();
                    }
                    // Stopping at the first failure keeps the returned count equal to the number
                    // of files finished in order, which is what onPostExecute compares with the
                    // list size.
                    break;
                } finally {
                    // Runs after every file, including skipped and failed ones, so neither stream
                    // is left open.
                    FileUtils.quietCloseStream(fs);
                    FileUtils.quietCloseStream(remoteStream);
                }
            }
            return videosDownloaded;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Nothing is shown until a real download has started or while the screen is gone.
            if(updateUI && !ContextUtils.isGoneOrFinishing(getActivity())) {
                pb.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                txtValue.setVisibility(View.VISIBLE);

                // The percentage is the count over the list size, so 3 of 8 gives 0.375, then
                // 37.5, which rounds to 38.
                float progressCount = (((float)progress[0]) + 0.0f) / ((float)mArrayVideos.size()+0.0f);
                progressCount = progressCount * 100;
                int count = Math.round(progressCount);
                pb.setProgress(count);
                progressBar.setProgress(count);

                // This looks up the same txtProgress view as txtValue, through the fragment's root
                // view.
                TextView t = (TextView) view.findViewById(com.tellalio.android.argus.R.id.txtProgress);
                t.setTextColor(Color.BLACK);
                // Shows the raw count, for example "3 of 8".
                t.setText(progress[0] + " of " + mArrayVideos.size());
            }
        }
    }

}
