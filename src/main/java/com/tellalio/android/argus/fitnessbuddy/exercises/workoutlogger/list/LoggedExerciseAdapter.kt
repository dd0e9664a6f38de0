/*
 * Turns a list of logged exercises into RecyclerView rows: each exercise becomes a header row, one
 * row per series and a footer row, and a single add-exercise row ends the list. The adapter owns
 * the mutable items list; holders look up their item through adapterPosition on every event, write
 * edits straight into the LoggedSeries models and push a signal on changesSubject when a value
 * changes. Binding shows or hides columns by exercise type and Config, while DeletableItem
 * wrappers sharing currentItemReference handle swipe deletion. Callers add rows with addExercise
 * or addExercises and switch delete mode through editable.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddNoteDialogFragment
import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise
import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedSeries
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.WorkoutLoggerScreenSeriesMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.WorkoutLoggerScreenSeriesMapperImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.logOnError
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicReference

/**
 * Builds one exercise's rows in display order: a header, one set row per entry of series, then a
 * footer, so an exercise with 3 series gives 5 items.
 */
fun WorkoutLoggerLoggedExercise.mapToItems() : MutableList<LoggedExerciseItem> =
    mutableListOf<LoggedExerciseItem>().apply {
        add(LoggedExerciseHeaderItem(this@mapToItems))
        addAll(series.map(::LoggedExerciseSetItem))
        add(LoggedExerciseFooterItem(this@mapToItems))
    }

open class LoggedExerciseAdapter(
        exercises: List<WorkoutLoggerLoggedExercise>,
        private var profile: UserProfile?,
        private val onNewItemClick: () -> Unit,
        private val manager: FragmentManager,
        private val config: Config = Config(),
        private val changesSubject: Subject<String> = PublishSubject.create(),
        private val onExerciseHeaderClick: (exercise: String, isCustom: Boolean) -> Unit,
        private val onLog: OnLoggedSeriesLogged,
        private val onWeightEditing: OnLoggedSeriesEdited? = null,
        private val onRepsEditing: OnLoggedSeriesEdited? = null,
        private val onTimeEditing: OnLoggedSeriesEdited? = null
) : RecyclerView.Adapter<LoggedExerciseViewHolder>(), ExercisesProvider {

    /**
     * Starts with no profile, so setupUnits shows kg until updateProfile is called, and turns on
     * stable ids backed by each item's random id; the primary constructor does not.
     */
    constructor(
            exercises: List<WorkoutLoggerLoggedExercise>,
            onNewItemClick: () -> Unit,
            manager: FragmentManager,
            config: Config = Config(),
            changesSubject: Subject<String> = PublishSubject.create(),
            onExerciseHeaderClick: (exercise: String, isCustom: Boolean) -> Unit,
            onLog: OnLoggedSeriesLogged,
            onWeightEditing: OnLoggedSeriesEdited? = null,
            onRepsEditing: OnLoggedSeriesEdited? = null,
            onTimeEditing: OnLoggedSeriesEdited? = null
    ) : this(exercises, null, onNewItemClick, manager, config, changesSubject, onExerciseHeaderClick, onLog, onWeightEditing, onRepsEditing, onTimeEditing) {
        setHasStableIds(true)
    }

    /**
     * Holds the text-change subscriptions of every set holder created; cleared when the adapter is
     * detached.
     */
    private val disposables = CompositeDisposable()

    /**
     * True while setUpRow fills a set row's fields. The text it sets is not the user's edit, so the
     * weight, reps and time editing callbacks are not told of it.
     */
    private var fillingRow = false

    // Final so that it can be safely called from the constructor
    final override fun setHasStableIds(hasStableIds: Boolean) {
        super.setHasStableIds(hasStableIds)
    }

    /**
     * Ids come from LoggedExerciseItem and stay fixed for an item instance, so a row keeps its id
     * while rows around it are inserted or removed.
     */
    override fun getItemId(position: Int): Long {
        return items[position].id
    }

    /**
     * Built on first access from the constructor's exercises: all their rows in order, then one
     * AddNewExerciseItem as the last entry, which addItems relies on.
     */
    private val items: MutableList<LoggedExerciseItem> by lazy {
        mutableListOf<LoggedExerciseItem>().also { items ->
            items.addAll(exercises.flatMap { it.mapToItems() })
            items.add(AddNewExerciseItem())
        }
    }

    /**
     * Column switches read when binding both header and set rows, so a header shows the same
     * optional columns as its sets.
     */
    data class Config(
            val showNotes: Boolean = true,
            val showLog: Boolean = true,
            val showX: Boolean = true,
            val showImage: Boolean = false,
            val showWeight: Boolean = true,
            val showRest: Boolean = false
    )

    /**
     * One entry per header row, in list order; set, footer and add rows are skipped.
     */
    override fun provideExercises(): List<LoggedExerciseAccess> {
        return items.filterIsInstance<LoggedExerciseHeaderItem>()
                .map { it.exercise.exercise }
    }

    /**
     * Rebinds every row so headers pick up the new weight unit label.
     */
    fun updateProfile(profile: UserProfile) {
        this.profile = profile
        notifyDataSetChanged()
    }

    /**
     * View types match the item classes: 0 header, 1 set row, 2 footer, 3 add-exercise row; any
     * other type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoggedExerciseViewHolder {
        return when (viewType) {
            0 -> createLoggedExerciseHeaderViewHolder(parent)
            1 -> createLoggedExerciseSetViewHolder(parent)
            2 -> createLoggedExerciseFooterViewHolder(parent)
            3 -> createAddLoggedExerciseViewHolder(parent)
            else -> throw IllegalArgumentException("type: $viewType not supported")
        }
    }

    /**
     * The layout comes from inflateFooterView, which subclasses may override; the button only
     * forwards to onNewItemClick.
     */
    private fun createAddLoggedExerciseViewHolder(parent: ViewGroup): AddLoggedExerciseViewHolder {
        val view = inflateFooterView(parent)
        return AddLoggedExerciseViewHolder(view).apply {
            addExerciseButton.setOnClickListener {
                onNewItemClick()
            }
        }
    }

    private fun createLoggedExerciseFooterViewHolder(parent: ViewGroup): LoggedExerciseFooterViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_logged_exercise_footer, parent, false)
        return LoggedExerciseFooterViewHolder(view).apply {
            // Adds an empty LoggedSeries to the exercise model first, then inserts a row for it
            // just above this exercise's footer and signals the change.
            newSetButton.setOnClickListener {
                val set = LoggedSeries()
                val item = items[adapterPosition] as LoggedExerciseFooterItem
                val loggedExercise = item.exercise
                loggedExercise.addSeries(set)
                addSet(seriesMapper.map(set, null, loggedExercise.exercise))

                changesSubject.onNext("")
            }
        }
    }

    private fun createLoggedExerciseHeaderViewHolder(parent: ViewGroup): LoggedExerciseHeaderViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // swipeMargin is shared by all rows and set whenever a header or set holder is created; it
        // stays 0 before the first one.
        swipeMargin = UiUtils.px(48f)

        val view = inflater.inflate(R.layout.item_logged_exercise_header, parent, false)
        val holder = LoggedExerciseHeaderViewHolder(view).apply {
            // Reads the item at click time, since a recycled holder may show another exercise than
            // at creation. For custom exercises the remote id is passed instead of the local id.
            swipeContainer.setOnClickListener {
                val exercise = (items[adapterPosition] as LoggedExerciseHeaderItem).exercise.exercise
                var id = exercise.id
                if (exercise.isCustom) id = exercise.exercise_remoteid ?: ""

                onExerciseHeaderClick.invoke(id, exercise.isCustom)
            }
        }

        return holder
    }

    private fun createLoggedExerciseSetViewHolder(parent: ViewGroup): LoggedExerciseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        swipeMargin = UiUtils.px(48f)


        val view = inflater.inflate(R.layout.item_logged_exercise_set, parent, false)
        val holder = LoggedExerciseSetViewHolder(view)

        // Listeners are attached once per holder and resolve the current item from adapterPosition
        // on each event rather than capturing an item.
        setupInputObservables(holder)

        // Writes the checkbox state into the current series before calling onLog, so the callback
        // sees the updated isLog.
        holder.log.setOnCheckedChangeListener { _, logged ->
            (items[holder.adapterPosition] as LoggedExerciseSetItem).set.current.isLog = logged
            onLog.onLogged(items[holder.adapterPosition].let { (it as LoggedExerciseSetItem).set.current }, logged)
        }

        holder.notes.setOnClickListener {
            val position = holder.adapterPosition
            val currentSet = (items[position] as LoggedExerciseSetItem).set.current

            // The dialog opens with the set's current note and is shown with the row position as
            // its tag; saving writes the note into the series and rebinds the row so setupNotes
            // swaps the icon.
            val fragment = AddNoteDialogFragment.newInstance(currentSet.notes)
            fragment.setListener { note ->
                currentSet.notes = note
                notifyItemChanged(holder.adapterPosition)
            }

            fragment.show(manager, position.toString())
        }
        // Each field gets its own listener; each looks up the row's set only when the action
        // fires.
        val weightListener = LoggedSeriesEditorActionListener(holder)
        holder.weight.setOnEditorActionListener(weightListener)

        val repsListener = LoggedSeriesEditorActionListener(holder)
        holder.reps.setOnEditorActionListener(repsListener)

        val timeListener = LoggedSeriesEditorActionListener(holder)
        holder.time.setOnEditorActionListener(timeListener)


        return holder
    }

    inner class LoggedSeriesEditorActionListener(private val holder: LoggedExerciseSetViewHolder) : TextView.OnEditorActionListener {
        /**
         * Returns false, leaving default editor handling, when the holder has no position, is not
         * a set row, or holds the last series of the last exercise; otherwise DONE and NEXT both
         * move focus forward and report whether focus moved.
         */
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            return if (holder.adapterPosition == RecyclerView.NO_POSITION || items[holder.adapterPosition] !is LoggedExerciseSetItem) {
                false
            } else {
                val set = (items[holder.adapterPosition] as LoggedExerciseSetItem).set
                if (isSetLast(set)) {
                    false
                } else {
                    when (actionId) {
                        EditorInfo.IME_ACTION_DONE -> findFocus(v, View.FOCUS_FORWARD)
                        EditorInfo.IME_ACTION_NEXT -> findFocus(v, View.FOCUS_FORWARD)
                        else -> false
                    }
                }
            }
        }

        /**
         * If focusSearch finds no view or the view refuses focus, the action is reported as not
         * handled.
         */
        private fun findFocus(v: TextView?, focusDirection: Int): Boolean {
            val editTextNext: View? = v?.focusSearch(focusDirection)
            return editTextNext?.requestFocus() ?: false
        }
    }

    /**
     * Open so that subclasses can supply a different add-exercise row layout.
     */
    open fun inflateFooterView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context)
                .inflate(R.layout.item_add_logged_exercise, parent, false)
    }

    override fun getItemCount() = items.size

    /**
     * Both add methods place the rows before the add row and signal a change once, even for an
     * empty list.
     */
    fun addExercise(exercise: WorkoutLoggerLoggedExercise) {
        val items = exercise.mapToItems()
        addItems(items)
        changesSubject.onNext("")
    }

    fun addExercises(exercises: List<WorkoutLoggerLoggedExercise>) {
        val items = exercises.flatMap { it.mapToItems() }
        addItems(items)
        changesSubject.onNext("")
    }

    /**
     * With an AddNewExerciseItem present, inserts before the last item, which must be that row;
     * otherwise appends and adds a new add row. Example: 5 items with the add row at 4, adding 3
     * rows puts them at 4 to 6, size becomes 8 and the range starts at 8 - 3 - 1 = 4. With 0
     * items, adding 3 notifies 4 rows from 0, the add row included.
     */
    private fun addItems(elements: List<LoggedExerciseItem>) {
        val item = items.filterIsInstance<AddNewExerciseItem>()
        if (item.isNotEmpty()) {
            items.addAll(items.size - 1, elements)
            notifyItemRangeInserted(items.size - elements.size - 1, elements.size)
        } else {
            items.addAll(elements)
            items.add(AddNewExerciseItem())
            notifyItemRangeInserted(items.size - elements.size - 1, elements.size + 1)
        }
    }

    /**
     * Does nothing unless a footer with a matching exercise id exists; the new row takes the
     * footer's index, pushing the footer down by one.
     */
    private fun addSet(set: WorkoutLoggerLoggedSeries) {
        val index = items.indexOfFirst { it is LoggedExerciseFooterItem && it.exercise.exercise.id == set.exerciseId }
        if (index == -1) return

        val item = LoggedExerciseSetItem(set)
        items.add(index, item)
        notifyItemInserted(index)
    }

    /**
     * Removes the series from the model of the first exercise with the same id, then drops the
     * row; a series without a row is ignored entirely, model included.
     */
    private fun removeSet(set: WorkoutLoggerLoggedSeries) {
        val index = items.indexOfFirst { it is LoggedExerciseSetItem && it.set == set }
        if (index == -1) return

        val exerciseId = set.exerciseId
        provideExercises().find { it.id == exerciseId }?.removeSeries(set.current)

        items.removeAt(index)
        notifyItemRemoved(index)
    }

    /**
     * Header and footer rows are matched by exercise equality, set rows by exercise id; the whole
     * list is then rebound.
     */
    fun removeExercise(exercise: WorkoutLoggerLoggedExercise) {
        items.removeAll { isItHeaderItemWith(exercise, it) || isItSetItemWith(exercise, it) || isItFooterItemWith(exercise, it) }

        notifyDataSetChanged()
        changesSubject.onNext("")
    }

    private fun isItFooterItemWith(exercise: WorkoutLoggerLoggedExercise, it: LoggedExerciseItem) = it is LoggedExerciseFooterItem && it.exercise == exercise

    private fun isItSetItemWith(exercise: WorkoutLoggerLoggedExercise, it: LoggedExerciseItem) = it is LoggedExerciseSetItem && it.set.exerciseId == exercise.exercise.id

    private fun isItHeaderItemWith(exercise: WorkoutLoggerLoggedExercise, it: LoggedExerciseItem) = it is LoggedExerciseHeaderItem && it.exercise == exercise

    /**
     * Dispatches on the item's view type; add and footer rows have nothing to bind because their
     * listeners were set at creation.
     */
    override fun onBindViewHolder(baseHolder: LoggedExerciseViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> bindExerciseHeaderViewHolder(baseHolder as LoggedExerciseHeaderViewHolder, position)
            2 -> bindExerciseFooterViewHolder(baseHolder as LoggedExerciseFooterViewHolder)
            1 -> bindExerciseSetViewHolder(baseHolder as LoggedExerciseSetViewHolder, position)
            3 -> bindAddNewExerciseViewHolder(baseHolder as AddLoggedExerciseViewHolder)
        }
    }

    private fun bindAddNewExerciseViewHolder(holder: AddLoggedExerciseViewHolder) {

    }

    private fun bindExerciseFooterViewHolder(holder: LoggedExerciseFooterViewHolder) {

    }

    private fun bindExerciseSetViewHolder(holder: LoggedExerciseSetViewHolder, position: Int) {
        val item = items[position] as LoggedExerciseSetItem
        // The set number is the distance to the nearest header above. Example: header at 0, sets
        // at 1 and 2, footer at 3, header at 4, set at 5: the row at 5 shows 5 - 4 = 1.
        holder.set.text = (position - items.subList(0, position).indexOfLast { it is LoggedExerciseHeaderItem }).toString()

        // The text watchers run synchronously inside setText, so the flag covers only the
        // programmatic fill and is cleared before the user can type.
        fillingRow = true
        setUpRow(holder, item)
        fillingRow = false
        // Visibility must be settled before setupImeActions, which picks DONE from the fields left
        // visible.
        setupVisibilityByType(item, holder)

        // In edit mode the delete button takes the place of the set number.
        holder.deleteButton.visibility = if (editable) View.VISIBLE else View.GONE
        holder.set.visibility = if (editable) View.GONE else View.VISIBLE

        setupNotes(holder, item.set.current, position)

        // Each bind wraps the holder in a new DeletableItem sharing currentItemReference; the
        // callback removes the series from model and list and signals the change, but only while
        // the current position still holds a set row.
        holder.asDeletable(swipeMargin, currentItemReference)
                .enableSwipeAction {
                    val element = items[holder.adapterPosition]
                    if (element is LoggedExerciseSetItem) {
                        removeSet(item.set)

                        changesSubject.onNext("")
                    }
                }

        setupImeActions(holder)
    }

    /**
     * Every visible field gets NEXT and the last visible one DONE, in the order weight, reps,
     * rest, time. Example: weight and reps visible with rest and time hidden gives weight NEXT and
     * reps DONE.
     */
    private fun setupImeActions(holder: LoggedExerciseSetViewHolder) {
        val visibleViews = listOf(
                holder.weight,
                holder.reps,
                holder.rest,
                holder.time
        ).filter { it.visibility == View.VISIBLE }

        visibleViews.forEach { it.imeOptions = EditorInfo.IME_ACTION_NEXT }
        visibleViews.lastOrNull()
                ?.let { it.imeOptions = EditorInfo.IME_ACTION_DONE }
    }

    /**
     * Picks the off or the blue on note icon from whether TextUtils.isEmpty finds the series'
     * notes empty.
     */
    private fun setupNotes(holder: LoggedExerciseSetViewHolder, set: LoggedSeries, position: Int) {
        val context = holder.notes.context
        holder.notes.setImageDrawable(
                if (TextUtils.isEmpty(set.notes))
                    ContextCompat.getDrawable(context, R.drawable.icon_note_off)
                else
                    ContextCompat.getDrawable(context, R.drawable.icon_note_on_blue)
        )
    }

    /**
     * Writes model values into the fields, turning missing values into empty text.
     */
    private fun setUpRow(holder: LoggedExerciseSetViewHolder, item: LoggedExerciseSetItem) {
        setUpPrev(holder, item)
        val currentSerie = item.set.current
        val previousSerie = item.set.previous

        holder.reps.setText(currentSerie.reps?.toString() ?: "")
        holder.rest.setText(currentSerie.rest?.toString() ?: "")

        assignWeightAsDecimalValue(currentSerie, holder)

        // Replaces the text set just above. With no current weight it falls back to the previous
        // series' weight; if that is also null, toString yields "null", which the next check
        // clears.
        holder.weight.setText(currentSerie.weight?.toString() ?: previousSerie?.weight.toString())
        if (holder.weight.text.toString() == "null") {
            holder.weight.setText("")
        }
        holder.time.setText(currentSerie.duration?.toString() ?: "")
        holder.log.isChecked = currentSerie.isLog

    }

    /**
     * The prev label is written only for a filled previous series; otherwise it keeps its old text
     * and setupVisibilityByType makes it INVISIBLE.
     */
    private fun setUpPrev(holder: LoggedExerciseSetViewHolder, item: LoggedExerciseSetItem) {
        val set = item.set
        if (set.hasPreviousSeriesFilled()) {
            holder.prev.text = set.previousSeriesToString()
        }
    }

    /**
     * Whole numbers drop the decimal part: 80.0 shows "80", while 82.5 shows "82.5".
     */
    private fun assignWeightAsDecimalValue(set: LoggedSeries, holder: LoggedExerciseSetViewHolder) {
        val weight = set.weight
        if (weight != null) {
            val doubleValue = weight.toDouble()
            holder.weight.setText(if (doubleValue == doubleValue.toInt().toDouble()) {
                doubleValue.toInt().toString()
            } else {
                doubleValue.toString()
            })
        }
    }

    /**
     * Parses each text change to BigDecimal, null for empty or non-numeric text, and hands it to
     * the consumer with the row's current series; the adapterPosition check skips events while the
     * holder has no position.
     */
    private fun subscribeToEditTextChanges(editText: EditText, holder: LoggedExerciseSetViewHolder, consumer: (value: Number?, set: LoggedSeries) -> Unit) {
        disposables.add(RxTextView.textChangeEvents(editText)
                .map { it.text().toString() }
                .subscribe({
                    if (holder.adapterPosition > -1) {
                        val set = (items[holder.adapterPosition] as LoggedExerciseSetItem).set.current
                        consumer(it.toBigDecimalOrNull(), set)
                    }
                }, logOnError))
    }

    /**
     * Columns by type: 0 weight and reps, 1 reps only, 2 weight and time, 3 time only, 4 weight
     * only; weight and the separator also follow Config. The prev column goes INVISIBLE rather
     * than GONE, so it keeps its space.
     */
    private fun setupVisibilityByType(item: LoggedExerciseSetItem, holder: LoggedExerciseSetViewHolder) {
        val set = item.set
        val shouldHidePrevious = !set.hasPreviousSeriesFilled()
        when (set.exerciseType) {
            0 -> {
                holder.time.visibility = View.GONE
                holder.weight.visibility = if (config.showWeight) View.VISIBLE else View.GONE
                holder.reps.visibility = View.VISIBLE
                holder.separator.visibility = if (config.showX) View.VISIBLE else View.GONE
                holder.prev.visibility = if (!shouldHidePrevious) View.VISIBLE else View.INVISIBLE
            }
            1 -> {
                holder.time.visibility = View.GONE
                holder.weight.visibility = View.GONE
                holder.reps.visibility = View.VISIBLE
                holder.separator.visibility = View.GONE
                holder.prev.visibility = if (!shouldHidePrevious) View.VISIBLE else View.INVISIBLE
            }
            3 -> {
                holder.time.visibility = View.VISIBLE
                holder.weight.visibility = View.GONE
                holder.reps.visibility = View.GONE
                holder.separator.visibility = View.GONE
                holder.prev.visibility = if (!shouldHidePrevious) View.VISIBLE else View.INVISIBLE
            }
            2 -> {
                holder.time.visibility = View.VISIBLE
                holder.weight.visibility = if (config.showWeight) View.VISIBLE else View.GONE
                holder.reps.visibility = View.GONE
                holder.separator.visibility = if (config.showX) View.VISIBLE else View.GONE
                holder.prev.visibility = if (!shouldHidePrevious) View.VISIBLE else View.INVISIBLE
            }
            4 -> {
                holder.time.visibility = View.GONE
                holder.weight.visibility = if (config.showWeight) View.VISIBLE else View.GONE
                holder.reps.visibility = View.GONE
                holder.separator.visibility = View.GONE
                holder.prev.visibility = if (!shouldHidePrevious) View.VISIBLE else View.INVISIBLE
            }
        }

        holder.notes.visibility = if (config.showNotes) View.VISIBLE else View.GONE
        holder.log.visibility = if (config.showLog) View.VISIBLE else View.GONE
        holder.rest.visibility = if (config.showRest) View.VISIBLE else View.GONE

        // Restores the focus recorded by the focus listeners, preferring reps, then weight, then
        // time.
        if (item.isRepsViewFocused) {
            holder.reps.requestFocus()
        } else if (item.isWeightViewFocused) {
            holder.weight.requestFocus()
        } else if (item.isTimeViewFocused) {
            holder.time.requestFocus()
        }
    }


    /**
     * Each handler signals a change only when the parsed value differs from the model, then calls
     * the editing callback before storing the value, so the callback's series still holds the old
     * value while the views show the new text. Rest, reps and time are cut to whole numbers:
     * "12.7" stores 12.
     */
    private fun setupInputObservables(holder: LoggedExerciseSetViewHolder) {
        subscribeToEditTextChanges(holder.rest, holder) { text, set ->
            if (set.rest != text?.toLong()) changesSubject.onNext("")
            set.rest = text?.toLong()
        }

        // Focus flags live on the item, not the holder, so they follow the data when holders are
        // recycled.
        holder.reps.setOnFocusChangeListener { _, hasFocus ->
            if (holder.adapterPosition != RecyclerView.NO_POSITION
                    && items[holder.adapterPosition] is LoggedExerciseSetItem) {
                (items[holder.adapterPosition] as LoggedExerciseSetItem).isRepsViewFocused = hasFocus
            }
        }

        subscribeToEditTextChanges(holder.reps, holder) { text, set ->
            if (set.reps != text?.toInt()) changesSubject.onNext("")
            if (!fillingRow) onRepsEditing?.onEdited(holder.weight, holder.reps, holder.time, set)
            set.reps = text?.toInt()
        }

        holder.weight.setOnFocusChangeListener { _, hasFocus ->
            if (holder.adapterPosition != RecyclerView.NO_POSITION
                    && items[holder.adapterPosition] is LoggedExerciseSetItem) {
                (items[holder.adapterPosition] as LoggedExerciseSetItem).isWeightViewFocused = hasFocus
            }
        }

        subscribeToEditTextChanges(holder.weight, holder) { text, set ->
            if (set.weight != text?.toDouble()) changesSubject.onNext("")
            if (!fillingRow) onWeightEditing?.onEdited(holder.weight, holder.reps, holder.time, set)
            set.weight = text?.toDouble()
        }

        holder.time.setOnFocusChangeListener { _, hasFocus ->
            if (holder.adapterPosition != RecyclerView.NO_POSITION
                    && items[holder.adapterPosition] is LoggedExerciseSetItem) {
                (items[holder.adapterPosition] as LoggedExerciseSetItem).isTimeViewFocused = hasFocus
            }
        }

        subscribeToEditTextChanges(holder.time, holder) { text, set ->
            if (set.duration != text?.toInt()) changesSubject.onNext("")
            if (!fillingRow) onTimeEditing?.onEdited(holder.weight, holder.reps, holder.time, set)
            set.duration = text?.toInt()
        }
    }

    private fun bindExerciseHeaderViewHolder(holder: LoggedExerciseHeaderViewHolder, position: Int) {
        val item = items[position] as LoggedExerciseHeaderItem
        holder.exerciseName.text = item.exercise.name

        holder.deleteIcon.visibility = if (editable) View.VISIBLE else View.GONE

        val context = holder.itemView.context
        setupUnits(holder, context)

        setupHeaderByExerciseType(item, holder)

        // Confirming a header deletion removes the whole exercise through removeExercise, which
        // also signals the change.
        holder.asDeletable(swipeMargin, currentItemReference)
                .enableSwipeAction {
                    val element = items[holder.adapterPosition]
                    if (element is LoggedExerciseHeaderItem) {
                        removeExercise(element.exercise)
                    }
                }
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    /**
     * Refreshes the row whose current series equals the given one; unknown series are ignored.
     */
    fun notifySeriesChanged(series: LoggedSeries) {
        val index = items.indexOfFirst { it is LoggedExerciseSetItem && it.set.current == series }
        if (index != -1) notifyItemChanged(index)
    }

    /**
     * Imperial profiles get "lbs"; any other units, or no profile, get "kg".
     */
    private fun setupUnits(holder: LoggedExerciseHeaderViewHolder, context: Context) {
        val units = if (profile?.unitsOrDefault == UnitsType.IMPERIAL) "lbs" else "kg"
        holder.weightHeader.text = context.getString(R.string.fb_workout_logger_weight, units)
    }

    private fun setupHeaderByExerciseType(item: LoggedExerciseHeaderItem, holder: LoggedExerciseHeaderViewHolder) {
        val exercise = item.exercise.exercise
        val shouldHidePrevious = !item.exercise.hasFilledPreviousSeries()

        val dateFormat: DateFormat = SimpleDateFormat("MM/dd")

        val timeStamp = item.exercise.hasFilledPreviousTimeStamp()
        // A positive Long timestamp adds its month and day on a second line; anything else leaves
        // the plain label.
        val text = if (timeStamp is Long && timeStamp > 0) {
            val prevDate = dateFormat.format(Date(timeStamp))
            "Prev\n($prevDate)"
        } else {
            "Prev"
        }

        // Mirrors the column choices of setupVisibilityByType, but keyed on the exercise's type
        // rather than each set's exerciseType.
        when (exercise.type) {
            0 -> {
                holder.timeHeader.visibility = View.GONE
                holder.weightHeader.visibility = if (config.showWeight) View.VISIBLE else View.GONE
                holder.repsHeader.visibility = View.VISIBLE
                holder.separatorHeader.visibility = if (config.showX) View.VISIBLE else View.GONE
                holder.prevHeader.text = text
                holder.prevHeader.visibility = if (!shouldHidePrevious) View.VISIBLE else View.INVISIBLE
            }
            1 -> {
                holder.timeHeader.visibility = View.GONE
                holder.weightHeader.visibility = View.GONE
                holder.repsHeader.visibility = View.VISIBLE
                holder.separatorHeader.visibility = View.GONE
                holder.prevHeader.text = text
                holder.prevHeader.visibility = if (!shouldHidePrevious) View.VISIBLE else View.INVISIBLE
            }
            3 -> {
                holder.timeHeader.visibility = View.VISIBLE
                holder.weightHeader.visibility = View.GONE
                holder.repsHeader.visibility = View.GONE
                holder.separatorHeader.visibility = View.GONE
                holder.prevHeader.text = text
                holder.prevHeader.visibility = if (!shouldHidePrevious) View.VISIBLE else View.INVISIBLE

            }
            2 -> {
                holder.timeHeader.visibility = View.VISIBLE
                holder.weightHeader.visibility = if (config.showWeight) View.VISIBLE else View.GONE
                holder.repsHeader.visibility = View.GONE
                holder.separatorHeader.visibility = if (config.showX) View.VISIBLE else View.GONE
                holder.prevHeader.text = text
                holder.prevHeader.visibility = if (!shouldHidePrevious) View.VISIBLE else View.INVISIBLE
            }
            4 -> {
                holder.timeHeader.visibility = View.GONE
                holder.weightHeader.visibility = if (config.showWeight) View.VISIBLE else View.GONE
                holder.repsHeader.visibility = View.GONE
                holder.separatorHeader.visibility = View.GONE
                holder.prevHeader.text = text
                holder.prevHeader.visibility = if (!shouldHidePrevious) View.VISIBLE else View.INVISIBLE
            }
        }

        holder.logHeader.visibility = if (config.showLog) View.VISIBLE else View.GONE
        holder.notesHeader.visibility = if (config.showNotes) View.VISIBLE else View.GONE
        holder.restHeader.visibility = if (config.showRest) View.VISIBLE else View.GONE
    }

    /**
     * Called by the weight, reps and time handlers with the row's three input views, before the
     * new value is stored in series.
     */
    interface OnLoggedSeriesEdited {
        fun onEdited(weightView: TextView,
                     repsView: TextView,
                     timeView: TextView,
                     series: LoggedSeries)
    }

    /**
     * Called after isLog has been written to the series.
     */
    interface OnLoggedSeriesLogged {
        fun onLogged(series: LoggedSeries, logged: Boolean)
    }

    private val seriesMapper: WorkoutLoggerScreenSeriesMapper = WorkoutLoggerScreenSeriesMapperImpl()

    /**
     * Compares by equals against the exercises of all header rows.
     */
    fun containsExercise(exercise: LoggedExerciseAccess): Boolean {
        return provideExercises().contains(exercise)
    }

    /**
     * Shared by every DeletableItem this adapter creates, so opening one row's delete confirmation
     * closes the one opened before.
     */
    private val currentItemReference = AtomicReference<ClosableView?>(null)
    private var recyclerView: RecyclerView? = null
    private var swipeMargin = 0f
    /**
     * Setting it closes any open confirmation and rebinds all rows so delete icons and set numbers
     * switch.
     */
    var editable: Boolean = false
        set(value) {
            field = value

            currentItemReference.get()?.close()

            notifyDataSetChanged()
        }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // clear disposes every text subscription but leaves the container usable for holders
        // created later.
        disposables.clear()
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * True only when the set's exercise is the last header and the set is that exercise's last
     * series. Example: exercises A and B, B with 3 series: B's third series gives true, any series
     * of A false. The return inside the inline forEachIndexed leaves isSetLast; finishing the loop
     * yields false.
     */
    private fun isSetLast(currentSet: WorkoutLoggerLoggedSeries): Boolean {
        return provideExercises().forEachIndexed { exerciseIndex, wrappedExercise ->
            if (wrappedExercise.id == currentSet.exerciseId
                    && exerciseIndex == provideExercises().size - 1) {
                (wrappedExercise.loggedSeries).forEachIndexed { serieIndex, set ->
                    if (set == currentSet.current
                            && serieIndex == wrappedExercise.loggedSeries.size - 1) {
                        return true
                    }
                }
            }
        }.let { false }
    }
}
