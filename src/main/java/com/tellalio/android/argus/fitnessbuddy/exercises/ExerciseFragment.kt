/*
 * Shows an exercise list that can be searched and filtered, either for browsing only or for
 * picking exercises into a bottom panel. onCreate reads the mode and toolbar flag from the
 * arguments. onViewCreated builds the presenter, then wires the list, the search header and the
 * combined filter stream, registers a local broadcast receiver, and asks the presenter to refresh.
 * The presenter pushes rows back through setListItems and reads clicks and filter changes through
 * the exposed observables. onDestroyView detaches the presenter and unregisters the receiver.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.extensions.setupFinishableBack
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.ExercisesBottomFragment
import com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model.SelectedFilter
import com.tellalio.android.argus.fitnessbuddy.exercises.list.ExerciseListAdapter
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.BaseExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.CreateExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseListItem
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.UiUtils
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.fragment_exercise.*
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class ExerciseFragment : Fragment(), ExerciseContract.View, ExerciseListAdapter.ExerciseListInterface {

    private lateinit var presenter: ExerciseContract.Presenter
    /**
     * Set in initList from the child fragment manager, so updateSelectedList and
     * updateCheckmarkVisibility throw if they are called before the view exists.
     */
    lateinit var exerciseBottomFragment: ExercisesBottomFragment

    /**
     * Any value other than MODE_BROWSE puts the screen in selection mode, which shows the bottom
     * panel and makes the checkmark usable.
     */
    private var type = MODE_BROWSE
    private var showToolbar = true

    /**
     * Fed by the SearchView listener; setupFiltering turns it into the debounced search stream.
     */
    private val searchPublish = PublishSubject.create<SelectedFilter>()
    private lateinit var filtersObservable: Observable<List<SelectedFilter>>
    private var lastFilters = listOf<SelectedFilter>()

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so refreshes only reach a
     * presenter whose view is alive.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "exercise_updated") {
                presenter.refresh()
            }
        }
    }

    /**
     * After the exercise is added to the panel, the checkmark is recomputed so it appears once the
     * first exercise is selected.
     */
    override fun updateSelectedList(exerciseListItem: ExerciseListItem) {
        exerciseBottomFragment.addExercise(exerciseListItem)
        updateCheckmarkVisibility()
    }

    private fun updateCheckmarkVisibility() {
        // For example, in selection mode with one selected exercise this yields VISIBLE; with
        // none, or in browse mode, it yields GONE.
        selectionCheckmark.visibility = if (type == MODE_BROWSE || exerciseBottomFragment.selectedExercises.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * An offset of 0 puts the first row flush with the top, not just somewhere on screen.
     */
    override fun scrollExercisesToTop() {
        ((list.layoutManager) as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
    }

    override fun setListItems(exercises: List<BaseExerciseListItem>) {
        getConcreteListAdapter().submitList(exercises)
    }

    override val onCreateExerciseClicks: Observable<CreateExerciseListItem> get() {
        return getConcreteListAdapter().onCreateExerciseClicks
    }

    override val onExerciseItemClicks: Observable<ExerciseListItem> get() {
        return getConcreteListAdapter().mOnItemClicks
    }

    /**
     * The cast only holds after initList has installed an ExerciseListAdapter.
     */
    private fun getConcreteListAdapter() = (list.adapter as ExerciseListAdapter)

    companion object {
        private const val SELECTION_MODE = "SELECTION_MODE"
        private const val SHOW_TOOLBAR = "show_toolbar"

        // With no arguments, onCreate keeps the defaults: browse mode and a visible toolbar.
        fun newInstance(): Fragment {
            return ExerciseFragment()
        }

        // The values are stored in the arguments, which onCreate reads back.
        fun newInstance(selectionMode: String = MODE_BROWSE, showToolbar: Boolean = true): ExerciseFragment {
            val bundle = Bundle()
            bundle.putString(SELECTION_MODE, selectionMode)
            bundle.putBoolean(SHOW_TOOLBAR, showToolbar)

            val fragment = ExerciseFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun initList() {
        // The layout must hold an ExercisesBottomFragment under this id, otherwise the cast
        // throws.
        exerciseBottomFragment = childFragmentManager.findFragmentById(R.id.bottomExercise) as ExercisesBottomFragment
        if (type == MODE_BROWSE) {
            exerciseBottomFragment.view?.visibility = View.GONE
        } else {
            setupBottomPanel()
            // The checkmark hands the whole current selection to the presenter.
            selectionCheckmark.setOnClickListener {
                presenter.onExercisesSelected(exerciseBottomFragment.selectedExercises)
            }
        }

        val adapter = ExerciseListAdapter(this, type)
        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        list.addOnScrollListener(CustomScrollListener())
    }

    private fun setupBottomPanel() {
        exerciseBottomFragment.view?.visibility = View.VISIBLE
        // Bottom padding lets the last rows scroll clear of the panel.
        list.setPadding(0, 0, 0, UiUtils.px(56f).toInt())
        // When the panel removes an exercise, every row is rebound and the checkmark hides again
        // if nothing is left selected.
        exerciseBottomFragment.deleteListener = {
            this.list.adapter?.notifyDataSetChanged()
            updateCheckmarkVisibility()
        }
    }

    inner class CustomScrollListener : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // The keyboard is hidden as soon as the user starts dragging the list.
                KeyboardUtils.hideKeyboard(this@ExerciseFragment.activity as Activity?)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null arguments, as from the no-argument newInstance, leave both defaults in place.
        arguments?.let {
            if (it.containsKey(SELECTION_MODE)) {
                type = it.getString(SELECTION_MODE)!!
            }
            // A missing flag counts as true.
            showToolbar = it.getBoolean(SHOW_TOOLBAR, true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exercise, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = ExercisePresenter(this.activity as Context?, this)
        // The mode is copied to the presenter before initList and onViewReady use it.
        presenter.type = type
        initList()
        setupSearchHeader()
        // Filtering is set up before onViewReady, so the lateinit filtersObservable exists before
        // the presenter can call observeFiltersChanged.
        setupFiltering()
        LocalBroadcastManager.getInstance(requireActivity())
                .registerReceiver(receiver, IntentFilter("exercise_updated"))
        presenter.onViewReady()
        presenter.refresh()
        // The checkmark always starts hidden; only updateCheckmarkVisibility can show it.
        selectionCheckmark.visibility = View.GONE
    }

    private fun setupFiltering() {
        // The empty seed lets combineLatest emit before the widget is touched.
        val filtersChanged = exerciesFilterWidget.observeFiltersChanged().startWith(listOf<SelectedFilter>())

        // The stream is seeded with an empty query, waits for a 500 ms pause in typing, and drops
        // short queries. For example "ab" is discarded, while "abc" and "" pass.
        val searchStream = searchPublish.startWith(SelectedFilter("", "SEARCH"))
                .debounce(500L, TimeUnit.MILLISECONDS)
                .filter { isFilterValid(it) }

        // Widget filters plus the current search query; the initial combined emission is skipped.
        filtersObservable = Observable.combineLatest(filtersChanged, searchStream,
                BiFunction<List<SelectedFilter>, SelectedFilter, List<SelectedFilter>> { filters, search ->
                    val newFilters = ArrayList(filters)
                    // The search filter always goes last, so each emission is the widget filters
                    // plus exactly one SEARCH entry.
                    newFilters.add(search)
                    newFilters.toList()
                }).skip(1)
    }

    private fun isFilterValid(it: SelectedFilter): Boolean {
        // An empty query is valid so that clearing the search still emits; any other query needs
        // more than 2 characters.
        return if (it.isEmpty()) true else it.length > 2
    }

    /**
     * The stream is built in setupFiltering; calling this earlier throws, because the field is
     * lateinit.
     */
    override fun observeFiltersChanged(): Observable<List<SelectedFilter>> {
        return filtersObservable
    }

    private fun setupSearchHeader() {
        // activity!! throws if the fragment is detached.
        mainMenuToolbar.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.transparent))

        if (showToolbar) {
            mainMenuToolbar.setupFinishableBack()
            mainMenuToolbar.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
            mainMenuToolbar.title = getString(R.string.exercise_library_title)
        } else {
            // Without the toolbar, the search view gets a top margin so it does not sit flush
            // against the top.
            mainMenuToolbar.visibility = View.GONE
            var constraintLayoutParams = (this.filterExercises.layoutParams as ConstraintLayout.LayoutParams)
            constraintLayoutParams.topMargin = UiUtils.px(16f).toInt()
            this.filterExercises.layoutParams = constraintLayoutParams
        }

        // Submitting and typing push the same kind of filter, with null text mapped to "".
        filterExercises.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                searchPublish.onNext(SelectedFilter(mapQuery(query), "SEARCH"))
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                searchPublish.onNext(SelectedFilter(mapQuery(newText), "SEARCH"))
                return true
            }

            private fun mapQuery(newText: String?): String {
                return newText ?: ""
            }
        })
    }

    override fun setLoadingVisible(visible: Boolean) {
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        // Presenter and receiver are released before super, so a late broadcast cannot refresh a
        // destroyed view.
        presenter.detachView()
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(receiver)
        super.onDestroyView()
    }
}
