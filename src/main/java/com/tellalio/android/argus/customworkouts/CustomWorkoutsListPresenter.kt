/*
 * Presents the custom workout list. On request it loads workouts from the local repository, or
 * from the API when a session exists; fetched workouts are saved locally and unsynced local ones
 * are appended before the list is shown. It also watches premium status, which together with the
 * last shown list decides whether creating a workout opens the create screen or a premium prompt.
 * onViewReady must run before any premium event is logged, because it creates the events logger.
 * detachView unregisters the watcher and swaps in View.NULL.
 */
package com.tellalio.android.argus.customworkouts

import android.content.Context
import android.os.Bundle

import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.customworkouts.api.CustomWorkoutsRequest
import com.tellalio.android.argus.customworkouts.api.CustomWorkoutsResponse
import com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepository
import com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepositoryImpl
import com.tellalio.android.argus.customworkouts.tasks.DeleteCustomWorkoutTask
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.paid.PaidFeaturesHelper
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.facebook.appevents.AppEventsLogger

internal class CustomWorkoutsListPresenter(
    private var view: CustomWorkoutsListContract.View
): CustomWorkoutsListContract.Presenter, PremiumStatusHandler.PremiumWatcher {

    /**
     * Created here rather than passed in; every local read, save and delete goes through it.
     */
    private val repo: CustomWorkoutsRepository = CustomWorkoutsRepositoryImpl()

    /**
     * Last list handed to the view; onNewWorkout counts it to enforce the free limit.
     */
    private var workouts: List<WorkoutDetailsDataModel> = emptyList()

    /**
     * Stays false until the premium watcher's update runs, so a free user is assumed until then.
     */
    private var isPremium = false

    /**
     * Null until onViewReady; logCustomWorkoutsPremiumEvent dereferences it with !!, so logging
     * before onViewReady throws.
     */
    private var eventsLogger: AppEventsLogger? = null

    override fun onViewReady() {
        view.setLoadingVisible(true)
        // Registers this presenter so update receives premium status changes; detachView removes
        // it again.
        PremiumStatusHandler.addPremiumObserver(this)

        eventsLogger = AppEventsLogger.newLogger(AppContextProvider.getContext())
    }

    override fun onDataRequested(justLocal: Boolean) {
        if (justLocal) {
            getOfflineWorkouts()
        } else {
            refreshApiWorkouts()
        }
    }

    override fun update(observable: LooperAwareObservable<PremiumStatus>, data: PremiumStatus) {
        // A paid app build counts as premium even when the status says otherwise.
        isPremium = PremiumStatus.isPremium(data) || PaidFeaturesHelper.isPaidApp
        view.setPremiumVisible(!isPremium)
    }

    private fun refreshApiWorkouts() {
        // The request is built from the default session, so without one only local workouts are
        // shown.
        if (SessionController.getDefaultSession() == null) {
            getOfflineWorkouts()
        } else {
            API.getInstance().asyncCallRequest(
                CustomWorkoutsRequest(SessionController.getDefaultSession()!!), 
                object : API.OnAPIAsyncResponse<CustomWorkoutsResponse> {
                    override fun onAPIRequestSuccess(
                        request: APIRequest<CustomWorkoutsResponse>?, 
                        response: CustomWorkoutsResponse,
                    ) {
                        // Entries with an empty workout name are dropped before saving, so they
                        // never reach the local store or the list.
                        val remoteWorkouts = response.data.filter { !TextUtils.isEmpty(it.workoutName) }
                        val local = repo.saveWorkouts(remoteWorkouts)
                        val unsynced = repo.getUnsyncedWorkouts()
                        // The shown list is the saved remote workouts followed by those the
                        // repository reports as unsynced, so local-only workouts stay visible
                        // after a refresh.
                        onDataLoaded(local + unsynced)
                    }

                    override fun onAPIRequestFailure(
                        request: APIRequest<CustomWorkoutsResponse>?,
                        exception: APIException?,
                    ) {
                        exception?.printStackTrace()
                        view.setLoadingVisible(false)
                        // A failed request falls back to whatever the repository holds locally.
                        getOfflineWorkouts()
                    }
                },
            )
        }
    }

    private fun getOfflineWorkouts() {
        onDataLoaded(repo.getWorkouts())
    }

    /**
     * Not a contract override, and the only place in this class that both feeds the view a list
     * and replaces workouts.
     */
    fun onDataLoaded(data: List<WorkoutDetailsDataModel>) {
        view.setLoadingVisible(false)
        view.setNoWorkoutsVisible(data.isEmpty(), isPremium)
        view.showWorkouts(data)
        view.setCreateWorkoutVisible(true)
        workouts = data
    }

    override fun onNewWorkout() {
        // Free users may hold at most two workouts: with a size of 2 or more the premium dialog
        // opens; with 0 or 1 the create screen opens.
        if (!isPremium && workouts.size >= 2)
            view.showPremiumDialog()
        else
            view.navigateToCreateWorkout()
    }

    override fun onGoPremium() {
        TellalioEventBus.premiumScreenRequested(AppContextProvider.getContext())
        logCustomWorkoutsPremiumEvent(GO_PREMIUM)
    }

    /**
     * Same as onGoPremium except for the screen name logged; the passed context is not used.
     */
    override fun onPremiumRequested(context: Context) {
        TellalioEventBus.premiumScreenRequested(AppContextProvider.getContext())
        logCustomWorkoutsPremiumEvent(CUSTOM_WORKOUT)
    }

    private fun logCustomWorkoutsPremiumEvent(screenName: String) {
        val params = Bundle().apply {
            putString("Selection Screen", screenName)
        }
        // The same screen name goes to both the app events logger and CleverTap.
        eventsLogger!!.logEvent("AA_Application Premium Select", params)
        CleverTapEventsLogger().logPremiumPageEvents("Premium Page Viewed", screenName)
    }

    override fun detachView() {
        PremiumStatusHandler.removePremiumObserver(this)
        // Swapping in View.NULL means a network callback arriving after detach calls View.NULL
        // instead of the old view.
        view = CustomWorkoutsListContract.View.NULL
    }

    override fun onDeleteWorkout(it: WorkoutDetailsDataModel) {
        repo.deleteWorkout(it)
        // Reloads from the local repository only, so the list updates without waiting for the
        // server.
        onDataRequested(true)
        // Only workouts with a positive backendId get a remote delete task; the others are removed
        // locally only.
        if (it.backendId > 0) {
            DeleteCustomWorkoutTask.start(it.backendId)
        }
    }
}
