/*
 * Connects the workout-plan screens to the server and to local storage through one shared
 * instance. Most methods send a request with API.getInstance().asyncCallRequest and answer through
 * a listener, saving what the server returns into the TPUserSettings object kept by
 * WorkoutPlansPreferences. That settings object is the state that getSchedule, postToServer,
 * checkState and downloadNextWorkout share. Workout logging falls back to a stored queue of
 * workout ids that processWorkoutQueue sends again later. Free-play lists and details are loaded
 * from the programs base URL while the caller's loading dialog is shown, and program lists and
 * card images are exposed as RxJava Singles, the images being fetched with Picasso inside an
 * AsyncTask and saved to a file cache.
 */
package com.tellalio.android.argus.workoutplan.globals;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.APIObject;
import com.tellalio.android.argus.api.model.ActiveScheduleData;
import com.tellalio.android.argus.api.model.DataProgramWorkouts;
import com.tellalio.android.argus.api.model.WorkoutPlanActiveScheduleModel;
import com.tellalio.android.argus.api.model.WorkoutPlanCheckStateModel;
import com.tellalio.android.argus.api.model.WorkoutPlanDownloadNextWorkoutDetailModel;
import com.tellalio.android.argus.api.model.WorkoutPlanPostServerModel;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.DataProgramWorkoutsRequest;
import com.tellalio.android.argus.api.request.FreePlayWorkoutsRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanActiveScheduleRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanCancelProgramRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanCheckStateRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanDownloadNextWorkoutDetailRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanDownloadNextWorkoutRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanLogWorkoutRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanPostServerRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanProgramsRequest;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.picasso.TellalioDownloader;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.tellalio.android.argus.workoutplan.TPUserSettings;
import com.tellalio.android.argus.workoutplan.TPprogramsExercisesImagesStorage;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;
import com.tellalio.android.argus.workoutplan.utils.ProgramImageHandler;
import com.squareup.picasso.Picasso;

import io.reactivex.Single;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.reactivestreams.Subscriber;

public class ProgramEngine
{
    private static final String LOG_TAG = "ProgramEngine";
    /**
     * Created on the first getInstance call and reused after that, so instance fields such as work
     * and success are shared by every caller.
     */
    private static ProgramEngine sharedInstance;
    /**
     * Only used to build URL_SITE, which prefixes it with the http scheme.
     */
    public static final String HOST = "static.workout-app.example";
    /**
     * Holds the same value as PROGRAM_DOWNLOAD_URL, the configured programs URL followed by the
     * assets_android/ folder.
     */
    public static final String PROGRAM_ASSET_URL = BuildConfig.WORKOUT_PROGRAMS_URL + "assets_android/";
    /**
     * Message of the exception that getSchedule passes to ScheduleListener.failure when the server
     * returns no schedule, so callers can tell that case apart from a request or parsing error by
     * comparing the message.
     */
    public static String EXCEPTION_NO_ACTIVE_SCHEDULE = "No active schedule";

    public static final String PROGRAM_DOWNLOAD_URL = BuildConfig.WORKOUT_PROGRAMS_URL + "assets_android/";

    /**
     * Base address used by fetchDataProgramWorkouts and fetchDataProgramWorkoutDetail; the
     * free-play request paths are relative to it.
     */
    public static final String PROGRAM_URL = BuildConfig.WORKOUT_PROGRAMS_URL;
    public static final String URL_SITE = "http://" + HOST;
    /**
     * Preference key written by getSubscription: set to true on subscribe and removed on
     * unsubscribe.
     */
    public static final String SUBSCRIBED = "subscribed";

    public static String assset_zip_name = "audio_assets_mp4.zip";

    public static final String ACCOUNT_ID = "1";
    /**
     * Set by the first callback in downloadNextWorkout and read by the nested details callback, so
     * it carries the downloaded workout between the two requests. Because the field is on the
     * singleton, overlapping downloads write to the same field.
     */
    DataProgramWorkout work = null;
    /**
     * Number of queued log requests still waiting for an answer in processWorkoutQueue. It is
     * static, so all calls share it, and the queue is written back only when it falls to zero or
     * below.
     */
    static int i = 0;

    private ProgramEngine()
    {
    }


    /**
     * Lazily creates the singleton on first use; later calls return the same object.
     */
    public static ProgramEngine getInstance()
    {
        if (sharedInstance == null)
        {
            sharedInstance = new ProgramEngine();
        }

        return sharedInstance;
    }


    /**
     * Fetches the active schedule and mirrors it into the stored TPUserSettings before telling the
     * listener. A schedule found leads to success with its data; no schedule clears the stored
     * schedule fields and fails with EXCEPTION_NO_ACTIVE_SCHEDULE; a request error is passed on as
     * the APIException.
     */
    public void getSchedule(final ScheduleListener schedule)
    {

        API.getInstance().asyncCallRequest(new WorkoutPlanActiveScheduleRequest(),
                new API.OnAPIAsyncResponse<WorkoutPlanActiveScheduleModel>()
                {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<WorkoutPlanActiveScheduleModel> apiRequest, WorkoutPlanActiveScheduleModel workoutPlanActiveScheduleModel)
                    {
                        Log.v(LOG_TAG, "response inside getschedule " + workoutPlanActiveScheduleModel);

                        try
                        {
                            ActiveScheduleData activeScheduleData = null;
                            // A null or empty data list counts as having no active schedule; when
                            // there are several entries, only the first is used.
                            if (workoutPlanActiveScheduleModel.getData() != null && workoutPlanActiveScheduleModel.getData().size() > 0)
                            {
                                activeScheduleData = workoutPlanActiveScheduleModel.getData().get(0);
                            }

                            if (activeScheduleData != null)
                            {
                                TPUserSettings tpus = WorkoutPlansPreferences.getInstance().getTPUserSettings();

                                DataProgram dataProgram = new DataProgram();
                                dataProgram.setProgramId(activeScheduleData.getProgramId());
                                // The server id is the decimal text of the program id, so an id of
                                // 42 is stored as "42".
                                dataProgram.serverId = String.format("%d", activeScheduleData.getProgramId());
                                dataProgram.programName = activeScheduleData.getProgramName();
                                dataProgram.programDescription = activeScheduleData.getProgramDesc();
                                tpus.setProg(dataProgram);
                                // The days value is stored as the text from its toString, not as a
                                // structured value.
                                tpus.setScheduleDays(activeScheduleData.getDays().toString());
                                tpus.setGoal(activeScheduleData.getGoal());
                                tpus.setWorkoutExperience(activeScheduleData.getExperience());
                                // The pattern matches 'Z' as a literal character, and the timestamp
                                // is read in UTC. Fractional seconds or
                                // an offset make parse() throw, and that exception reaches
                                // schedule.failure through the catch below.
                                SimpleDateFormat startDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                                startDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                // Stores the start as epoch milliseconds from getTime, the form
                                // setScheduleStartDate takes here.
                                tpus.setScheduleStartDate(startDateFormat.parse(activeScheduleData.getStartDate()).getTime());
                                tpus.setScheduleData(activeScheduleData);
                                tpus.setScheduleId(activeScheduleData.getId());
                                // Settings are saved before success is called, so a listener that
                                // reads TPUserSettings already sees the new schedule.
                                WorkoutPlansPreferences.getInstance().setTPUserSettings(tpus);

                                schedule.success(activeScheduleData);
                            }
                            else
                            {
                                // Every schedule field is set to null and saved, so an earlier
                                // schedule is not left in storage once the server reports none.
                                TPUserSettings tpUserSettings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
                                tpUserSettings.setScheduleId(null);
                                tpUserSettings.setScheduleDays(null);
                                tpUserSettings.setGoal(null);
                                tpUserSettings.setWorkoutExperience(null);
                                tpUserSettings.setScheduleData(null);
                                tpUserSettings.setProg(null);
                                tpUserSettings.setScheduleStartDate(null);
                                WorkoutPlansPreferences.getInstance().setTPUserSettings(tpUserSettings);

                                schedule.failure(new Exception(EXCEPTION_NO_ACTIVE_SCHEDULE));
                            }
                        }
                        catch (Exception e)
                        {
                            schedule.failure(e);
                        }

                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<WorkoutPlanActiveScheduleModel> workoutPlanActiveScheduleModelAPIRequest, APIException apiException)
                    {
                        Log.w(LOG_TAG, "Exception in API failure: WorkoutplanActiveSchedule", apiException);
                        schedule.failure(apiException);
                    }
                }
        );
    }


    /**
     * Sends the whole stored TPUserSettings to the schedules endpoint. The method decides the URL:
     * "POST", in any letter case, goes to the collection path, and any other method goes to the
     * path of the current schedule, so "PUT" with schedule id 17 targets
     * /programs/v1/schedules/17.
     */
    public void postToServer(String method, final POSTListener pschedule)
    {

        try
        {
            final TPUserSettings dicSettings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
            String url = null;
            if (method.equalsIgnoreCase("POST"))
                url = "/programs/v1/schedules";
            else
                url = String.format("/programs/v1/schedules/%s", WorkoutPlansManager.getInstance().getScheduleId());

            API.getInstance().asyncCallRequest(new WorkoutPlanPostServerRequest(url,
                            method, dicSettings),
                    new API.OnAPIAsyncResponse<WorkoutPlanPostServerModel>()
                    {
                        @Override
                        public void onAPIRequestSuccess(APIRequest<WorkoutPlanPostServerModel> workoutPlanPostServerModelAPIRequest, WorkoutPlanPostServerModel workoutPlanPostServerModel)
                        {
                            try
                            {
                                // A null model is reported as a generic failure. A model that is
                                // not valid reaches neither success nor failure, so the caller
                                // gets no answer in that case.
                                if (workoutPlanPostServerModel == null)
                                {
                                    if (pschedule != null)
                                    {
                                        pschedule.failure(new Exception("Error occurred"));
                                    }
                                }
                                else
                                {
                                    if (workoutPlanPostServerModel.isValid())
                                    {
                                        // The upload value is cleared and saved only once the
                                        // server accepted the data, so it stays set after a failed
                                        // or invalid post.
                                        dicSettings.setUpload(null);
                                        WorkoutPlansPreferences.getInstance().setTPUserSettings(dicSettings);

                                        if (pschedule != null)
                                        {
                                            pschedule.success(workoutPlanPostServerModel);
                                        }
                                    }
                                }
                            }
                            catch (Exception ex)
                            {
                                Log.w(LOG_TAG, "Exception while processing Success response - APIRequest<WorkoutPlanPostServerModel> ", ex);
                            }

                        }

                        // A failed request is only logged here; the listener is not called.
                        @Override
                        public void onAPIRequestFailure(APIRequest<WorkoutPlanPostServerModel> workoutPlanPostServerModelAPIRequest, APIException apiException)
                        {
                            Log.w(LOG_TAG, "APIRequestFailure WorkoutPlanPostServerRequest", apiException);
                        }
                    }
            );

        }
        catch (Exception ex)
        {
            Log.e(LOG_TAG, "Exception while post to server", ex);
            pschedule.failure(ex);
        }

    }

    /*
     *  Process the queue for workout log data which were not posted on server
     */
    public void processWorkoutQueue(final Context context)
    {
        final ArrayList array = WorkoutPlansPreferences.getInstance().getWorkoutQueue();
        // The stored queue is a raw list, and the cast treats each element as a workout id string.
        for (final String workoutId : (ArrayList<String>)array)
        {
            i++;
            logWorkout(new SubscriptionListener()
            {
                @Override
                public void success(boolean done)
                {
                    // Removal runs in the async callback, after the id has already been sent, so
                    // the list written back keeps only ids that were not confirmed.
                    array.remove(workoutId);
                    i--;
                    if (i <= 0)
                        WorkoutPlansPreferences.getInstance().addWorkoutToQueue(array.toString());
                }

                @Override
                public void failure(Exception ex)
                {
                    i--;
                    if (i <= 0)
                        WorkoutPlansPreferences.getInstance().addWorkoutToQueue(array.toString());
                }

            }, context, workoutId);
        }
    }

    /**
     * Cancels the schedule whose id WorkoutPlansManager holds when the call is made.
     */
    public void cancelProgram(final SubscriptionListener listener)
    {
        APIRequest<Boolean> cancel = new WorkoutPlanCancelProgramRequest(WorkoutPlansManager.getInstance().getScheduleId());

        API.getInstance().asyncCallRequest(cancel, new API.OnAPIAsyncResponse<Boolean>()
        {
            @Override
            public void onAPIRequestSuccess(APIRequest<Boolean> apiRequest, Boolean aBoolean)
            {
                Log.v(LOG_TAG, "response inside cancelProgram: " + aBoolean.toString());

                // The listener gets true whatever Boolean the server returned; only a request
                // failure reaches listener.failure.
                listener.success(true);

            }

            @Override
            public void onAPIRequestFailure(APIRequest<Boolean> booleanAPIRequest, APIException apiException)
            {
                Log.w(LOG_TAG, "onAPIRequestFailure exception", apiException);
                listener.failure(apiException);
            }
        });
    }


    /**
     * Asks the server for the state of the current schedule and stores the whole returned model in
     * TPUserSettings, where downloadNextWorkout reads it. Errors while storing and request errors
     * both reach listener.failure.
     */
    public void checkState(final SubscriptionListener listener)
    {
        Log.v(LOG_TAG, "schedule id check state : " + WorkoutPlansManager.getInstance().getScheduleId());
        APIRequest<WorkoutPlanCheckStateModel> workoutPlanCheckStateRequest = new WorkoutPlanCheckStateRequest(WorkoutPlansManager.getInstance().getScheduleId());
        API.getInstance().asyncCallRequest(workoutPlanCheckStateRequest, new API.OnAPIAsyncResponse<WorkoutPlanCheckStateModel>()
        {
            @Override
            public void onAPIRequestSuccess(APIRequest<WorkoutPlanCheckStateModel> workoutPlanCheckStateModelAPIRequest, WorkoutPlanCheckStateModel workoutPlanCheckStateModel)
            {
                Log.v(LOG_TAG, "onAPIRequestSuccess response : " + workoutPlanCheckStateModel.toString());
                try
                {
                    TPUserSettings tpus = WorkoutPlansPreferences.getInstance().getTPUserSettings();
                    tpus.setState(workoutPlanCheckStateModel);

                    WorkoutPlansPreferences.getInstance().setTPUserSettings(tpus);

                    listener.success(true);
                }
                catch (Exception ex)
                {
                    listener.failure(ex);
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<WorkoutPlanCheckStateModel> workoutPlanCheckStateModelAPIRequest, APIException apiException)
            {
                Log.w(LOG_TAG, "onAPIRequestFailure WorkoutPlanCheckStateRequest Exception ", apiException);
                listener.failure(apiException);
            }
        });
    }


    /**
     * Despite the name, it writes rather than reads: subscribing stores SUBSCRIBED as true and
     * unsubscribing removes the key. Both use commit, which writes synchronously and returns
     * whether the write succeeded.
     */
    public boolean getSubscription(boolean subscribe, final SubscriptionListener listener, Context context)
    {

        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.PREFS_NAME),
                Context.MODE_PRIVATE);

        if (subscribe)
        {
            // The commit result is kept in the success field and returned, but the listener gets
            // true even when the commit reports false.
            success = prefs.edit().putBoolean(SUBSCRIBED, true).commit();
            listener.success(true);
        }
        else
        {
            prefs.edit().remove(SUBSCRIBED).commit();
            // Unsubscribing always returns false and tells the listener false, whatever the remove
            // commit returned.
            success = false;
            listener.success(false);
        }

        return success;
    }

    /**
     * Holds the result of the last getSubscription call on this shared instance; getSubscription
     * is the only reader.
     */
    private boolean success = false;

    /**
     * Logs the workout that WorkoutPlansManager currently holds; without a current workout it
     * returns without calling the listener.
     */
    public void logWorkout(final SubscriptionListener listener, final Context context)
    {
        logWorkout(listener, context, null);
    }

    /**
     * With a queued id, that id is logged instead of the current workout. The schedule id is
     * always the current one from WorkoutPlansManager, and when there is neither a queued id nor a
     * current workout the method returns without calling the listener.
     */
    private void logWorkout(final SubscriptionListener listener, final Context context, final String queuedWorkoutId)
    {
        if (queuedWorkoutId == null && WorkoutPlansManager.getInstance().getCurrentWorkout() == null)
        {
            return;
        }

        String scheduleId = WorkoutPlansManager.getInstance().getScheduleId();
        String workoutId = null;
        if (WorkoutPlansManager.getInstance() == null)
            WorkoutPlansManager.initialize(context);

        // A queued id takes precedence over the current workout id.
        workoutId = queuedWorkoutId != null ? queuedWorkoutId : WorkoutPlansManager.getInstance().getCurrentWorkoutId();

        APIRequest<Boolean> logWorkout = new WorkoutPlanLogWorkoutRequest(scheduleId, workoutId);

        API.getInstance().asyncCallRequest(logWorkout, new API.OnAPIAsyncResponse<Boolean>()
        {
            @Override
            public void onAPIRequestSuccess(APIRequest<Boolean> booleanAPIRequest, Boolean aBoolean)
            {
                try
                {
                    Log.v(LOG_TAG, "onAPIRequestSuccess WorkoutPlanLogWorkoutRequest: " + aBoolean.toString());
                    final SharedPreferences prefs = context.getSharedPreferences(
                            context.getString(R.string.PREFS_NAME),
                            Context.MODE_PRIVATE);
                    final String WORKOUT_QUEUE = "workout_queue";
                    // On success the "workout_queue" key is removed from the app preferences named
                    // by PREFS_NAME; apply writes it in the background rather than blocking as
                    // commit would.
                    prefs.edit().remove(WORKOUT_QUEUE).apply();
                    listener.success(true);
                }
                catch (Exception ex)
                {
                    Log.w(LOG_TAG, "Exception while processing success response of WorkoutPlanLogWorkoutRequest ", ex);
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<Boolean> booleanAPIRequest, APIException apiException)
            {
                Log.w(LOG_TAG, "onAPIRequestFailure in WorkoutPlanLogWorkoutRequest Exception: ", apiException);

                try
                {
                    // On failure the current workout's id is added to the queue, whichever id was
                    // sent. If there is no current workout, the exception thrown here is passed to
                    // the listener in place of the APIException.
                    WorkoutPlansPreferences.getInstance().addWorkoutToQueue(WorkoutPlansManager.getInstance().getCurrentWorkout().getId());
                }
                catch (Exception ex)
                {
                    Log.e(LOG_TAG, "onAPIRequestFailure in WorkoutPlanLogWorkoutRequest Exception", ex);
                    listener.failure(ex);
                    return;
                }


                listener.failure(apiException);
            }
        });

    }


    /**
     * Depends on the state saved by checkState. When no state or no workout id is stored, nothing
     * is requested and the listener is not called. A failure of the first request is logged and
     * passed to the listener.
     */
    public void downloadNextWorkout(final SubscriptionListener listener, final Context context)
    {
        try
        {
            final TPUserSettings tpUserSettings = WorkoutPlansPreferences.getInstance().getTPUserSettings();

            if (tpUserSettings.getState() != null)
            {
                final WorkoutPlanCheckStateModel checkStateModel = tpUserSettings.getState();
                if (checkStateModel.getWorkout() != null)
                {
                    // First request: fetches the workout whose id the stored state holds; its
                    // exercises are filled in by the second request.
                    API.getInstance().asyncCallRequest(new WorkoutPlanDownloadNextWorkoutRequest(checkStateModel.getWorkout()), new API.OnAPIAsyncResponse<DataProgramWorkout>()
                    {
                        @Override
                        public void onAPIRequestSuccess(APIRequest<DataProgramWorkout> dataProgramWorkoutAPIRequest, final DataProgramWorkout dataProgramWorkout)
                        {
                            try
                            {
                                // Kept in the shared work field so the nested details callback
                                // below can finish it.
                                work = dataProgramWorkout;

                                // Second request: the details path is the workout id followed by
                                // "/details", so an id of "w7" asks for "w7/details".
                                API.getInstance().asyncCallRequest(new WorkoutPlanDownloadNextWorkoutDetailRequest(String.format("%s/details", checkStateModel.getWorkout())), new API.OnAPIAsyncResponse<WorkoutPlanDownloadNextWorkoutDetailModel>()
                                {
                                    @Override
                                    public void onAPIRequestSuccess(APIRequest<WorkoutPlanDownloadNextWorkoutDetailModel> workoutPlanDownloadNextWorkoutDetailModelAPIRequest, WorkoutPlanDownloadNextWorkoutDetailModel workoutPlanDownloadNextWorkoutDetailModel)
                                    {
                                        try
                                        {
                                            // Exercises from the details replace those of the
                                            // workout only when the details list is non-empty; an
                                            // empty or missing list leaves the workout as the
                                            // first response gave it.
                                            if (workoutPlanDownloadNextWorkoutDetailModel.getWorkoutExercises() != null && workoutPlanDownloadNextWorkoutDetailModel.getWorkoutExercises().size() > 0)
                                            {
                                                work.setWorkoutExerciseses(workoutPlanDownloadNextWorkoutDetailModel.getWorkoutExercises());
                                                workoutPlanDownloadNextWorkoutDetailModel.getWorkoutExercises();
                                            }

                                            // The settings object read at the start of
                                            // downloadNextWorkout is the one saved, so the stored
                                            // settings become that earlier copy plus this workout.
                                            tpUserSettings.setCurrentWorkout(work);
                                            WorkoutPlansPreferences.getInstance().setTPUserSettings(tpUserSettings);

                                            listener.success(true);
                                        }
                                        catch (Exception ex)
                                        {
                                            listener.failure(ex);
                                        }
                                    }

                                    @Override
                                    public void onAPIRequestFailure(APIRequest<WorkoutPlanDownloadNextWorkoutDetailModel> workoutPlanDownloadNextWorkoutDetailModelAPIRequest, APIException apiException)
                                    {
                                        Log.w(LOG_TAG, "onAPIRequestFailure  WorkoutPlanDownloadNextWorkoutRequest Exception: ", apiException);
                                        listener.failure(apiException);
                                    }
                                });

                            }
                            catch (Exception ex)
                            {
                                Log.e(LOG_TAG, "Exception while downloadNextWorkout: ", ex);
                            }
                        }

                        @Override
                        public void onAPIRequestFailure(APIRequest<DataProgramWorkout> dataProgramWorkoutAPIRequest, APIException apiException)
                        {
                            Log.e(LOG_TAG, "onAPIRequestFailure  WorkoutPlanDownloadNextWorkoutRequest Exception: ", apiException);
                            listener.failure(apiException);
                        }
                    });
                }
            }
        }
        catch (Exception ex)
        {
            Log.e(LOG_TAG, "Exception while downloadNextWorkout: ", ex);
        }
    }

    /**
     * Answer for getSchedule: success carries the schedule data, failure either the no-schedule
     * exception or the error that occurred.
     */
    public interface ScheduleListener
    {
        void success(ActiveScheduleData activeScheduleData);
        void failure(Exception ex);
    }

    /**
     * Shared by the workout, state, cancel and subscription calls; the boolean in success is true
     * except when getSubscription unsubscribes.
     */
    public interface SubscriptionListener
    {
        void success(boolean done);
        void failure(Exception ex);
    }

    /**
     * Answer for postToServer; success receives the server model, typed as the APIObject it
     * extends.
     */
    public interface POSTListener
    {
        void success(APIObject userResponse);
        void failure(Exception ex);
    }


    /**
     * Loads the free-play workout list from freeplay-workouts/freeplay_list.json under
     * PROGRAM_URL. The loading dialog is shown only when the activity is present and not
     * finishing, the caller is not paused and the handler has a dialog.
     */
    public void fetchDataProgramWorkouts(final IDataProgramWorkoutsHandler handler, Activity activity, boolean mPaused)
    {
        Uri uri = Uri.parse(PROGRAM_URL);
        if (activity != null)
            if (!activity.isFinishing())
            {
                // mPaused is the value passed in at call time; the callbacks below test this same
                // captured value, so a pause that starts during the request does not stop them
                // from updating the handler.
                if (mPaused == false)
                {
                    if (handler.getDialog() != null)
                    {
                        handler.getDialog().setMessage(handler.getContext().getString(R.string.loading));
                        handler.getDialog().show();
                    }
                }
            }

        // Making HTTP request with the provided request configuration
        DataProgramWorkoutsRequest apiRequest = new DataProgramWorkoutsRequest("freeplay-workouts/freeplay_list.json");
        API.getInstance().asyncCallRequest(uri, apiRequest, new API.OnAPIAsyncResponse<DataProgramWorkouts>()
        {
            @Override
            public void onAPIRequestSuccess(APIRequest<DataProgramWorkouts> api, DataProgramWorkouts dataProgramWorkouts)
            {
                try
                {
                    if (handler != null && mPaused == false)
                    {

                        // The handler gets the whole list from the response, and the dialog is
                        // cleared only when one exists.
                        handler.setWorkoutList(dataProgramWorkouts.getDataProgramWorkouts());

                        if (handler.getDialog() != null)
                            handler.clearDialog();
                    }
                }
                catch (Exception e)
                {
                    Log.e(LOG_TAG,"Exception :",e);
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<DataProgramWorkouts> dataProgramWorkoutsAPIRequest, APIException e)
            {
                try
                {
                    if (handler != null && mPaused == false)
                    {
                        // On failure the handler is given a null list, which it must accept as the
                        // failure signal.
                        handler.setWorkoutList(null);

                        handler.clearDialog();
                    }
                }
                catch (Exception ex)
                {
                    Log.e(LOG_TAG,"Exception :",ex);
                }
            }
        });
    }


    /**
     * Loads the full exercise list of one free-play workout. The request key is the folder plus
     * the workout uuid plus ".json", so uuid "x1" gives "freeplay-workouts/x1.json". The handler
     * must have a dialog, since it is shown before the request without a null check.
     */
    public void fetchDataProgramWorkoutDetail(final IDataProgramWorkoutsHandler handler, final DataProgramWorkout dataProgramWorkout)
    {
        final Uri uri = Uri.parse(PROGRAM_URL);
        final String s3folder = "freeplay-workouts/";
        String workoutDetailsUrlKey = s3folder + dataProgramWorkout.uuid + ".json";
        handler.getDialog().setMessage(handler.getContext().getString(R.string.loading));
        handler.getDialog().show();
        API.getInstance().asyncCallRequest(uri, new FreePlayWorkoutsRequest(workoutDetailsUrlKey, handler.getContext().getApplicationContext()), new API.OnAPIAsyncResponse<DataProgramWorkout>()
        {
            @Override
            public void onAPIRequestSuccess(APIRequest<DataProgramWorkout> dataProgramWorkoutAPIRequest, DataProgramWorkout dataProgramWorkout2)
            {

                try
                {
                    if (handler != null)
                    {
                        // The exercise list is copied into the workout object that was passed in,
                        // so the caller's object is changed in place and then handed to the
                        // handler.
                        dataProgramWorkout.exerciseList = dataProgramWorkout2.exerciseList;
                        handler.clearDialog();

                        if (handler.getContext() != null)
                            handler.onFetchDataProgramWorkoutDetails(dataProgramWorkout);
                    }
                }
                catch (Exception ex)
                {
                    Log.e(LOG_TAG,"Exception while processing  success response of FreePlayWorkoutsRequest :",ex);
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<DataProgramWorkout> dataProgramWorkoutAPIRequest, APIException e)
            {
                try
                {
                    if (handler != null)
                    {
                        handler.clearDialog();

                        // A failed request clears the dialog and lets WorkoutPlansManager report
                        // the lost connection, when the handler still has a context.
                        if (handler.getContext() != null)
                            WorkoutPlansManager.getInstance().failedConnection(handler.getContext());
                    }
                }
                catch (Exception ex)
                {
                    Log.e(LOG_TAG,"Exception while processing failure response of FreePlayWorkoutsRequest:",ex);
                }
            }
        });
    }

    /**
     * Downloads each queued image one after another on a background thread and returns the storage
     * paths of the images it saved.
     */
    private static class DownloadProgramImages extends AsyncTask<List<ExercisePackage>, Integer, List<String>> {

        private Context applicationContext;
        int total = 0;
        int i = 0;

        DownloadProgramImages(Context applicationContext) {
            // The application context is kept so that the task does not hold on to an Activity.
            this.applicationContext = applicationContext.getApplicationContext();
        }

        @Override
        protected List<String> doInBackground(List<ExercisePackage>... p) {
            // Only the first list argument is read; ImagesDownloader passes exactly one.
            final List<ExercisePackage> packagesList = p[0];
            List<String> fileNames = new ArrayList<>();
            total = packagesList.size();
            for (ExercisePackage exercisePackage : packagesList) {
                ++i;

                // Ask Picasso to go retrieve that image
                Bitmap bitmap;
                try {
                    // A new Picasso instance with the app's downloader is built for each image and
                    // shut down in the finally block, so no instance outlives its own download.
                    Picasso.Builder  builder = new Picasso.Builder(applicationContext);
                    builder.downloader(new TellalioDownloader(applicationContext));
                    Picasso picasso = builder.build();
                    try {
                        bitmap = picasso.load(exercisePackage.url).get();
                    } finally {
                        picasso.shutdown();
                    }
                } catch (IOException e) {
                    // An IOException stops the remaining downloads; because the task's result is
                    // read with get(), it reaches ImagesDownloader.execute as an
                    // ExecutionException.
                    throw new RuntimeException(e);
                }
                // If the bitmap available, save it to file cache
                if (bitmap != null) {
                    String fileName = TPprogramsExercisesImagesStorage.getStoragePath(exercisePackage.fileName);
                    WorkoutPlanCache.saveToCache(bitmap, fileName);
                    fileNames.add(fileName);
                }
            }
            return fileNames;
        }
    }

    /**
     * Bridges an API callback to a Reactive Streams subscriber: success emits the list once and
     * then completes, failure sends the APIException to onError.
     */
    private static class OnWorkoutProgramsReceived implements API.OnAPIAsyncResponse<List<DataProgram>>
    {
        private final Subscriber<? super List<DataProgram>> subscriber;

        public OnWorkoutProgramsReceived(Subscriber<? super List<DataProgram>> subscriber)
        {
            this.subscriber = subscriber;
        }

        @Override
        public void onAPIRequestSuccess(APIRequest<List<DataProgram>> listAPIRequest, List<DataProgram> dataPrograms)
        {
            subscriber.onNext(dataPrograms);
            subscriber.onComplete();
        }

        @Override
        public void onAPIRequestFailure(APIRequest<List<DataProgram>> listAPIRequest, APIException e)
        {
            subscriber.onError(e);
        }
    }

    /**
     * Collects the program images that are not yet in the file cache and downloads them. It is
     * created fresh for each downloadCardImages subscription, so its queue starts empty every
     * time.
     */
    private static class ImagesDownloader
    {
        /**
         * Holds only the images whose files are missing from the cache; execute decides from its
         * size whether any download is needed.
         */
        private final List<ExercisePackage> queue = new ArrayList<>();
        private final Context context;
        private final Subscriber<? super List<String>> subscriber;

        public ImagesDownloader(Context context, Subscriber<? super List<String>> subscriber)
        {
            this.context = context;
            this.subscriber = subscriber;
        }

        void addToDownloadQueue(String filename, String url) {
            queue.add(new ExercisePackage(filename, url));
            android.util.Log.i(LOG_TAG, "queue size : " + queue.size());
        }

        /**
         * Blocks the calling thread until every queued image is fetched, because the AsyncTask
         * result is awaited with get(). When nothing needs fetching, all expected file names are
         * emitted. After a download, only the names of newly saved images are emitted. When
         * offline, a toast is shown and the subscriber gets an error.
         */
        public void execute(List<DataProgram> list)
        {
            final List<String> fileNames = new ArrayList<>();

            // Each program with an image adds two names, the program image and its card image;
            // programs without an image, or any program when the context is null, add neither.
            for (int i = 0; i < list.size(); i++) {
                DataProgram program = list.get(i);
                if (program.programImage != null && context != null) {
                    String fileName = ProgramImageHandler.getProgramFileName(program);
                    String fileNameCard = ProgramImageHandler.getProgramFileNameCard(program);
                    fileNames.add(fileName);
                    fileNames.add(fileNameCard);
                    addToDownloadQueue(fileName);
                    addToDownloadQueue(fileNameCard);
                }
            }


            android.util.Log.i(LOG_TAG, "mQueue size is :" + queue);

            if (queue.size() > 0) {
                if(InternetReachabilityManager.isOnline()) {

                    try
                    {
                        // The task runs on the executor that API uses for HTTP tasks and is handed
                        // the queue list itself.
                        DownloadProgramImages task = new DownloadProgramImages(context);
                        List<String> exercisePackageList = task
                                .executeOnExecutor(
                                API.getInstance().mHTTPAsyncTasksExecutor,queue)
                                .get();

                        subscriber.onNext(exercisePackageList);
                        subscriber.onComplete();

                    }
                    catch (ExecutionException e)
                    {
                        subscriber.onError(e);
                    }
                    catch (InterruptedException ie)
                    {
                        subscriber.onError(ie);
                    }
                }
                else
                {
                    // When offline, nothing is downloaded: a toast is shown and the Single fails
                    // with an IOException.
                    ToastUtils.makeInfoToast(context, context.getString(R.string.message), Toast.LENGTH_LONG).show();
                    subscriber.onError(new IOException("No network connection"));
                }
            } else {
                // Nothing was missing from the cache, so every expected name from the loop is
                // emitted as already available.
                subscriber.onNext(fileNames);
                subscriber.onComplete();
            }
        }

        /**
         * Queues the file only when its cached file does not exist, using the photo URL that
         * ProgramImageHandler builds from the same file name.
         */
        public void addToDownloadQueue(String filename) {
            if (!WorkoutPlanCache.loadFromCache(filename).exists()) {
                addToDownloadQueue(filename, ProgramImageHandler.createProgramPhotoUrl(filename));
            }
        }
    }

    /**
     * The request is sent when the Single is subscribed to, and again on each new subscription.
     */
    public Single<List<DataProgram>> getPrograms()
    {
        return Single.fromPublisher(subscriber -> {
            APIRequest<List<DataProgram>> dataProgramRequest =
                    new WorkoutPlanProgramsRequest();

            API.getInstance().asyncCallRequest(
                    dataProgramRequest,
                    new OnWorkoutProgramsReceived(subscriber));
        });
    }

    /**
     * Each subscription runs ImagesDownloader.execute on the subscribing thread, which stays
     * blocked until the images are downloaded or an error is emitted.
     */
    public Single<List<String>> downloadCardImages(Context context, List<DataProgram> programs)
    {
        return Single.fromPublisher(subscriber ->
                new ImagesDownloader(context, subscriber).execute(programs));
    }
}
