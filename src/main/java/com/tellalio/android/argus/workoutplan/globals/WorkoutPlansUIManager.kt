/*
 * Decides which workout-plan screen the hosting UI shows, through one process-wide instance that
 * holds an application context and, separately, an activity. A show call first asks for
 * external-storage permission. Once it is granted, the call either generates the local database
 * tables once on a background task or goes straight to the connectivity and subscription check,
 * which sets the free-play flag in WorkoutPlansPreferences. The user profile is then retrieved,
 * and plan type, subscription and premium status pick a fragment that is handed to the
 * FragmentContainer host unless one with that tag is already attached. The host must be set with
 * setUIChangeListener, and an activity bound through initialize or presentOrPushFragment, before
 * the show methods run.
 */
package com.tellalio.android.argus.workoutplan.globals

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.permissions.Permissions.Preset
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.permissions.IfGrantedThen
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager
import com.tellalio.android.argus.workout_plans_v2.overview.CalendarOverviewFragment
import com.tellalio.android.argus.workoutplan.FitnessExercisesStorageServiceImpl
import com.tellalio.android.argus.workoutplan.PlanFreePlanFragment
import com.tellalio.android.argus.workoutplan.PlanLoadPagerFragment
import com.tellalio.android.argus.workoutplan.PlanSubscriptionFragment
import com.tellalio.android.argus.workoutplan.WorkoutPlanActivityOld
import com.tellalio.android.argus.workoutplan.WorkoutPlanCompositeFragment
import com.tellalio.android.argus.workoutplan.WorkoutPlanFragmentActivity
import com.tellalio.android.argus.workoutplan.data.DatabaseScript
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout
import com.tellalio.android.argus.workoutplan.nonpremium.UpgradeWorkoutPlans
import com.tellalio.android.argus.workoutplan.nonpremium.UpgradeWorkoutPlansFragment
import com.tellalio.android.argus.workoutplans.onboardings.SelectWeekPlanFragment

import kotlin.jvm.JvmStatic

/**
 * Instructions: - getInstance() allows to access the singleton.
 *
 *
 * The UI host is set as WorkoutPlansUIManager.FragmentContainer listener
 *
 */
class WorkoutPlansUIManager private constructor(context: Context) {

    //====================================================================
    // Class members
    //====================================================================
    var changeListener: FragmentContainer? = null
    /**
     * Application context taken from the constructor argument in init; it supplies strings, the
     * database script's context and the toast context.
     */
    private val mcontentInternal: Context
    /**
     * showDialog creates a dialog only while this is null, and hideProgress sets it back to null
     * after dismissing, so at most one dialog is referenced at a time.
     */
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Preferences file named by R.string.PREFS_NAME, opened in init; it holds the SAVEDB flag that
     * records that the tables were generated.
     */
    private val mSharedPreferences: SharedPreferences
    /**
     * Set by initialize or by the first presentOrPushFragment call with a non-null activity, and
     * set to null by clear(). The show methods cast it to Activity, so they throw if it is still
     * null.
     */
    private var mcontextActivity //Activity which uses this manager
            : Activity? = null

    //WORKOUT PLANS
    var currentWorkout: DataProgramWorkout? = null

    //whether workout plans were already shown
    private var workoutPlanShown: Boolean = false

    /**
     * This method can be called for changing listener. Can be null
     */
    fun setUIChangeListener(listener: FragmentContainer?) {
        // Most methods below dereference changeListener with !!, so after this is set to null only
        // the methods that check for null first can be called without throwing.
        changeListener = listener
    }

    /**
     * Throws when no host listener is set.
     */
    private val activeFragment: Fragment?
        get() = changeListener!!.currentFragment

    private val isPlanFragment: Boolean
        get() {
            val frag = activeFragment

            // True when nothing is showing, when the current fragment is one of the listed plan
            // screens or any BaseFragment, or when WorkoutPlansManager.reloadPlan is set. When
            // false, showPlan and updateProgramWithUserProfile leave the current screen as it is.
            return frag == null || frag is UpgradeWorkoutPlans ||
                    frag is PlanSubscriptionFragment || frag is PlanLoadPagerFragment ||
                    frag is PlanFreePlanFragment || frag is CalendarOverviewFragment ||
                    frag is UpgradeWorkoutPlansFragment ||
                    frag is WorkoutPlanCompositeFragment
                    || frag is SelectWeekPlanFragment || frag is BaseFragment|| WorkoutPlansManager.reloadPlan
        }

    /**
     * The purpose of this method is to show existing plan if it exists or show Program listing view if not
     */
    private fun showPlan() {

        // There are three outcomes: online on a plan screen runs the subscription check; offline
        // forces free-play on any screen; online on a non-plan screen does nothing.
        if (InternetReachabilityManager.isOnline() && isPlanFragment) {

            // The host's isPremium() must not return null here, or !! throws; it is passed to the
            // subscription lookup together with the application context.
            ProgramEngine.getInstance().getSubscription(changeListener!!.isPremium()!!, object: ProgramEngine.SubscriptionListener{
                override fun success(status: Boolean) {
                    // A true status means the user is subscribed, so free-play is switched off;
                    // false switches it on.
                    WorkoutPlansPreferences.getInstance().isFreePlayMode = !status
                    updateProgramMode()
                }

                override fun failure(error: Exception) {
                    // A failed lookup falls back to free-play instead of stopping, so the screen
                    // choice still runs.
                    WorkoutPlansPreferences.getInstance().isFreePlayMode = true
                    updateProgramMode()
                }

            }, mcontentInternal)
        } else if (!InternetReachabilityManager.isOnline()) {
            WorkoutPlansPreferences.getInstance().isFreePlayMode = true
            updateProgramMode()
            // The offline toast is shown after the profile update has been started.
            ToastUtils.makeInfoToast(mcontentInternal, mcontentInternal.getString(R.string.no_internet), Toast.LENGTH_LONG).show()

        }
    }

    /**
     * The retrieved profile goes to updateProgramWithUserProfile, which is where the screen is
     * actually chosen.
     */
    fun updateProgramMode() {

        val userProfileRetriever = UserProfileRetriever()
        userProfileRetriever.setRetrieveListener { profile -> updateProgramWithUserProfile(profile) }
        userProfileRetriever.retrieveFromProfileRepository()
    }

    /**
     * The plan type matches "regular" ignoring case, so "Regular" gives true and "custom" gives
     * false. A subscribed user with a null or empty type counts as regular only if
     * WorkoutPlansManager already has a program.
     */
    private fun determineIsRegularPlanType(returnedUserData: UserProfile): Boolean {
        val workoutPlanType = returnedUserData.workoutPlanType
        var isRegularPlanType = workoutPlanType.equals(REGULAR_PLAN_TYPE, ignoreCase = true)
        if (WorkoutPlansPreferences.getInstance().isSubscribed && workoutPlanType.isNullOrEmpty()) {
            val hasActivePlan = WorkoutPlansManager.getInstance().getProgram() != null
            isRegularPlanType = isRegularPlanType || hasActivePlan
        }
        return isRegularPlanType
    }

    /**
     * A WorkoutPlanActivityOld activity gets the whole update delegated and hideProgress is
     * skipped. Otherwise, on a plan screen: free-play and subscribed shows the free-plan screen
     * for regular plans; free-play and not subscribed shows the upgrade screen; not free-play
     * shows the subscription screen for regular plans. Every other case gets the calendar
     * overview. The progress dialog is then hidden even if no screen changed.
     */
    private fun updateProgramWithUserProfile(userProfile: UserProfile) {
        val isRegularPlanType = determineIsRegularPlanType(userProfile)
        val ctx = mcontextActivity
        if (ctx is WorkoutPlanActivityOld) {
            (ctx as WorkoutPlanActivityOld).updateProgramMode()
        } else {
            if (isPlanFragment) {
                if (WorkoutPlansPreferences.getInstance().isFreePlayMode) {
                    if (WorkoutPlansPreferences.getInstance().isSubscribed) {
                        if (isRegularPlanType) {
                            replaceFragmentIfNeeded(PlanFreePlanFragment.TAG, { replaceWithPlanFreePlanFragment() })
                        } else {
                            replaceFragmentIfNeeded(CalendarOverviewFragment.TAG, { replaceWithCalendarOverviewFragment() })
                        }

                    } else {
                        if ("GB" == "ihr") {
                            replaceFragmentIfNeeded(UpgradeWorkoutPlansFragment.TAG, { replaceWithUpgradeWorkoutPlansFragment() })
                        } else {
                            // A null premium status falls through to the calendar overview, the
                            // same as for a premium user; only a known non-premium status leads to
                            // the upgrade screen.
                            val premiumStatus: PremiumStatus? = UserProfile.getPremiumStatus()
                            if (premiumStatus != null && !premiumStatus.isPremium()) {
                                replaceFragmentIfNeeded(UpgradeWorkoutPlans.TAG, { replaceWithPlanNonPremiumFragment() })
                            } else {
                                replaceFragmentIfNeeded(CalendarOverviewFragment.TAG, { replaceWithCalendarOverviewFragment() })
                            }
                        }

                    }
                } else {
                    if (isRegularPlanType) {
                        replaceFragmentIfNeeded(PlanSubscriptionFragment.TAG, { replaceWithPlanSubscriptionFragment() })
                    } else {
                        replaceFragmentIfNeeded(CalendarOverviewFragment.TAG, { replaceWithCalendarOverviewFragment() })
                    }

                }
            }
            hideProgress()
        }
    }

    private fun replaceWithPlanSubscriptionFragment() {
        val frag = PlanSubscriptionFragment()
        // The subscription fragment receives its premium-plans text before it is handed to the
        // host.
        frag.setValue(mcontentInternal.getString(R.string.premium_plans))
        changeListener!!.onReplaceFragment(frag, PlanSubscriptionFragment.TAG)
    }

    /**
     * If the fragment with the given TAG is already added to FragmentManager it will be replaced only if
     * it is removing or detached. Otherwise it will be added anyway.
     */
    private fun replaceFragmentIfNeeded(tag:String?, onShouldReplace:()->Unit){
        // Without a fragment manager the lookup yields null, so the replacement always runs.
        val fragmentManager = changeListener!!.fragmentManager
        val planFragment =  if(fragmentManager!=null) fragmentManager.findFragmentByTag(tag) else null
        if(planFragment!=null){
            // An existing fragment with this tag is replaced only while it is being removed or is
            // detached. An attached one stays, so repeated updates don't stack copies of the same
            // screen.
            if (planFragment.isRemoving() || planFragment.isDetached()){
                onShouldReplace()
            }
        } else {
                onShouldReplace()
        }
    }

    private fun replaceWithPlanNonPremiumFragment(){
        val frag = UpgradeWorkoutPlans()
        changeListener!!.onReplaceFragment(frag, UpgradeWorkoutPlans.TAG)
    }

    private fun replaceWithUpgradeWorkoutPlansFragment(){
        val frag = UpgradeWorkoutPlansFragment()
        changeListener!!.onReplaceFragment(frag, UpgradeWorkoutPlansFragment.TAG)
    }

    private fun replaceWithCalendarOverviewFragment(){
        val frag = CalendarOverviewFragment()
        changeListener!!.onReplaceFragment(frag, CalendarOverviewFragment.TAG)
    }

    private fun replaceWithPlanFreePlanFragment(){
        val frag = PlanFreePlanFragment()
        changeListener!!.onReplaceFragment(frag, PlanFreePlanFragment.TAG)
    }

    private fun hideProgress() {
        // The dialog is dismissed and its reference dropped only while it is showing.
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.dismiss()
                mProgressDialog = null
            }
        }
    }

    /**
     * Binds the activity if none is bound yet. With a host, a back-stack request starts
     * WorkoutPlanFragmentActivity and passes only the fragment's simple class name under
     * "fragmentName", not the instance; otherwise the host replaces the fragment in place. Without
     * a host, only a WorkoutPlanActivityOld activity pushes it, and any other activity leaves the
     * call with no effect.
     */
    fun presentOrPushFragment(frag: BaseFragment, addToBackStack: Boolean, activity: Activity?) {
        if (mcontextActivity == null) {
            mcontextActivity = activity
        }
        if (changeListener != null) {
            if (addToBackStack)
            {
                if (mcontextActivity != null) {
                    val intent = Intent(mcontextActivity, WorkoutPlanFragmentActivity::class.java)
                    intent.putExtra("fragmentName", frag.javaClass.simpleName)
                    (mcontextActivity!!.startActivity(intent))
                }
            }
            else {
                changeListener!!.onReplaceFragment(frag)
            }
        }
        else if (mcontextActivity is WorkoutPlanActivityOld) {
            (mcontextActivity as WorkoutPlanActivityOld).push(frag, true)
        }
    }

    /**
     * Re-runs showWorkoutPlans only once one of the show methods has set workoutPlanShown.
     */
    fun refreshPremium() {
        if (workoutPlanShown) {
            showWorkoutPlans()
        }
    }

    /**
     * On the first call it puts UpgradeWorkoutPlansFragment on screen before the permission
     * request; later calls go straight to the request.
     */
    fun showExistingWorkoutPlans() {
        if (changeListener == null) {
            return
        }
        if(!workoutPlanShown){
            replaceWithUpgradeWorkoutPlansFragment()
        }
        workoutPlanShown = true

        // Once permission is granted, a set SAVEDB flag leads straight to showPlan. Otherwise the
        // first grant in this process shows the dialog and starts the table task, whose completion
        // calls showPlan; later grants while that flag is set do nothing more. A refusal is
        // reported to the host.
        PermissionsHandler.withContextOf(mcontextActivity as Activity).
                tryToObtain(Preset.EXTERNAL_STORAGE, Preset.EXTERNAL_STORAGE.behavingAsUsual().withRationale(R.string.workout_plans_permission_popup_message, R.string.workout_plans_permission_popup_title)
                        ,IfGrantedThen {
                    if (mSharedPreferences.getBoolean(SAVEDB, false)) {
                        showPlan()
                    } else if (!sDatabaseWasCreated) {
                        showDialog()
                        CreateDBTask().execute(1)
                    }
                },
                        IfNotGrantedThen { changeListener!!.onPermissionDisAllowed() })
    }

    /**
     * Follows the same flow as showExistingWorkoutPlans, except that the first screen shown is
     * UpgradeWorkoutPlans.
     */
    fun showWorkoutPlans() {
        if (changeListener == null) {
            return
        }
        if(!workoutPlanShown){
            replaceWithPlanNonPremiumFragment()
        }

        workoutPlanShown = true


        PermissionsHandler.withContextOf(mcontextActivity as Activity).
                tryToObtain(Preset.EXTERNAL_STORAGE, Preset.EXTERNAL_STORAGE.behavingAsUsual().withRationale(R.string.workout_plans_permission_popup_message, R.string.workout_plans_permission_popup_title),
                        IfGrantedThen {
                    if (mSharedPreferences.getBoolean(SAVEDB, false)) {
                        showPlan()
                    } else if (!sDatabaseWasCreated) {
                        showDialog()
                        CreateDBTask().execute(1)
                    }
                },
                        IfNotGrantedThen { changeListener!!.onPermissionDisAllowed() })


    }

    private fun showDialog() {
        // Nothing is shown for an activity that ContextUtils reports as gone or finishing.
        if (ContextUtils.isGoneOrFinishing(mcontextActivity)) {
            return
        }
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(mcontextActivity!!)
            mProgressDialog!!.setMessage(mcontentInternal.getString(R.string.loading_database))
            mProgressDialog!!.show()
            // The user cannot dismiss the dialog; only hideProgress removes it, after the task or
            // the profile update finishes.
            mProgressDialog!!.setCancelable(false)
        }
    }

    /**
     * Contract the UI host implements so this manager can query premium status and the current
     * fragment and swap screens.
     */
    interface FragmentContainer {
        fun shouldShowNewPlanBanner(): Boolean?
        fun isPremium(): Boolean?
        fun onPermissionDisAllowed()
        /**
         * Untagged replacement, used by presentOrPushFragment.
         */
        fun onReplaceFragment(frag: BaseFragment)
        /**
         * Tagged replacement, used by the replaceWith methods so that replaceFragmentIfNeeded can
         * later find the fragment by the same tag.
         */
        fun onReplaceFragment(frag: BaseFragment, tag: String)
        val currentFragment: Fragment?
        val fragmentManager: FragmentManager?
    }

    //====================================================================
    // Class methods
    //====================================================================
    companion object {

        //====================================================================
        // Constants
        //====================================================================
        private val TAG = "WorkoutPlansUIManager"
        /**
         * Preference key set to true once the tables have been generated; it persists across
         * launches.
         */
        private const val SAVEDB = "saveDB"
        private const val REGULAR_PLAN_TYPE = "regular"
        //Singleton reference
        private var instance: WorkoutPlansUIManager? = null
        /**
         * Set in onPreExecute and kept in the companion object, so it lasts for the process,
         * survives clear(), and stops a second table task from starting.
         */
        private var sDatabaseWasCreated = false

        //====================================================================
        // Static Methods
        //====================================================================
        /**
         * Creates the singleton bound to the given activity if it doesn't exist yet.
         * @param context
         * @return instance of WorkoutPlansUIManager or null
         */
        @JvmStatic
        fun initialize(context: Activity?): WorkoutPlansUIManager? {
            // An existing instance keeps the activity it is bound to; one made by getInstance() without an
            // activity is bound to this one (the show methods need it).
            if (context != null && instance == null) {
                // The constructor keeps only the application context; the activity is stored
                // separately just below.
                instance = WorkoutPlansUIManager(context)
            }
            // This also binds an activity to an instance that getInstance() created without one.
            if (context != null && instance!!.mcontextActivity == null) {
                instance!!.mcontextActivity = context
            }
            return instance
        }

        @JvmStatic
        fun getInstance(): WorkoutPlansUIManager {
                if (instance == null) {
                    // An instance built here has no activity, so initialize must bind one before a
                    // show method casts it.
                    instance = WorkoutPlansUIManager(AppContextProvider.getContext())
                }
                return instance as WorkoutPlansUIManager

            }

        @JvmStatic
        fun clear() {

            // Drops the activity and the instance; the next getInstance or initialize builds a
            // fresh one, while sDatabaseWasCreated and the saved preference flag stay.
            if (instance != null) {
                instance!!.mcontextActivity = null
                instance = null
            }
        }
    }


    fun createDB_Finished() {
        // Runs on the main thread from onPostExecute once the tables exist, and creates the
        // nomedia file through the storage service.
        FitnessExercisesStorageServiceImpl().createNomediaFile();
    }

    //====================================================================
    // AsyncTask class
    //====================================================================
    private inner class CreateDBTask : AsyncTask<Int, Int, Long>() {
        override fun onPreExecute() {
            super.onPreExecute()
            // Marked on the main thread before the background work starts, so a grant callback
            // arriving meanwhile does not start a second task.
            sDatabaseWasCreated = true
        }

        override fun doInBackground(vararg count: Int?): Long? {
            // Runs on a worker thread with the application context; as an inner class, the task
            // reads the manager's fields directly.
            DatabaseScript(mcontentInternal).generateDBTables()
            return 1L
        }


        override fun onPostExecute(result: Long) {
            createDB_Finished()
            val editor = mSharedPreferences.edit()
            // Persisting the flag makes every later permission grant skip table generation and go
            // straight to showPlan.
            editor.putBoolean(SAVEDB, true)
            editor.apply()
            hideProgress()
            // The dialog is hidden first, then the plan flow continues exactly as if the tables
            // had already existed.
            showPlan()
        }


        override fun onProgressUpdate(vararg progress: Int?) {}
    }

    //====================================================================
    // Constructor
    //====================================================================
    init {
        mcontentInternal = context.applicationContext
        // Opened in private mode, so only this app reads or writes the SAVEDB flag.
        mSharedPreferences = context.getSharedPreferences(context.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE)
    }
}
