/*
 * Hosts the workout plan screens and routes the plan managers' fragment changes into this
 * activity's push. On each resume, once the external storage permission is granted, it either
 * shows the plan at once, when the saveDB preference says the local database is ready, or first
 * builds and imports that database in a background task behind a progress dialog. showPlan asks
 * ProgramEngine for the subscription state and stores free-play mode, and updateProgramMode then
 * picks the overview, free plan or subscription screen. Premium status arrives through the
 * observer callback while resumed, and a local broadcast closes the activity.
 */
package com.tellalio.android.argus.workoutplan;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.main_menu.PaidFeaturesPolicyProvider;
import com.tellalio.android.argus.permissions.Permissions;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.Observer;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.tellalio.android.argus.workoutplan.data.DatabaseScript;
import com.tellalio.android.argus.workoutplan.data.ImportData;
import com.tellalio.android.argus.workoutplan.globals.ProgramEngine;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansUIManager;

public class WorkoutPlanActivityOld extends BaseFragmentActivity implements Observer<PremiumStatus> {
    private static final String TAG = WorkoutPlanActivityOld.class.getSimpleName();

    public static void start(final Context context) {
        final Intent intent = new Intent(context, WorkoutPlanActivityOld.class);
        context.startActivity(intent);
    }

    private static final String SAVEDB = "saveDB";
    /**
     * Process-wide flag set when a database build starts, so a later resume or another instance
     * does not start a second build while saveDB is still false.
     */
    private static boolean sDatabaseWasCreated;

    /**
     * Closes this activity when the video_workouts_choosen local broadcast arrives; it is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("video_workouts_choosen".equals(intent.getAction())) {
                finish();
            }
        }
    };

    private SharedPreferences mSharedPreferences;

    private ProgressDialog mProgressDialog;
    private TextView mTextView;

    /**
     * True between onStart and onStop; showPlan does nothing while it is false, so no plan is
     * pushed while the activity is stopped.
     */
    private boolean activityStarted = false;
    /**
     * Updated by the premium observer and read both by the UI manager's isPremium callback and by
     * the ProgramEngine subscription lookup.
     */
    private boolean isPremium;

    @Override
    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_workout_plan);

        mTextView = findViewById(R.id.txt_title);

        mSharedPreferences = getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);

        // Both managers are cleared again in onDestroy, so their state is tied to this activity's
        // lifetime.
        WorkoutPlansManager.initialize(WorkoutPlanActivityOld.this);
        WorkoutPlansUIManager.initialize(WorkoutPlanActivityOld.this);
        // Lets plan fragments change screens through this activity: replacements go to push, the
        // current fragment comes from getActiveFragment, and the premium flag is read live from
        // this activity's field.
        WorkoutPlansUIManager.getInstance().setUIChangeListener(new WorkoutPlansUIManager.FragmentContainer() {
            @Override
            public void onReplaceFragment(BaseFragment fragment) {
                WorkoutPlanActivityOld.this.push(fragment);
            }

            @Override
            public void onReplaceFragment(BaseFragment fragment, String title) {
                WorkoutPlanActivityOld.this.push(fragment, title);
            }

            @Override
            public Fragment getCurrentFragment() {
                return WorkoutPlanActivityOld.this.getActiveFragment();
            }

            @Override
            public FragmentManager getFragmentManager() {
                return null;
            }

            @Override
            public Boolean isPremium() {
                return WorkoutPlanActivityOld.this.isPremium;
            }

            @Override
            public Boolean shouldShowNewPlanBanner() {
                return false;
            }

            @Override
            public void onPermissionDisAllowed() {

            }
        });
        // An empty BaseFragment fills the container until a plan screen is chosen; isPlanFragment
        // treats exactly this class as replaceable, so showPlan can swap it out.
        push(new BaseFragment());
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("video_workouts_choosen"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so premium updates arrive only while this
        // activity is in the foreground.
        PremiumStatusHandler.addPremiumObserver(this);

        Log.d(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();

        PremiumStatusHandler.removePremiumObserver(this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        WorkoutPlansUIManager.clear();
        WorkoutPlansManager.clear();
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        Log.d(TAG, "onPostResume");

        // Runs on every resume; the granted callback chooses between showing the plan and building
        // the database, and a refusal finishes the activity.
        PermissionsHandler.withContextOf(this).tryToObtain(Permissions.Preset.EXTERNAL_STORAGE, Permissions.Preset.EXTERNAL_STORAGE.behavingAsUsual()
                        .withRationale(R.string.workout_plans_permission_popup_message
                                , R.string.workout_plans_permission_popup_title)
                , () -> {
                    // saveDB is written only in onPostExecute, after the tables are generated and
                    // the data imported, so true means the local database is ready.
                    if(mSharedPreferences.getBoolean(SAVEDB, false)) {
                        runOnUiThread(this::showPlan);
                    } else if(!sDatabaseWasCreated) {
                        //create Local database
                        mTextView.setVisibility(View.VISIBLE);
                        showDialog();

                        new CreateDBTask().execute(1);
                    }
                }
                , () -> finish());
    }

    /**
     * The null check keeps a single dialog per build, and the finishing check avoids attaching a
     * dialog to an activity that is going away.
     */
    private void showDialog() {
        if(ContextUtils.isGoneOrFinishing(this)) return;

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading_database));
            mProgressDialog.show();
            // Not cancelable, so the dialog stays until clearDialog runs after the build or in
            // updateProgramMode.
            mProgressDialog.setCancelable(false);
        }
    }

    private class CreateDBTask extends AsyncTask<Integer, Integer, Long> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the background work begins, so an onPostResume during
            // the build skips starting another one.
            sDatabaseWasCreated = true;
        }

        @Override
        protected Long doInBackground(Integer... params) {

            // Runs on a background thread; the tables are generated before the import fills them,
            // and the returned value is not read by onPostExecute.
            DatabaseScript databaseScript = new DatabaseScript(WorkoutPlanActivityOld.this);

            databaseScript.generateDBTables();


            ImportData importData = new ImportData();

            importData.importTables(WorkoutPlanActivityOld.this);

            return 1L;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            //do nothing
        }

        @Override
        protected void onPostExecute(final Long result) {
            // Back on the UI thread: writes the nomedia file, marks the database as saved so later
            // resumes skip the build, closes the dialog and shows the plan.
            createDB_Finished();

            final SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(SAVEDB, true);
            editor.apply();

            clearDialog();

            runOnUiThread(WorkoutPlanActivityOld.this::showPlan);
        }
    }

    /**
     * True with no fragment, on any plan screen, on the bare BaseFragment placeholder, or while
     * WorkoutPlansManager.reloadPlan asks for a reload; the null case is tested first so getClass
     * is never called on null, and the class check matches BaseFragment itself, not its
     * subclasses.
     */
    boolean isPlanFragment() {
        return getActiveFragment() == null || getActiveFragment() instanceof PlanOverviewFragment
                        || getActiveFragment() instanceof PlanSubscriptionFragment
                        || getActiveFragment() instanceof PlanLoadPagerFragment
                        || getActiveFragment() instanceof PlanFreePlanFragment
                        || getActiveFragment().getClass() == BaseFragment.class
                        || WorkoutPlansManager.reloadPlan;
    }

    public void showPlan() {
        // All four conditions must hold; when online but another screen is showing or the activity
        // is stopped or finishing, nothing happens, and only being offline shows a toast.
        if(InternetReachabilityManager.isOnline() && isPlanFragment() && ContextUtils.isNotFinishing(this) && activityStarted) {
            // Clears the reload request so later calls depend only on the current fragment.
            WorkoutPlansManager.reloadPlan = false;
            // The placeholder keeps isPlanFragment true while the subscription lookup is pending,
            // so updateProgramMode can replace it.
            push(new BaseFragment());
            ProgramEngine.getInstance().getSubscription(isPremium, new ProgramEngine.SubscriptionListener() {
                @Override
                public void success(boolean subscribed) {
                    // Both branches store the inverse of subscribed, so free-play mode is on
                    // exactly when there is no subscription.
                    if (!subscribed) {
                        WorkoutPlansPreferences.getInstance().setFreePlayMode(!subscribed);
                    } else {
                        WorkoutPlansPreferences.getInstance().setFreePlayMode(!subscribed);
                    }
                    updateProgramMode();
                }

                @Override
                public void failure(Exception e) {
                    // A failed lookup falls back to free-play mode, so the user still reaches a
                    // plan screen.
                    WorkoutPlansPreferences.getInstance().setFreePlayMode(true);
                    updateProgramMode();
                }
            }, WorkoutPlanActivityOld.this);
        } else if (!InternetReachabilityManager.isOnline()) {
            Toast infoToast = ToastUtils.makeInfoToast(this, getString(R.string.no_internet), Toast.LENGTH_LONG);
            infoToast.show();
        }
    }

    /**
     * In free-play mode a subscribed user gets the free plan screen and others the overview;
     * otherwise the premium subscription screen is shown. The title label and dialog are cleared
     * even when no fragment is pushed.
     */
    public void updateProgramMode() {
        if (isPlanFragment()) {
            if(WorkoutPlansPreferences.getInstance().isFreePlayMode()){
                if (WorkoutPlansPreferences.getInstance().isSubscribed()){
                    push(new PlanFreePlanFragment());
                } else {
                    push(new PlanOverviewFragment());
                }
            } else {
                final PlanSubscriptionFragment fragment = new PlanSubscriptionFragment();
                fragment.setValue(getString(R.string.premium_plans));
                push(fragment);
            }
        }
        mTextView.setVisibility(View.GONE);
        clearDialog();
    }

    private void clearDialog() {
        // Dismisses only a showing dialog of a live activity; nulling the field lets showDialog
        // create a fresh one for a later build.
        if(ContextUtils.isNotFinishing(this) && (mProgressDialog != null) && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus data) {
        // Premium counts as true either from the reported status or when the app is the paid
        // version.
        isPremium = PremiumStatus.isPremium(data) || PaidFeaturesPolicyProvider.from(this).isPaidVersion();
    }

    /**
     * Called after the database build, just before the saveDB flag is written.
     */
    void createDB_Finished(){
        //make no media file
        new FitnessExercisesStorageServiceImpl().createNomediaFile();

    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to whichever fragment currently fills the container.
        getSupportFragmentManager().findFragmentById(R.id.activity_with_fragment_container).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityStarted = false;
    }

    private void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        while (fragmentManager.getBackStackEntryCount() != 0) {
            fragmentManager.popBackStackImmediate();
        }
    }
}
