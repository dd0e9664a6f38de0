/*
 * Lets the user edit workout program settings: goal, workout experience and the weekly training
 * days, plus actions to cancel the program, clear cached videos, open the fitness test or pick
 * another plan. The planned-program flag set through setPlannedProgram is read in onCreateView and
 * onResume, so it must be set before the view is created; it chooses between a first-time setup
 * flow ending in a Next button and an editing flow. Choices are written to the TPUserSettings held
 * by WorkoutPlansPreferences, with days kept as a bracketed list string. onResume restores them
 * into the views, and Next or Back uploads them through ProgramEngine.
 */
package com.tellalio.android.argus.workoutplan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.tellalio.android.argus.TellalioEventBus;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.APIObject;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.workoutplan.data.Database;
import com.tellalio.android.argus.workoutplan.data.programs.DataFitnessExercise;
import com.tellalio.android.argus.workoutplan.data.programs.DataFitnessTestLog;
import com.tellalio.android.argus.workoutplan.globals.ProgramEngine;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlanCache;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansUIManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * The fragment is also the click listener for every tagged day row found by initializeDayView, and
 * onClick maps the clicked view back to a WeekDay.
 */
public class ProgramSettingsFragment extends BaseFragment implements View.OnClickListener {

	private RadioGroup mRadioGroup;
	/**
	 * Set when the user changes the goal, the experience or a day; onBackPressed uploads the
	 * schedule only while this is true.
	 */
	private Boolean mEdited = false;
	/**
	 * Working copy of the user settings; it is reloaded from WorkoutPlansPreferences in several
	 * handlers, so each change is saved back there right away rather than kept only here.
	 */
	private TPUserSettings mDicSettings;
	private RelativeLayout mProgramLayout, mFittestLayout;
	private static String TAG = "ProgramSettingsFragment";
	private RelativeLayout mLayoutGoal;
	private RelativeLayout mProgressLayout;
	private RelativeLayout mCurrentLayout;
	private RelativeLayout mCancelLayout;
	private RelativeLayout mSeparaterLayout;
	private RelativeLayout mSeparaterLayout1;
	private RelativeLayout mSeparaterLayout2;
	private LinearLayout mSeparater;
	private FrameLayout mBottomFrame;
	/**
	 * Planned-program mode: true for the first-time setup flow with the Next button, false for
	 * editing an existing program.
	 */
	private boolean mSetProgram = false;
    private RelativeLayout mClearVideoLayout;
    private RelativeLayout mCancelProgramLayout;
    private View view;
	/**
	 * Shared by postToServer, showDialog and clearDialog; null means no dialog is open, which lets
	 * showDialog create a fresh one.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Request code for the download screen started after a successful POST.
	 */
	private static final int REQUEST_CODE = 1005;
	private RelativeLayout mLayoutSchedule,mLayoutexp;
	private RelativeLayout mScheduleInnerLayout;
	private RadioGroup mRadioGroup1;
	private TextView mPrograms;
	private RelativeLayout mBottomLayout;
	private Button mNextbtn;
	private RelativeLayout mNewPlanLayout;
	private DialogUtils dialogUtils;
	/**
	 * Must be called before onCreateView, which attaches different listeners depending on this
	 * flag.
	 */
	public void setPlannedProgram(Boolean planned) {
		mSetProgram = planned;
	}
	public Boolean getPlannedProgram() {
		return mSetProgram;
	}


	/**
	 * Tag that marks a LinearLayout as a clickable day row in the layout.
	 */
	private static final String CHECK_BOX_LAYOUT_TAG = "checkBoxLayout";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated without a parent, so the root's layout params come from whatever container
		// later adds it.
		view = inflater.inflate(R.layout.workout_fragment_settings, null);
		initBackArrow();
		// The day lists are filled lazily, so they are cleared first; otherwise a recreated view
		// would keep checkboxes from the previous one.
		mCheckBoxes = null;
		mCheckBoxLayout = null;
		initializeDayView(view);
		dialogUtils = new DialogUtils(getActivity());
		mPrograms = (TextView) view.findViewById(R.id.txtPrograms);
		mLayoutGoal = (RelativeLayout) view.findViewById(R.id.layoutgoal);
		mProgressLayout = (RelativeLayout) view
				.findViewById(R.id.progessLayout);
		mFittestLayout = (RelativeLayout) view.findViewById(R.id.fittestLayout);
		mSeparaterLayout = (RelativeLayout) view
				.findViewById(R.id.layout_separator2);
		mCurrentLayout = (RelativeLayout) view
				.findViewById(R.id.currentlayout);
		mProgramLayout = (RelativeLayout) view
				.findViewById(R.id.programsLayout);
		mSeparaterLayout1 = (RelativeLayout) view
				.findViewById(R.id.layout_separator3);
		mCancelLayout = (RelativeLayout) view
				.findViewById(R.id.cancellayout);
		mCancelProgramLayout = (RelativeLayout) view
				.findViewById(R.id.cancelProgramLayout);
		mSeparaterLayout2 = (RelativeLayout) view.findViewById(R.id.layout_separator4);
		mClearVideoLayout = (RelativeLayout) view
				.findViewById(R.id.clearVideoLayout);
		mLayoutSchedule = (RelativeLayout) view.findViewById(R.id.layoutschedule);
		mScheduleInnerLayout = (RelativeLayout) view.findViewById(R.id.scheduleInnerLayout);

		mSeparater = (LinearLayout) view.findViewById(R.id.bottom_separater);
		mBottomFrame = (FrameLayout) view.findViewById(R.id.frame_bottom);

		mRadioGroup = (RadioGroup) view.findViewById(R.id.radios);
		mRadioGroup1 = (RadioGroup) view.findViewById(R.id.radios2);
		mLayoutexp = (RelativeLayout) view.findViewById(R.id.layoutexp);
		mBottomLayout = (RelativeLayout) view.findViewById(R.id.bottomlayout);
		mNextbtn = (Button) view.findViewById(R.id.nextbtn);
		mNewPlanLayout = view.findViewById(R.id.newPlanLayout);



		// The new-plan banner is only shown or hidden when a change listener is registered; with
		// none, it keeps the layout's own visibility.
		if (WorkoutPlansUIManager.getInstance().getChangeListener() != null) {
			mNewPlanLayout.setVisibility(WorkoutPlansUIManager.getInstance().getChangeListener().shouldShowNewPlanBanner() ? View.VISIBLE : View.GONE);

		}

		// The goal header toggles the goal list and always hides the experience list, so at most
		// one of the two lists is open.
		mLayoutGoal.setOnClickListener(v -> {
			if(mRadioGroup.getVisibility()==View.GONE)
				mRadioGroup.setVisibility(View.VISIBLE);
			else
				mRadioGroup.setVisibility(View.GONE);
			if(mRadioGroup1.getVisibility()==View.VISIBLE)
				mRadioGroup1.setVisibility(View.GONE);
		});
		// A failure here is only logged and leaves mDicSettings as it was, which is null on the
		// first creation.
		try {
			mDicSettings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
		} catch (Exception e) {
			Log.e(TAG,"Exception",e);
		}

		// Each goal button's tag holds the goal string that gets stored; checkedId is -1 when the
		// group is cleared, which only shows a hint.
		mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            try {
                if (checkedId == -1) {
					ToastUtils.makeInfoToast(getActivity(), getString(R.string.itemSelection), Toast.LENGTH_LONG).show();
                } else {
                    RadioButton checkedRadioButton = (RadioButton) getParent()
                            .findViewById(checkedId);
					// mEdited is cleared first and set again only when the stored goal is empty or
					// differs. For example, stored "lose" and tag "build" saves "build" and sets
					// mEdited; picking "lose" again leaves it false.
					mEdited = false;
                    if (TextUtils.isEmpty(mDicSettings.getGoal()) || !checkedRadioButton.getTag().equals(mDicSettings.getGoal()))
					{
						mDicSettings.setGoal((String) checkedRadioButton.getTag());
						WorkoutPlansPreferences.getInstance().setTPUserSettings(mDicSettings);
						mEdited = true;
					}
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception while radiogroup setOnCheckedChangeListener: ", e);
            }
		});

		// Mirror of the goal header: toggles the experience list and hides the goal list.
		mLayoutexp.setOnClickListener(arg0 -> {
            toggleRadioGroup1();
            if (mRadioGroup.getVisibility() == View.VISIBLE)
                mRadioGroup.setVisibility(View.GONE);
        });
		// Same pattern as the goal listener, but the button tag is stored as the workout
		// experience.
		mRadioGroup1.setOnCheckedChangeListener((group, checkedId) -> {
            try {
                if (checkedId == -1) {
					ToastUtils.makeInfoToast(getActivity(), getString(R.string.itemSelection), Toast.LENGTH_LONG).show();
				} else {
					mEdited = false;
					RadioButton checkedRadioButton = (RadioButton) getParent()
                            .findViewById(checkedId);
                    if (TextUtils.isEmpty(mDicSettings.getWorkoutExperience()) ||
                            !checkedRadioButton.getTag().equals(mDicSettings.getWorkoutExperience())) {
						mDicSettings.setWorkoutExperience((String) checkedRadioButton.getTag());
						WorkoutPlansPreferences.getInstance().setTPUserSettings(mDicSettings);
						mEdited = true;
					}
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception while radiogroup1 setOnCheckedChangeListener: ", e);
            }
		});
		// Cancel-program and clear-video actions are wired only in editing mode; onResume hides
		// both rows in planned mode.
		if (!getPlannedProgram()) {
			mCancelProgramLayout.setOnClickListener(v -> {
                AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(getActivity());
                alertDialogBuilder1.setTitle(getString(R.string.program)).setMessage(getString(R.string.cancel_program))
                        .setCancelable(false)
                        .setPositiveButton(R.string.action_yes, (dialog, id) -> ProgramEngine.getInstance().cancelProgram(new ProgramEngine.SubscriptionListener() {
                            @Override
                            public void success(boolean success) {
                                WorkoutPlansPreferences.getInstance().clearProgram();
                                getParent().pop();
                            }

                            @Override
                            public void failure(final Exception exception) {
                                if (getActivity() == null || !ContextUtils.isAttachedToNotFinishing(ProgramSettingsFragment.this)) {
                                    return;
                                } else {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                    alertDialogBuilder.setTitle(R.string.error)
                                            .setMessage(String.format(getString(R.string.err_message), exception.toString()))
                                            .setPositiveButton(R.string.action_ok, (dialog, id) -> {
                                                dialog.cancel();
                                                getParent().pop();
                                            });
                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                }
                            }
                        }))
                        .setNegativeButton(R.string.action_no, (dialog, id) -> dialog.cancel());
				AlertDialog alertDialog1 = alertDialogBuilder1.create();
                alertDialog1.show();
            });
			// Asks for confirmation before deleting the downloaded program videos; the deletion
			// runs as ClearStoredData on the API's HTTP executor so it stays off the main thread.
			mClearVideoLayout.setOnClickListener(v -> {
                if (ContextUtils.isDetachedOrAttachedToFinishing(ProgramSettingsFragment.this))
                    return;
                AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(getActivity());
                alertDialogBuilder1.setTitle(getString(R.string.confirm_delete)).setMessage(getString(R.string.clear_video_cache))
                        .setCancelable(false)
                        .setPositiveButton(R.string.action_yes, (dialog, id) -> {
                            ClearStoredData task = new ClearStoredData();
                            task.executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor);

                        })
                        .setNegativeButton(R.string.action_no, (dialog, id) -> dialog.cancel());
                AlertDialog alertDialog1 = alertDialogBuilder1.create();
                alertDialog1.show();
            });

		}
		mProgramLayout = (RelativeLayout) view
				.findViewById(R.id.programsLayout);
		mFittestLayout = (RelativeLayout) view.findViewById(R.id.fittestLayout);
		// Planned mode: Next validates the choices, saves them and posts a new program to the
		// server.
		if (getPlannedProgram()) {

			mNextbtn.setOnClickListener(v -> {
                // Checks run in order of days (skipped in free play mode), experience, then goal;
                // the first missing one shows an alert and stops.
                if (!WorkoutPlansPreferences.getInstance().isFreePlayMode()) {
                    if (!isAnyWeekDaySelected()) {
						dialogUtils.showAlertDialog(getString(R.string.app_name), getString(R.string.select_schedule_days),getActivity());
                        return;
                    }
                }
                if (mDicSettings.getWorkoutExperience() == null || mDicSettings.getWorkoutExperience().length() <= 0) {
					dialogUtils.showAlertDialog(getString(R.string.app_name), getString(R.string.select_workout_experience),getActivity());
                    return;
                }
                if (mDicSettings.getGoal() == null || mDicSettings.getGoal().length() <= 0 ) {
					dialogUtils.showAlertDialog(getString(R.string.app_name), getString(R.string.select_workout_goals),getActivity());
                    return;
                }

                //In case of Free mode, save the selected experience and goal in the user settings
                if (WorkoutPlansPreferences.getInstance().isFreePlayMode()){
					// In free play mode Next only saves the experience and goal; no days, start
					// date or upload.
					WorkoutPlansPreferences.getInstance().setTPUserSettings(mDicSettings);
                    return;
                }


                try {
                    // Reloaded from preferences, which already hold the goal and experience saved
                    // by the radio listeners; if this throws, the current copy is used.
                    mDicSettings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
                } catch (Exception e) {
                    Log.e(TAG, "Exception", e);
                }
                // A string such as "[MON, WED]" built from the checked boxes in SUN..SAT order.
                String scheduleDays = getCheckedWeekDays();
                try {
					mDicSettings.setScheduleDays(scheduleDays);
                    // Finds the first selected day from today onwards, stepping one day of
                    // milliseconds at a time for up to ten tries. Example: today is Tuesday and
                    // only MON is checked, so Tue through Sun fail and the sixth step (i = 6)
                    // lands on Monday. The formatted day is upper-cased before the substring check
                    // on the bracketed list; if no match is found, the start date is left
                    // unchanged.
                    Date scheduleFrom = DateUtils.resetTimeInDate(new Date());
                    for (int i = 0; i < 10; i++) {
                        String selectedDay = DateUtils.getFormattedDateString(scheduleFrom, "EEE");
                        if (scheduleDays.contains(selectedDay.toUpperCase())) {
                            mDicSettings.setScheduleStartDate(scheduleFrom.getTime());
                            break;
                        } else {
                            scheduleFrom = new Date(scheduleFrom.getTime() + 1000 * 60 * 60 * 24);
                        }
                    }


					// Settings are saved before the POST, which reads them through ProgramEngine.
					WorkoutPlansPreferences.getInstance().setTPUserSettings(mDicSettings);
                    postToServer();


                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
		   });
			mLayoutexp.setOnClickListener(arg0 -> {
				toggleRadioGroup1();
                if (mRadioGroup.getVisibility() == View.VISIBLE)
                    mRadioGroup.setVisibility(View.GONE);
            });
		}
		// Opening the program list first saves the checked days, then starts the recommendation
		// screen and closes this one.
		if (mProgramLayout != null)
			mProgramLayout.setOnClickListener(arg0 -> {
            mDicSettings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
            String scheduleDaysSelected = getCheckedWeekDays();
			mDicSettings.setScheduleDays(scheduleDaysSelected);
			WorkoutPlansPreferences.getInstance().setTPUserSettings(mDicSettings);
            Intent appIntent = new Intent(getActivity(),
                    PlanRecommendationActivity.class);
            startActivity(appIntent);
            getParent().pop();
        });
		// The fitness test opens only when the current schedule has exercises logged in the local
		// database; with no schedule id an empty string is queried.
		mFittestLayout.setOnClickListener(arg0 -> {
            Database db = new Database();
            DataFitnessTestLog logs = new DataFitnessTestLog();
            String scheduleId = "";
            if (WorkoutPlansManager.getInstance().getScheduleId() != null)
                scheduleId = WorkoutPlansManager.getInstance().getScheduleId();
            ArrayList<DataFitnessExercise> detailsList = logs.getExercisesForSchedule(scheduleId, db);
            if (detailsList == null || detailsList.size() < 1) {
				dialogUtils.showAlertDialog(getString(R.string.fittestTitle), getString(R.string.fittestMsg),getActivity());
                return;
            }
            TPFitnessTestFragment fitnnessFragment = new TPFitnessTestFragment();
            getParent().push(fitnnessFragment, true);
        });
		// Switches the user to the video plan type, records the choice on the event bus, saves the
		// user, shows the workout plans and finishes the host activity.
		mNewPlanLayout.setOnClickListener(v -> TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(user -> {
			user.setWorkoutPlanType("video");
			TellalioEventBus.videoWorkoutPlansChoosen(requireContext());
			TestProfileRepositoryImpl.INSTANCE.updateUser(user);
			WorkoutPlansUIManager.getInstance().showWorkoutPlans();
			getActivity().finish();
		}));
		return view;
	}
    /**
     * Walks the view tree depth first, so children are handled before their parent. Tagged
     * LinearLayouts become clickable day rows, and each CheckBox is collected once and unchecked.
     * Both lists are later indexed by WeekDay ordinal, so the layout must hold the days in
     * SUN..SAT order.
     */
    private void initializeDayView(View container) {
        if (container instanceof ViewGroup) {
            ViewGroup tempParent = (ViewGroup) container;
            int tempChildCount = tempParent.getChildCount();
            for (int i = 0; i < tempChildCount; i++) {
                View child = tempParent.getChildAt(i);
                this.initializeDayView(child);
            }
            // Only LinearLayouts carrying CHECK_BOX_LAYOUT_TAG count as day rows; other groups are
            // only descended into.
            if (container instanceof LinearLayout && CHECK_BOX_LAYOUT_TAG.equals(container.getTag())) {
                if (mCheckBoxLayout == null) {
                    mCheckBoxLayout = new ArrayList<LinearLayout>();
                }
                mCheckBoxLayout.add((LinearLayout) container);
                container.setOnClickListener(this);
			}
        } else if (container instanceof CheckBox) {
            if (mCheckBoxes == null) {
                mCheckBoxes = new ArrayList<CheckBox>();
            }
            CheckBox checkBox = (CheckBox) container;
            // Duplicates are detected by view id, so a checkbox reached twice is added only once.
            if (!containsCheckbox(checkBox)) {
                mCheckBoxes.add(checkBox);
                checkBox.setChecked(false);

            }
        }
    }

	/**
	 * Linear scan comparing ids; returns false while the list is still null.
	 */
	private boolean containsCheckbox(CheckBox checkBox) {
        if (mCheckBoxes != null) {
			for (CheckBox checkbox : mCheckBoxes) {
                if (checkbox.getId() == checkBox.getId())
                    return true;
            }
        }
        return false;
    }

	private void initBackArrow()
	{
		CenteredCustomFontView backArrow = (CenteredCustomFontView) view.findViewById(R.id.toolbar_back_arrow);
		backArrow.setText(MaterialDesignIconMap.getInstance().
				get("arrow_left"));
		// The toolbar arrow runs the same save-or-leave logic as the Back key.
		backArrow.setOnClickListener(v -> ProgramSettingsFragment.this.onBackPressed());
		
	}
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen is closed when the returned result code is 1005, whatever request produced
        // it.
        if (resultCode == 1005) {
            getParent().pop();
        }
	}
    /**
     * Posts the settings as a new program, reusing any open progress dialog. On success it starts
     * the download screen and finishes the host activity; on failure it only dismisses the dialog.
     * Both run only while the fragment is still attached.
     */
    void postToServer() {
        // set progress bar message
		if (mProgressDialog == null)
			mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.show();
        ProgramEngine.getInstance().postToServer("POST", new ProgramEngine.POSTListener() {
            @Override
            public void success(APIObject result) {
                if (ContextUtils.isAttachedToNotFinishing(ProgramSettingsFragment.this)) {
                    Intent taskIntent = new Intent(getParent(), SettingsProgamsDownloadActivity.class);
                    startActivityForResult(taskIntent, REQUEST_CODE);
                    clearDialog();
                    // The parent activity finishes right after the download screen starts, so this
                    // fragment's host does not stay on the back stack.
                    getParent().finish();
                }
            }

            @Override
            public void failure(final Exception exception) {
                if (ContextUtils.isAttachedToNotFinishing(ProgramSettingsFragment.this)) {
                    clearDialog();
                }
            }
        });
    }

	/**
	 * Restores the saved days, goal and experience into the views, then shows the rows for the
	 * current mode: planned, editing a program, or free play.
	 */
	@Override
	public void onResume() {
        super.onResume();
        try {
            Resources.Theme theme = view.getContext().getTheme();
            mDicSettings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
            String daysSelected = mDicSettings.getScheduleDays();
            if (!TextUtils.isEmpty(daysSelected)) {
				// The stored days look like "[MON, WED]"; the brackets and commas are delimiters,
				// so after trimming the tokens are "MON" and "WED", which map directly to WeekDay
				// names.
				StringTokenizer st = new StringTokenizer(daysSelected, "[,]");
                while (st.hasMoreTokens()) {
                    String str = st.nextToken().trim();
                    checkSchedule(WeekDay.valueOf(str), theme);
			    }
            }
            if (!TextUtils.isEmpty(mDicSettings.getGoal())) {
				int count = mRadioGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    RadioButton r = (RadioButton) mRadioGroup.getChildAt(i);
                    // Checking the matching button fires the group listener, but because its tag
                    // equals the stored value mEdited stays false.
                    r.setChecked(r.getTag().equals(mDicSettings.getGoal()));
                }
            }

            String level = mDicSettings.getWorkoutExperience();
            if (!TextUtils.isEmpty(level)) {
				int count = mRadioGroup1.getChildCount();
                for (int i = 0; i < count; i++) {
                    RadioButton r = (RadioButton) mRadioGroup1.getChildAt(i);
                    r.setChecked(r.getTag().equals(level));

			}
        }
        } catch (Exception e) {
            Log.e(TAG, "JSONException - onResume ", e);
        }
        // Planned mode shows only the schedule, the two choice lists and the bottom Next area.
        if (getPlannedProgram()) {
			mBottomLayout.setVisibility(View.VISIBLE);
			mProgressLayout.setVisibility(View.GONE);
			mFittestLayout.setVisibility(View.GONE);
			mSeparaterLayout.setVisibility(View.GONE);
			mSeparaterLayout1.setVisibility(View.GONE);
			mSeparaterLayout2.setVisibility(View.GONE);
			mCurrentLayout.setVisibility(View.GONE);
			mProgramLayout.setVisibility(View.GONE);
			mCancelLayout.setVisibility(View.GONE);
			mCancelProgramLayout.setVisibility(View.GONE);
			mClearVideoLayout.setVisibility(View.GONE);
			mLayoutSchedule.setVisibility(View.VISIBLE);
			mScheduleInnerLayout.setVisibility(View.VISIBLE);
			mSeparater.setVisibility(View.GONE);

			mBottomFrame.setVisibility(View.GONE);
			mRadioGroup.setVisibility(View.VISIBLE);
			mRadioGroup1.setVisibility(View.VISIBLE);
        } else if (!WorkoutPlansPreferences.getInstance().isFreePlayMode()) {
            // Editing mode with a real program shows every row and the current program name, or a
            // "no active program" text when the name is missing or empty.
            mProgressLayout.setVisibility(View.VISIBLE);
            mFittestLayout.setVisibility(View.VISIBLE);
            mSeparaterLayout.setVisibility(View.VISIBLE);
            mSeparaterLayout1.setVisibility(View.VISIBLE);
            mSeparaterLayout2.setVisibility(View.VISIBLE);
            mCurrentLayout.setVisibility(View.VISIBLE);
            mProgramLayout.setVisibility(View.VISIBLE);
            mLayoutSchedule.setVisibility(View.VISIBLE);
            mScheduleInnerLayout.setVisibility(View.VISIBLE);
            mClearVideoLayout.setVisibility(View.VISIBLE);
            mCancelLayout.setVisibility(View.VISIBLE);
            mCancelProgramLayout.setVisibility(View.VISIBLE);
            mSeparater.setVisibility(View.VISIBLE);
            mBottomFrame.setVisibility(View.VISIBLE);
            if (WorkoutPlansManager.getInstance().getProgram() != null) {
                mPrograms.setText(WorkoutPlansManager.getInstance().getProgram().programName);
            }
            if (mPrograms.getText().length() < 1) {
                mPrograms.setText(getString(R.string.no_active_program));
            }

        } else {
			// Free play mode hides the schedule and program actions and always shows the "no
			// active program" text.
			mLayoutSchedule.setVisibility(View.GONE);
			mScheduleInnerLayout.setVisibility(View.GONE);
			mClearVideoLayout.setVisibility(View.GONE);
			mCancelLayout.setVisibility(View.GONE);
			mCancelProgramLayout.setVisibility(View.GONE);
			mSeparater.setVisibility(View.GONE);

			mBottomFrame.setVisibility(View.GONE);
			mSeparaterLayout1.setVisibility(View.GONE);
			mPrograms.setText(getString(R.string.no_active_program));
		}

	}

    /**
     * Marks a day as selected: sets the checked drawable and checks that day's box.
     */
    void checkSchedule(WeekDay weekDay, Resources.Theme theme) {
		Drawable mDrawableChecked = ResourcesCompat.getDrawable(getResources(), R.drawable.schedule_check, theme);
        CheckBox box = getCheckBox(weekDay);
        box.setButtonDrawable(mDrawableChecked);
        box.setChecked(true);
    }

    /**
     * Creates and shows a non-cancelable dialog only when none exists; an open dialog is left
     * alone.
     */
    private void showDialog() {
        if (ContextUtils.isDetachedOrAttachedToFinishing(this))
            return;
        if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.show();
			mProgressDialog.setCancelable(false);
        }
    }

    /**
     * In editing mode with unsaved edits outside free play, saves the checked days with the upload
     * flag and PUTs them. The screen closes after the request succeeds, or after OK on an error.
     * With no day checked, or with nothing edited, it just closes. It returns false in every path.
     */
    @Override
    public boolean onBackPressed() {
        if (!getPlannedProgram() && mEdited && !WorkoutPlansPreferences.getInstance().isFreePlayMode()) {
            boolean result = isAnyWeekDaySelected();
            if (result) {
                try {
                    mDicSettings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
                    String scheduleDays = getCheckedWeekDays();
					mDicSettings.setScheduleDays(scheduleDays);
					// The upload flag is stored with the settings before the request, so the
					// pending change is kept even if the PUT fails.
					mDicSettings.setUpload(true);
					WorkoutPlansPreferences.getInstance().setTPUserSettings(mDicSettings);
                    showDialog();
                    ProgramEngine.getInstance().postToServer("PUT", new ProgramEngine.POSTListener() {
                        @Override
                        public void success(APIObject result) {
                            clearDialog();
                            getParent().pop();
                        }

                        @Override
                        public void failure(Exception exception) {
                            // A failure that arrives after the fragment has left its activity is
                            // dropped without a dialog.
                            if (ContextUtils.isDetachedOrAttachedToFinishing(ProgramSettingsFragment.this))
                                return;
                            if (mProgressDialog != null)
                                clearDialog();
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setTitle(R.string.error_occured)
                                    .setMessage(String.format(getString(R.string.error_uploading_schedule), exception))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.action_ok, (dialog, id) -> {
                                        dialog.cancel();
                                        getParent().pop();
                                    });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    });
					// Stores the same settings object again right after the request starts.
					WorkoutPlansPreferences.getInstance().setTPUserSettings(mDicSettings);
                } catch (Exception e) {
                    // A synchronous error while saving or starting the request shows the same
                    // error dialog, unless the fragment is detached.
                    if (ContextUtils.isDetachedOrAttachedToFinishing(this))
                        return false;
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle(R.string.error_occured)
                            .setMessage(String.format(getString(R.string.error_uploading_schedule), e))
                            .setCancelable(false)
                            .setPositiveButton(R.string.action_ok, (dialog, id) -> {
                                dialog.cancel();
                                getParent().pop();
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                // The screen is not closed here; the request callbacks or the error dialog close
                // it later.
                return false;
            }
            getParent().pop();
		} else {
            getParent().pop();
        }
        return false;
    }

	/**
	 * Toggles a day from either its checkbox or its row. Unchecking sets an empty
	 * StateListDrawable as the button; checking goes through checkSchedule. Views that are not day
	 * views are ignored.
	 */
	@Override
	public void onClick(View view) {
        WeekDay weekDay = getWeekDayByViewId(view.getId());
        if (weekDay == null) {
            return;
        }
        CheckBox box;
        if (view instanceof CheckBox) {
            box = (CheckBox) view;
        } else {
            box = getCheckBox(weekDay);
        }
        mEdited = true;
        if (box.isChecked()) {
            box.setChecked(false);
            StateListDrawable stateListDrawable = new StateListDrawable();
            box.setButtonDrawable(stateListDrawable);
        } else {
            checkSchedule(weekDay, view.getContext().getTheme());
        }
    }
	/**
	 * Recursively deletes a directory's contents, then the path itself, returning only the result
	 * of that last delete. If listFiles returns null (for a plain file or a read error), true is
	 * returned and nothing is deleted. A missing path returns false.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if(files == null) {
                return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (path.delete());
	}
	/**
	 * Declared in the same order as the day checkboxes, since ordinals are used as indexes into
	 * the day lists.
	 */
	public enum WeekDay {
        SUN,
        MON,
        TUE,
        WED,
        THU,
        FRI,
        SAT
    }

    // All the checkboxes and checkbox layouts
    private ArrayList<CheckBox> mCheckBoxes;
    /**
     * Both lists are filled by initializeDayView and indexed by WeekDay ordinal.
     */
    private ArrayList<LinearLayout> mCheckBoxLayout;

    /**
     * Maps a view id to a day by its position: checkboxes first, then day rows. For example, the
     * third collected checkbox maps to TUE. Returns null when no id matches.
     */
    private WeekDay getWeekDayByViewId(int id) {
        for (int i = 0; i < mCheckBoxes.size(); i++) {
            if (mCheckBoxes.get(i).getId() == id) {
                return WeekDay.values()[i];
            }
        }
        for (int i = 0; i < mCheckBoxLayout.size(); i++) {
            if (mCheckBoxLayout.get(i).getId() == id) {
                return WeekDay.values()[i];
            }
        }
        return null;
    }

    /**
     * @param day The day for which entry is needed
     * @return The checkbox for the day passed
     */
    public CheckBox getCheckBox(WeekDay day) {
        // Relies on mCheckBoxes holding the seven days in enum order.
        return mCheckBoxes.get(day.ordinal());
    }

    /**
     * True as soon as one day checkbox is checked.
     */
    private boolean isAnyWeekDaySelected() {
        for (CheckBox checkbox : mCheckBoxes) {
            if (checkbox.isChecked())
                return true;
        }
        return false;
    }

    /**
     * Builds the day list in SUN..SAT order and uses ArrayList's toString, so Monday and Wednesday
     * give "[MON, WED]", and no days gives "[]".
     */
    private String getCheckedWeekDays() {
        ArrayList<String> selectedDays = new ArrayList<String>();
        for (int i = 0; i < mCheckBoxes.size(); i++) {
            if (mCheckBoxes.get(i).isChecked()) {
                selectedDays.add(WeekDay.values()[i].toString());
            }
        }
        return selectedDays.toString();
    }
    /**
     * Flips the experience list between visible and gone.
     */
    private void toggleRadioGroup1() {
        if (mRadioGroup1.getVisibility() == View.GONE)
            mRadioGroup1.setVisibility(View.VISIBLE);
        else
            mRadioGroup1.setVisibility(View.GONE);
    }
    /**
     * Dismisses and forgets the dialog only if it is showing, so showDialog can create a new one
     * later.
     */
    private void clearDialog(){
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

    }
    /**
     * Deletes the cached program videos in the background, showing a progress dialog before and a
     * toast after, each only while the fragment is attached.
     */
    private class ClearStoredData extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Any error in finding or deleting the folder is logged, and the toast is still
                // shown afterwards.
                String path = WorkoutPlanCache.getProgramVideoPath();
                deleteDirectory(new File(path));
            } catch (Exception e) {
                Log.e(TAG, "exception", e);
            }
            return null;

            }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            // If the fragment has left its activity, the progress dialog is not cancelled here.
            if (ContextUtils.isDetachedOrAttachedToFinishing(ProgramSettingsFragment.this))
                return;
            if (progressDialog != null)
                progressDialog.cancel();
            Toast toast = ToastUtils.makeInfoToast(getActivity(), getString(R.string.clearCache), Toast.LENGTH_LONG);
            toast.show();
        }

        @Override
        protected void onPreExecute() {
            if (ContextUtils.isDetachedOrAttachedToFinishing(ProgramSettingsFragment.this))
                return;
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.clear_cache));
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

}
