/*
 * Backs a RecyclerView list of exercises with five row kinds, keyed by each item's viewType: 0
 * create-exercise, 1 category title, 2 group, 3 nested exercise and 4 exercise. Each holder's
 * click listeners are set once in onCreateViewHolder and look up the item by adapter position at
 * click time. Those clicks go to two PublishSubjects, or to GroupExpandingAction for group rows;
 * that action is built with this adapter, which offers list editing through ListAdapterAccess.
 * Every edit copies the current items, changes the copy and submits it, and ItemDiffCallback then
 * matches rows by id and equality. When selectionMode is "Select", exercise rows show an add
 * control, and each tap raises the item's count and reports the item to addExerciseListener.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.common.Bindable
import com.tellalio.android.argus.fitnessbuddy.common.lists.BindableViewHolder
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.WorkoutImageLoader
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.BaseExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.CategoryNameListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.CreateExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseGroupListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseListItem
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.fitnessbuddy.common.WrongViewType

import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

/**
 * Adapter class for exercises list recycler view
 */
class ExerciseListAdapter(
        private val addExerciseListener: ExerciseListInterface,
        // "Select" turns on selection mode
        private val selectionMode: String,
) :
        ListAdapter<BaseExerciseListItem, RecyclerView.ViewHolder>(
                ItemDiffCallback()
        ),
        ListAdapterAccess<BaseExerciseListItem> {
    /**
     * Counts add taps across all rows; addExercise is the only place that changes it.
     */
    private var exerciseCount = 0

    /**
     * Emits the create-exercise item when a view-type-0 row is tapped; as a PublishSubject it
     * delivers only to subscribers present at that moment.
     */
    val onCreateExerciseClicks = PublishSubject.create<CreateExerciseListItem>()

    /**
     * Emits the exercise item when the body of a view-type-3 or view-type-4 row is tapped; the add
     * control has its own listeners and does not emit here.
     */
    val mOnItemClicks = PublishSubject.create<ExerciseListItem>()

    /**
     * Receives the clicked group item for every tap on a group row.
     */
    private val groupExpandingAction: Consumer<ExerciseGroupListItem> =
        GroupExpandingAction(this)

    /**
     * Called once per add tap, after the item's count has already been raised, with the same item
     * instance that the list holds.
     */
    fun interface ExerciseListInterface {
        fun updateSelectedList(item: ExerciseListItem)
    }

    /**
     * Inserts items right after the item found by id; e.g. list [A, G, B] with [x, y] after G
     * gives index 1 and [A, G, x, y, B]. Throws if item is absent, and an empty items list makes
     * addAll return false, so nothing is submitted.
     */
    override fun addItemsAfter(item: BaseExerciseListItem, items: List<BaseExerciseListItem>) {
        val index = indexOfItem(item)
        val newList = getItems()
        if (newList.addAll(index + 1, items)) {
            submitList(newList)
        }
    }

    /**
     * Linear scan comparing ids, so a different instance with the same id matches; the first match
     * wins, and a miss throws instead of returning -1.
     */
    override fun indexOfItem(item: BaseExerciseListItem): Int {
        var index = -1
        for (i in 0 until itemCount) {
            if (getItem(i).id == item.id) {
                index = i
                break
            }
        }
        if (index == -1) throw RuntimeException("Item not found")
        return index
    }

    /**
     * removeAll compares with equals, not id, and drops every equal entry; if nothing matched, the
     * list is not resubmitted.
     */
    override fun removeItems(items: List<BaseExerciseListItem>) {
        val newList = getItems()
        if (newList.removeAll(items)) {
            submitList(newList)
        }
    }

    /**
     * Copies the current items into a new list that can be changed and submitted again.
     */
    private fun getItems(): MutableList<BaseExerciseListItem> {
        // A fresh list is needed because ListAdapter ignores submitList when given the same list
        // instance it already holds.
        val items: MutableList<BaseExerciseListItem> = ArrayList()
        for (i in 0 until itemCount) {
            val item = getItem(i)
            items.add(item)
        }
        return items
    }

    /**
     * The item chooses its own row kind, so viewType must be 0 to 4 to match the branches in
     * onCreateViewHolder and onBindViewHolder; other values throw WrongViewType.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).viewType
    }

    /**
     * Listeners are attached in both modes, but outside selection mode the whole add area is GONE,
     * so they cannot be tapped. Tapping the counter also calls addExercise, so each tap on "x1"
     * adds one more.
     */
    private fun setupClickableSelection(holder: ItemViewHolder) {
        if (isSelectionMode) {
            holder.addExercise.visibility = View.VISIBLE
        }
        holder.addExerciseView.visibility = if (isSelectionMode) View.VISIBLE else View.GONE
        holder.addExercise.setOnClickListener {
            addExercise(holder)
        }
        holder.addExerciseCounter.setOnClickListener {
            addExercise(holder)
        }
    }

    /**
     * Reads the position at tap time because holders are reused; NO_POSITION, which occurs while
     * the list is changing, is ignored.
     */
    private fun addExercise(holder: ItemViewHolder) {
        val originalPosition = holder.adapterPosition
        if (originalPosition != RecyclerView.NO_POSITION) {
            exerciseCount++
            val item = getItem(originalPosition) as ExerciseListItem
            // The count is changed on the list's own item object, so a later bind of that item
            // shows the new count. Example: count 0, tap, count 1, the counter reads "x1" and the
            // add button hides.
            item.count++
            addExerciseListener.updateSelectedList(item)
            holder.addExerciseCounter.text = "x${item.count}"
            holder.addExercise.visibility = View.GONE
            holder.addExerciseCounter.visibility = View.VISIBLE
        }
    }

    /**
     * Exact, case-sensitive match; any other value leaves selection mode off.
     */
    private val isSelectionMode get() = selectionMode == "Select"
    
    /**
     * Click handlers are created once per holder here rather than in onBindViewHolder, so they
     * must resolve the item from adapterPosition at click time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        when (viewType) {
            // create exercise
            0 -> {
                val view = inflater.inflate(R.layout.item_exercise_create_exercise, parent, false)
                // Keeps the layout's left, top and right padding and sets the bottom padding to 0.
                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, 0)
                val mHolder = CreateExerciseViewHolder(view)
                view.setOnClickListener {
                    val originalPosition = mHolder.adapterPosition
                    if (originalPosition != RecyclerView.NO_POSITION) {
                        val item = getItem(originalPosition) as CreateExerciseListItem
                        onCreateExerciseClicks.onNext(item)
                    }
                }
                return mHolder
            }
            // category title
            1 -> {
                val view = inflater.inflate(R.layout.item_exercise_category_name, parent, false)
                val mHolder = CategoryNameViewHolder(view)

                return mHolder
            }
            // group
            2 -> {
                val view = inflater.inflate(R.layout.item_exercise_group, parent, false)
                // The flag is fixed per holder, so bind can choose between arrows and the sub-item
                // count without asking the adapter.
                val mHolder = GroupItemViewHolder(view, isSelectionMode = isSelectionMode)
                view.setOnClickListener { v: View? ->
                    val originalPosition = mHolder.adapterPosition
                    if (originalPosition != RecyclerView.NO_POSITION) {
                        val item = getItem(originalPosition) as ExerciseGroupListItem
                        groupExpandingAction.accept(item)
                    }
                }

                return mHolder
            }
            // nested item
            3 -> {
                val view = inflater.inflate(R.layout.item_exercise_nested, parent, false)
                val mHolder = ItemViewHolder(view, isSelectionMode = isSelectionMode)
                view.setOnClickListener {
                    val originalPosition = mHolder.adapterPosition
                    if (originalPosition != RecyclerView.NO_POSITION) {
                        val item = getItem(originalPosition) as ExerciseListItem
                        mOnItemClicks.onNext(item)
                    }
                }
                // the nested layout starts with the add button hidden
                mHolder.addExercise.visibility = View.GONE
                // In selection mode this makes the add button visible again right after it was
                // hidden, so the hidden state lasts only outside selection mode.
                setupClickableSelection(mHolder)

                return mHolder
            }
            // item
            4 -> {
                val view = inflater.inflate(R.layout.item_exercise, parent, false)
                val mHolder = ItemViewHolder(view, isSelectionMode = isSelectionMode)
                view.setOnClickListener {
                    val originalPosition = mHolder.adapterPosition
                    if (originalPosition != RecyclerView.NO_POSITION) {
                        val item = getItem(originalPosition) as ExerciseListItem
                        mOnItemClicks.onNext(item)
                    }
                }
                setupClickableSelection(mHolder)

                return mHolder
            }
        }
       // Reached for any viewType other than 0 to 4.
       throw WrongViewType()
    }

    /**
     * The casts assume each item's viewType matches its class, e.g. an item with viewType 3 or 4
     * must be an ExerciseListItem, or the cast throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            0 -> (holder as Bindable<CreateExerciseListItem>).bind(getItem(position) as CreateExerciseListItem)
            1 -> (holder as Bindable<CategoryNameListItem>).bind(getItem(position) as CategoryNameListItem)
            2 -> (holder as Bindable<ExerciseGroupListItem>).bind(getItem(position) as ExerciseGroupListItem)
            3 -> (holder as Bindable<ExerciseListItem>).bind(getItem(position) as ExerciseListItem)
            4 -> (holder as Bindable<ExerciseListItem>).bind(getItem(position) as ExerciseListItem)
            else -> throw WrongViewType()
        }
    }

    /**
     * bind does nothing, so this row looks the same for every item.
     */
    class CreateExerciseViewHolder(view: View) : BindableViewHolder<CreateExerciseListItem>(view) {

        override fun bind(model: CreateExerciseListItem) {
        }
    }

    class CategoryNameViewHolder(
            view: View,
            val title: TextView = view.findViewById(R.id.title)
    ) : BindableViewHolder<CategoryNameListItem>(view) {

        override fun bind(model: CategoryNameListItem) {
            title.text = model.title
        }
    }

    class GroupItemViewHolder(
            view: View,
            val imageView: ImageView = view.findViewById(R.id.image),
            val text: TextView = view.findViewById(R.id.text),
            val count: TextView = view.findViewById(R.id.count),
            val arrow: ImageView = view.findViewById(R.id.arrow),
            val arrowDown: ImageView = view.findViewById(R.id.arrowDown),
            val isSelectionMode: Boolean
    ) : BindableViewHolder<ExerciseGroupListItem>(view) {

        /**
         * Example outside selection mode: a collapsed group with 5 sub-items shows "5"; when
         * expanded, the count turns INVISIBLE but keeps its space. In selection mode the count is
         * always hidden, and the arrows show the expanded state.
         */
        override fun bind(model: ExerciseGroupListItem) {
            cancelCurrentLoadNewImage(model.image, imageView)
            text.text = model.title
            view.setBackgroundResource(model.background)
            if (isSelectionMode) {
                arrow.visibility = if (model.isExpanded) View.VISIBLE else View.GONE
                arrowDown.visibility = if (model.isExpanded) View.GONE else View.VISIBLE
                count.visibility = View.INVISIBLE
            } else {
                if (model.hasSubItems()) {
                    count.visibility = if (model.isExpanded) View.INVISIBLE else View.VISIBLE
                } else {
                    count.visibility = View.INVISIBLE
                }
                // The text is set even while the count is invisible, so it is already correct when
                // the count becomes visible again.
                count.text = model.subItems.size.toString()
                arrow.visibility = if (model.showArrow) View.VISIBLE else View.GONE
            }
        }
    }

    class ItemViewHolder(
            view: View,
            val imageView: ImageView = view.findViewById(R.id.image),
            val text: TextView = view.findViewById(R.id.text),
            val addExercise: CenteredCustomFontView = view.findViewById(R.id.addExercise),
            val addExerciseView: RelativeLayout = view.findViewById(R.id.addExerciseView),
            val addExerciseCounter: TextView = addExerciseView.findViewById(R.id.selectedCount),
            val isSelectionMode: Boolean
    ) : BindableViewHolder<ExerciseListItem>(view) {

        /**
         * Taken once from the inflated layout, before any bind changes the padding, so a reused
         * holder can get it back for an item with no bottomMargin.
         */
        private val defaultBottomPadding = view.paddingBottom

        override fun bind(model: ExerciseListItem) {
            WorkoutImageLoader.loadExerciseImage(imageView, model.image, AppContextProvider.getContext())
            text.text = model.title
            // When bottomMargin is null the layout's original bottom padding is restored. Otherwise the dimension
            // resource is converted to whole pixels.
            if (model.bottomMargin != null) view.setPadding(
                    view.paddingLeft,
                    view.paddingTop,
                    view.paddingRight,
                    view.resources.getDimension(model.bottomMargin!!).toInt())
            else view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, defaultBottomPadding)
            // Outside selection mode these views keep the state that setupClickableSelection gave
            // them. Example: count 0 shows only the add button, and count 2 shows only the counter
            // with "x2".
            if (isSelectionMode) {
                addExercise.visibility = if (model.count == 0) View.VISIBLE else View.GONE
                addExerciseCounter.visibility = if (model.count > 0) View.VISIBLE else View.GONE
                addExerciseCounter.text = "x${model.count}"
            }
            view.setBackgroundResource(model.background)
        }
    }

    /**
     * DiffUtil treats rows with the same id as the same item and rebinds them only when equals
     * reports different contents.
     */
    class ItemDiffCallback : DiffUtil.ItemCallback<BaseExerciseListItem>() {
        override fun areItemsTheSame(oldItem: BaseExerciseListItem, newItem: BaseExerciseListItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: BaseExerciseListItem, newItem: BaseExerciseListItem): Boolean {
            return oldItem == newItem
        }
    }
}
