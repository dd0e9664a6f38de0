/*
 * Keeps a bottom panel of the exercises the user has picked, with a count in its footer, and
 * expands it into a list that can be reordered by dragging and trimmed by a slide-to-confirm
 * delete. addExercise appends to exerciseListItems and refreshes the footer. Tapping bottomLayout
 * builds a new BottomSelectedListAdapter over that same list and attaches an ItemTouchHelper;
 * tapping it again, or tapping the transparent overlay, collapses the panel through closeView. The
 * adapter removes and swaps items in the shared list itself, then calls onDeleteItem, which
 * refreshes the footer before calling deleteListener. The synthetic view properties require the
 * view to exist, so addExercise must only be called after onViewCreated.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseListItem
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workouts.custom_workout.helper.DeleteExerciseItemInterface
import com.tellalio.android.argus.workouts.custom_workout.helper.ItemTouchHelperAdapter
import com.tellalio.android.argus.workouts.custom_workout.helper.OnStartDragListener
import com.tellalio.android.argus.workouts.custom_workout.helper.SimpleItemTouchHelperCallback
import kotlinx.android.synthetic.main.fragment_exercise_bottom.*
import java.util.Collections

class ExercisesBottomFragment : Fragment(), OnStartDragListener, DeleteExerciseItemInterface {

    /**
     * Invoked after each confirmed deletion, once the footer already shows the new count.
     */
    var deleteListener: (() -> Unit)? = null

    /**
     * Null until the panel is first expanded, then replaced by a new adapter on every expand.
     */
    var mAdapter: BottomSelectedListAdapter? = null
    /**
     * Only created in the expand branch, so it stays null while the panel has never been opened.
     */
    private var mItemTouchHelper: ItemTouchHelper? = null
    /**
     * True while the panel is expanded; it decides whether a tap on bottomLayout opens or closes
     * it.
     */
    var mIsClicked = false
    /**
     * Passed by reference to each adapter, which casts it to MutableList and edits it, so
     * deletions and reorders made in the list show up here and in selectedExercises.
     */
    private var exerciseListItems = ArrayList<ExerciseListItem>()

    /**
     * The position is not needed because the adapter has already removed the item from the shared
     * list.
     */
    override fun onDeleteItem(position: Int) {
        updateFooterStats()
        deleteListener?.invoke()
    }

    /**
     * Relies on mItemTouchHelper being set; the drag handles only exist once the expand branch has
     * attached an adapter and helper.
     */
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        mItemTouchHelper!!.startDrag(viewHolder)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exercise_bottom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initList()
    }

    /**
     * Duplicates are appended as separate entries, with no check.
     */
    fun addExercise(exerciseListItem: ExerciseListItem) {
        exerciseListItems.add(exerciseListItem)
        updateFooterStats()
    }

    private fun initList() {
        closeBtn.setBackgroundResource(R.drawable.abc_ic_clear_material)
        val manager = LinearLayoutManager(activity)
        selectedRecyclerView.layoutManager = manager
        bottomLayout.setOnClickListener {
            if (mIsClicked) {
                closeView(transparentLayout)
            } else {
                // Expanded state: bottomView fills its parent, pinned to the top below the
                // bottom_margin offset, and the list fills bottomView.
                val rlParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                val listParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                rlParams.setMargins(0, resources.getDimensionPixelOffset(R.dimen.bottom_margin), 0, 0)
                rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                selectedRecyclerView.visibility = View.VISIBLE
                parentView.visibility = View.VISIBLE
                bottomView.layoutParams = rlParams
                selectedRecyclerView.layoutParams = listParam
                parentView.layoutParams = listParam

                // Each expand wraps the same exerciseListItems instance, so order and deletions
                // carry over between openings.
                mAdapter = BottomSelectedListAdapter(requireContext(), exerciseListItems, this, this)
                val callback = SimpleItemTouchHelperCallback(mAdapter)
                // Detaches the previous helper first, so two helpers never handle gestures on the
                // same RecyclerView.
                mItemTouchHelper?.attachToRecyclerView(null)
                mItemTouchHelper = ItemTouchHelper(callback)
                mItemTouchHelper!!.attachToRecyclerView(selectedRecyclerView)

                selectedRecyclerView.adapter = mAdapter
                mIsClicked = true
                transparentLayout.visibility = View.VISIBLE
                expandedView.setBackgroundResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
            }
        }


        transparentLayout.setOnClickListener {
            closeView(transparentLayout)
        }
    }

    /**
     * Undoes the expand layout: wrap_content height anchored to the bottom, with the top margin
     * reset to zero. The adapter and helper stay attached while hidden.
     */
    fun closeView(transparentView: RelativeLayout) {
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.setMargins(0, 0, 0, 0)
        bottomView.layoutParams = params
        selectedRecyclerView.visibility = View.GONE
        mIsClicked = false
        transparentView.visibility = View.GONE
        expandedView.setBackgroundResource(R.drawable.ic_keyboard_arrow_up_black_24dp)
    }

    /**
     * Only counts above one take the plural: 0 gives "0 exercise added", 1 gives "1 exercise
     * added", 3 gives "3 exercises added".
     */
    private fun updateFooterStats() {
        lblTotalItems.text = String.format("%d %s added", exerciseListItems.size, if (exerciseListItems.size > 1) "exercises" else "exercise")
    }

    /**
     * Returns the live list rather than a copy, so it reflects later adds, moves and deletions.
     */
    val selectedExercises: List<ExerciseListItem> get() {
        return exerciseListItems
    }

    class BottomSelectedListAdapter(private var context: Context, private var exercisesListItems: List<ExerciseListItem>, private val dragStartListener: OnStartDragListener, private val deleteExerciseItem: DeleteExerciseItemInterface) : RecyclerView.Adapter<BottomSelectedListAdapter.ItemViewHolder>(), ItemTouchHelperAdapter, OnItemClickListener {
        private var displayArrayList: List<ExerciseListItem> = ArrayList()
        var view: View? = null
        private var animator: ObjectAnimator? = null
        private var lastImageView: ImageView? = null
        private var lastHolderView: View? = null
        /**
         * Blocks a second confirm on the same open row; a new delete slide resets it to false.
         */
        private var deletedCalled = false
        /**
         * Pixel distance a row slides left to reveal its confirm button.
         */
        private var swipeMargin = 0f

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            // Recomputed from 65f through UiUtils.px each time a view holder is created.
            swipeMargin = UiUtils.px(65f)
            val context = parent.context
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(R.layout.item_bottom_exercise, parent, false)
            displayArrayList = exercisesListItems
            return ItemViewHolder(view!!)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            bindCategories(holder, exercisesListItems, position)
        }

        /**
         * Sets only the left margin: image_margin when reduceMargin is true, extened_image_margin
         * otherwise. requestLayout applies the change.
         */
        private fun adjustMargin(imageView: ImageView, reduceMargin: Boolean) {
            val params = imageView.layoutParams as ViewGroup.MarginLayoutParams
            if (reduceMargin) {
                params.setMargins(context.resources.getDimensionPixelSize(R.dimen.image_margin), 0, 0, 0)
            } else {
                params.setMargins(context.resources.getDimensionPixelSize(R.dimen.extened_image_margin), 0, 0, 0)
            }
            imageView.requestLayout()
        }

        private fun bindCategories(holder: ItemViewHolder, exercisesListItems: List<ExerciseListItem>, position: Int) {
            val exerciseListItem: ExerciseListItem = exercisesListItems[position]
            val itemName: String = exerciseListItem.exercise.name
            // Only " (" with a leading space is replaced, so "Squat (Barbell)" becomes
            // "Squat\n(Barbell)", while "Squat(Barbell)" contains "(" but is left unchanged.
            val starts = itemName.contains("(")
            holder.exerciseName.text = itemName
            if (starts) {
                // Put the parenthesised part of the name on its own line
                val changedText = itemName.replace(" (", "\n(")
                holder.exerciseName.text = changedText
            }

            // Holders are recycled, so any pending load for a previous item must not land in this
            // ImageView.
            PicassoImageLoader.cancelCurrentLoadNewImage(exerciseListItem.image, holder.image)
            holder.deleteIcon.visibility = View.VISIBLE
            holder.separator.visibility = View.VISIBLE

            // A drag starts on ACTION_DOWN on the handle, with no long press; the view's own touch
            // result is still returned.
            holder.swipeImageLayout.setOnTouchListener { view, event ->
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    dragStartListener.onStartDrag(holder)
                }
                view?.onTouchEvent(event) ?: true
            }

            // Only the row whose delete slide is currently open reacts to a tap, by sliding back
            // and restoring its image margin.
            holder.holderView.setOnClickListener {
                if (lastHolderView == holder.holderView) {
                    reverseAnimation()
                    adjustMargin(holder.image, true)
                }
            }

            // Closes any other open row first, so at most one row is slid open. It then slides
            // this row left by swipeMargin over 300 ms, records it as the open row, widens its
            // image margin and re-arms confirm.
            holder.deleteView.setOnClickListener {
                reverseAnimation()
                lastImageView?.let {
                    adjustMargin(it, true)
                }
                val distance = -swipeMargin
                animator = ObjectAnimator.ofFloat(holder.swipeContainer, "translationX", 0f, distance)
                animator!!.duration = 300
                animator!!.start()
                lastImageView = holder.image
                lastHolderView = holder.holderView
                adjustMargin(lastImageView!!, false)
                deletedCalled = false
            }

            // position is captured when the row is bound. If it now equals the list size, the last
            // item is removed instead. For example, a list of 3 with captured position 2 that has
            // shrunk to size 2 removes index 1.
            holder.confirmDeleteIcon.setOnClickListener {
                if (!deletedCalled) {
                    reverseAnimation()
                    if (position == exercisesListItems.size) {
                        val item: ExerciseListItem = exercisesListItems[position - 1]
                        (exercisesListItems as MutableList<ExerciseListItem>).remove(item)
                        // The removed item's own count is decremented as well as removing it from
                        // the list.
                        item.count -= 1
                        deleteExerciseItem.onDeleteItem(position - 1)
                    } else {
                        val item: ExerciseListItem = exercisesListItems[position]
                        (exercisesListItems as MutableList<ExerciseListItem>).remove(item)
                        item.count -= 1
                        deleteExerciseItem.onDeleteItem(position)
                    }
                    deletedCalled = true
                    lastImageView = null
                    animator = null
                    notifyItemRemoved(position)
                    // Rebinding the rows from position onward replaces their click lambdas, so
                    // they capture their shifted positions.
                    notifyItemRangeChanged(position, exercisesListItems.size)
                }
            }
        }

        override fun getItemCount(): Int {
            return exercisesListItems.size
        }

        /**
         * Plays the last slide back to its start and forgets it, so a second call does nothing
         * until another row is slid.
         */
        private fun reverseAnimation() {
            animator?.let {
                it.reverse()
                animator = null
            }
        }

        /**
         * Bubbles the item one adjacent swap at a time. Moving 1 to 3 swaps (1,2) then (2,3);
         * moving 3 to 1 swaps (3,2) then (2,1). The other items shift by one.
         */
        override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    if (i >= 0) {
                        Collections.swap(exercisesListItems, i, i + 1)
                    }
                }
            } else {
                for (i in fromPosition downTo 1 + toPosition) {
                    Collections.swap(exercisesListItems, i, i - 1)
                }
            }
            // Both end rows are rebound so their click lambdas pick up the new positions.
            notifyItemMoved(fromPosition, toPosition)
            notifyItemChanged(fromPosition)
            notifyItemChanged(toPosition)
            return true
        }

        /**
         * Looks up every child view once when the holder is created, so binding never searches the
         * layout again.
         */
        class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var holderView: View = itemView
            var exerciseName: TextView = itemView.findViewById<XMLTypefaceTextView>(R.id.text)
            var image: ImageView = itemView.findViewById<ImageView>(R.id.image)
            var deleteIcon: ImageView = itemView.findViewById<ImageView>(R.id.exerciseDeleteIcon)
            var swipeImageLayout: RelativeLayout = itemView.findViewById(R.id.swipeImageLayout)
            var confirmDeleteIcon: RelativeLayout = itemView.findViewById(R.id.exerciseConfirmDelete)
            val root: ViewGroup = itemView.findViewById(R.id.loggedExerciseSetRoot)
            val deleteView: RelativeLayout = itemView.findViewById(R.id.exerciseDeleteView)
            val separator: View = itemView.findViewById(R.id.separater)
            val swipeContainer: ViewGroup = itemView.findViewById(R.id.exerciseSwipeContainer)

        }

        override fun onDeleteIconClick(position: Int, item: ExerciseListItem, deleteIcon: ImageView, confirmDeleteIcon: RelativeLayout) {

        }

        override fun onItemClick(position: Int, item: ExerciseListItem, deleteIcon: ImageView, confirmDeleteIcon: RelativeLayout, view: View) {

        }
    }

    /**
     * Implemented by BottomSelectedListAdapter, whose two methods have empty bodies.
     */
    interface OnItemClickListener {
        fun onDeleteIconClick(position: Int, item: ExerciseListItem, deleteIcon: ImageView, confirmDeleteIcon: RelativeLayout)
        fun onItemClick(position: Int, item: ExerciseListItem, deleteIcon: ImageView, confirmDeleteIcon: RelativeLayout, view: View)
    }
}
