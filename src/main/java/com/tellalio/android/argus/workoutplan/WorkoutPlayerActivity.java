/*
 * Plays a guided workout: for each exercise it splices audio cue clips and video clips into one
 * MP4 with mp4parser, writes it to videoPath and plays it in the VideoView, with spoken cues on a
 * second player. Cue methods set currentStage, and audioPlayerDidFinishPlaying picks the next step
 * from it: intro, exercise name, set and rep announcements, the video with counted repetitions,
 * set end, rest, then the next set or exercise. Timer tasks count elapsed time, the pre-start
 * countdown, rests and timed exercises, and every one of them is gated by the shared isPaused
 * flag. Finished sets, fit test results and a closing check-in are saved through Database,
 * CheckinSyncServiceAPI and ExerciseAPI.
 */
package com.tellalio.android.argus.workoutplan;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.tellalio.android.BaseApplication;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.WorkoutExercises;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.files.ExternalStorageFileDirectory;
import com.tellalio.android.argus.multimodule.ExerciseAPI;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.workoutplan.data.Database;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessSearchExercises;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessWorkoutLog;
import com.tellalio.android.argus.workoutplan.data.fitness.DataLogFitnessTracker;
import com.tellalio.android.argus.workoutplan.data.fitness.DataParamDetail;
import com.tellalio.android.argus.workoutplan.data.programs.DataFitnessTestLog;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;
import com.tellalio.android.argus.workoutplan.globals.ProgramEngine;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlanCache;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;
import com.tellalio.android.argus.workoutplan.model.FittestResultModel;
import com.tellalio.android.argus.workoutplan.utils.MediaPlayerEx;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.SilenceTrackImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs intent extras that carry the workout parcelable under WORKOUT_JSONOBJECT and the workout
 * log uuid under WORKOUT_LOG_UUID. onCreate reads the extras bundle without a check, so an intent
 * with no extras fails at startup.
 */
public class WorkoutPlayerActivity extends BaseFragmentActivity {

    private static final String LOG_TAG = WorkoutPlayerActivity.class.getName();

    /**
     * Stage ids stored in currentStage and matched only by the switch in
     * audioPlayerDidFinishPlaying. Only their distinctness matters; their numeric order and values
     * are not used anywhere else.
     */
    private final int KBegin = 101;
    private final int KExerciseName = 102;
    private final int KSet = 103;
    private final int KSetMaxEnd = 104;
    private final int KGetReady = 105;
    private final int KAnd = 106;
    private final int KRepsCount = 107;
    private final int KRep = 118;
    private final int KRepMaxEnd = 119;
    private final int KRepsCountEnd = 108;
    private final int KSetEnd = 109;
    private final int KNextSet = 113;
    private final int KRestStart = 110;
    private final int KRestNumber = 211;
    private final int KNextExercise = 112;
    private final int KRestSeconds = 111;
    private final int KDurationRepCount = 116;
    private final int KDurationRepCountLast = 117;
    private final int KEndWorkout = 115;

    /**
     * These keys feed getSoundFileName or name clips directly, and getResourceAtPath turns a clip
     * name into a file in the program audio folder. The exercise-name fallback clip is used
     * whenever an exercise has no name clip of its own.
     */
    private static final String PREPARE_NEXT_EXERCISE = "PREPARE_NEXT_EXERCISE";
    private static final String AUDIO_REPS_REPS = "Audio-Reps-reps";
    private static final String AUDIO_REPS_REP = "Audio-Reps-rep";
    private static final String AUDIO_EXERCISENAME = "Audio-ExerciseName";
    private static final String AUDIO_EXERCISENAME_BODYWEIGHT_SHUFFLE = "Audio-ExerciseName-Bodyweight Shuffle";

    /**
     * Keys accepted by getSoundFileName and compared case-insensitively. They are not file names:
     * most of them select a JSON array in dataSound, from which a clip name is picked at random.
     */
    private static final String WORKOUT_BEGIN = "BEGIN";
    private static final String WORKOUT_BEGIN_NEXT = "BEGIN_NEXT";
    private static final String WORKOUT_SET = "SET";
    private static final String WORKOUT_CURRENT_SET = "CURRENT_SET";
    private static final String WORKOUT_SOUND_OF = "OF";
    private static final String WORKOUT_FINISH = "WORKOUT_FINISH";
    private static final String WORKOUT_GET_READY = "GET_READY";
    private static final String WORKOUT_SOUND_SET_END = "SET_END";
    private static final String WORKOUT_SOUND_AND = "AND";
    private static final String WORKOUT_REP = "REP";
    private static final String WORKOUT_SOUND_SET_MAX = "SET_MAX";
    private static final String WORKOUT_SOUND_SET_ONE = "SET_ONE";
    private static final String WORKOUT_SOUND_REST_FOR = "REST_FOR";
    private static final String WORKOUT_SOUND_GET_READY_NEXT_SET = "GET_READY_NEXT_SET";

    /**
     * Format strings for cue clip names. In the description and tip formats the first %d is a
     * group number, found by searching downward for a "-1" variant, and the second %d is a variant
     * picked at random inside that group.
     */
    private static final String WORKOUT_AUDIO_INTRODUCTION_AGAIN = "Audio-IntroductionAgain-our next exercise is";
    private static final String WORKOUT_AUDIO_TIME_SECONDS = "Audio-Time-seconds";
    private static final String WORKOUT_AUDIO_TIME_MINUTES = "Audio-Time-minutes";
    private static final String WORKOUT_AUDIO_LASTEXERCISE = "Audio-LastExercise-%d-%d";
    private static final String WORKOUT_AUDIO_REPETITION_ENCOURAGEMENT = "Audio-RepetitionEncouragement-%d-%d";
    private static final String WORKOUT_AUDIO_NUMBER = "Audio-Number-%d";
    private static final String WORKOUT_AUDIO_INTRODUCTION = "Audio-Introduction-the first exercise is";
    private static final String WORKOUT_AUDIO_EXERCISE_NAME = "Audio-ExerciseName-%s";
    private static final String WORKOUT_AUDIO_EXERCISE_DES = "Audio-ExerciseDescription-%s-%d-1";
    private static final String WORKOUT_AUDIO_EXERCISE_DES1 = "Audio-ExerciseDescription-%s-%d-%d";
    private static final String WORKOUT_AUDIO_EXERCISE_TIP = "Audio-ExerciseTip-%s-%d-1";
    private static final String WORKOUT_AUDIO_EXERCISE_TIP1 = "Audio-ExerciseTip-%s-%d-%d";

    private static final String HEADER = "header";

    private static final String MP4_FORMAT = "mp4";
    private static final String STRING_MP4_FORMAT = "%s" + File.separator + "%s.mp4"; // a video in the videos folder

    private static String TAG = WorkoutPlayerActivity.class.getSimpleName();
    /**
     * Asset read by loadJSONFromAsset. Its MUSIC_KEY array describes the background songs through
     * the FILENAME, TITLE and ALBUM keys, and its other arrays hold the cue clip names that
     * getDataSounValues draws from.
     */
    private static String JSON_FILENAME = "musicplayer.json";
    private static String MUSIC_KEY = "music";
    private static String FILENAME = "filename";
    private static String TITLE = "title";
    private static String ALBUM = "album";

    /**
     * Intent extra keys read in onCreate: the parcelled workout and the uuid of the workout log
     * that set logs and the final check-in attach to.
     */
    private static final String WORKOUT_JSONOBJECT = "workout_jsonobject";
    private static final String WORKOUT_LOG_UUID = "workout_log_uuid";
    private static final String DEFAULT_TIMER = "00:00";

    public static final String LOOP_D = "loop%d";

    /**
     * Timer period and base handler delay, in milliseconds. Every timer ticks once per DELAY, and
     * several cues wait DELAY / 2, DELAY, DELAY * 2 or DELAY * 3 before their next step.
     */
    private static final long DELAY = 1000;

    /**
     * Replaced in onCreate by the parcelled workout. Its exerciseList is filtered into
     * dataProgramWorkoutExercises, and a non-empty fitnessTest switches every loader onto the fit
     * test path.
     */
    private DataProgramWorkout dataProgramWorkout = new DataProgramWorkout();
    private DataFitnessWorkoutLog dataFitnessWorkoutLog;

    /**
     * The exercise that is playing now. Most cue and logging methods read it, and
     * loadExerciseAtIndex may rewrite its rest value in place.
     */
    private WorkoutExercises dataProgramWorkoutExercise;
    /**
     * The playable exercises, with header rows removed by refreshData. Every index used by the
     * loaders, the progress bar and the forward and back buttons points into this list.
     */
    private ArrayList<WorkoutExercises> dataProgramWorkoutExercises;
    /**
     * 1-based set number of the current exercise. Loaders reset it to 1, incrementSetExercise
     * raises it, and WORKOUT_CURRENT_SET speaks it, so set 2 plays "Audio-Number-2".
     */
    private int currentSet;
    /**
     * Written on the UI thread and read by every timer task on the Timer threads. While it is
     * true, the tasks skip their tick, playAfterDuration keeps the cue player paused and the time
     * observer stops posting itself.
     */
    private boolean isPaused;
    /**
     * Elapsed workout seconds shown in lblTime. It also serves as a guard: a value below 1 means
     * no workout timer has been scheduled yet, and the first scheduler bumps it to 1.
     */
    private int workoutTimerCount;
    /**
     * Seconds left in the current rest. playRestNumber sets it from the exercise's rest text, and
     * UpdateTask counts it down until it drops below zero.
     */
    private int restCountDown;
    /**
     * Seconds of the countdown before the first exercise. initialize or initializeFitnessTest
     * derives it from clip lengths, and countDownReady counts it down.
     */
    private int readyCount;
    /**
     * Next repetition number to announce, 1-based. playRepsCount speaks it and wraps it back to 1
     * after the last rep.
     */
    private int repsCount;
    /**
     * Seconds left in a timed exercise. playDurationCount sets it and MyTask counts it down.
     */
    private int durationTimerCount;
    private int durationRepCount;
    private int currentStage;
    /**
     * Index into dataProgramWorkoutExercises held as a float and passed through Math.round
     * wherever it is used as an index. loadMovie sets it to -1 while the intro plays.
     */
    private float currentExerciseIndex;
    /**
     * True when another exercise follows the current one. playRest uses it to skip the rest
     * announcement after the final set of the last exercise.
     */
    private boolean hasNextExerciseInWorkout;
    /**
     * True when the exercise's reps value ends in "s", such as "30s". Timed exercises skip the
     * spoken rep count and use MyTask to count down instead.
     */
    private boolean isDurationBased = false;
    /**
     * Whether the video, not the cue player, was playing when the pause began. startPressed reads
     * it to choose which one to resume.
     */
    private boolean videoWasPlaying;
    private Timer workoutTimer;
    private Timer countTimer;
    private Timer restTimer;
    private Timer durationTimer;
    private Timer durationRepTimer;
    private Timer exerciseTimer;
    private Timer publishRepsTimer;
    /**
     * foreGroundPlayer plays cue clips and has its completion listener wired to
     * audioPlayerDidFinishPlaying. backGroundPlayer plays the music list.
     */
    private MediaPlayerEx foreGroundPlayer;
    private MediaPlayerEx backGroundPlayer;
    /**
     * Index into musicArray that incrementCounter and decrementCounter wrap within 0 to 8.
     */
    private int backgroundMusicIndex = 0;
    /**
     * Direction of the next mute-button tap: true mutes and false unmutes. It starts false, so the
     * first tap runs the unmute branch.
     */
    private boolean audioController;
    /**
     * Parsed asset JSON. It holds the cue-name arrays that getDataSounValues reads and the music
     * array.
     */
    private JSONObject dataSound;
    private JSONArray musicArray;
    /**
     * Path of the description clip for the exercise about to be introduced. initialize sets it, or
     * the loader of the previous exercise does, and loadExerciseDuringRest consumes it. "" means
     * there is no clip.
     */
    private String descriptionPath = "";
    /**
     * Sub-step counters for announcements spread across several clips. setCount walks 0 to 3
     * through "set", the current number, "of" and the total; repCount walks 0 to 1 through the rep
     * total and "rep"/"reps".
     */
    private int repCount = 0;
    private int setCount = 0;
    /**
     * Polling runnable built by timeObserver(list) once the composed video is prepared, and null
     * before that. playGetReady, startPressed and the KAnd case post it.
     */
    private Runnable timeObserver = null;

    private CleverTapEventsLogger cleverTapEventsHelper;

    /**
     * Ticks once a second while not paused. It adds one elapsed second and shows mm:ss in both
     * time labels; for example 75 gives minutes 1 (integer division already floors) and seconds
     * 15, shown as "01:15".
     */
    TimerTask workoutTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (!isPaused) {
                workoutTimerCount++;
                final int timerMinutes = (int) Math.floor(workoutTimerCount / 60);
                final int timerSeconds = workoutTimerCount - (timerMinutes * 60);
                runOnUiThread(() -> {
                    lblTime.setText(String.format("%02d:%02d", timerMinutes, timerSeconds));
                    lblTime2.setText(lblTime.getText());
                });
            }
        }
    };

    /**
     * Does the same counting in a separate instance, because a TimerTask can be scheduled only
     * once. initialize schedules workoutTimerTask while initializeFitnessTest and
     * workoutPlayerLoadExercise schedule this one, and the workoutTimerCount < 1 guard lets only
     * the first of them run.
     */
    TimerTask workouttimer = new TimerTask() {
        @Override
        public void run() {
            if (!isPaused) {
                workoutTimerCount++;
                final int timerMinutes = (int) Math.floor(workoutTimerCount / 60);
                final int timerSeconds = workoutTimerCount - (timerMinutes * 60);
                runOnUiThread(() -> {
                    lblTime.setText(String.format("%02d:%02d", timerMinutes, timerSeconds));
                    lblTime2.setText(lblTime.getText());
                });
            }
        }
    };

    private VideoView videoView;
    private TextView restLabel;
    private TextView lblExerciseName, lblExerciseName2, lblcurrentExercise, title, album;
    private TextView lblTime, lblTime2, lblCountDown, lblRestText;

    TextView lblNextUp;
    TextView lblNextExerciseValue;
    private ImageView btnForward, btnRevind, btnPlay;
    private LinearLayout progressView;
    private ImageView previos, pause, next;

    private AudioManager audioManager;
    private ImageView btnMute;
    private boolean isMute;
    /**
     * Ringer mode saved before the phone is silenced, or -1 when nothing is saved. It is saved
     * only once and restoreRingerMode puts it back.
     */
    private int savedRingerMode = -1;
    /**
     * Request code for the notification-policy settings screen. onActivityResult calls the Do Not
     * Disturb method again when this code comes back.
     */
    private static final int ON_DO_NOT_DISTURB_CALLBACK_CODE = 1007;

    private ViewGroup restView, pausedView, viewFeedback, mainView;
    private ViewGroup musicView;
    private RelativeLayout btnContinue;
    /**
     * Position in milliseconds that loadExerciseAtIndex seeks the freshly composed video to.
     */
    private final static int VIDEOSEEK_POSITION = 10;
    private TextView btnSongName;
    private Button btnBuiltIn, btnOther;

    private String repsItem, repsharditem;
    private boolean saveFitTest = false;
    /**
     * Delay in milliseconds before playAfterDuration resumes the cue player after a set or rep
     * clip is loaded.
     */
    private int postDelayedTime = 500;
    /**
     * Fit test answers collected by continuePressed and written by saveFitnessTest, which sets the
     * field to null afterwards.
     */
    private ArrayList<FittestResultModel> fittestResult = new ArrayList<>();

    private static final String FREEPLAY_PROGRAM = "from freeplay playpen";
    /**
     * Notes stored on each set log by saveRep; isTry chooses which one.
     */
    private static final String TRAINING_PROGRAM = "from training programs";

    private boolean isTry;
    private CheckIn checkIn;

    /**
     * Upper bound of the reps spinner, which offers the values 1 to 120.
     */
    private static final int MAX_SPINNER_VALUE = 120;

    /**
     * Event names stored in VideoData. timeObserver matches them with contains, so "loop3" counts
     * as a loop event.
     */
    private static final String VIDEO_START = "start";
    private static final String VIDEO_LOOP = "loop";
    private static final String VIDEO_END = "end";

    /**
     * Keys of the exercise's video map whose values are clip names inside the program video
     * folder.
     */
    private static final String WORKOUT_EXERCISE_VIDEO_START = "exercise_video_start";
    private static final String WORKOUT_EXERCISE_VIDEO_LOOP = "exercise_video_loop";
    private static final String WORKOUT_EXERCISE_VIDEO_END = "exercise_video_end";

    /**
     * Video position in milliseconds saved in onPause and sought back to in onResume.
     */
    private int lastVideoPosition;

    /**
     * The one output file that every composed movie is written to and that the VideoView reads.
     * Each new intro, exercise or rest preview overwrites it at position 0.
     */
    private String newPath = ExternalStorageFileDirectory.create().getRootDir().getAbsolutePath();
    private String videoPath = newPath + File.separator + "training_programs" + File.separator + "videos"
            + File.separator + "workout_output.mp4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The workout comes in as a parcelable, while the log is looked up again by its uuid
        // through a new Database.
        Bundle b = getIntent().getExtras();
        dataProgramWorkout = b.getParcelable(WORKOUT_JSONOBJECT);
        String dataFitnessWorkoutLogUuid = b.getString(WORKOUT_LOG_UUID);
        // If building the log fails, the error is logged and dataFitnessWorkoutLog stays null.
        // saveRep and postWorkoutLog both read it later.
        try {
            Database database = new Database();
            dataFitnessWorkoutLog = new DataFitnessWorkoutLog(database, dataFitnessWorkoutLogUuid);
        } catch (Exception exception) {
            Log.e(TAG, "JSONException", exception);
        }
        // Makes the hardware volume keys act on the music stream that the cue and music players
        // use; onKeyDown handles them as well.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        UiUtils.setupFullscreenWithTitle(this);
        // Keeps the display on for the whole workout, since the user follows the video without
        // touching the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_program_workout_player);

        cleverTapEventsHelper = new CleverTapEventsLogger();

        title = (TextView) findViewById(R.id.txttitle);
        album = (TextView) findViewById(R.id.txtalbum);
        next = (ImageView) findViewById(R.id.musicforward);
        previos = (ImageView) findViewById(R.id.musicprev);
        pause = (ImageView) findViewById(R.id.musicpause);

        // Must run before loadPlayer further down, because it fills musicArray. The song labels
        // used by loadPlayer are found just above.
        init();

        // Both players must exist before refreshData, because initialize loads the intro clip into
        // foreGroundPlayer.
        backGroundPlayer = new MediaPlayerEx();
        foreGroundPlayer = new MediaPlayerEx();

        next.setOnClickListener(nextListener);
        previos.setOnClickListener(previousListener);
        pause.setOnClickListener(pauseListener);

        lblTime = (TextView) findViewById(R.id.lblTime);
        lblTime2 = (TextView) findViewById(R.id.lblTime2);

        btnMute = (ImageView) findViewById(R.id.btnMute);
        lblRestText = (TextView) findViewById(R.id.lblRestText);
        restLabel = (TextView) findViewById(R.id.restLabel);
        lblNextUp = (TextView) findViewById(R.id.lblNextUp);
        lblcurrentExercise = (TextView) findViewById(R.id.lblcurrentExercise);
        lblNextExerciseValue = (TextView) findViewById(R.id.lblNextExerciseValue);

        videoView = (VideoView) findViewById(R.id.videoView);
        lblCountDown = (TextView) findViewById(R.id.lblCountDown);
        btnForward = (ImageView) findViewById(R.id.btnForward);
        btnRevind = (ImageView) findViewById(R.id.btnRevind);
        final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainlayout);
        mainLayout.setEnabled(true);
        pausedView = (ViewGroup) findViewById(R.id.pausedView);
        restView = (ViewGroup) findViewById(R.id.restView);
        viewFeedback = (ViewGroup) findViewById(R.id.feedbackView);
        musicView = (ViewGroup) findViewById(R.id.musicView);
        mainView = (ViewGroup) findViewById(R.id.mainView);
        btnContinue = (RelativeLayout) findViewById(R.id.continuelayout);
        btnSongName = (TextView) findViewById(R.id.txtPlayer);
        btnPlay = (ImageView) findViewById(R.id.btnPlay);
        btnBuiltIn = (Button) findViewById(R.id.btnBuiltIn);
        btnOther = (Button) findViewById(R.id.btnOther);
        progressView = (LinearLayout) findViewById(R.id.progressView);

        final RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.exitlayout);

        ImageView btnClose = (ImageView) findViewById(R.id.back);
        // Closes the music picker. When "other" music is selected it resets the label and stops
        // the built-in music, then re-enables the views that opening the picker disabled.
        btnClose.setOnClickListener((View v) -> {
            if (btnOther.isSelected()) {
                btnSongName.setText(getString(R.string.built_in_background_music));
                backGroundPlayer.stopPlayBack();
            }
            musicView.setVisibility(View.GONE);
            pausedView.setEnabled(true);
            mainView.setEnabled(true);
            mainLayout.setEnabled(true);
            layout1.setEnabled(true);
            btnSongName.setEnabled(true);
        });

        btnContinue.setOnClickListener((View v) -> continuePressed());

        // mainLayout was enabled just above, so this listener is always installed. A tap either
        // hands focus to the visible feedback form or pauses the workout.
        if (mainLayout.isEnabled()) {
            mainLayout.setOnClickListener((View v) -> {

                if (viewFeedback.getVisibility() == View.VISIBLE) {
                    mainView.setEnabled(false);
                    viewFeedback.setEnabled(true);
                } else {
                    pausePressed();
                    mainView.setEnabled(true);
                }
            });
        }

        // A tap on the main view logs a pause event with the elapsed seconds from getDuration and
        // then pauses, unless the feedback form is visible.
        mainView.setOnClickListener((View v) -> {
            if (viewFeedback.getVisibility() == View.VISIBLE) {
                mainView.setEnabled(false);
                viewFeedback.setEnabled(true);
            } else {
                cleverTapEventsHelper.logWorkoutPauseEvent("Workout - Paused", getDuration(), 0.000000);
                pausePressed();
                mainView.setEnabled(true);
                mainLayout.setEnabled(true);
            }
        });

        btnPlay.setOnClickListener((View v) -> startPressed());
        pausedView.setOnClickListener((View v) -> startPressed());

        // Toggles between muting the music stream plus silencing the ringer or Do Not Disturb, and
        // unmuting plus restoring the saved ringer mode. API 23 and above use
        // adjustSuggestedStreamVolume, while older versions use setStreamMute.
        btnMute.setOnClickListener((View v) -> {
            if (audioController) {
                isMute = true;
                requestMutePhonePermsAndMutePhone();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_MUTE, AudioManager.STREAM_MUSIC, 0);
                } else {
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                }
                btnMute.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                btnMute.setImageDrawable(
                        ResourcesCompat.getDrawable(getResources(), R.drawable.button_sound_off, getTheme()));
                audioController = false;
            } else {
                isMute = false;
                restoreRingerMode();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_UNMUTE, AudioManager.STREAM_MUSIC, 0);
                } else {
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                }
                btnMute.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                btnMute.setImageDrawable(
                        ResourcesCompat.getDrawable(getResources(), R.drawable.button_sound_on, getTheme()));
                audioController = true;
            }
        });

        btnForward.setOnClickListener((View v) -> forwardPressed());

        btnRevind.setOnClickListener((View v) -> revindPressed());

        btnSongName.setOnClickListener((View v) -> {
            musicView.setVisibility(View.VISIBLE);
            musicViewActionBar();
            pausedView.setEnabled(false);
            layout1.setEnabled(false);
            btnSongName.setEnabled(false);
            mainView.setEnabled(false);
        });

        layout1.setOnClickListener((View v) -> showDialog());

        // Order matters: "First Fit Test" and the other specific names also end in "Fit Test", so
        // the general case has to come last. Any other fit test name falls back to the middle test
        // code "fittest-ftm".
        if (dataProgramWorkout.workoutName.endsWith("First Fit Test")) {
            dataProgramWorkout.fitnessTest = "fittest-fti";
        } else if (dataProgramWorkout.workoutName.endsWith("Second Fit Test")) {
            dataProgramWorkout.fitnessTest = "fittest-ftm";
        } else if (dataProgramWorkout.workoutName.endsWith("Final Fit Test")) {
            dataProgramWorkout.fitnessTest = "fittest-ftl";
        } else if (dataProgramWorkout.workoutName.endsWith("Fit Test")) {
            dataProgramWorkout.fitnessTest = "fittest-ftm";
        }

        lblExerciseName = (TextView) findViewById(R.id.lblExerciseName);
        lblExerciseName2 = (TextView) findViewById(R.id.lblExerciseName2);
        lblExerciseName.setText(dataProgramWorkout.workoutName);
        lblExerciseName2.setText(dataProgramWorkout.workoutName);

        // Spinners on the fit test feedback form: reps achieved, and difficulty from the three
        // strings below.
        Spinner spinnerReps = (Spinner) findViewById(R.id.repsspinner);
        Spinner spinnerHardEasy = (Spinner) findViewById(R.id.spinner);
        List<String> categories = new ArrayList<String>();
        // Reps choices "1" to "120" stored as text. saveRep and saveFitnessTest parse the chosen
        // one back to an int.
        for (int i = 1; i <= MAX_SPINNER_VALUE; i++) {
            categories.add("" + i);
        }
        // list2 is for hard/easy category array.
        List<String> list2 = new ArrayList<>();
        list2.add(getString(R.string.too_easy)); // 0
        list2.add(getString(R.string.just_right)); // 1
        list2.add(getString(R.string.brutal)); // 2

        // Each listener stores only the selected text. continuePressed reads repsItem and
        // repsharditem when the user confirms the form.
        spinnerReps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                repsItem = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerHardEasy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                repsharditem = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, categories);
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, R.layout.spinner_item, list2);
        spinnerReps.setAdapter(dataAdapter);
        spinnerHardEasy.setAdapter(dataAdapter2);

        // Builds the exercise list and starts the intro, then starts the first background song.
        refreshData();
        loadPlayer(backgroundMusicIndex);

        // Allows saveFitnessTest to run once; save checks this flag before writing fit test logs.
        saveFitTest = false;
    }

    /**
     * Silences the phone while the workout is muted. Below API 23 it saves the ringer mode once
     * and sets it to silent; from API 23 on it hands off to the Do Not Disturb path. A
     * SecurityException is logged and the mute continues.
     */
    private void requestMutePhonePermsAndMutePhone() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                AudioManager audioManager = (AudioManager) getApplicationContext().
                        getSystemService(Context.AUDIO_SERVICE);
                if (savedRingerMode < 0) {
                    savedRingerMode = audioManager.getRingerMode();
                }
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestDoNotDisturbPermissionOrSetDoNotDisturbApi23AndUp();
            }
        } catch (SecurityException e) {
            Log.e(LOG_TAG, e);
        }
    }

    /**
     * Needs notification-policy access. With access it saves the ringer mode once and silences it;
     * without access it tries the interruption filter and then opens the access settings screen.
     */
    private void requestDoNotDisturbPermissionOrSetDoNotDisturbApi23AndUp() {
        // Returns at once up to and including API 23, so together with the caller's branch this
        // body only runs on API 24 and above.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.getCurrentInterruptionFilter();
        // With access granted, the ringer mode is saved only if none is saved yet, so
        // restoreRingerMode puts back the mode that was in place before the first mute.
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            AudioManager audioManager = (AudioManager) getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            if (savedRingerMode < 0) {
                savedRingerMode = audioManager.getRingerMode();
            }
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else {
            // Without access, setInterruptionFilter may throw SecurityException, which is logged.
            // The settings screen opens next, and on return onActivityResult calls this method
            // again to apply the mute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    notificationManager.getCurrentInterruptionFilter();
                    notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
                } catch (SecurityException e) {
                    Log.e(LOG_TAG, e);
                }
            }

            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            startActivityForResult(intent, ON_DO_NOT_DISTURB_CALLBACK_CODE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (isMute) {
                    volumeMute();
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (isMute) {
                    volumeMute();
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Keeps the music stream silent. API 23 and above use ADJUST_MUTE, while older versions set
     * the volume to 0.
     */
    private void volumeMute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE,
                    AudioManager.FLAG_SHOW_UI);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (WorkoutPlansManager.getInstance() == null) {
            WorkoutPlansManager.initialize(this);
        }
        if (lastVideoPosition > 0) {
            videoView.seekTo(lastVideoPosition);
        }
    }

    /**
     * Resumes the built-in music only when "other" music is not selected and the user has not
     * paused the music; otherwise it does nothing. It also shows the pause icon on the music
     * button.
     */
    void playBackgroundMusic() {
        if (!btnOther.isSelected() && !backgroundMusicPaused) {
            final Resources.Theme theme = getTheme();
            final Drawable pauseImage = ResourcesCompat
                    .getDrawable(getResources(), R.drawable.landscape_music_pause, theme);
            if (pause != null) {
                pause.setImageDrawable(pauseImage);
            }
            backGroundPlayer.resumePlayBack();
        }
    }

    /**
     * Drives the cue sequence. When the cue player finishes a clip, the stage set by the method
     * that started it picks the next step. Rep-based path: begin, exercise name, set announcement,
     * rep total, then playGetReady starts the video; the video's end calls playSetEnd, which leads
     * to rest or the next set. Stages without a case here, such as KRepsCount, end the chain.
     */
    MediaPlayer.OnCompletionListener audioPlayerDidFinishPlaying = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer arg0) {
            switch (currentStage) {
                case KBegin:
                    playExerciseName();
                    break;
                // Resets both sub-step counters, so a new exercise's set announcement starts with
                // the word "set" and its rep announcement starts with the number.
                case KExerciseName:
                    setCount = 0;
                    repCount = 0;
                    playInitalizeSet();
                    break;
                case KSet:
                    playInitalizeSet();
                    break;
                // The set announcement is finished. A timed exercise goes straight to the video
                // and countdown; a rep-based one first speaks its rep total, e.g. "12", then
                // "reps".
                case KSetMaxEnd:
                    if (isDurationBased) {
                        playGetReady();
                    } else {
                        repCount = 0;
                        playInitalizeRep();
                    }
                    break;
                case KRep:
                    playInitalizeRep();
                    break;
                // After the rep word, the video starts and the time observer begins counting
                // repetitions.
                case KRepMaxEnd:
                    playGetReady();
                    break;
                case KGetReady:
                    if (!isDurationBased) {
                        lblCountDown.setText(String.format("%d/%d", repsCount, getExerciseReps()));
                    }
                    break;
                case KAnd:
                    //Exit rep Sound function
                    repsCount = 1;
                    videoView.start();
                    videoView.postDelayed(timeObserver, 100L);
                    break;
                case KRepsCountEnd:
                    playSetEnd(true);
                    break;
                // Set done. A timed exercise in a fit test stops here and shows the feedback form,
                // which continuePressed resumes. Otherwise a rest of exactly "0s" (any case) moves
                // straight on, and any other rest value is announced by playRest.
                case KSetEnd:
                    if (isDurationBased && dataProgramWorkout.fitnessTest != null
                            && dataProgramWorkout.fitnessTest.length() > 0) {
                        viewFeedback.setVisibility(View.VISIBLE);
                        lblTime.setVisibility(View.GONE);
                        btnMute.setVisibility(View.GONE);
                        btnMute.setAlpha(0.0f);
                        lblCountDown.setVisibility(View.GONE);
                    } else if (dataProgramWorkoutExercise.getExerciseRests().equalsIgnoreCase("0s")) {
                        incrementSetExercise();
                    } else {
                        playRest();
                    }
                    break;
                case KNextSet:
                    playInitalizeSet();
                    break;
                // Order of the rest announcement: the "rest for" clip, then the number of seconds,
                // then the seconds or minutes word.
                case KRestStart:
                    playRestNumber();
                    break;
                // Last clip of the rest announcement. The rest itself ends through UpdateTask, not
                // through audio.
                case KRestSeconds:
                    foreGroundPlayer.stopPlayBack();
                    break;
                // A next-exercise clip has finished, so the exercise intro cue plays.
                case KNextExercise:
                    playBeginExercise();
                    break;
                case KRestNumber:
                    playRestSeconds();
                    break;
                // The finish clip has ended: save(true) writes the logs and closes the activity.
                case KEndWorkout:
                    save(true);
                    break;
                case KDurationRepCount:
                    //Duration repetition count sound
                    foreGroundPlayer.stopPlayBack();
                    break;
                case KDurationRepCountLast:
                    //Duration repetition count exit sound
                    foreGroundPlayer.stopPlayBack();
                    int objectValue = getExerciseReps();
                    if (durationRepCount > objectValue){
                        if (durationRepTimer != null) {
                            durationRepTimer.cancel();
                            durationRepTimer = null;
                        }
                        playSetEnd(true);
                    }
                    break;
            }
        }
    };

    /**
     * Shows the song at _counter from musicArray and switches the background player to its file. A
     * JSON error, such as an index past the array, is logged and nothing changes. Player errors
     * are logged separately, so the labels may update even when the track fails to load.
     */
    void loadPlayer(int _counter) {
        try {
            JSONObject song = musicArray.getJSONObject(_counter);
            title.setText(song.getString(TITLE));
            album.setText(song.getString(ALBUM));
            if (song.getString(TITLE) != null) {
                if (btnOther.isSelected()) {
                    btnSongName.setText(getString(R.string.tap_to_select));
                } else {
                    btnSongName.setText(getString(R.string.now_playing) + song.get(TITLE));
                }
            }

            // Songs sit in the program audio folder as FILENAME plus ".mp4".
            String soundFilePath = WorkoutPlanCache.getProgramAudioPath() + File.separator +
                    song.getString(FILENAME) + ".mp4";
            try {
                backGroundPlayer.changeTrack(soundFilePath);
                // Music plays at 0.05 of full volume, well below the cue player. The completion
                // listener then moves on to the next song.
                backGroundPlayer.setVolume(0.05f, 0.05f);
                playBackgroundMusic();
                backGroundPlayer.setOnCompletionListener(musicCompListener);
            } catch (Exception e) {
                Log.e(TAG, "Exception", e);
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: ", e);
        }
    }

    /**
     * Stops the music. loadPlayer then loads the next track into the same player.
     */
    void unloadPlayer() {
        backGroundPlayer.stopPlayBack();
    }

    /**
     * Set when the user pauses the music. It stops startPressed and the other callers of
     * playBackgroundMusic from resuming the music until the user plays or skips again.
     */
    private boolean backgroundMusicPaused = false;
    //Plays the next background song when the current one finishes
    MediaPlayer.OnCompletionListener musicCompListener = (MediaPlayer arg0) -> {
            // Advances with wraparound: index 8 goes back to 0.
            backgroundMusicIndex = incrementCounter(backgroundMusicIndex, 8, 0);
            unloadPlayer();
            loadPlayer(backgroundMusicIndex);
    };
    /**
     * Steps back with wraparound, from 0 to 8. It clears the user pause so loadPlayer's
     * playBackgroundMusic starts the new song.
     */
    View.OnClickListener previousListener = (View v) -> {
            backgroundMusicIndex = decrementCounter(backgroundMusicIndex, 0, 8);
            backgroundMusicPaused = false;
            unloadPlayer();
            loadPlayer(backgroundMusicIndex);
    };
    //Next button click
    View.OnClickListener nextListener = (View v) -> {
            // Advances with wraparound and clears the user pause, the same way the previous button
            // does.
            backgroundMusicIndex = incrementCounter(backgroundMusicIndex, 8, 0);
            backgroundMusicPaused = false;
            unloadPlayer();
            loadPlayer(backgroundMusicIndex);
    };
    //Pause button listener
    View.OnClickListener pauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Resources.Theme theme = v.getContext().getTheme();
            // Pausing the music also pauses the cue player, but resuming here restarts only the
            // music.
            if (backGroundPlayer.isPlaying()) {
                Drawable playImage = ResourcesCompat
                        .getDrawable(getResources(), R.drawable.landscape_music_play, theme);
                pause.setImageDrawable(playImage);
                backGroundPlayer.pausePlayBack();
                foreGroundPlayer.pausePlayBack();
                backgroundMusicPaused = true;
            } else {
                Drawable pauseImage = ResourcesCompat
                        .getDrawable(getResources(), R.drawable.landscape_music_pause, theme);
                pause.setImageDrawable(pauseImage);
                backgroundMusicPaused = false;
                playBackgroundMusic();
            }
        }
    };

    /**
     * Shows the paused overlay and pauses both players and the video. Setting isPaused stops the
     * timer tasks and the time observer on their next tick.
     */
    void pausePressed() {

        pausedView.setVisibility(View.VISIBLE);
        lblTime.setVisibility(View.GONE);
        btnMute.setVisibility(View.GONE);
        btnMute.setAlpha(0.0f);
        foreGroundPlayer.pausePlayBack();
        backGroundPlayer.pausePlayBack();

        if (videoView != null) {
            // This records whether the video was playing when the pause began. startPressed uses it
            // to resume the video rather than the cue player.
            if (!isPaused) {
                videoWasPlaying = videoView.isPlaying();
            }
            videoView.pause();
        }

        isPaused = true;
    }

    /**
     * Converts lblTime's "mm:ss" text into seconds; for example "01:15" gives 1*60 + 15 = 75.
     * Minutes above 99 still parse, since the split uses the colon and not fixed widths.
     */
    private int getDuration() {
        String time = lblTime.getText().toString();
        final String[] timer = time.split("\\:");
        int timerMinutes = Integer.valueOf(timer[0]);
        int timerSeconds = Integer.valueOf(timer[1]);

        return (timerMinutes * 60) + timerSeconds;
    }

    /**
     * Skips to the next exercise if one exists. The new exercise loads and then stays paused until
     * the user presses play. A timed exercise also has its countdown restarted with the full
     * duration.
     */
    void forwardPressed() {
        if (dataProgramWorkoutExercises.size() > currentExerciseIndex + 1) {
            loadExerciseAtIndex(Math.round(currentExerciseIndex + 1));
            pausePressed();

            if (isDurationBased) {
                if (durationTimer != null) {
                    durationTimer.cancel();
                    durationTimer = null;
                }
                playDurationCount();
            }

        }
    }

    /**
     * Goes back one exercise, using the same load, pause and countdown restart as forwardPressed.
     * During the intro the index is -1, so this does nothing.
     */
    void revindPressed() {
        if (currentExerciseIndex - 1 >= 0) {
            loadExerciseAtIndex(Math.round(currentExerciseIndex - 1));
            pausePressed();

            if (isDurationBased) {
                if (durationTimer != null) {
                    durationTimer.cancel();
                    durationTimer = null;
                }
                playDurationCount();
            }
        }
    }

    /**
     * Cyclic counters: decrementCounter(0, 0, 8) gives 8 and incrementCounter(8, 8, 0) gives 0;
     * every other value moves by one.
     */
    private int decrementCounter(int counter, int lowerLimit, int upperLimit) {
        return (counter > lowerLimit) ? --counter : upperLimit;
    }

    private int incrementCounter(int counter, int upperLimit, int lowerLimit) {
        return (counter < upperLimit) ? ++counter : lowerLimit;
    }

    /**
     * Reads the whole asset into a UTF-8 string using available() as its size. It returns null if
     * the asset cannot be read.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {

            InputStream is = getAssets().open(JSON_FILENAME);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            Log.e(TAG, "IOEception : ", ex);
            return null;
        }
        return json;
    }

    /**
     * Parses the asset JSON into dataSound and musicArray. A parse error is logged, and those
     * fields stay null.
     */
    void init() {
        try {
            String data = loadJSONFromAsset();
            dataSound = new JSONObject(data);
            musicArray = dataSound.getJSONArray(MUSIC_KEY);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException ", e);
        }
        // With isTry false, save logs through ProgramEngine and saveRep tags each set with the
        // training-program note.
        isTry = false;

    }

    /**
     * Hides the paused overlay and resumes whichever of the video (with its time observer) and the
     * cue player was active. Background music resumes as well, subject to playBackgroundMusic's
     * checks.
     */
    void startPressed() {
        pausedView.setVisibility(View.GONE);
        lblTime.setVisibility(View.VISIBLE);
        btnMute.setVisibility(View.VISIBLE);
        btnMute.setAlpha(1.0f);
        lblCountDown.setVisibility(View.VISIBLE);

        if (videoWasPlaying) {
            videoView.start();
            videoView.postDelayed(timeObserver, 100L);
        } else {
            foreGroundPlayer.resumePlayBack();
        }
        playBackgroundMusic();
        isPaused = false;
    }

    /**
     * Keeps every exercise whose object type is null or anything other than "header" (any case),
     * in workout order, and then starts the fit test intro or the normal intro.
     */
    void refreshData() {
        hasNextExerciseInWorkout = false;
        dataProgramWorkoutExercises = new ArrayList<WorkoutExercises>();
        if (dataProgramWorkout.exerciseList != null) {
            for (int i = 0; i < dataProgramWorkout.exerciseList.size(); i++) {
                WorkoutExercises dataProgramWorkoutExercise = dataProgramWorkout.exerciseList.get(i);
                if (dataProgramWorkoutExercise.getObjectType() != null) {
                    if (!dataProgramWorkoutExercise.getObjectType().equalsIgnoreCase(HEADER)) {
                        dataProgramWorkoutExercises.add(dataProgramWorkoutExercise);
                    }
                } else {
                    dataProgramWorkoutExercises.add(dataProgramWorkoutExercise);
                }
            }
        }
        if (dataProgramWorkout.fitnessTest != null && dataProgramWorkout.fitnessTest
                .length() > 0) {
            initializeFitnessTest(); // first, middle or last fit test
        } else {
            initialize();
        }

    }

    /**
     * Cancels every timer except the workout timer and resets the rest label. onDestroy and the
     * end-of-workout branches cancel the workout timer separately, so elapsed time keeps running
     * across exercises.
     */
    void stopTimers() {
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
        if (exerciseTimer != null) {
            exerciseTimer.cancel();
            exerciseTimer = null;
        }
        if (restTimer != null) {
            restTimer.cancel();
            restTimer = null;
        }
        if (durationTimer != null) {
            durationTimer.cancel();
            durationTimer = null;
        }
        if (durationRepTimer != null) {
            durationRepTimer.cancel();
            durationRepTimer = null;
        }

        if (publishRepsTimer != null) {
            publishRepsTimer.cancel();
            publishRepsTimer = null;
        }

        restLabel.setText(DEFAULT_TIMER);
    }

    /**
     * Starts a normal workout. It shows the rest overlay, starts the elapsed timer once, and
     * composes an intro movie: an intro clip, the first exercise's name and description audio, and
     * its loop video. loadMovie then runs the ready countdown that leads to exercise 0. Any
     * exception is logged and the intro is not built.
     */
    void initialize() {
        lblTime.setVisibility(View.GONE);
        btnMute.setVisibility(View.GONE);
        btnMute.setAlpha(0.0f);
        restView.setVisibility(View.VISIBLE);
        lblRestText.setVisibility(View.GONE);
        stopTimers();

        if (workoutTimerCount < 1) {
            workoutTimerCount++;
            workoutTimer = new Timer();
            workoutTimer.scheduleAtFixedRate(workoutTimerTask, 0, DELAY);
        }
        // The begin cue is loaded only if its file exists; playBeginExercise plays the begin cue
        // again later.
        String introSoundFilePath = getSoundFileName(WORKOUT_BEGIN);
        String soundFilePath = getResourceAtPath(introSoundFilePath, MP4_FORMAT);
        try {
            final boolean sourceFileExists = WorkoutPlansManager.getInstance()
                    .fileExistsAtPath(soundFilePath);
            if (sourceFileExists) {
                foreGroundPlayer.changeTrack(soundFilePath);
            }

            // Assumes at least one exercise. With an empty list, get(0) throws, and the catch at
            // the end logs it.
            dataProgramWorkoutExercise = dataProgramWorkoutExercises.get(0);
            currentExerciseIndex = 0;
            String exerciseName = dataProgramWorkoutExercise.getExerciseName();
            lblExerciseName.setText(exerciseName);
            lblExerciseName.setVisibility(View.GONE);
            lblExerciseName2.setText(lblExerciseName.getText());
            lblcurrentExercise.setText(getString(R.string.current_exercise));
            lblNextUp.setVisibility(View.VISIBLE);

            // Undoes the "\n(" line break used in the labels, so the "first exercise" sentence
            // shows the name on one line.
            String string=lblExerciseName.getText().toString();
            String string2=string.replace("\n(","(");
            lblNextUp.setText(String.format(getString(R.string.first_exercise),string2));
            Handler handler = new Handler();

            // The "first exercise" line is hidden 3 seconds later.
            handler.postDelayed(() -> {
                hideNextUp();
            }, DELAY * 3);
            lblNextExerciseValue.setText("");
            hasNextExerciseInWorkout = false;
            // Fills in the "next" label and flag from the second exercise, if there is one.
            if (dataProgramWorkoutExercises.size() > 1) {
                WorkoutExercises dataProgramWorkoutExercise2 = dataProgramWorkoutExercises.get(1);
                if (dataProgramWorkoutExercise2 != null) {
                    lblNextExerciseValue.setText(dataProgramWorkoutExercise2.getExerciseName().replace("(", "\n("));
                    hasNextExerciseInWorkout = true;
                }
            }

            dataProgramWorkoutExercise = dataProgramWorkoutExercises.get(0);
            String exerciseNam = dataProgramWorkoutExercise.getExerciseName().trim();
            int max = 1;
            String introEx = null;
            // Minimum countdown of 10 seconds, raised below if the description clip is long.
            readyCount = 10;
            int i1 = 0;
            // Looks for group 2 and then group 1 of the description clips. If neither "-N-1" file
            // exists, the loop ends with i1 at 0 and no description is used.
            for (i1 = 2; i1 >= max; i1--) {
                introEx = getResourceAtPath(String.format(WORKOUT_AUDIO_EXERCISE_DES, exerciseNam, i1), MP4_FORMAT);
                if (WorkoutPlansManager.getInstance().fileExistsAtPath(introEx)) {
                    break;
                }
            }
            if (i1 > 0) {
                // Picks a variant between 1 and max(i1 - 1, 1), which is 1 for both group 2 and
                // group 1.
                int randomNum = new Random().nextInt(Math.max(i1 - 1, 1)) + 1;
                descriptionPath = getResourceAtPath(String.format(WORKOUT_AUDIO_EXERCISE_DES1, exerciseNam, i1, randomNum), MP4_FORMAT);
                if (WorkoutPlansManager.getInstance().fileExistsAtPath(descriptionPath)) {
                    Track clonedTrack = getAudioTrack(descriptionPath);
                    if (clonedTrack != null) {
                        double soundTime = getTrackTime(clonedTrack);
                        // The countdown must last at least the clip length plus 5 seconds. For
                        // example, a 7.4 s clip gives 12.4 > 10, so readyCount becomes
                        // nextCeil(7.4, 5) = 5 * ceil(12.4 / 5) = 15.
                        if (readyCount < soundTime + 5) {
                            readyCount = (int) nextCeil(soundTime, 5);
                        }

                    }
                } else {
                    descriptionPath = "";
                }
            }

            final String workoutVideoLoopUrl = dataProgramWorkoutExercise.getExerciseVideoValue(WORKOUT_EXERCISE_VIDEO_LOOP);
            String videoLoopFilePath = "";
            if (workoutVideoLoopUrl.length() > 0) {
                videoLoopFilePath = String.format(STRING_MP4_FORMAT, WorkoutPlanCache.getProgramVideoPath(), workoutVideoLoopUrl);
            }


            // Audio runs intro, exercise name (or the fallback clip) and description; the video
            // repeats the loop clip once per rep.
            LinkedList<Track> videos = new LinkedList<Track>();
            LinkedList<Track> sounds = new LinkedList<Track>();

            String workoutIntroxtionSoundPath = getResourceAtPath(WORKOUT_AUDIO_INTRODUCTION, MP4_FORMAT);
            Track soundIntroductionTrack = getAudioTrack(workoutIntroxtionSoundPath);
            if (soundIntroductionTrack != null) {
                sounds.add(soundIntroductionTrack);
            }
              /*
                Workout name from introduction
                */
            String fileName = String.format(WORKOUT_AUDIO_EXERCISE_NAME, dataProgramWorkoutExercise.getExerciseName());
            // Append path
            String filePath = getResourceAtPath(fileName, MP4_FORMAT);
            final boolean fileExists = WorkoutPlansManager.getInstance().fileExistsAtPath(filePath);
            if (fileExists) {
                Track clonedTrack = getAudioTrack(filePath);
                if (clonedTrack != null) {
                    sounds.add(clonedTrack);
                }
            } else {
                String bodyweightShuffle = getResourceAtPath(AUDIO_EXERCISENAME_BODYWEIGHT_SHUFFLE, MP4_FORMAT);
                Track bodyweightShuffleTrack = getAudioTrack(bodyweightShuffle);
                if (bodyweightShuffleTrack != null) {
                    sounds.add(bodyweightShuffleTrack);
                }
            }

            if (descriptionPath.length() > 0) {
                boolean fileExist = WorkoutPlansManager.getInstance().fileExistsAtPath(descriptionPath);
                if (fileExist) {
                    Track descriptionTrack = getAudioTrack(descriptionPath);
                    if (descriptionTrack != null) {
                        sounds.add(descriptionTrack);
                    }
                }
            }

            if (videoLoopFilePath.length() > 0) {
                final Track videoTrack = getVideoTrack(videoLoopFilePath);
                // The count comes from the reps text with "s" removed, so "45s" adds 45 copies.
                // Text with other letters makes parseInt throw, and the outer catch logs it.
                for (int i = 1; i <= Integer.parseInt(dataProgramWorkoutExercise.getExerciseReps().replace("s", "")); i++) {
                    videos.add(videoTrack);
                }
            }
            loadMovie(sounds, videos);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    //Load movie
    private void loadMovie(List<Track> sounds, List<Track> videos) {
        // AppendTrack joins each list end to end, giving the movie one audio track and one video
        // track. The movie is written over videoPath and loaded into the VideoView.
        Movie m = new Movie();

        try {
            m.addTrack(new AppendTrack(sounds.toArray(new Track[sounds.size()])));
            m.addTrack(new AppendTrack(videos.toArray(new Track[videos.size()])));
            IsoFile out = new DefaultMp4Builder().build(m);
            FileChannel fc = new RandomAccessFile(videoPath, "rw").getChannel();
            fc.position(0);
            out.getBox(fc);
            fc.close();
            Uri imageUri = Uri.parse(videoPath);
            videoView.setVideoURI(imageUri);
            // Cancels any earlier countdown timer before the ready countdown is scheduled.
            if (countTimer != null) {
                countTimer.cancel();
                countTimer = null;
            }

            countTimer = new Timer();

            countTimer.scheduleAtFixedRate(countDownReady, 0, DELAY);
            // While the intro plays the index is -1, so playBeginExercise picks the first-exercise
            // intro, forwardPressed loads exercise 0, and revindPressed does nothing.
            currentExerciseIndex = -1;
            videoView.start();

        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
        }
    }

    /**
     * Counts readyCount down once a second while not paused, showing mm:ss on the rest label. At
     * zero it cancels itself and loads exercise 0 on the UI thread. For example, 15 shows 00:15
     * down to 00:00 and loads on the 16th tick, 15 s after the start.
     */
    TimerTask countDownReady = new TimerTask() {
        @Override
        public void run() {
            if (!isPaused) {
                if (readyCount <= 0) {
                    countTimer.cancel();
                    this.cancel();
                    countDownReady = null;
                    readyCount = 0;
                    countTimer = null;
                    runOnUiThread(() -> loadExerciseAtIndex(0));
                }
                final int minutes = (int) Math.floor(readyCount / 60);
                final int seconds = (readyCount) - (minutes * 60);
                String restCountDownText = String.format("%02d:%02d", minutes, seconds);
                runOnUiThread(() -> restLabel.setText(restCountDownText));
                readyCount--;
            }
        }
    };
    //GET AUDIO TRACK FUNCTION
    private Track getAudioTrack(String filePath) {
        Track audiotrack = null;
        try {
            Movie clip;
            FileInputStream audioClipStream = new FileInputStream(filePath);
            clip = MovieCreator.build(audioClipStream.getChannel());
            for (Track t : clip.getTracks()) {
                if (t.getHandler().equals("soun")) {
                    audiotrack = t;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "exception", e);
        }
        return audiotrack;
    }

    //Get video track
    private Track getVideoTrack(String filePath) {
        Track videotrack = null;
        if (filePath != null) {
            try {
                //load the videos file
                Movie clip;
                FileInputStream audioClipStream = new FileInputStream(filePath);
                clip = MovieCreator.build(audioClipStream.getChannel());
                for (Track t : clip.getTracks()) {
                    if (t.getHandler().equals("vide")) {
                        videotrack = t;
                        break;
                    }
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "FileNotFoundException", e);
            } catch (IOException e) {
                Log.e(TAG, "IOException", e);
            }
        }
        return videotrack;
    }

    //Track time
    private double getTrackTime(Track track) {
        int count = 0;
        double time = 0.0;
        while (count < track.getDecodingTimeEntries().size()) {
            TimeToSampleBox.Entry entry = track.getDecodingTimeEntries().get(count);
            for (int i = 0; i < entry.getCount(); i++) {
                time += (double) entry.getDelta() / track.getTrackMetaData().getTimescale();
            }
            count++;
        }
        return time;
    }

    /**
     * Hides the label by alpha rather than by visibility, which is why initializeFitnessTest sets
     * the alpha back to 1 before showing it.
     */
    void hideNextUp() {
        lblNextUp.setAlpha(0.0f);
    }

    private String getResourceAtPath(String fileName, String format) {
        // E.g. name "X" with "mp4" gives the file "X.mp4" in the audio folder.
        return String.format("%s%s%s.%s", WorkoutPlanCache.getProgramAudioPath(), File.separator, fileName, format);
    }

    /**
     * Starts a fit test. Unlike initialize, its countdown begins at 5 seconds and adds the full
     * lengths of a fit-test intro clip and the first exercise's description. The loop video is
     * used once plus once per rep. The movie is built only when the exercise has a loop video.
     */
    private void initializeFitnessTest() {
        lblTime.setVisibility(View.GONE);
        btnMute.setVisibility(View.GONE);
        btnMute.setAlpha(0.0f);
        restView.setVisibility(View.VISIBLE);
        lblRestText.setVisibility(View.GONE);
        stopTimers();
        if (workoutTimerCount < 1) {
            workoutTimerCount++;
            workoutTimer = new Timer();
            workoutTimer.scheduleAtFixedRate(workouttimer, 0, DELAY);
        }
        String introSoundFilePath = getSoundFileName(WORKOUT_BEGIN);
        String soundFilePath = getResourceAtPath(introSoundFilePath, "mp4");
        try {
            // The begin cue is loaded without an existence check; an IOException is logged.
            foreGroundPlayer.changeTrack(soundFilePath);
        } catch (IOException e) {
            Log.e(TAG, "Exception", e);
        }
        dataProgramWorkoutExercise = dataProgramWorkoutExercises.get(0);
        currentExerciseIndex = 0;
        String exerciseName = dataProgramWorkoutExercise.getExerciseName();
        lblExerciseName.setText(exerciseName);
        lblExerciseName2.setText(lblExerciseName.getText());
        lblcurrentExercise.setText(getString(R.string.current_exercise));

        Handler handlerNew = new Handler();

        // The "first exercise" line appears after 3 seconds and is hidden 3 seconds after that.
        handlerNew.postDelayed(() -> runOnUiThread(() -> {

            lblNextUp.setAlpha(1);
            lblNextUp.setVisibility(View.VISIBLE);
            String string=lblExerciseName.getText().toString();
            String string2=string.replace("\n(","(");
            lblNextUp.setText(String.format(getString(R.string.first_exercise),string2));
            lblNextUp.setTextColor(ContextCompat.getColor(WorkoutPlayerActivity.this
                    ,R.color.white));

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideNextUp();
                        }
                    },
                    DELAY * 3);
        }), DELAY * 3);


        lblNextExerciseValue.setText("");
        hasNextExerciseInWorkout = false;
        if (dataProgramWorkoutExercises.size() > 1) {
            WorkoutExercises dataProgramWorkoutExercise2 = dataProgramWorkoutExercises.get(1);
            if (dataProgramWorkoutExercise2 != null) {
                lblNextExerciseValue.setText(dataProgramWorkoutExercise2.getExerciseName().replace("(", "\n("));
                hasNextExerciseInWorkout = true;
            }
        }
        dataProgramWorkoutExercise = dataProgramWorkoutExercises.get(0);
        String exerciseNam = dataProgramWorkoutExercise.getExerciseName().trim();
        String introEx = "";
        // The clip family follows the test code: fittest-fti uses the first intro, fittest-ftm the
        // middle one, and fittest-ftl the last one.
        String introduction = "Audio-FirstFitTestIntro";
        int max1 = 1;
        readyCount = 5;
        int i = 0;
        int i1 = 0;
        // Searches groups 4 down to 1 for a "-N-1" intro clip. If none is found, i ends at 0 and
        // no intro time is added.
        for (i = 4; i >= max1; i--) {
            if (dataProgramWorkout.fitnessTest.equalsIgnoreCase("fittest-fti")) {
                introduction = "Audio-FirstFitTestIntro";
            } else if (dataProgramWorkout.fitnessTest.equalsIgnoreCase("fittest-ftm")) {

                introduction = "Audio-MiddleFitTestIntro";

            } else if (dataProgramWorkout.fitnessTest.equalsIgnoreCase("fittest-ftl")) {
                introduction = "Audio-LastFitTestIntro";
            }

            introEx = getResourceAtPath(String.format("%s-%d-1", introduction, i), "mp4");
            if (WorkoutPlansManager.getInstance().fileExistsAtPath(introEx)) {
                break;
            }
        }
        if (i > 0) {
            // Variant between 1 and max(i - 1, 1); group 4 gives 1 to 3.
            int randomNum = new Random().nextInt(Math.max(i - 1, 1)) + 1;
            introEx = getResourceAtPath(String.format("%s-%d-%d", introduction, i, randomNum), "mp4");
            if (WorkoutPlansManager.getInstance().fileExistsAtPath(introEx)) {
                descriptionPath = String.format("%s", introEx);
                Track intro = getAudioTrack(descriptionPath);
                double soundTime = getTrackTime(intro);
                // int += double truncates the result; for example 5 + 12.7 gives 17.
                readyCount += soundTime;
            }
        }

        for (i1 = 2; i1 >= max1; i1--) {
            String descriptionEx = getResourceAtPath(String.format("Audio-ExerciseDescription-%s-%d-1", exerciseNam, i1), "mp4");
            if (WorkoutPlansManager.getInstance().fileExistsAtPath(descriptionEx)) {
                break;
            }
        }
        if (i1 > 0) {
            int randomNum = new Random().nextInt(Math.max(i1 - 1, 1)) + 1;
            descriptionPath = getResourceAtPath(String.format("Audio-ExerciseDescription-%s-%d-%d", exerciseNam, i1, randomNum), "mp4");
            if (WorkoutPlansManager.getInstance().fileExistsAtPath(descriptionPath)) {
                Track clonedTrack = getAudioTrack(descriptionPath);

                double soundTime = getTrackTime(clonedTrack);
                readyCount += soundTime;
                // Rounds the total up to a multiple of 5; for example 17 + 6.1 truncates to 23,
                // and ceil(23 / 5.0) * 5 = 25.
                readyCount = (int) (Math.ceil(readyCount / 5.0) * 5);
            }
        }


        final String workoutVideoLoopUrl = dataProgramWorkoutExercise.getExerciseVideoValue(WORKOUT_EXERCISE_VIDEO_LOOP);
        String videoLoopFilePath = "";
        if (workoutVideoLoopUrl.length() > 0) {
            videoLoopFilePath = String.format(STRING_MP4_FORMAT, WorkoutPlanCache.getProgramVideoPath(), workoutVideoLoopUrl);
        }

        LinkedList<Track> videos = new LinkedList<Track>();
        LinkedList<Track> sounds = new LinkedList<Track>();


        if (introEx.length() > 0) {
            if (WorkoutPlansManager.getInstance().fileExistsAtPath(introEx)) {
                sounds.add(getAudioTrack(introEx));
            }
        }
        String fileName = String.format(WORKOUT_AUDIO_EXERCISE_NAME, dataProgramWorkoutExercise.getExerciseName());
        // Append path
        String filePath = getResourceAtPath(fileName, MP4_FORMAT);
        final boolean fileExists = WorkoutPlansManager.getInstance().fileExistsAtPath(filePath);
        if (!fileExists) {
            String bodyweightShuffle = getResourceAtPath(String.format("Audio-ExerciseName-Bodyweight Shuffle"), MP4_FORMAT);
            filePath = bodyweightShuffle;
        }

        Track currentExerciseTrack = getAudioTrack(filePath);
        if (currentExerciseTrack != null) {
            sounds.add(currentExerciseTrack);
        }
        if (descriptionPath.length() > 0) {
            boolean fileExist = WorkoutPlansManager.getInstance().fileExistsAtPath(descriptionPath);
            if (fileExist) {
                sounds.add(getAudioTrack(descriptionPath));
            }
        }
        // Without a loop video, loadMovie is never called, so neither the ready countdown nor
        // exercise 0 is started from here.
        if (videoLoopFilePath.length() > 0) {
            final Track firstVideoTrack = getVideoTrack(videoLoopFilePath);
            videos.add(firstVideoTrack);
            for (int count = 1; count <= getExerciseReps(); count++) {
                videos.add(firstVideoTrack);
            }
            loadMovie(sounds, videos);
        }
    }

    /**
     * Reps text as a number with "s" and "min" removed: "30s" gives 30, "12" gives 12, and "3min"
     * gives 3. Any other text throws NumberFormatException.
     */
    private Integer getExerciseReps() {
        return Integer.parseInt(dataProgramWorkoutExercise.getExerciseReps().replace("s", "").replace("min", ""));
    }

    //Get names of the files
    private String getSoundFileName(String message) {
        // Maps a cue key to a clip name. Most keys draw a random entry from the matching dataSound
        // array; set words and rep words are fixed names, and numbers come from
        // getNumericSoundFileName. Unknown keys give "".
        if (message.equalsIgnoreCase(WORKOUT_BEGIN)) {
            return getDataSounValues("Intro");
        } else if (message.equalsIgnoreCase(WORKOUT_BEGIN_NEXT)) {
            return getDataSounValues("IntroAgain");
        } else if (message.equalsIgnoreCase(WORKOUT_SET)) {
            return "Audio-SetWords-set";
        } else if (message.equalsIgnoreCase(WORKOUT_CURRENT_SET)) {
            // The current set becomes a number clip, so set 2 gives "Audio-Number-2".
            return getNumericSoundFileName(currentSet);
        } else if (message.equalsIgnoreCase(WORKOUT_SOUND_OF)) {
            return getDataSounValues("Of");
        } else if (message.equalsIgnoreCase(WORKOUT_SOUND_SET_MAX)) {
            // The set total comes from the exercise's sets text, which has to be an integer
            // string.
            return getNumericSoundFileName(Integer.parseInt(dataProgramWorkoutExercise.getExerciseSets()));
        } else if (message.equalsIgnoreCase(WORKOUT_GET_READY)) {
            return getDataSounValues("Ready");
        } else if (message.equalsIgnoreCase(WORKOUT_SOUND_SET_END)) {
            return getDataSounValues("DoneSet");
        } else if (message.equalsIgnoreCase(WORKOUT_SOUND_SET_ONE)) {
            return "Audio-SetWords-just one set";
        } else if (message.equalsIgnoreCase(WORKOUT_SOUND_REST_FOR)) {
            return getDataSounValues("Rest");
        } else if (message.equalsIgnoreCase(WORKOUT_SOUND_GET_READY_NEXT_SET)) {
            return getDataSounValues("RestEnd");
        } else if (message.equalsIgnoreCase(WORKOUT_FINISH)) {
            return getDataSounValues("Finish");
        } else if (message.equalsIgnoreCase(PREPARE_NEXT_EXERCISE)) {
            return getDataSounValues(PREPARE_NEXT_EXERCISE);
        } else if (message.equalsIgnoreCase(WORKOUT_SOUND_AND)) {
            return getDataSounValues(WORKOUT_SOUND_AND);
        } else if (message.equalsIgnoreCase(WORKOUT_REP)) {
            // Only reps text of exactly "1" uses the singular clip; "1s" and everything else use
            // "reps".
            if (dataProgramWorkoutExercise.getExerciseReps().equalsIgnoreCase("1")) {
                return AUDIO_REPS_REP;
            } else {
                return AUDIO_REPS_REPS;
            }
        } else {
            return "";
        }
    }

    /**
     * For example, 12 gives "Audio-Number-12".
     */
    private String getNumericSoundFileName(Integer value) {
        return String.format(WORKOUT_AUDIO_NUMBER, value);
    }

    /*
    method to get a random directions based on the category of the directions.
    params name (category of the directions)
     */
    private String getDataSounValues(String name) {
        // A missing key is logged and gives "". An empty array makes nextInt throw
        // IllegalArgumentException, which is not caught here.
        String value = "";
        try {
            JSONArray jsonArray = dataSound.getJSONArray(name);
            int count = 0;
            // count is 0, so the index lies in [0, length); a 4-entry array gives 0 to 3.
            int randNum = count + new Random().nextInt(jsonArray.length() - count);
            value = jsonArray.getString(randNum);

        } catch (JSONException e) {
            Log.e(TAG, "JSONException : ", e);
        }
        return value;
    }

    //Prepares the screen for the exercise and returns its duration in seconds (0 when rep based)
    int workoutPlayerLoadExercise(int index) {
        // Also resets the screen for playing: timer and mute visible, rest overlay and next-up
        // label hidden, video paused. Clearing videoWasPlaying makes the next startPressed resume
        // the cue player, not the video.
        lblTime.setVisibility(View.VISIBLE);
        btnMute.setVisibility(View.VISIBLE);
        btnMute.setAlpha(1.0f);
        lblNextUp.setVisibility(View.GONE);
        videoView.pause();
        videoWasPlaying = false;
        restView.setVisibility(View.GONE);
        isDurationBased = false;
        float videoDuration = 0.0f;

        // Repetition counters restart at 1 for every newly loaded exercise.
        repsCount = 1;
        durationRepCount = 1;

        // Starts the elapsed timer if neither intro path did.
        if (workoutTimerCount < 1) {
            workoutTimerCount++;
            workoutTimer = new Timer();
            workoutTimer.scheduleAtFixedRate(workouttimer, 0, DELAY);
        }
        // Disables back on the first exercise and forward on the last. These checks run before the
        // index range test below.
        if (index == 0) {
            btnRevind.setEnabled(false);
            btnForward.setEnabled(true);
        } else if (index == dataProgramWorkoutExercises.size() - 1) {
            btnRevind.setEnabled(true);
            btnForward.setEnabled(false);
        } else {
            btnRevind.setEnabled(true);
            btnForward.setEnabled(true);
        }

        try {
            // An index past the end returns 0 before any timer or player is touched, and the
            // caller then ends the workout.
            if (dataProgramWorkoutExercises.size() <= index) {
                return 0;
            }
            restView.setAlpha(1);
            btnMute.setAlpha(1);
            // Cancels the previous exercise's timers and cue before switching, so stale ticks
            // cannot reach the new exercise.
            stopTimers();
            foreGroundPlayer.stopPlayBack();
            dataProgramWorkoutExercise = dataProgramWorkoutExercises.get(index);
            currentExerciseIndex = index;
            // Empty reps text becomes "1", so getExerciseReps and the last-character test below
            // have a value to read.
            if (dataProgramWorkoutExercise.getExerciseReps().length() < 1) {
                dataProgramWorkoutExercise.setExerciseReps("1");
            }
            String exerciseName = dataProgramWorkoutExercise.getExerciseName();
            lblExerciseName.setVisibility(View.GONE);
            lblExerciseName.setText(exerciseName);

            lblExerciseName2.setText(exerciseName);
            lblcurrentExercise.setText(getString(R.string.current_exercise));
            // A final "s" marks a timed exercise, and its number becomes the returned duration;
            // for example "30s" returns 30. Any exception in this block returns 0.
            if (dataProgramWorkoutExercise.getExerciseReps().substring(dataProgramWorkoutExercise.getExerciseReps().length() - 1, dataProgramWorkoutExercise.getExerciseReps().length()).equalsIgnoreCase("s")) {
                isDurationBased = true;
                videoDuration = getExerciseReps();
            }
        } catch (Exception e) {
            return 0;
        }

        try {
            hasNextExerciseInWorkout = false;
            // The next label shows the following exercise, with a line break before "(", or the
            // "none" string on the last exercise.
            if (dataProgramWorkoutExercises.size() > index + 1) {
                WorkoutExercises dataProgramWorkoutExercise = dataProgramWorkoutExercises.get(index + 1);
                if (dataProgramWorkoutExercise != null) {
                    lblNextExerciseValue.setText(dataProgramWorkoutExercise.getExerciseName().replace("(", "\n("));
                    hasNextExerciseInWorkout = true;
                } else {
                    lblNextExerciseValue.setText("");
                }
            } else {
                lblNextExerciseValue.setText(getString(R.string.none));
            }
            // Progress Bar Code
            for (int i = 0; i < progressView.getChildCount(); i++) {
                progressView.removeAllViews();
            }
            int width = progressView.getWidth();
            int height = progressView.getHeight();
            // The bar's width goes through pxToDp and is divided by the exercise count. For
            // example, 600 with 5 exercises gives 120, so each bar is 119 plus a divider of 1,
            // converted back with convertToPixels.
            int dpWidth = (int) (WorkoutPlansManager.getInstance().pxToDp(width) / dataProgramWorkoutExercises.size());
            for (int i = 0; i < dataProgramWorkoutExercises.size(); i++) {
                View view = new View(this);
                view.setLayoutParams(new ViewGroup.LayoutParams(WorkoutPlansManager.getInstance().convertToPixels(dpWidth - 1), WorkoutPlansManager.getInstance().convertToPixels(height)));
                if (i < currentExerciseIndex || i == currentExerciseIndex) {
                    view.setBackgroundColor(ContextCompat.getColor(WorkoutPlayerActivity.this
                            , R.color.bluebar));
                } else {
                    view.setBackgroundColor(Color.GRAY);
                }
                // Bar ids are 100 plus the exercise index.
                view.setId(i + 100);
                progressView.addView(view);
                // The last bar gets WRAP_CONTENT parameters after it is added, instead of the
                // computed size.
                if (i == dataProgramWorkoutExercises.size() - 1) {
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                } else {
                    View view1 = new View(this);
                    view1.setLayoutParams(new ViewGroup.LayoutParams(WorkoutPlansManager.getInstance().convertToPixels(1), WorkoutPlansManager.getInstance().convertToPixels(progressView.getHeight())));
                    view1.setBackgroundColor(Color.WHITE);
                    progressView.addView(view1);
                }//end of else.
            }//end of for.
        } catch (Exception e) {

        }
        return (int) videoDuration;
    }


    /**
     * Loads exercise index and composes its movie: the video is start clip, loop clips and end
     * clip, and the audio is get-ready, silence and tips. It also builds the list of timed events
     * that drives the spoken rep count. An index past the end finishes the workout instead.
     */
    void loadExerciseAtIndex(int index) {

        // Fit tests use loadFTExerciseAtIndex, which times its events differently.
        if (dataProgramWorkout.fitnessTest != null && dataProgramWorkout.fitnessTest.length() > 0) {
            loadFTExerciseAtIndex(index);
        } else {
            float videoDuration = workoutPlayerLoadExercise(index);
            if (dataProgramWorkoutExercises.size() > index) {
                currentSet = 1;
                repsCount = 1;
                durationRepCount = 1;
                float time = 0.0f;
                double timeloop = 0.0;
                LinkedList<Track> videos = new LinkedList<Track>();
                LinkedList<Track> sounds = new LinkedList<Track>();
                // Measures the start and end clips, whose total is taken off a timed exercise's
                // duration before the loop count is worked out.
                final String exerciseVideoStartUrl = dataProgramWorkoutExercise.getExerciseVideoValue(WORKOUT_EXERCISE_VIDEO_START);
                String videoStartFilePath = "";
                if (exerciseVideoStartUrl != null && exerciseVideoStartUrl.length() > 0) {
                    videoStartFilePath = String.format(STRING_MP4_FORMAT, WorkoutPlanCache.getProgramVideoPath(), exerciseVideoStartUrl);
                    Track videoTrack = getVideoTrack(videoStartFilePath);
                    time += getTrackTime(videoTrack);
                }
                final String workoutVideoLoopUrl = dataProgramWorkoutExercise.getExerciseVideoValue(WORKOUT_EXERCISE_VIDEO_LOOP);
                String videoLoopFilePath = "";
                if (workoutVideoLoopUrl != null && workoutVideoLoopUrl.length() > 0) {
                    videoLoopFilePath = String.format(STRING_MP4_FORMAT, WorkoutPlanCache.getProgramVideoPath(), workoutVideoLoopUrl);
                    Track videoTrack = getVideoTrack(videoLoopFilePath);
                    timeloop = getTrackTime(videoTrack);
                }
                final String exerciseVideoEndUrl = dataProgramWorkoutExercise.getExerciseVideoValue(WORKOUT_EXERCISE_VIDEO_END);
                String videoEndFilePath = "";
                if (exerciseVideoEndUrl != null && exerciseVideoEndUrl.length() > 0) {
                    videoEndFilePath = String.format(STRING_MP4_FORMAT, WorkoutPlanCache.getProgramVideoPath(), exerciseVideoEndUrl);
                    Track videoTrack = getVideoTrack(videoEndFilePath);
                    time += getTrackTime(videoTrack);
                }
                float calculatedTime = videoDuration - time;
                ArrayList videoArray = new ArrayList();
                // The get-ready cue opens the audio track.
                String getReadySoundFilePath = getSoundFileName(WORKOUT_GET_READY);
                String getReadySoundFile = getResourceAtPath(getReadySoundFilePath, MP4_FORMAT);
                Track soundGetReadyTrack = getAudioTrack(getReadySoundFile);
                if (soundGetReadyTrack != null) {
                    sounds.add(soundGetReadyTrack);
                }
// add track from path

                double videoTime;
                // Without a start clip, the first loop event is placed at 1.0 s instead of after
                // the start clip.
                if (videoStartFilePath.length() > 0) {
                    Track firstVideoTrack = getVideoTrack(videoStartFilePath);
                    videoTime = getTrackTime(firstVideoTrack);
                    videoArray.add(new VideoData(VIDEO_START, videoTime));
                    videos.add(firstVideoTrack);
                } else {
                    videoTime = 1.0;
                }
                int count;
                // A timed exercise repeats the loop round((duration - start - end) / loop length)
                // times. For example, 30 s with a 2.0 s start, a 1.5 s end and a 4.0 s loop gives
                // 26.5 / 4 = 6.625, which rounds to 7. A rep-based exercise repeats it once per
                // rep.
                if (isDurationBased) {
                    int timeloop1 = (int) Math.round(calculatedTime / timeloop);
                    count = timeloop1;
                } else {
                    count = getExerciseReps();
                }

                int max = 1;
                int randomNum;
                int i = 0;
                // Finds the highest tip group from 4 down to 1 that has a "-N-1" clip; i ends at 0
                // if there is none.
                for (i = 4; i >= max; i--) {
                    String introEx = getResourceAtPath(String.format("Audio-ExerciseTip-%s-%d-1", dataProgramWorkoutExercise.getExerciseName(), i), "mp4");
                    if (WorkoutPlansManager.getInstance().fileExistsAtPath(introEx)) {
                        break;
                    }
                }
                // For rep-based exercises the end clip stands in for the last rep, so one loop is
                // dropped.
                if (!isDurationBased && videoEndFilePath.length() > 0) {
                    count--;
                }
                // Each loop event marks where that loop begins. For example, with a 2 s start, a 3
                // s loop and 4 loops, loop1 falls at 2, loop2 at 5, loop3 at 8 and loop4 at 11.
                if (videoLoopFilePath.length() > 0) {
                    Track currentVideoTrack = getVideoTrack(videoLoopFilePath);
                    for (int index1 = 1; index1 <= count; index1++) {
                        videos.add(currentVideoTrack);
                        videoArray.add(new VideoData(String.format(LOOP_D, index1), videoTime));
                        videoTime += getTrackTime(currentVideoTrack);
                    }
                }
                // The end clip gets a loop event at its start (count + 1, so the final rep is
                // still announced) and an "end" event at its finish.
                if (videoEndFilePath.length() > 0) {
                    videoArray.add(new VideoData(String.format(LOOP_D, count + 1), videoTime));
                    Track currentVideoTrack = getVideoTrack(videoEndFilePath);
                    double endTime = videoTime + getTrackTime(currentVideoTrack);
                    videos.add(currentVideoTrack);
                    videoArray.add(new VideoData(VIDEO_END, endTime));
                }
                // Adds a 10000 ms silent track shaped like the get-ready clip after it, so that
                // the tips start later in the audio.
                if (soundGetReadyTrack != null) {
                    sounds.add(new SilenceTrackImpl(soundGetReadyTrack, 10000));
                }

                // The first tip is a random variant in 1 to max(i - 1, 1) of the group that was
                // found.
                if (i > 0) {
                    randomNum = new Random().nextInt(Math.max(i - 1, 1)) + 1;
                    String introSoundFilePath = getResourceAtPath(String.format("Audio-ExerciseTip-%s-%d-%d", dataProgramWorkoutExercise.getExerciseName(), i, randomNum), MP4_FORMAT);
                    if (WorkoutPlansManager.getInstance().fileExistsAtPath(introSoundFilePath)) {
                        sounds.add(getAudioTrack(introSoundFilePath));
                    }
                    // The second tip takes a neighbouring variant: one up if that stays below i,
                    // otherwise one down. With i = 4, variant 3 becomes 2 and variant 1 becomes 2.
                    // A variant of 0 finds no file and is skipped.
                    if (randomNum + 1 < i) {
                        randomNum = randomNum + 1;
                    } else {
                        randomNum = randomNum - 1;
                    }
                    // The second tip is added, after another 10 s of silence, only when the loop
                    // count exceeds 12.
                    if (count > 12) {
                        String introSoundFilePath2 = getResourceAtPath(String.format("Audio-ExerciseTip-%s-%d-%d", dataProgramWorkoutExercise.getExerciseName(), i, randomNum), MP4_FORMAT);
                        if (WorkoutPlansManager.getInstance().fileExistsAtPath(introSoundFilePath2)) {
                            Track currentVideoTrack = getAudioTrack(introSoundFilePath2);
                            sounds.add(new SilenceTrackImpl(currentVideoTrack, 10000));
                            sounds.add(currentVideoTrack);
                        }
                    }
                }
                // The movie is composed only when both lists have tracks; if either is empty, the
                // video and cue chain are not started here.
                if (sounds.size() > 0 && videos.size() > 0) {
                    loadExerciseVideo(sounds, videos);
                }
                videoView.seekTo(VIDEOSEEK_POSITION);
                // The time observer is built only once the new video is prepared, so it reads the
                // events of this exercise.
                videoView.setOnPreparedListener(mediaPlayer -> timeObserver(videoArray));
                descriptionPath = "";
                // Prepares the next exercise's description for the rest preview. If its length
                // plus 5 s exceeds this exercise's rest, the rest text is raised. For example,
                // rest "10s" with an 8.2 s clip gives 10 < 13.2, so the rest becomes "15s".
                if (index < dataProgramWorkoutExercises.size() - 1) {
                    WorkoutExercises nexts = dataProgramWorkoutExercises.get(index + 1);
                    String exerciseNam = nexts.getExerciseName().trim();
                    String introEx = null;
                    int i2 = 0;
                    for (i2 = 2; i2 >= max; i2--) {
                        introEx = getResourceAtPath(String.format("Audio-ExerciseDescription-%s-%d-1", exerciseNam, i2), "mp4");
                        if (WorkoutPlansManager.getInstance().fileExistsAtPath(introEx)) {
                            break;
                        }
                    }
                    if (i2 > 0) {
                        int randomNum12 = new Random().nextInt(Math.max(i2 - 1, 1)) + 1;
                        descriptionPath = getResourceAtPath(String.format("Audio-ExerciseDescription-%s-%d-%d", exerciseNam, i2, randomNum12), "mp4");
                        if (WorkoutPlansManager.getInstance().fileExistsAtPath(descriptionPath)) {
                            Track descriptionTrack = getAudioTrack(descriptionPath);
                            double soundTime = getTrackTime(descriptionTrack);
                            if (Integer.parseInt(dataProgramWorkoutExercise.getExerciseRests().replace("s", "").replace("min", "")) < soundTime + 5) {
                                dataProgramWorkoutExercise.setExerciseRests(String.format("%.0fs", nextCeil(soundTime, 5)));
                            }
                        } else {
                            descriptionPath = "";
                        }
                    }
                }
            } else {
                // Past the last exercise: the finish cue plays, and every timer, including the
                // elapsed workout timer, is stopped.
                playEndWorkout();
                stopTimers();
                if (workoutTimer != null) {
                    workoutTimer.cancel();
                    workoutTimer = null;
                }
            }
        }
    }

    /**
     * Gives the smallest multiple of y that is at least x + y; for example nextCeil(7.4, 5) = 5 *
     * ceil(12.4 / 5) = 15, and nextCeil(10, 5) = 15.
     */
    private double nextCeil(double x, double y) {
        return y * Math.ceil((y + x) / y);
    }

    /**
     * Writes video first and then audio into videoPath. The video's end triggers playSetEnd, and
     * playBeginExercise starts the cue chain right away, while the video waits for playGetReady.
     */
    private void loadExerciseVideo(List<Track> sounds, List<Track> videos) {
        Movie m = new Movie();
        try {
            m.addTrack(new AppendTrack(videos.toArray(new Track[videos.size()])));
            m.addTrack(new AppendTrack(sounds.toArray(new Track[sounds.size()])));
            IsoFile out = new DefaultMp4Builder().build(m);
            FileChannel fc = new RandomAccessFile(String.format(videoPath), "rw").getChannel();
            fc.position(0);
            out.getBox(fc);
            fc.close();
            Uri imageUri = Uri.parse(videoPath);
            videoView.setVideoURI(imageUri);
            videoView.setOnCompletionListener(mediaPlayer -> playSetEnd(true));
            playBeginExercise();
        } catch (IOException e) {
            Log.e(TAG, "IOException :", e);
        }

    }

    //Time observers
    void timeObserver(ArrayList<VideoData> videoArray) {
        // Polls the video position every 100 ms. When the first pending event's time in seconds is
        // reached, it is removed; a loop event in a rep-based exercise speaks the next rep count,
        // and playRepsCount also writes "n/total" on the count label. At most one event is handled
        // per poll.
        timeObserver = () -> {
            int currentTime = videoView.getCurrentPosition();
            try {
                if (videoArray.size() > 0) {
                    final VideoData vdata = videoArray.get(0);
                    if (vdata.time * 1000 <= currentTime) {
                        runOnUiThread(() -> {
                            if (!isDurationBased && vdata.event.contains("end") == false && vdata.event.contains("start") == false) {
                                lblCountDown.setText(vdata.event);
                            }

                            if (vdata.event.contains(VIDEO_LOOP)) {
                                if (!isDurationBased) {
                                    //Sound repetition count
                                    playRepsCount();
                                }
                            }

                        });
                        videoArray.remove(0);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception - timeObserver ", e);
            }
            // Reposts itself only while events remain and the workout is not paused; startPressed
            // reposts it after a pause.
            if (videoArray.size() > 0) {
                if (!isPaused) {
                    videoView.postDelayed(timeObserver, 100L);
                }
            }
        };
    }

    /**
     * A named point in the composed video: event is "start", "loopN", "end" or the end string
     * resource, and time is in seconds from the start of the video.
     */
    class VideoData {
        public String event;
        public Double time;

        public VideoData(String event, Double time) {
            this.event = event;
            this.time = time;
        }
    }

    //Final workout sound
    void playEndWorkout() {
        // Marks the finish stage and plays the finish cue, unless paused. When that clip
        // completes, the KEndWorkout case saves and closes the activity.
        currentStage = KEndWorkout;
        String soundFilePath = getResourceAtPath(getSoundFileName(WORKOUT_FINISH), "mp4");
        try {
            if (!isPaused) {
                foreGroundPlayer.playFile(soundFilePath);

            }

        } catch (Exception e) {
            Log.e(TAG, "Exception - playEndWorkout", e);
        }
    }

    // Intro sound played before the exercise
    void playBeginExercise() {
        // Plays the intro cue and wires completion to the stage machine. Nothing plays while
        // paused, so the chain waits until playback resumes.
        currentStage = KBegin;
        // An index below 1 (the intro at -1, or exercise 0) uses the first intro set, and every
        // later exercise uses the "again" set.
        String soundFilePath = currentExerciseIndex < 1 ? getResourceAtPath(getSoundFileName(WORKOUT_BEGIN), "mp4") : getResourceAtPath(getSoundFileName(WORKOUT_BEGIN_NEXT), "mp4");
        try {
            if (!isPaused) {
                foreGroundPlayer.playFile(soundFilePath);
                foreGroundPlayer.setOnMediaCompletionListener(audioPlayerDidFinishPlaying);
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException - playBeginExercise", e);
        }
    }

    /**
     * Writes fit test logs once per activity, then, when displayAlert is set and this is not a
     * free-play try, logs the workout through ProgramEngine with listeners that ignore the result.
     * It always ends in postWorkoutLog, which finishes the activity.
     */
    void save(boolean displayAlert) {
        if (dataProgramWorkout.fitnessTest != null && dataProgramWorkout.fitnessTest.length() > 0) {
            if (!saveFitTest) {
                saveFitnessTest();
            }
        }
        if (isTry == false) {
            if (displayAlert) {
                ProgramEngine.getInstance().logWorkout(new ProgramEngine.SubscriptionListener() {

                    @Override
                    public void success(boolean isSubscribed) {
                    }

                    @Override
                    public void failure(Exception error) {
                    }
                }, this);
            }
        }
        postWorkoutLog();
    }

    /**
     * Builds the check-in from the workout log and saves it. On any exception, including a null
     * log, it logs the error and just finishes.
     */
    void postWorkoutLog() {

        Database db = new Database();
        try {
            checkIn = dataFitnessWorkoutLog.getCheckIn(db);
            saveAndFinish();
        } catch (Exception ex) {
            Log.e(TAG, "Exception - postWorkoutLog ", ex);
            finish();
        }
    }

    /**
     * Queues the check-in for sync, then passes the "exercise_logs" list from its
     * "fitness_workout_json" values, with the elapsed seconds, to the exercise API, and closes the
     * activity.
     */
    void saveAndFinish() {
        CheckinSyncServiceAPI.insertCheckin(this, checkIn);
        Map<String, Object> checkInJson = checkIn.getSecondaryValues();
        Map<String, Object> socialWorkoutsLog = (Map<String, Object>) checkInJson.get("fitness_workout_json");
        ArrayList<Object> exerciseLogList = (ArrayList<Object>) socialWorkoutsLog.get("exercise_logs");

        ExerciseAPI exerciseAPI = ((BaseApplication) getApplicationContext()).getExercisesProvider().provide(this);

        if (exerciseLogList != null) {
            exerciseAPI.logLegacyVideoWorkout((ArrayList) exerciseLogList, getDuration());
        }

        finish();
    }

    /**
     * Writes one fit test log per exercise into a new Database and submits them all together. Reps
     * and feedback come from the collected results of the same exercise. Setting the flag makes
     * save skip later calls.
     */
    void saveFitnessTest() {
        Database db = new Database(true);
        for (WorkoutExercises exercise : dataProgramWorkoutExercises) {
            DataFitnessTestLog dataFitnessTestLog = new DataFitnessTestLog();
            dataFitnessTestLog.uuid = WorkoutPlansManager.getInstance().getUUID();
            dataFitnessTestLog.exerciseId = exercise.getExerciseUuid();
            dataFitnessTestLog.workoutId = dataProgramWorkout.uuid;
            dataFitnessTestLog.scheduleId = WorkoutPlansManager.getInstance().getScheduleId();
            dataFitnessTestLog.timeZone = DateUtils.getTimeZoneValue(DateUtils.getLocalTimeZoneName());
            try {

                // Matches results by exercise id; if an exercise has several results, the last one
                // wins. A reps text that fails to parse is logged and leaves the log without those
                // values.
                for (int loopCurrentWorkout = 0; loopCurrentWorkout < fittestResult.size(); loopCurrentWorkout++) {
                    if (fittestResult != null && fittestResult.get(loopCurrentWorkout).getExerciseId() == dataFitnessTestLog.exerciseId) {
                        dataFitnessTestLog.reps = Integer.parseInt(fittestResult.get(loopCurrentWorkout).getReps());
                        dataFitnessTestLog.feedback = fittestResult.get(loopCurrentWorkout).getFeedback();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "exception inside saveFitnessTest: ", e);
            }
            // Reading dates pass through DateUtils.resetTimeInDate, while the created and updated
            // stamps keep the current time.
            dataFitnessTestLog.readingOnUtc = DateUtils.resetTimeInDate(new Date());
            dataFitnessTestLog.updatedOn = new Date();
            dataFitnessTestLog.createdOn = new Date();
            dataFitnessTestLog.readingOn = DateUtils.resetTimeInDate(new Date());
            dataFitnessTestLog.deletedOn = null;
            db.mDataFitnessTestLogs.add(dataFitnessTestLog);
        }
        db.submitChanges();
        saveFitTest = true;
        fittestResult = null;
    }

    /**
     * Plays the unit word after the rest number: "seconds" when the rest text ends in "s",
     * otherwise "minutes".
     */
    void playRestSeconds() {
        currentStage = KRestSeconds;
        String soundFilePath;
        if (dataProgramWorkoutExercise.getExerciseRests().endsWith("s")) {
             soundFilePath = getResourceAtPath(String.format(WORKOUT_AUDIO_TIME_SECONDS), "mp4");
        } else {
             soundFilePath = getResourceAtPath(String.format(WORKOUT_AUDIO_TIME_MINUTES), "mp4");
        }
        try {
            foreGroundPlayer.playFile(soundFilePath);
            foreGroundPlayer.setOnMediaCompletionListener(audioPlayerDidFinishPlaying);
        } catch (Exception e) {
            Log.e(TAG, "Exception - playRestSeconds", e);
        }
    }

    /**
     * Announces the rest length, shows the rest overlay with a fade-in, starts the rest countdown,
     * and after 2 seconds starts the next exercise's preview.
     */
    void playRestNumber() {
        currentStage = KRestNumber;
        String soundFilePath;
        if (dataProgramWorkoutExercise.getExerciseRests().endsWith("s")) {
            restCountDown = Integer.parseInt(dataProgramWorkoutExercise.getExerciseRests().replace("s", "")
                    .replace("min", ""));
        } else if (dataProgramWorkoutExercise.getExerciseRests().equalsIgnoreCase("3min")) {
            restCountDown = 180;
        } else if (dataProgramWorkoutExercise.getExerciseRests().equalsIgnoreCase("4min")) {

            restCountDown = 240;
        } else if (dataProgramWorkoutExercise.getExerciseRests().equalsIgnoreCase("5min")) {

            restCountDown = 300;
        }
        // The spoken number is the value in seconds; for example "45s" gives "Audio-Number-45".
        soundFilePath = getResourceAtPath(String.format(WORKOUT_AUDIO_NUMBER, restCountDown), "mp4");
        try {
            foreGroundPlayer.changeTrack(soundFilePath);
            foreGroundPlayer.setOnMediaCompletionListener(audioPlayerDidFinishPlaying);
        } catch (Exception e) {
            Log.e(TAG, "Exception - playRestNumber", e);
        }

        Handler handler = new Handler();

        // The loaded clip is resumed half a second later, or held if paused.
        handler.postDelayed(() -> runOnUiThread(this::playAfterDuration), DELAY / 2);
        restView.setVisibility(View.VISIBLE);
        restView.setAlpha(1);
        btnMute.setAlpha(0.0f);
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(DELAY / 2);
        restView.startAnimation(animation);

        UpdateTask timerTask = new UpdateTask();
        // A new rest timer starts only if none is running, so a second call cannot double the
        // countdown speed.
        if (restTimer == null) {
            restTimer = new Timer();
            restTimer.scheduleAtFixedRate(timerTask, 0, DELAY);
        }
        // During the rest the labels switch to the next exercise, taken from the next-up label.
        lblExerciseName.setText(String.format(getString(R.string.next_value),lblNextExerciseValue.getText()));
        lblExerciseName2.setText(lblNextExerciseValue.getText().toString());
        lblcurrentExercise.setText(getString(R.string.next_exercise));

        handler.postDelayed(() -> runOnUiThread(() -> loadExerciseDuringRest(Math.round(currentExerciseIndex + 1))),
                DELAY * 2);
    }

    /**
     * Builds and plays a preview of exercise index during the rest. The audio is a last-exercise
     * clip when index is the final exercise, then "our next exercise is", the name (or the
     * fallback clip) and the description picked earlier; the video is its loop repeated once per
     * rep. Nothing plays without a loop video.
     */
    void loadExerciseDuringRest(int index) {
        lblCountDown.setText("");

        if (dataProgramWorkoutExercises.size() > index) {
            String audioPath = "";
            WorkoutExercises currentProgramExercise = dataProgramWorkoutExercises.get(index);
            if (currentProgramExercise.getExerciseVideoJson() != null && currentProgramExercise.getExerciseVideoJson().containsKey("exercise_video_loop")) {
                try {
                    String videoId = currentProgramExercise.getExerciseVideoJson().get("exercise_video_loop");
                    audioPath = String.format(STRING_MP4_FORMAT, WorkoutPlanCache.getProgramVideoPath(), videoId);
                } catch (Exception e) {
                    Log.e(TAG, "JSONException - loadExerciseDuringRest", e);
                }
            }

            LinkedList<Track> videos = new LinkedList<>();
            LinkedList<Track> sounds = new LinkedList<>();
            // Compares by reference with the final list entry, so only that entry counts as the
            // last exercise.
            if (currentProgramExercise == dataProgramWorkoutExercises.get(dataProgramWorkoutExercises.size() - 1)) {
                // Picks a variant from 1 to 9 of the last-exercise clip, formatted with 10 as the
                // group.
                int number = new Random().nextInt(9) + 1;
                String introSoundFilePath = getResourceAtPath(String.format(WORKOUT_AUDIO_LASTEXERCISE, 10, number), "mp4");
                if (WorkoutPlansManager.getInstance().fileExistsAtPath(introSoundFilePath)) {
                    Track introSoundFile = getAudioTrack(introSoundFilePath);
                    if (introSoundFile != null) {
                        sounds.add(introSoundFile);
                    }
                }
            }
            String workoutIntroxtionSoundPath = getResourceAtPath(WORKOUT_AUDIO_INTRODUCTION_AGAIN, MP4_FORMAT);
            if (WorkoutPlansManager.getInstance().fileExistsAtPath(workoutIntroxtionSoundPath)) {
                Track soundIntroductionTrack = getAudioTrack(workoutIntroxtionSoundPath);
                if (soundIntroductionTrack != null) {
                    sounds.add(soundIntroductionTrack);
                }
            }
            String fileName = String.format(WORKOUT_AUDIO_EXERCISE_NAME, currentProgramExercise.getExerciseName());
            String filePath = getResourceAtPath(fileName, MP4_FORMAT);
            final boolean fileExists = WorkoutPlansManager.getInstance().fileExistsAtPath(filePath);
            if (!fileExists) {
                String bodyweightShuffle = getResourceAtPath(String.format(AUDIO_EXERCISENAME_BODYWEIGHT_SHUFFLE), MP4_FORMAT);
                filePath = bodyweightShuffle;
            }

            Track currentExerciseTrack = getAudioTrack(filePath);
            if (currentExerciseTrack != null) {
                sounds.add(currentExerciseTrack);
            }

            if (descriptionPath.length() > 0) {
                boolean fileExist = WorkoutPlansManager.getInstance().fileExistsAtPath(descriptionPath);
                if (fileExist) {
                    Track clonedTrack = getAudioTrack(descriptionPath);
                    if (clonedTrack != null) {
                        sounds.add(clonedTrack);
                    }
                }
            }

            if (audioPath.length() > 0) {
                final Track firstVideoTrack = getVideoTrack(audioPath);
                // The reps text without "s" and "min" sets the repeat count, so "30s" repeats the
                // loop 30 times.
                for (int i = 1; i <= Integer.parseInt(currentProgramExercise.getExerciseReps().replace("s", "").replace("min", "")); i++) {
                    videos.add(firstVideoTrack);
                }
                Movie m = new Movie();
                try {
                    m.addTrack(new AppendTrack(sounds.toArray(new Track[sounds.size()])));
                    m.addTrack(new AppendTrack(videos.toArray(new Track[videos.size()])));
                    IsoFile out = new DefaultMp4Builder().build(m);
                    FileChannel fc = new RandomAccessFile(String.format(videoPath), "rw").getChannel();
                    fc.position(0);
                    out.getBox(fc);
                    fc.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException -  loadExerciseDuringRest", e);
                }

                Uri imageUri = Uri.parse(videoPath);

                // Clears the completion listener, so the end of the preview does not run
                // playSetEnd; loadExerciseVideo sets it again for the real exercise.
                videoView.setOnCompletionListener(null);
                videoView.setVideoURI(imageUri);
                videoView.start();
                Handler handler = new Handler();

                handler.postDelayed(() -> runOnUiThread(this::playAfterDuration), DELAY * 3);

            }
        }
    }

    /**
     * Loads the "done set" cue with stage KSetEnd and resumes it after one second; when it
     * completes, the rest, the next set or the feedback form follows.
     */
    void playSetEnd(boolean withSound) {

        currentStage = KSetEnd;
        String soundFilePath = getResourceAtPath(getSoundFileName(WORKOUT_SOUND_SET_END), "mp4");
        try {
            foreGroundPlayer.changeTrack(soundFilePath);
            foreGroundPlayer.setOnMediaCompletionListener(audioPlayerDidFinishPlaying);
        } catch (Exception e) {
            Log.e(TAG, "Exception - playSetEnd", e);
        }

        Handler handler = new Handler();

        handler.postDelayed(() -> runOnUiThread(this::playAfterDuration), DELAY);

        if (withSound && !(isDurationBased && dataProgramWorkout.fitnessTest != null
                && dataProgramWorkout.fitnessTest.length() > 0)) {
            // Logs the finished set when withSound is true. A timed fit test exercise is logged
            // by continuePressed instead.
            saveRep();
        }
    }

    /**
     * Logs the finished set as a tracker entry linked to the workout log. The values list follows
     * the exercise's parameters in order, "-1" for weight and the reps for reps, joined by "|";
     * for example weight then reps with "12" gives "-1|12". Fit tests take the reps from the
     * spinner, so no reps value is added if none was chosen.
     */
    void saveRep() {
        Database db = new Database(true);
        DataFitnessSearchExercises exercise = new DataFitnessSearchExercises(db, dataProgramWorkoutExercise.getExerciseUuid());
        if (exercise.paramDetails != null) {
            exercise.generateParamDetails(db);
        }
        List paramValues = new ArrayList<>();
        for (DataParamDetail rep : exercise.paramDetails) {
            if (rep.paramName.equalsIgnoreCase("weight")) {
                paramValues.add("-1");
            }
            if (rep.paramName.equalsIgnoreCase("reps")) {
                if (dataProgramWorkout.fitnessTest != null && dataProgramWorkout.fitnessTest.length() > 0) {
                    if (repsItem != null) {
                        // Parses and reformats the spinner text, so "12" stays "12"; text that is
                        // not a number throws NumberFormatException.
                        String reps = String.format(String.format("%d", Integer.parseInt(repsItem)));
                        paramValues.add(reps);
                    }
                } else {
                    paramValues.add(dataProgramWorkoutExercise.getExerciseReps());
                }

            }

        }
        String values = TextUtils.join("|", paramValues);

        DataLogFitnessTracker logFt = new DataLogFitnessTracker();
        logFt.uuid = WorkoutPlansManager.getInstance().getUUID();
        // Every set log is stored with user id 1.
        logFt.userId = Long.parseLong("1");
        logFt.setTimeZoneMap(DateUtils.getTimeZoneValue(DateUtils.getLocalTimeZoneName()));
        logFt.createdOn = DateUtils.convertToUTC(new Date(), WorkoutPlayerActivity.this);
        logFt.dirty = true;
        logFt.exerciseId = dataProgramWorkoutExercise.getExerciseUuid();
        logFt.readingOn = DateUtils.getNELogDate(WorkoutPlayerActivity.this, getString(R.string.PREFS_NAME));
        logFt.values = values;
        logFt.updatedOn = DateUtils.convertToUTC(new Date(), WorkoutPlayerActivity.this);

        // isTry picks the free-play note; otherwise the training-program note is stored.
        if (isTry) {
            logFt.notes = FREEPLAY_PROGRAM;
        } else {
            logFt.notes = TRAINING_PROGRAM;
        }
        logFt.readingOnUtc = DateUtils.resetTimeInDate(logFt.readingOn);
        logFt.readingOnDate = DateUtils.getFormattedDateString(logFt.readingOn, "MMM dd, yyyy", logFt.getTimeZoneMap());
        logFt.workoutLogUuid = dataFitnessWorkoutLog.uuid;
        db.mDataLogFitnessTrackers.add(logFt);
        db.submitChanges();
    }

    /**
     * Plays the exercise name clip, or the fallback clip when the exercise has no name clip.
     * Completion leads to the set announcement.
     */
    void playExerciseName() {
        currentStage = KExerciseName;
        String fileName = String.format("%s-%s", AUDIO_EXERCISENAME, dataProgramWorkoutExercise.getExerciseName());
        String soundFilePath = getResourceAtPath(fileName, MP4_FORMAT);
        final boolean fileExists = WorkoutPlansManager.getInstance().fileExistsAtPath(soundFilePath);
        if (!fileExists) {
            String bodyweightShuffle = getResourceAtPath(AUDIO_EXERCISENAME_BODYWEIGHT_SHUFFLE, MP4_FORMAT);
            soundFilePath = bodyweightShuffle;
        }
        try {
            foreGroundPlayer.playFile(soundFilePath);
            foreGroundPlayer.setOnMediaCompletionListener(audioPlayerDidFinishPlaying);
        } catch (Exception e) {
            Log.e(TAG, "Exception - playExerciseName", e);
        }
    }

    /**
     * Builds the set announcement one clip per call, with the next call made from the KSet case.
     * With 3 sets on set 2 the clips are "set", "2", "of", "3", and the last one switches the
     * stage to KSetMaxEnd. A single-set exercise plays "just one set" right away.
     */
    void playInitalizeSet() {
        currentStage = KSet;
        String soundFilePath = "";
        // The sets text has to be an integer string; anything else throws NumberFormatException
        // here.
        if (Integer.parseInt(dataProgramWorkoutExercise.getExerciseSets()) > 1) {
            if (setCount == 0) {
                soundFilePath = getResourceAtPath(getSoundFileName(WORKOUT_SET), "mp4");
                setCount++;
            } else if (setCount == 1) {
                soundFilePath = getResourceAtPath(getSoundFileName(WORKOUT_CURRENT_SET), "mp4");
                setCount++;
            } else if (setCount == 2) {
                soundFilePath = getResourceAtPath(getSoundFileName(WORKOUT_SOUND_OF), "mp4");
                setCount++;
            } else if (setCount == 3) {
                soundFilePath = getResourceAtPath(getSoundFileName(WORKOUT_SOUND_SET_MAX), "mp4");
                setCount = 0;
                currentStage = KSetMaxEnd;
            }
        } else {
            soundFilePath = getResourceAtPath(getSoundFileName(WORKOUT_SOUND_SET_ONE), "mp4");
            setCount = 0;
            currentStage = KSetMaxEnd;
        }
        try {
            foreGroundPlayer.changeTrack(soundFilePath);
            foreGroundPlayer.setOnMediaCompletionListener(audioPlayerDidFinishPlaying);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        Handler handler = new Handler();
        // The loaded clip is resumed after postDelayedTime, 500 ms, or held if paused.
        handler.postDelayed(() -> runOnUiThread(WorkoutPlayerActivity.this::playAfterDuration), postDelayedTime);

    }

    /**
     * Applies the pause state to the cue player once a delayed step comes due: it resumes when
     * running and pauses when paused.
     */
    void playAfterDuration() {
        if (isPaused) {
            foreGroundPlayer.pausePlayBack();
        } else {
            foreGroundPlayer.resumePlayBack();
        }
    }

    /**
     * Starts the composed video and its rep-count polling; a timed exercise also starts the
     * countdown.
     */
    void playGetReady() {
        videoView.start();
        videoView.postDelayed(timeObserver, 100L);
        if (isDurationBased) {
            playDurationCount();
        }
    }

    /**
     * Starts the timed exercise countdown from the full duration, for example 30 for "30s". An
     * existing duration timer is reused, so callers cancel and null it first to avoid two tasks.
     */
    void playDurationCount() {
        durationTimerCount = getExerciseReps();
        MyTask timerTask2 = new MyTask();
        if (durationTimer == null) {
            durationTimer = new Timer();
        }
        durationTimer.scheduleAtFixedRate(timerTask2, 0, DELAY);
    }

    /**
     * Counts durationTimerCount down once a second while not paused, showing mm:ss on the count
     * label. At zero it cancels and clears durationTimer; the video's end, not this task, ends the
     * set.
     */
    private class MyTask extends TimerTask {

        @Override
        public void run() {
            if (!isPaused) {
                if (durationTimerCount <= 0) {
                    durationTimer.cancel();
                    runOnUiThread(() -> {
                        lblCountDown.setText(DEFAULT_TIMER);
                    });
                    durationTimerCount = 0;
                    durationTimer = null;
                }
                final int minutes = (int) Math.floor(durationTimerCount / 60);
                final int seconds = (durationTimerCount) - (minutes * 60);
                runOnUiThread(() -> {
                    lblCountDown.setText(String.format("%02d:%02d", minutes, seconds));
                });
                durationTimerCount--;
            }
        }
    }

    /**
     * Builds the rep announcement in two calls: first the rep total as a number clip (stage KRep),
     * then the "rep" or "reps" word (stage KRepMaxEnd). Each clip is resumed after
     * postDelayedTime.
     */
    void playInitalizeRep() {
        String soundFilePath = "";
        if (repCount == 0) {
            soundFilePath = getResourceAtPath(getNumericSoundFileName(getExerciseReps()), "mp4");
            currentStage = KRep;
            repCount++;
        } else if (repCount == 1) {
            soundFilePath = getResourceAtPath(getSoundFileName(WORKOUT_REP), "mp4");
            repCount = 0;
            currentStage = KRepMaxEnd;
        } else if (repCount == 2) {
            repCount = 0;
            currentStage = KRepMaxEnd;
        }
        try {
            foreGroundPlayer.changeTrack(soundFilePath);
            foreGroundPlayer.setOnMediaCompletionListener(audioPlayerDidFinishPlaying);
        } catch (Exception e) {
            Log.e(TAG, "Exception - playInitalizeRep", e);
        }
        Handler handler = new Handler();
        handler.postDelayed(() -> runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playAfterDuration();
            }
        }), postDelayedTime);
    }

    /**
     * After the last set it moves to the next exercise; += updates the stored index before it is
     * rounded. Otherwise it raises the set number and announces the next set. After the last
     * exercise, loadExerciseAtIndex receives the list size and ends the workout.
     */
    void incrementSetExercise() {
        if (Integer.parseInt(dataProgramWorkoutExercise.getExerciseSets()) == currentSet) {
            loadExerciseAtIndex(Math.round(currentExerciseIndex += 1));
        } else {
            currentSet += 1;
            playNextSet();
        }
    }

    /**
     * Plays the "get ready for the next set" cue; when it completes, the set announcement starts
     * again.
     */
    void playNextSet() {
        currentStage = KNextSet;
        String soundFilePath = getResourceAtPath(getSoundFileName(WORKOUT_SOUND_GET_READY_NEXT_SET), "mp4");
        try {
            foreGroundPlayer.changeTrack(soundFilePath);
            foreGroundPlayer.setOnMediaCompletionListener(audioPlayerDidFinishPlaying);
        } catch (Exception e) {
            Log.e(TAG, "Exception - playNextSet", e);
        }
    }

    /**
     * Skips the rest when the last set of the last exercise is done, which ends the workout.
     * Otherwise it moves the music to the next song and plays the "rest for" cue, which leads to
     * the number and unit clips.
     */
    void playRest() {
        lblTime.setVisibility(View.GONE);
        btnMute.setVisibility(View.GONE);
        btnMute.setAlpha(0.0f);

        if (Integer.parseInt(dataProgramWorkoutExercise.getExerciseSets()) == currentSet && !hasNextExerciseInWorkout) {
            incrementSetExercise();
        } else {
            String soundFilePath = "";
            // This also calls playBeginExercise; the stage and clip are then replaced right away
            // by the rest cue below.
            ipodNextPressed();
            lblRestText.setVisibility(View.VISIBLE);
            currentStage = KRestStart;
            soundFilePath = getResourceAtPath(getSoundFileName(WORKOUT_SOUND_REST_FOR), "mp4");
            Log.i(TAG, "soundFilePath inside playrest: " + soundFilePath);
            try {
                foreGroundPlayer.playFile(soundFilePath);
                foreGroundPlayer.setOnMediaCompletionListener(audioPlayerDidFinishPlaying);
            } catch (Exception e) {
                Log.e(TAG, "Exception - playRest", e);
            }
            Handler handler = new Handler();
            handler.postDelayed(() -> runOnUiThread(this::playAfterDuration), DELAY);
        }
    }

    /**
     * Skips to the next background song with wraparound and also starts the exercise intro cue.
     */
    void ipodNextPressed() {
        backgroundMusicIndex = incrementCounter(backgroundMusicIndex, 8, 0);
        backGroundPlayer.stopPlayBack();
        loadPlayer(backgroundMusicIndex);
        playBeginExercise();
    }

    //restTimer class
    private class UpdateTask extends TimerTask {
        @Override
        public void run() {
            // Counts restCountDown down once a second while not paused. Once it drops below zero,
            // the timer stops and incrementSetExercise runs on the UI thread; a 30 s rest shows
            // 00:30 down to 00:00 before moving on.
            if (!isPaused) {
                if (restCountDown < 0) {
                    restTimer.cancel();
                    restTimer = null;
                    restCountDown = 0;
                    runOnUiThread(() -> incrementSetExercise());
                }

                final int minutes = (int) Math.floor(restCountDown / 60);
                final int seconds = (restCountDown) - (minutes * 60);
                runOnUiThread(() -> {
                    restLabel.setText(String.format("%02d:%02d", minutes, seconds));
                    // The decrement runs on the UI thread together with the label update, not on
                    // the Timer thread.
                    restCountDown--;
                });
            }
        }
    }

    /**
     * Speaks the current rep number, shows "n/total" and advances. After the last rep it wraps
     * back to 1; with 10 reps, "10/10" is shown and repsCount returns to 1.
     */
    void playRepsCount() {
        currentStage = KRepsCount;
        String soundFilePath = getResourceAtPath(getNumericSoundFileName(repsCount), "mp4");
        try {
            // Drops the cue player to 0.1 volume for counting; nothing in this class raises it
            // again.
            foreGroundPlayer.setVolume(0.1f, 0.1f);
            foreGroundPlayer.playFile(soundFilePath);
            foreGroundPlayer.setOnMediaCompletionListener(audioPlayerDidFinishPlaying);

        } catch (Exception e) {
            Log.e(TAG, "Exception - playRepsCount  ", e);
        }
        lblCountDown.setText(String.format("%d/%d", repsCount, getExerciseReps()));
        if (repsCount != getExerciseReps()) {
            repsCount += 1;
        } else {
            repsCount = 1;
        }
    }

    /**
     * Fit test version of loadExerciseAtIndex. Loop events mark the end of each repetition rather
     * than the start; it adds an encouragement clip after the tip, adds no silence or second tip,
     * and calls playBeginExercise itself.
     */
    void loadFTExerciseAtIndex(int index) {
        float videoDuration = workoutPlayerLoadExercise(index);

        if (dataProgramWorkoutExercises.size() > index) {
            repsCount = 1;
            durationRepCount = 1;
            currentSet = 1;

            float time = 0.0f;
            LinkedList<Track> videos = new LinkedList<Track>();
            LinkedList<Track> sounds = new LinkedList<Track>();

            final String exerciseVideoStartUrl = dataProgramWorkoutExercise.getExerciseVideoValue(WORKOUT_EXERCISE_VIDEO_START);
            String videoStartFilePath = "";
            if (exerciseVideoStartUrl != null && exerciseVideoStartUrl.length() > 0) {
                videoStartFilePath = String.format(STRING_MP4_FORMAT, WorkoutPlanCache.getProgramVideoPath(), exerciseVideoStartUrl);
                Track videoTrack = getVideoTrack(videoStartFilePath);
                time += getTrackTime(videoTrack);
            }

            double trackTime = 0.0;
            final String workoutVideoLoopUrl = dataProgramWorkoutExercise.getExerciseVideoValue(WORKOUT_EXERCISE_VIDEO_LOOP);
            String videoLoopFilePath = "";
            if (workoutVideoLoopUrl != null && workoutVideoLoopUrl.length() > 0) {
                videoLoopFilePath = String.format(STRING_MP4_FORMAT, WorkoutPlanCache.getProgramVideoPath(), workoutVideoLoopUrl);
                Track firstVideoTrack = getVideoTrack(videoLoopFilePath);
                trackTime = getTrackTime(firstVideoTrack);
            }

            final String workoutVideoEndUrl = dataProgramWorkoutExercise.getExerciseVideoValue(WORKOUT_EXERCISE_VIDEO_END);
            String videoEndFilePath = "";
            if (workoutVideoEndUrl != null && workoutVideoEndUrl.length() > 0) {
                videoEndFilePath = String.format(STRING_MP4_FORMAT, WorkoutPlanCache.getProgramVideoPath(), workoutVideoEndUrl);
                Track videoTrack = getVideoTrack(videoEndFilePath);
                time += getTrackTime(videoTrack);

            }
            float calculatedTime = videoDuration - time;
            ArrayList videoArray = new ArrayList();
            String soundFilePath = getSoundFileName(WORKOUT_GET_READY);
            String getReadySoundFile = getResourceAtPath(soundFilePath, "mp4");
            Track soundGetReadyTrack = getAudioTrack(getReadySoundFile);
            if (soundGetReadyTrack != null) {
                sounds.add(soundGetReadyTrack);
            }

            double videoTime;
            if (videoStartFilePath.length() > 0) {
                Track firstVideoTrack = getVideoTrack(videoStartFilePath);
                videoTime = getTrackTime(firstVideoTrack);
                videoArray.add(new VideoData(VIDEO_START, videoTime));
                videos.add(firstVideoTrack);
            } else {
                // Without a start clip, timing starts from one loop length, and the loop events
                // then add the loop length again.
                videoTime = getTrackTime(getVideoTrack(videoLoopFilePath));
            }

            int count;
            if (isDurationBased) {
                // As in the normal path, a timed exercise loops round((duration - start - end) /
                // loop length) times, and a rep-based one loops once per rep.
                int timeloop1 = (int) Math.round(calculatedTime / trackTime);
                count = timeloop1;
            } else {
                count = getExerciseReps();
            }

            String introSoundFilePath = "";
            int max = 1;
            int i = 0;
            for (i = 4; i >= max; i--) {
                introSoundFilePath = getResourceAtPath(String.format("Audio-ExerciseTip-%s-%d-1", dataProgramWorkoutExercise.getExerciseName(), i), "mp4");
                if (WorkoutPlansManager.getInstance().fileExistsAtPath(introSoundFilePath)) {
                    break;
                }
            }
            if (i > 0) {
                Random random = new Random();
                int randomNum = random.nextInt(Math.max(i - 1, 1)) + 1;
                introSoundFilePath = getResourceAtPath(String.format("Audio-ExerciseTip-%s-%d-%d", dataProgramWorkoutExercise.getExerciseName(), i, randomNum), "mp4");
                if (WorkoutPlansManager.getInstance().fileExistsAtPath(introSoundFilePath)) {
                    Track introSoundFile = getAudioTrack(introSoundFilePath);
                    if (introSoundFile != null) {
                        sounds.add(introSoundFile);
                    }
                }
                //repetition encouragement sound.
                randomNum = random.nextInt(29) + 1;
                introSoundFilePath = getResourceAtPath(String.format(WORKOUT_AUDIO_REPETITION_ENCOURAGEMENT, 30, randomNum), "mp4");
                if (WorkoutPlansManager.getInstance().fileExistsAtPath(introSoundFilePath)) {
                    Track introSoundFile = getAudioTrack(introSoundFilePath);
                    if (introSoundFile != null) {
                        sounds.add(introSoundFile);
                    }
                }
            }
            if (videoLoopFilePath.length() > 0) {
                Track firstVideoTrack = getVideoTrack(videoLoopFilePath);

                // Time is added before each event, so with a 2 s start and a 3 s loop, loop1 falls
                // at 5 and loop2 at 8.
                for (int index1 = 1; index1 <= count; index1++) {
                    videos.add(firstVideoTrack);
                    videoTime += getTrackTime(firstVideoTrack);
                    videoArray.add(new VideoData(String.format(LOOP_D, index1), videoTime));
                }
            }

            if (videoEndFilePath.length() > 0) {
                Track firstVideoTrack = getVideoTrack(videoEndFilePath);
                videoTime += getTrackTime(firstVideoTrack);
                videos.add(firstVideoTrack);
            }
            // The final event uses the end string resource and is placed after the end clip, or
            // after the last loop if there is no end clip.
            videoArray.add(new VideoData(getString(R.string.end), videoTime));
            final Random r = new Random();
            if (sounds.size() > 0 && videos.size() > 0) {
                loadExerciseVideo(sounds, videos);
            }

            videoView.setOnPreparedListener(mediaPlayer -> timeObserver(videoArray));
            playBeginExercise();
            descriptionPath = "";
            // As in the normal path, prepares the next exercise's description and raises this
            // exercise's rest when the clip plus 5 s exceeds it.
            if (index < dataProgramWorkoutExercises.size() - 1) {
                WorkoutExercises nexts = dataProgramWorkoutExercises.get(index + 1);
                String exerciseNam = nexts.getExerciseName().trim();
                int max2 = 1;
                int i2 = 0;
                String introEx = null;
                for (i2 = 2; i2 >= max2; i2--) {
                    introEx = getResourceAtPath(String.format("Audio-ExerciseDescription-%s-%d-1", exerciseNam, i2), "mp4");
                    if (WorkoutPlansManager.getInstance().fileExistsAtPath(introEx)) {
                        break;
                    }
                }
                if (i2 > 0) {
                    int randomNum2 = r.nextInt(Math.max(i2 - 1, 1)) + 1;

                    descriptionPath = getResourceAtPath(String.format("Audio-ExerciseDescription-%s-%d-%d", exerciseNam, i2, randomNum2), "mp4");

                    if (WorkoutPlansManager.getInstance().fileExistsAtPath(descriptionPath)) {
                        Track clonedTrack = getAudioTrack(descriptionPath);
                        if (clonedTrack != null) {
                            double soundTime = getTrackTime(clonedTrack);
                            if (Integer.parseInt(dataProgramWorkoutExercise.getExerciseRests().replace("s", "").replace("min", "")) < soundTime + 5) {
                                dataProgramWorkoutExercise.setExerciseRests(String.format("%.0fs", nextCeil(soundTime, 5)));
                            }
                        }
                    } else {
                        descriptionPath = "";
                    }

                }
            }

        } else {
            playEndWorkout();
            stopTimers();
            if (workoutTimer != null) {
                workoutTimer.cancel();
                workoutTimer = null;
            }

        }
    }

    /**
     * Records one fit test answer; saveFitnessTest later matches it to its exercise by id.
     */
    void addToFitnessResult(Integer exercise_id, String repsTitle, String hardeasy) {
        fittestResult.add(new FittestResultModel(exercise_id, repsTitle, hardeasy));
    }

    /**
     * Confirms the fit test feedback form. It logs the set with the chosen reps, records the
     * answer, restores the playing screen, and then rests or moves on in the same way as the
     * KSetEnd case.
     */
    void continuePressed() {
        saveRep();
        addToFitnessResult(dataProgramWorkoutExercise.getExerciseUuid(), repsItem, repsharditem);
        viewFeedback.setVisibility(View.GONE);
        mainView.setEnabled(true);
        lblTime.setVisibility(View.VISIBLE);
        btnMute.setVisibility(View.VISIBLE);
        btnMute.setAlpha(1.0f);
        lblCountDown.setVisibility(View.VISIBLE);
        if (dataProgramWorkoutExercise.getExerciseRests().equalsIgnoreCase("0s")) {
            incrementSetExercise();
        } else {
            playRest();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            lastVideoPosition = videoView.getCurrentPosition();
        }
        unloadPlayer();
        pausePressed();
    }

    @Override
    protected void onDestroy() {
        stopTimers();
        if (workoutTimer != null) {
            workoutTimer.cancel();
            workoutTimer = null;
        }
        foreGroundPlayer.stopPlayBack();
        backGroundPlayer.stopPlayBack();
        videoView.stopPlayback();
        restoreRingerMode();
        super.onDestroy();
    }

    /**
     * Restores the saved ringer mode once and clears the saved value; a SecurityException is
     * logged, and the saved value is then kept.
     */
    private void restoreRingerMode() {
        if (savedRingerMode < 0) {
            return;
        }
        try {
            audioManager.setRingerMode(savedRingerMode);
            savedRingerMode = -1;
        } catch (SecurityException e) {
            Log.e(LOG_TAG, e);
        }
    }

    /**
     * Sets up the music picker. If "other" music is selected the built-in music is paused;
     * otherwise built-in is marked selected and the current song is reloaded. Its two buttons
     * switch between the built-in and "other" panels.
     */
    void musicViewActionBar() {

        RelativeLayout builtIn = (RelativeLayout) findViewById(R.id.musiclayout);
        RelativeLayout other = (RelativeLayout) findViewById(R.id.otherMusiclayout);
        if (btnOther.isSelected()) {
            backGroundPlayer.pausePlayBack();
        } else {
            btnBuiltIn.setSelected(true);
            btnBuiltIn.setTextColor(ContextCompat.getColor(WorkoutPlayerActivity.this
                    , R.color.blue));
            btnOther.setTextColor(ContextCompat.getColor(WorkoutPlayerActivity.this
                    , R.color.white));
            loadPlayer(backgroundMusicIndex);
        }

        // Built-in resumes the music on every tap; the panel switch and selection happen only when
        // it was not already selected.
        btnBuiltIn.setOnClickListener(view -> {
            backGroundPlayer.resumePlayBack();
            if (!btnBuiltIn.isSelected()) {
                btnBuiltIn.setTextColor(ContextCompat.getColor(WorkoutPlayerActivity.this
                        , R.color.blue));
                btnOther.setTextColor(ContextCompat.getColor(WorkoutPlayerActivity.this
                        , R.color.white));
                builtIn.setVisibility(View.VISIBLE);
                other.setVisibility(View.GONE);
                btnBuiltIn.setSelected(true);
                btnOther.setSelected(false);
            }
        });
        // "Other" pauses the built-in music on every tap and switches panels only when it was not
        // already selected.
        btnOther.setOnClickListener(view -> {
            backGroundPlayer.pausePlayBack();
            if (!btnOther.isSelected()) {
                btnBuiltIn.setTextColor(ContextCompat.getColor(WorkoutPlayerActivity.this
                        , R.color.white));
                btnOther.setTextColor(ContextCompat.getColor(WorkoutPlayerActivity.this
                        , R.color.blue));

                builtIn.setVisibility(View.GONE);
                other.setVisibility(View.VISIBLE);
                btnOther.setSelected(true);
                btnBuiltIn.setSelected(false);
            }
        });

    }

    /**
     * Asks before quitting. Yes saves the check-in through postWorkoutLog and finishes, without
     * the ProgramEngine log or the fit test save that save performs.
     */
    void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.quit_workout).setCancelable(false)
                .setPositiveButton(getString(R.string.action_yes), (dialog, id) -> {
                    dialog.cancel();
                    postWorkoutLog();
                })
                .setNegativeButton(R.string.action_no, (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        showDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 2214 && intent != null) {
            CheckInSocialDataBundle checkInSocialDataBundle =
                    intent.getExtras().getParcelable("CHECKIN_SOCIAL_DATA_KEY");
            checkInSocialDataBundle.addCheckInSocialData(checkIn);

            saveAndFinish();
        }

        if (requestCode == ON_DO_NOT_DISTURB_CALLBACK_CODE) {
            requestDoNotDisturbPermissionOrSetDoNotDisturbApi23AndUp();
        }
    }
}
