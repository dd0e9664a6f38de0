/*
 * Presents an exercise list screen. It turns view clicks into screen launches and turns each
 * filter change into a load that merges favourite, recent and default exercises from an
 * asset-backed data source and a custom exercise DAO. Premium status arrives through
 * PremiumStatusHandler callbacks and sets hasFullAccess. That flag gates the custom-exercise entry
 * point and is passed into every data source query. Each load is collected by an
 * OnExercisesReceived subscriber, which hands the combined list, headed by a create item, to the
 * view on completion. detachView disposes the load and filter subscriptions and drops the context.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.errorHandling.FitnessBuddyAlertDialog
import com.tellalio.android.argus.fitnessbuddy.exercise_details.ExerciseDetailsActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.CustomExercisesMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.list.CustomExercisesListActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CustomExerciseActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model.SelectedFilter
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.BaseExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.CreateExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExerciseFilter
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapperImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.CustomWorkoutLoggerObserver
import com.tellalio.android.argus.paid.PaidFeaturesHelper
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.logOnError
import com.facebook.appevents.AppEventsLogger
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.subscribers.DisposableSubscriber
import java.util.ArrayList
import java.util.Random

/**
 * context must be non-null when the presenter is constructed, because init reads its assets; it is
 * cleared in detachView.
 */
class ExercisePresenter(private var context: Context?, private var view:
ExerciseContract.View) : ExerciseContract.Presenter, PremiumStatusHandler.PremiumWatcher {


    private val exercisesDataSource: ExercisesDataSource
    /**
     * Holds the filters from the latest view emission so that refresh can reload with the same
     * criteria.
     */
    private var currentFilters: List<SelectedFilter> = ArrayList()
    private val randomizer = Random()
    /**
     * Holds the filter observer and the current load. It is disposed rather than cleared on
     * detach, so anything added to it later is disposed at once.
     */
    private var subscription = CompositeDisposable()
    /**
     * Tracks the in-flight load. Removing it from the composite disposes it, so results from a
     * superseded filter never reach the view.
     */
    private var currentLoad: OnExercisesReceived? = null
    private val customDao = CustomDBExerciseDAO.Default()
    private val customMapper = CustomDBExercisesMapper()
    private val customExerciseMapper = CustomExercisesMapper.Default()
    private val mapper: LoggedExerciseMapper = LoggedExerciseMapperImpl()

    /**
     * Stays false until the first premium update arrives, so loads started earlier query without
     * full access.
     */
    var hasFullAccess: Boolean = false
    /**
     * Holds only the click subscriptions; it is cleared on detach and can be reused.
     */
    private val disposable = CompositeDisposable()

    /**
     * Compared with "Select" to tell launched screens whether they are opened for selection.
     */
    override var type = ""


    init {
        val am = context!!.getAssets()
        exercisesDataSource = ExercisesDataSourceImpl(am)
    }

    /**
     * Does nothing once the context is null; an empty source logs the event without a bundle.
     */
    private fun logFacebookEvent(name: String, source : String) {
        context?.let {
            val logger = AppEventsLogger.newLogger(it)
            if(source.isNotEmpty()) {
                val bundle = Bundle()
                bundle.putString("Selection Screen", source)
                logger.logEvent( name, bundle)
            } else {
                logger.logEvent( name )
            }
        }
    }

    override fun onViewReady() {
        PremiumStatusHandler.addPremiumObserver(this)
        // Premium users go to the custom exercise list; others get the upgrade dialog. Clicks are
        // ignored after detach.
        disposable.add(view.onCreateExerciseClicks.subscribe({
            context?.let {
                if (hasFullAccess) {
                    logFacebookEvent( "Custom Exercise entry point", "" )
                    CustomExercisesListActivity.start(it, type == "Select")
                } else {
                    upgradeToPremium()
                }
            }
        }) { throwable -> logOnError(throwable) })

        // Custom items open a preview keyed by remoteId, while built-in items open details keyed
        // by id.
        disposable.add(view.onExerciseItemClicks.subscribe({ item ->
            if (item.isCustom) {
                CustomExerciseActivity.startForPreview(context!!, item.exercise.remoteId())
            } else {
                ExerciseDetailsActivity.start(context!!, item.exercise.id(), type == "Select")
            }
        }) { throwable -> logOnError(throwable) })
        // The first filter emission triggers the first load.
        startObservingForFiltersChanged()
    }

    override fun refresh() {
        loadExercises()
    }

    private fun upgradeToPremium() {
        // Non-cancelable, so the user has to choose a button; "learn more" logs two analytics
        // events before requesting the premium screen.
        val builder = AlertDialog.Builder(context!!)
        builder.setMessage(R.string.upgrade_to_premium)
                .setCancelable(false)
                .setPositiveButton(R.string.learn_more_text) { _, _ ->
                    logFacebookEvent( "AA_Application Premium Select", "CustomExercise" )
                    CleverTapEventsLogger().logPremiumPageEvents("Premium Page Viewed", "CustomExercise")
                    TellalioEventBus.premiumScreenRequested(context!!)
                }
                .setNegativeButton(R.string.no_thanks_text) { dialog, _ -> dialog.cancel() }
        builder.create().show()
    }

    override fun onPause() {
        PremiumStatusHandler.removePremiumObserver(this)
    }

    override fun update(observable: LooperAwareObservable<PremiumStatus>, data: PremiumStatus) {
        // Full access comes from either premium status or a paid app build.
        hasFullAccess = PremiumStatus.isPremium(data) || PaidFeaturesHelper.isPaidApp

    }

    private fun loadExercises() {
        filterExercises(currentFilters)
    }

    /**
     * Converts each item to a logged model by its concrete exercise type. A custom item may hold a
     * CustomExercise, used directly, or a CustomDBExercise, unmapped first. Non-custom items are
     * cast to Exercise, and the cast throws if the type differs.
     */
    override fun onExercisesSelected(exercises: List<ExerciseListItem>) {
        val models = exercises.map { item -> if(item.isCustom) {
            if(item.exercise is CustomExercise) {
                return@map mapper.mapToLogged(item.exercise as CustomExercise)
            } else {
                return@map mapper.mapToLogged(customExerciseMapper.unmap(item.exercise as CustomDBExercise ))
            }
        } else return@map mapper.mapToLogged(item.exercise as Exercise)
        }
        CustomWorkoutLoggerObserver.exercisesSelected(models)
    }

    private fun filterExercises(filters: List<ExerciseFilter>) {
        // Drops the previous load before starting another, so only the newest filter's results are
        // shown.
        currentLoad?.let { subscription.remove(it) }
        val received = OnExercisesReceived()
        currentLoad = received
        subscription.add(received)
        view.showLoading()
        val defaultExercises = exercisesDataSource
                .exercisesByFilters( filters, hasFullAccess )
                .map(ExercisesMapper())

        val favouriteFromDB: Single<List<BaseExerciseListItem>>
        // Favourites from assets and from the custom DAO are flattened into one list and prefixed
        // with a titled header. The result is then merged with the recent and default lists into
        // one stream of up to three lists. The DAO is queried eagerly while this chain is
        // assembled, on the calling thread.
        exercisesDataSource
                .favoriteExercisesByFilters( filters, hasFullAccess)
                .map(FavoriteExercisesMapper(context!!))
                .mergeWith(customDao.favouriteExercisesByFilters(filters).let { customExercises ->
                    if (!customExercises.isEmpty()) {
                        // Custom favourites are mapped to list items only when there are any;
                        // otherwise an empty list keeps the merge shape intact.
                        Single.just(customExercises).map(customMapper)
                    } else {
                        Single.just(emptyList<BaseExerciseListItem>())
                    }
                })
                .flatMap { list -> Flowable.fromIterable(list) }
                .toList()
                .flatMap { list ->
                        addNamedCategory(list,customMapper, context!!.getString(R.string.favorite_exercise_category_title))
                }
                .mergeWith(getAllRecent(filters))
                .mergeWith(defaultExercises.toFlowable())
                .toObservable()
                .compose(SchedulersHelper.computingObservable())
                .toFlowable(BackpressureStrategy.MISSING)
                .subscribe(received)
    }

    /**
     * Follows the same shape as the favourites branch: asset and custom recent exercises are
     * combined into one list under a "recent" header.
     */
    private fun getAllRecent(filters: List<ExerciseFilter>): Single<List<BaseExerciseListItem>> {
          return exercisesDataSource.selectRecentExercisesByFilters(filters, hasFullAccess)
                  .map(RecentExercisesMapper(context!!))
                  .mergeWith(customDao.recentExercisesByFilters(filters).let { customExercises ->
                      if (!customExercises.isEmpty()) {
                          Single.just(customExercises).map(customMapper)
                      } else {
                          Single.just(emptyList<BaseExerciseListItem>())
                      }
                  })
                  .flatMap { list -> Flowable.fromIterable(list) }
                  .toList()
                  .flatMap { list ->
                          addNamedCategory(list,customMapper, context!!.getString(R.string.recent_exercise_category_title))
                  }
    }

    /**
     * Adds a header only for non-empty lists. For example, 3 items become 4 with the header at
     * index 0, and an empty list stays empty, so no header appears without items.
     */
    private fun addNamedCategory(items:List<BaseExerciseListItem>, customMapper: CustomDBExercisesMapper, title:String ): Single<List<BaseExerciseListItem>> {
        val itemsList = items.toMutableList()
        if(!items.isEmpty()) {
           itemsList.add(0, customMapper.createNamedCategory(title))
        }
        return Single.just(itemsList.toList());
    }

    private fun startObservingForFiltersChanged() {
        // Each emission saves the filters and restarts the load. An error shows a dialog and ends
        // this observer, so later filter changes are not observed.
        val o = object : DisposableObserver<List<SelectedFilter>>() {
            override fun onNext(filters: List<SelectedFilter>) {
                currentFilters = filters
                filterExercises(filters)
            }

            override fun onError(e: Throwable) {
                view.hideLoading()
                FitnessBuddyAlertDialog(context!!).show()
                Log.e("ExercisePresenter", "Failed to get exercises after filter changed", e)
            }

            override fun onComplete() {

            }
        }
        // Registered before subscribing so that detachView disposes it.
        subscription.add(o)
        view.observeFiltersChanged().compose<List<SelectedFilter>>(SchedulersHelper.computingObservable<List<SelectedFilter>>())
                .subscribe(o)
    }

    /**
     * The create item is put at index 0, above any category header.
     */
    private fun setListItemsWithCreateExerciseItem(items: ArrayList<BaseExerciseListItem>) {
        addCreateExerciseItem(items)
        view.setListItems(items)
    }

    private fun addCreateExerciseItem(items: ArrayList<BaseExerciseListItem>) {
        // A new random id is generated on each load.
        items.add(0, CreateExerciseListItem(randomizer.nextLong()))
    }

    override fun detachView() {
        // Click subscriptions are cleared and the load and filter composite is disposed. The view
        // is swapped for ExerciseContract.View.NULL in place of the detached one.
        disposable.clear()
        subscription.dispose()
        context = null
        view = ExerciseContract.View.NULL
    }

    /**
     * Accumulates every list the merged stream emits, in arrival order, and shows them together
     * only when the stream completes.
     */
    inner class OnExercisesReceived : DisposableSubscriber<List<BaseExerciseListItem>>() {
        val items: ArrayList<BaseExerciseListItem> = ArrayList()
        override fun onComplete() {
            view.hideLoading()
            setListItemsWithCreateExerciseItem(items)
        }

        override fun onNext(t: List<BaseExerciseListItem>) {
            items.addAll(t)
        }

        /**
         * Items gathered before the error are not shown; only the loading state is hidden and an
         * alert is raised.
         */
        override fun onError(e: Throwable) {
            view.hideLoading()
            FitnessBuddyAlertDialog(context!!).show()
            Log.e("ExercisePresenter", "Error when loading exercises", e)
        }

    }
}
